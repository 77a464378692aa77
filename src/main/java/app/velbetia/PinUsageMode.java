package app.velbetia;

/** PSKC PINUsageMode. */
public enum PinUsageMode {
    LOCAL("Local"),
    PREPEND("Prepend"),
    APPEND("Append"),
    ALGORITHMIC("Algorithmic");

    private final String value;

    PinUsageMode(String value) {
        this.value = value;
    }

    /** Unknown or missing values throw IllegalArgumentException. */
    public static PinUsageMode parse(String value) {
        for (PinUsageMode it : values()) {
            if (it.value.equals(value)) {
                return it;
            }
        }
        throw new IllegalArgumentException(value);
    }
}
