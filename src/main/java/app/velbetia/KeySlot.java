/*
 * Carries one key that PskcDecryptor has unwrapped and checked: its id as profile name, its first
 * usage, its algorithm, the raw secret and the optional time step, counter, digit count and OCRA
 * suite. It is a plain holder with no checks of its own. The decryptor fills it once, and
 * ProviderInfo lists it.
 */
package app.velbetia;

/** One issued key, unwrapped and checked, with the parameters its one-time codes need. */
public class KeySlot {
    private String applicationProfileName;
    private KeyUsage keyUsage;
    private PskcAlgorithmType authenticationAlgorithm;
    private byte[] secret;
    /**
     * Boxed so that null can mean the key package had no TimeInterval, in which case the decryptor
     * leaves it unset.
     */
    private Integer timeInterval;
    /**
     * Null when no Counter was sent; otherwise it holds the PlainValue that NumericValueElement
     * read.
     */
    private Long movingFactor;
    /**
     * Stays 0 when the key came without algorithm parameters.
     */
    private int codeDigits;
    private String ocraSuite;

    public final String getApplicationProfileName() {
        return applicationProfileName;
    }

    public final void setApplicationProfileName(String applicationProfileName) {
        this.applicationProfileName = applicationProfileName;
    }

    public final KeyUsage getKeyUsage() {
        return keyUsage;
    }

    public final void setKeyUsage(KeyUsage keyUsage) {
        this.keyUsage = keyUsage;
    }

    public final PskcAlgorithmType getAuthenticationAlgorithm() {
        return authenticationAlgorithm;
    }

    public final void setAuthenticationAlgorithm(PskcAlgorithmType authenticationAlgorithm) {
        this.authenticationAlgorithm = authenticationAlgorithm;
    }

    public final byte[] getSecret() {
        return secret;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through getSecret.
     */
    public final void setSecret(byte[] secret) {
        this.secret = secret;
    }

    public final Integer getTimeInterval() {
        return timeInterval;
    }

    public final void setTimeInterval(Integer timeInterval) {
        this.timeInterval = timeInterval;
    }

    public final Long getMovingFactor() {
        return movingFactor;
    }

    public final void setMovingFactor(Long movingFactor) {
        this.movingFactor = movingFactor;
    }

    public final int getCodeDigits() {
        return codeDigits;
    }

    public final void setCodeDigits(int codeDigits) {
        this.codeDigits = codeDigits;
    }

    public final String getOcraSuite() {
        return ocraSuite;
    }

    public final void setOcraSuite(String ocraSuite) {
        this.ocraSuite = ocraSuite;
    }
}
