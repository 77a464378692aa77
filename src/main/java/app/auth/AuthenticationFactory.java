package app.auth;

import app.crypto.BiometricsWrapper;
import app.crypto.CryptoException;

/**
 * Creates the handle of a biometric prompt for an authenticator type.
 */
public interface AuthenticationFactory {

    BiometricsWrapper create(int authenticatorType) throws CryptoException;
}
