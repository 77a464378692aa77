/*
 * Ranks three security levels by an int, from NONE at 0 to STRONGBOX at 2.
 */
package app.velbetia;

public enum SecurityLevel {
    NONE(0),
    TRUSTED_EXECUTION_ENVIRONMENT(1),
    STRONGBOX(2);

    public final int level;

    SecurityLevel(int level) {
        this.level = level;
    }
}
