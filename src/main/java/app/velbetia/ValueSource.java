package app.velbetia;

/**
 * A device check's result, encoded as a counter of the check's own clock class.
 */
public interface ValueSource {
    long getValue();
}
