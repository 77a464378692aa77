package app.velbetia;

/** PSKC KeyUsage labels the client takes. */
public enum KeyUsage2 {
    OTP("OTP"),
    CR("CR"),
    UNLOCK("Unlock"),
    INTEGRITY("Integrity");

    private final String label;

    KeyUsage2(String label) {
        this.label = label;
    }

    /** Unknown labels throw IllegalArgumentException. */
    public static KeyUsage2 fromLabel(String label) {
        for (KeyUsage2 it : values()) {
            if (it.label.equals(label.trim())) {
                return it;
            }
        }
        throw new IllegalArgumentException(label);
    }
}
