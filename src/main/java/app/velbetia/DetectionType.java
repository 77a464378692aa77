package app.velbetia;

/**
 * What a device check found. FlagDetectionStrategy hands the set of them to the task it runs.
 */
public enum DetectionType {
    DEBUGGING,
    EMULATOR,
    ROOT,
    HOOK
}
