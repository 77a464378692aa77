package app.velbetia;

/**
 * Reads one check with its clock class and, on a detection, keeps its nibble of the policy flags
 * (FlagDetectionStrategy); otherwise returns 0.
 */
public interface ValueTransform {
    int transform(int flags);

    long getValue();
}
