package app.velbetia;

/**
 * Implemented by classes that scan properties and network interfaces.
 */
public interface ThreatScanner {

    /**
     * Scans relevant properties.
     *
     * @return encoded counter describing the result
     */
    long scanProperties();

    /**
     * Scans available network interfaces.
     *
     * @return encoded counter describing the result
     */
    long scanNetworkInterfaces();
}
