/*
 * Keeps only bits 12 to 15 of a mask when a clock check on the source's value returns 0, and
 * yields 0 otherwise.
 */
package app.velbetia;

public final class MaskedValueSource implements ValueTransform {

    private final ValueSource source;

    public MaskedValueSource(ValueSource source) {
        this.source = source;
    }

    @Override
    public final int transform(int mask) {
        TimeWindowClock checker = new TimeWindowClock();
        // Example: 0x1234 gives 0x1000; 0x0FFF gives 0, which returns 0 before the clock is
        // consulted.
        int maskedValue = mask & 0xF000;

        if (maskedValue <= 0 || checker.checkWindow(getValue()) != 0) {
            return 0;
        }

        return maskedValue;
    }

    @Override
    public final long getValue() {
        return source.getValue();
    }
}
