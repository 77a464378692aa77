package app.auth;

import javax.crypto.Cipher;

import app.crypto.CryptoException;

/**
 * The lazily prepared cipher of a plain fingerprint check.
 */
interface CipherProvider {

    boolean isInitialized();

    void initialize() throws CryptoException;

    Cipher getCipher();
}
