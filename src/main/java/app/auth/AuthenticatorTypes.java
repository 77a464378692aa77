package app.auth;

/**
 * The authenticator kinds that BiometricTypeMapper maps the host's BiometricType to.
 */
public final class AuthenticatorTypes {
    public static final int NONE = 0;
    public static final int LEGACY = 1;
    public static final int BIOMETRIC_PROMPT = 2;
    public static final int ANDROID_X = 3;
    public static final int DEFAULT = BIOMETRIC_PROMPT;

    private AuthenticatorTypes() {
    }
}
