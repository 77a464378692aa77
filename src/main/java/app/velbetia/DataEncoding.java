/*
 * Maps each encoding constant to the string used on the wire; only BASE_64 differs from its
 * constant name, using "BASE64".
 */
package app.velbetia;

public enum DataEncoding {
    DECIMAL("DECIMAL"),
    HEXADECIMAL("HEXADECIMAL"),
    ALPHANUMERIC("ALPHANUMERIC"),
    BASE_64("BASE64"),
    BINARY("BINARY");

    private final String value;

    DataEncoding(final String value) {
        this.value = value;
    }

    /**
     * Takes the Java constant name, so "BASE_64" works but "BASE64" throws
     * IllegalArgumentException.
     */
    public static DataEncoding fromEnumName(final String enumName) {
        return Enum.valueOf(DataEncoding.class, enumName);
    }

    /**
     * Takes the wire string, so "BASE64" works here. An unknown or null value falls through the
     * scan and throws IllegalArgumentException.
     */
    public static DataEncoding fromValue(final String value) {
        DataEncoding[] all = DataEncoding.values();
        for (DataEncoding it : all) {
            if (it.value.equals(value)) {
                return it;
            }
        }

        throw new IllegalArgumentException(value);
    }

    public final String getValue() {
        return value;
    }
}
