package app.velbetia;

/**
 * PIN constraints.
 */
public final class PinPolicy {
    /** Identifier of the PIN key entry. */
    private String pinKeyId;
    /** PIN usage mode. */
    private String pinUsageMode;
    /** Maximum number of failed attempts allowed. */
    private Long maxFailedAttempts;
    /** Maximum PIN length. */
    private Long maxLength;
    /** Minimum PIN length. */
    private Long minLength;
    /** Encoding for the PIN material. */
    private String pinEncoding;

    /**
     * The numeric limits are boxed Longs, so a limit never set stays null rather than 0.
     */
    public final void setMaxFailedAttempts(Long maxFailedAttempts) {
        this.maxFailedAttempts = maxFailedAttempts;
    }

    public final void setPinKeyId(String pinKeyId) {
        this.pinKeyId = pinKeyId;
    }

    public final void setMaxLength(Long maxLength) {
        this.maxLength = maxLength;
    }

    public final void setPinUsageMode(String pinUsageMode) {
        this.pinUsageMode = pinUsageMode;
    }

    public final void setMinLength(Long minLength) {
        this.minLength = minLength;
    }

    public final void setPinEncoding(String pinEncoding) {
        this.pinEncoding = pinEncoding;
    }

    /**
     * Every field is printed, with null values shown as "null". String fields are wrapped in
     * single quotes; numbers are not.
     */
    @Override
    public final String toString() {
        return "PINPolicy{" +
                "pinKeyId='" + pinKeyId + '\'' +
                ", pinUsageMode='" + pinUsageMode + '\'' +
                ", maxFailedAttempts=" + maxFailedAttempts +
                ", maxLength=" + maxLength +
                ", minLength=" + minLength +
                ", pinEncoding='" + pinEncoding + '\'' +
                '}';
    }
}
