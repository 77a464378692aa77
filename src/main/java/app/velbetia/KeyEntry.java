package app.velbetia;

import app.telbedex.ProtectedChars;

/**
 * Holds key metadata and material.
 */
public final class KeyEntry {
    /**
     * Plain holder with no validation. Every field is null until its setter runs, and getters
     * return the stored reference unchanged.
     */
    private VelbeTiaServerFinishedParser algorithm;
    private ProtectedChars secret;
    private KeyLengths lengths;
    private ProtectedChars keyId;
    private ProtectedChars pinValue;

    public final VelbeTiaServerFinishedParser getAlgorithm() {
        return algorithm;
    }

    public final void setSecret(ProtectedChars secret) {
        this.secret = secret;
    }

    public final void setAlgorithm(VelbeTiaServerFinishedParser algorithm) {
        this.algorithm = algorithm;
    }

    public final void setLengths(KeyLengths lengths) {
        this.lengths = lengths;
    }

    public final ProtectedChars getSecret() {
        return secret;
    }

    public final void setKeyId(ProtectedChars keyId) {
        this.keyId = keyId;
    }

    public final KeyLengths getLengths() {
        return lengths;
    }

    public final void setPinValue(ProtectedChars pinValue) {
        this.pinValue = pinValue;
    }

    public final ProtectedChars getKeyId() {
        return keyId;
    }

    public final ProtectedChars getPinValue() {
        return pinValue;
    }
}
