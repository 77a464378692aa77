/*
 * Immutable choice of where a key is stored and whether enrolling new biometrics invalidates it.
 */
package app.token;

public final class KeyStorageConfig {
    /**
     * No storage type named (NONE) and no invalidation on biometric enrollment.
     */
    public static final KeyStorageConfig DEFAULT = new KeyStorageConfig(KeyStorageType.NONE, false);
    private final boolean invalidatedByBiometricEnrollment;
    private final KeyStorageType storageType;

    public KeyStorageConfig(KeyStorageType storageType, boolean invalidatedByBiometricEnrollment) {
        this.storageType = storageType;
        this.invalidatedByBiometricEnrollment = invalidatedByBiometricEnrollment;
    }

    public final KeyStorageType getStorageType() {
        return this.storageType;
    }

    public final boolean isInvalidatedByBiometricEnrollment() {
        return this.invalidatedByBiometricEnrollment;
    }
}
