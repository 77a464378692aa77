package app.velbetia;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Set;

import app.telbedex.ProtectedChars;

/**
 * Answers the device checks' queries through the package manager and the system properties.
 */
public final class EnvironmentChecker implements EnvironmentQueries {
    private final Context context;

    public EnvironmentChecker(final Context context) {
        this.context = context;
    }

    /**
     * True when any of the named packages is installed.
     */
    @Override
    public final boolean hasInstalledPackage(final Set<String> packageNames) {
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : packageNames) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (Exception absent) {
            }
        }
        return false;
    }

    /**
     * True when the system property has a non-empty value; an unreadable property counts as unset.
     */
    @Override
    public final boolean isSystemPropertySet(final ProtectedChars name) {
        try {
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class)
                    .invoke(null, name.toString());
            return !TextUtils.isEmpty((String) value);
        } catch (Exception unreadable) {
            return false;
        }
    }
}
