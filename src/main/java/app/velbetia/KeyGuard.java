package app.velbetia;

import app.crypto.CryptoException;
import javax.crypto.Cipher;

/**
 * Every method takes or checks keys by alias. Only authenticate declares no CryptoException.
 */
public interface KeyGuard {
    boolean hasKey(String alias) throws CryptoException;

    Cipher createEncryptCipher(String alias) throws CryptoException;

    Cipher createDecryptCipher(String alias) throws CryptoException;

    boolean isAvailable() throws CryptoException;

    boolean isEnrolled() throws CryptoException;

    boolean authenticate(String alias, boolean flag, SecurityLevel level);
}
