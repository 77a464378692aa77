package app.velbetia;

import java.security.SecureRandom;

/**
 * Provides counter values derived from the current timestamp and random offsets.
 */
public final class AlternateTimeWindowClock {

    /**
     * Random number generator used to randomize the tick and offset.
     */
    private static final SecureRandom random;

    static {
        random = new SecureRandom();
    }

    private long timeBase;
    private long tick;
    private long offset;

    /**
     * Resets the time base and draws a new tick and offset.
     */
    private void refresh() {

        final long base = 420219400L;
        this.timeBase = (System.currentTimeMillis() / 1000) - base;
        final long time = random.nextLong();
        this.tick = Math.abs(time % 10);

        final long timeStep = 400;
        final long randOffset = random.nextLong();
        this.offset = Math.abs(randOffset % timeStep);
    }

    /**
     * Verifies whether the supplied counter is within one step of the current time base.
     *
     * @return {@code 0} if the counter is within the window, {@code 255} otherwise
     */
    public final int checkWindow(final long p1) {
        int result = 0;
        refresh();

        final long timeInterval = 400;
        final long seconds = 10;
        final long t = p1 / seconds;
        final long t2 = t * seconds;
        final long unixTime = p1 - t2;

        long delta = Math.abs(t - unixTime * timeInterval - this.timeBase);
        if (delta >= timeInterval) {
            result = 0xFF;
        }
        return result;
    }

    /**
     * Advances the time base and returns {@code timeBase * 10 + tick}.
     */
    public final long currentCounter() {
        refresh();
        timeBase += 400 * this.tick + this.offset;
        long token = timeBase * 10 + this.tick;

        return token + 3 - 3;
    }

    /**
     * Advances the time base and returns {@code timeBase * 10 + tick + 3}.
     */
    public final long nextCounter() {
        refresh();
        timeBase += 400 * this.tick + this.offset;
        long evald = timeBase * 10 + this.tick;
        return evald + 3;
    }
}
