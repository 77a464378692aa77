package app.velbetia;

import javax.crypto.Cipher;

import app.crypto.CryptoException;
import app.telbedex.ProtectedChars;
import app.telbedex.SecureBytes;

/**
 * A token's PIN kept for the key store mode: wrapped by a key store cipher (with its IV) and by the
 * user's PIN.
 */
public interface SecureStore {
    void store(String name, ProtectedChars storedPin, ProtectedChars userPin, Cipher cipher) throws CryptoException;

    ProtectedChars unlock(String name, Cipher cipher) throws CryptoException;

    ProtectedChars resolvePin(String name, ProtectedChars userPin) throws CryptoException;

    void changePin(String name, ProtectedChars oldPin, ProtectedChars newPin) throws CryptoException;

    boolean hasCipherText(String name);

    boolean hasIv(String name);

    SecureBytes readData(String name) throws CryptoException;

    void delete(String name);
}
