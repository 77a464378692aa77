/*
 * Declares key management by alias: creating and deleting keys, and handing out encrypt or decrypt
 * ciphers for a key. It also asks whether keys are TEE or StrongBox backed, and every method may
 * throw CryptoException.
 */
package app.velbetia;

import app.crypto.CryptoException;
import javax.crypto.Cipher;

/**
 * Every method takes or checks keys by alias.
 */
public interface KeyGuard {
    boolean deleteKey(String alias) throws CryptoException;

    Cipher getEncryptCipher(String alias) throws CryptoException;

    Cipher getDecryptCipher(String alias) throws CryptoException;

    boolean isTeeBacked() throws CryptoException;

    boolean isStrongBoxBacked() throws CryptoException;

    boolean createKey(String alias, boolean flag, SecurityLevel level) throws CryptoException;
}
