/*
 * Answers NameMatcher.matches with whether the given permission is granted to this app's own
 * package, using PackageManager.checkPermission.
 */
package app.velbetia;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionChecker implements NameMatcher {
    private final PackageManager packageManager;
    private final Context context;

    public PermissionChecker(Context context, PackageManager packageManager) {
        this.context = context;
        this.packageManager = packageManager;
    }

    @Override
    public final boolean matches(String permission) {
        // Any result other than PERMISSION_GRANTED gives false.
        return PackageManager.PERMISSION_GRANTED == packageManager.checkPermission(permission, context.getPackageName());

    }
}
