package app.velbetia;

import java.security.SecureRandom;

/**
 * Counter clock of the debugger probe (ReflectiveTimeSource.getValue, read by TimeMaskValidator):
 * a hit is reported as nextCounter, which checkWindow answers with 0b1111; currentCounter gives 0.
 * Same encoding as TimeWindowClock with its own base and step, so only this class decodes its
 * counters.
 */
public final class ShortTimeStepGenerator {
    private static final SecureRandom random = new SecureRandom();
    private static final long BASE = 230117900L;
    private static final long STEP = 200;

    private long timeBase;
    private long tick;

    private void refresh() {
        timeBase = System.currentTimeMillis() / 1000L - BASE;
        tick = Math.abs(random.nextLong() % 10);
    }

    /**
     * Returns 0 when the counter lies within one step of the current time base, 0b1111 otherwise.
     */
    public final int checkWindow(final long counter) {
        refresh();
        if (Math.abs(counter / 10 - (counter % 10) * STEP - timeBase) >= STEP) {
            return 0b1111;
        }
        return 0;
    }

    public final long currentCounter() {
        refresh();
        timeBase += STEP * tick + Math.abs(random.nextLong() % STEP);
        return timeBase * 10 + tick;
    }

    public final long nextCounter() {
        return currentCounter() + 3;
    }
}
