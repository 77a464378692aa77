package app.velbetia;

/**
 * Lists the names of the apps on the device.
 */
public interface AppSource {
    Iterable<String> listApps();
}
