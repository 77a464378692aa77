package app.velbetia;

import java.util.Set;

import app.telbedex.ProtectedChars;

/**
 * Package and system-property queries of the device checks.
 */
public interface EnvironmentQueries {
    boolean hasInstalledPackage(Set<String> packageNames);

    boolean isSystemPropertySet(ProtectedChars name);
}
