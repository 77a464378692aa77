/*
 * Returns a new list of the process names that ActivityManager reports as running, one per
 * process, with duplicates kept.
 */
package app.velbetia;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the process names of the running apps that the system shows to this app.
 */
public final class RunningAppLister implements AppSource {
    private final Context context;

    public RunningAppLister(final Context context) {
        this.context = context;
    }

    @Override
    public final Iterable<String> listApps() {
        List<String> names = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> processes =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        // getRunningAppProcesses can return null, in which case the result is an empty list rather
        // than null.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                names.add(process.processName);
            }
        }
        return names;
    }
}
