/*
 * Maps the KeyUsage text of a key policy to a constant.
 */
package app.velbetia;

/** PSKC KeyUsage labels the client takes. */
public enum PskcKeyUsage {
    OTP("OTP"),
    CR("CR"),
    UNLOCK("Unlock"),
    INTEGRITY("Integrity");

    private final String label;

    PskcKeyUsage(String label) {
        this.label = label;
    }

    /** Unknown labels throw IllegalArgumentException. */
    public static PskcKeyUsage fromLabel(String label) {
        for (PskcKeyUsage it : values()) {
            // Only the input is trimmed, and matching is case-sensitive: " Unlock " gives UNLOCK,
            // "unlock" throws, and a null label fails with NullPointerException.
            if (it.label.equals(label.trim())) {
                return it;
            }
        }
        throw new IllegalArgumentException(label);
    }
}
