package app.velbetia;

import app.telbedex.ProtectedChars;

/**
 * Input of the hello: algorithms, and the key material slots: one = provisioning server URL,
 * two = client id, three = activation code.
 */
public final class CryptoParams {
    private CipherAlgorithm cipherAlgorithm;
    private HashAlgorithm macAlgorithm;
    private HashAlgorithm hashAlgorithm;
    private ProtectedChars keyMaterialOne;
    private ProtectedChars keyMaterialTwo;
    private ProtectedChars keyMaterialThree;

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

    public final ProtectedChars getKeyMaterialOne() {
        return keyMaterialOne;
    }

    public final void setKeyMaterialOne(ProtectedChars keyMaterialOne) {
        this.keyMaterialOne = keyMaterialOne;
    }

    public final ProtectedChars getKeyMaterialTwo() {
        return keyMaterialTwo;
    }

    public final void setKeyMaterialTwo(ProtectedChars keyMaterialTwo) {
        this.keyMaterialTwo = keyMaterialTwo;
    }

    public final ProtectedChars getKeyMaterialThree() {
        return keyMaterialThree;
    }

    public final void setKeyMaterialThree(ProtectedChars keyMaterialThree) {
        this.keyMaterialThree = keyMaterialThree;
    }
}
