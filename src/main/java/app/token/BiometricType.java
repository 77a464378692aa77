/*
 * The three biometric variants a caller may pick, turned into authenticator type codes by
 * BiometricTypeMapper.
 */
package app.token;

public enum BiometricType {
    LEGACY_BIOMETRICS,
    BIOMETRIC_PROMPT_BIOMETRICS,
    ANDROID_X_BIOMETRICS
}
