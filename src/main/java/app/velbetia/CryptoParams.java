/*
 * Carries the hello message's inputs as plain settable fields, with no checks or defaults, so each
 * getter returns null until its setter has run. The algorithm choices are enum constants, while
 * the URL, client id and activation code are ProtectedChars values.
 */
package app.velbetia;

import app.telbedex.ProtectedChars;

/**
 * Input of the hello: algorithms, the provisioning server URL, the client id and the activation
 * code.
 */
public final class CryptoParams {
    private CipherAlgorithm cipherAlgorithm;
    /**
     * The MAC and hash fields share the HashAlgorithm type, so the same constant can be set for
     * both.
     */
    private HashAlgorithm macAlgorithm;
    private HashAlgorithm hashAlgorithm;
    /**
     * The getters return the stored ProtectedChars reference itself, so a caller and this object
     * hold the same instance.
     */
    private ProtectedChars provisioningUrl;
    private ProtectedChars clientId;
    private ProtectedChars activationCode;

    public final CipherAlgorithm getCipherAlgorithm() {
        return cipherAlgorithm;
    }

    public final void setCipherAlgorithm(CipherAlgorithm cipherAlgorithm) {
        this.cipherAlgorithm = cipherAlgorithm;
    }

    public final HashAlgorithm getMacAlgorithm() {
        return macAlgorithm;
    }

    public final void setMacAlgorithm(HashAlgorithm macAlgorithm) {
        this.macAlgorithm = macAlgorithm;
    }

    public final HashAlgorithm getHashAlgorithm() {
        return hashAlgorithm;
    }

    public final void setHashAlgorithm(HashAlgorithm hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
    }

    public final ProtectedChars getProvisioningUrl() {
        return provisioningUrl;
    }

    public final void setProvisioningUrl(ProtectedChars provisioningUrl) {
        this.provisioningUrl = provisioningUrl;
    }

    public final ProtectedChars getClientId() {
        return clientId;
    }

    public final void setClientId(ProtectedChars clientId) {
        this.clientId = clientId;
    }

    public final ProtectedChars getActivationCode() {
        return activationCode;
    }

    public final void setActivationCode(ProtectedChars activationCode) {
        this.activationCode = activationCode;
    }
}
