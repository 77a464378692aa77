/*
 * Converts a BiometricType into the matching AuthenticatorTypes code, each variant to its
 * counterpart.
 */
package app.token;

import app.auth.AuthenticatorTypes;

public final class BiometricTypeMapper {
    public static int toAuthenticatorType(BiometricType biometricType) {
        // A null argument throws NullPointerException here; the default branch returns NONE for
        // any constant without a case.
        switch (biometricType) {
            case BIOMETRIC_PROMPT_BIOMETRICS:
                return AuthenticatorTypes.BIOMETRIC_PROMPT;
            case ANDROID_X_BIOMETRICS:
                return AuthenticatorTypes.ANDROID_X;
            case LEGACY_BIOMETRICS:
                return AuthenticatorTypes.LEGACY;
            default:
                return AuthenticatorTypes.NONE;
        }
    }
}
