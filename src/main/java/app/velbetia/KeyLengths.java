package app.velbetia;

/**
 * Key lengths per algorithm type.
 */
public final class KeyLengths {
    /** HOTP key length. */
    private int hotpLength = 20;
    /** PIN key length. */
    private int pinLength = 4;
    /** Default key length used as fallback. */
    private int defaultLength = 20;
    /** Length for OCRA keys. */
    private int ocraLength = 20;
    /** Length for OCRA 1 keys. */
    private int ocra1Length = 20;
    /** Key length returned by {@link #getKeyLength()}. */
    private int keyLength = 32;
    /** Length for DFE keys. */
    private int dfeLength = 16;

    /**
     * Always 32, independent of any algorithm type.
     */
    public final int getKeyLength() {
        return keyLength;
    }

    /**
     * Types not listed fall back to defaultLength, which is 20. A null type makes the switch throw
     * NullPointerException.
     */
    public final int lengthFor(final PskcAlgorithmType type) {
        switch (type) {
            case OCRA_1:
                return ocra1Length;
            case DFE:
                return dfeLength;
            case OCRA:
                return ocraLength;
            case HOTP:
                return hotpLength;
            case PIN:
                return pinLength;
            default:
                return defaultLength;
        }
    }
}
