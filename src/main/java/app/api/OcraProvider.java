package app.api;

import app.telbedex.ProtectedChars;
import app.crypto.CryptoException;

/**
 * A token's one-time values: OTP, OCRA responses and the token's serial, from its key record.
 */
public interface OcraProvider {
    ProtectedChars generate(ProtectedChars keyName) throws CryptoException;

    ProtectedChars generateChallengeResponse(ProtectedChars question, ProtectedChars keyName) throws CryptoException;

    ProtectedChars generateWithData(ProtectedChars[] questions, ProtectedChars keyName) throws CryptoException;

    String getAlgorithmName();

    String getSerial();

    void refreshKeys();
}
