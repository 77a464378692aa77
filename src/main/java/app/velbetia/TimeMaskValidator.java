/*
 * Lets the upper four bits of a value through only while a window check on the clock source's
 * value gives 0b1111, and returns 0 otherwise.
 */
package app.velbetia;

public final class TimeMaskValidator implements ValueTransform {
    private final ValueSource clockSource;

    public TimeMaskValidator(final ValueSource clockSource) {
        this.clockSource = clockSource;
    }

    @Override
    public final int transform(final int value) {
        final ShortTimeStepGenerator generator = new ShortTimeStepGenerator();
        // Keeps bits 4 to 7 and drops the rest: 0x3A becomes 0x30, and 0x0F becomes 0, which
        // always yields 0.
        int timeValidatedOutput = value & 0b11110000;

        // The window check runs only when some of those bits are set.
        if ((timeValidatedOutput > 0) && (generator.checkWindow(
                getValue()) == 0b1111)) {
            return timeValidatedOutput;
        }

        return 0;
    }

    /**
     * Passes through the wrapped source's value unchanged.
     */
    @Override
    public final long getValue() {
        return clockSource.getValue();
    }
}
