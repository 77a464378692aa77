package app.velbetia;

import android.os.SystemClock;

/**
 * The device's clock: milliseconds since boot, deep sleep included.
 */
public final class DefaultTimeSource implements Clock {

    @Override
    public final long elapsedMillis() {
        return SystemClock.elapsedRealtime();
    }
}
