package app.cipher;

import app.crypto.CryptoException;

/**
 * Replaces the keys of a token record with random bytes, so that the record can no longer give
 * the token's real values.
 */
public interface RandomKeySource {
    void generateRandomKeys() throws CryptoException;
}
