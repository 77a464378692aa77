package app.velbetia;

import app.telbedex.ProtectedChars;

/**
 * Mutable holder for provisioning settings. Only keyName and algorithmProfile have defaults; these
 * are fixed in the constructor and have no setters. Every other field is null, or 0 for counter,
 * until set. Byte arrays and ProtectedChars are stored and returned as the same references and never
 * copied. A caller that changes or clears one therefore changes it here too.
 */
public final class ProvisioningConfig { 
    private String algorithmProfile;
    private String keyName;
    private byte[] encryptedKey;
    private byte[] initialVector;
    private byte[] macKey;
    private HashAlgorithm digestAlgorithm;
    private HashAlgorithm algorithm;
    private KeyWrapAlgorithm keyType;
    private KeyContainerType usageType;
    private KeyWrapType keyUsageType;
    private ProtectedChars licenceKey;
    private int counter;

    public ProvisioningConfig() {
        keyName = "asseco.keyName.ACPassword";
        algorithmProfile = "asseco.algorithmProfile.any";
    }

    public final String getKeyName() {
        return keyName;
    }

    /**
     * Plain int, and no range is enforced here.
     */
    public final void setCounter(final int counter) {
        this.counter = counter;
    }

    public final void setLicenceKey(final ProtectedChars licenceKey) {
        this.licenceKey = licenceKey;
    }

    public final void setAlgorithm(final HashAlgorithm algorithm) {
        this.algorithm = algorithm;
    }

    public final void setKeyType(final KeyWrapAlgorithm keyType) {
        this.keyType = keyType;
    }

    public final void setUsageType(final KeyContainerType usageType) {
        this.usageType = usageType;
    }

    public final void setKeyUsageType(final KeyWrapType keyUsageType) {
        this.keyUsageType = keyUsageType;
    }

    public final void setInitialVector(final byte[] initialVector) {
        this.initialVector = initialVector;
    }

    public final void setDigestAlgorithm(final HashAlgorithm digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    public final void setEncryptedKey(final byte[] encryptedKey) {
        this.encryptedKey = encryptedKey;
    }

    public final byte[] getInitialVector() {
        return initialVector;
    }

    public final String getAlgorithmProfile() {
        return algorithmProfile;
    }

    public final void setMacKey(final byte[] macKey) {
        this.macKey = macKey;
    }

    public final HashAlgorithm getAlgorithm() {
        return algorithm;
    }

    public final HashAlgorithm getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public final KeyWrapAlgorithm getKeyType() {
        return keyType;
    }

    public final ProtectedChars getLicenceKey() {
        return licenceKey;
    }

    public final byte[] getEncryptedKey() {
        return encryptedKey;
    }

    public final byte[] getMacKey() {
        return macKey;
    }

    public final int getCounter() {
        return counter;
    }

    public final KeyWrapType getKeyUsageType() {
        return keyUsageType;
    }

    public final KeyContainerType getUsageType() {
        return usageType;
    }
}
