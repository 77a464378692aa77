package app.velbetia;

/**
 * The device checks of DeviceThreatChecker; each returns a LongTimeStepGenerator counter.
 */
public interface SecurityChecker {
    long checkTrustedState();

    long scanForToolsByName();

    long checkSystemProperties();

    long scanForEmulators();

    long scanFilesAndPackages();

    long checkBuildProperties();
}
