/*
 * Maps PINUsageMode attribute text to a constant; PinPolicyElement calls parse.
 */
package app.velbetia;

/** PSKC PINUsageMode. */
public enum Placement {
    LOCAL("Local"),
    PREPEND("Prepend"),
    APPEND("Append"),
    ALGORITHMIC("Algorithmic");

    private final String value;

    Placement(String value) {
        this.value = value;
    }

    /** Unknown or missing values throw IllegalArgumentException. */
    public static Placement parse(String value) {
        for (Placement it : values()) {
            // Matching is exact and case-sensitive: "Append" gives APPEND, "append" throws, and
            // null never matches.
            if (it.value.equals(value)) {
                return it;
            }
        }
        throw new IllegalArgumentException(value);
    }
}
