package app.auth;

import app.crypto.BiometricsWrapper;

/**
 * Every authenticator cancels through a CancelableRequest, whatever its type.
 */
public final class DefaultAuthenticationFactory implements AuthenticationFactory {

    @Override
    public BiometricsWrapper create(int authenticatorType) {
        return new CancelableRequest();
    }
}
