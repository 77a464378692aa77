package app.velbetia;

import java.security.SecureRandom;

/**
 * Outputs counter values derived from the current timestamp and random offsets.
 */
public final class TimeWindowClock {
    private static final SecureRandom random;

    static {
        random = new SecureRandom();
    }

    private long timeBase;
    private long tick;
    private long offset;

    private void refresh() {

        long base = 320025600L;
        timeBase = System.currentTimeMillis() / 1000L - base;

        // The remainder lies in -9..9, so after abs the tick is 0..9 and the offset 0..299.
        tick = Math.abs(random.nextLong() % 10);

        int step = 300;
        offset = Math.abs(random.nextLong() % step);
    }

    /**
     * Returns 0 when the counter lies within one step of the current time base,
     * 255 otherwise.
     */
    public final int checkWindow(final long counter) {
        long period = 10;
        refresh();

        final long t = counter / period;
        final long t2 = t * period;
        final long unixTime = counter - t2;

        // Example: counter 23004 gives t 2300 and last digit 4, and 2300 - 1200 = 1100. Against a
        // fresh timeBase of 1000 the gap is 100, which is under 300, so the result is 0.
        if (Math.abs(t - unixTime * 300 - timeBase) >= 300) {
            return 0xFF;
        }
        return 0;
    }

    /**
     * Advances the time base and returns it encoded with the tick.
     */
    public final long currentCounter() {
        refresh();
        // Example: timeBase 1000, tick 4, offset 100 becomes 2300, and the counter is 23004.
        // nextCounter gives 23007; with digit 7, checkWindow computes 2300 - 2100 = 200, off by
        // 800, so it returns 0xFF.
        timeBase += 300 * tick + offset;
        return timeBase * 10 + tick;
    }

    /**
     * Advances the time base and returns it encoded with the tick, plus 3.
     */
    public final long nextCounter() {
        refresh();
        timeBase += 300 * tick + offset;
        return timeBase * 10 + tick + 3;
    }
}
