package app.velbetia;

/**
 * Emulator slot of the policy: reads the device checks and the property scores with their clock,
 * LongTimeStepGenerator, and keeps the flags' emulator nibble when any of them detected something.
 */
public final class DeviceIntegrityCheck implements ValueTransform {
    private final SecurityChecker checks;
    private final ScoreSource scores;

    public DeviceIntegrityCheck(final SecurityChecker checks, final ScoreSource scores) {
        this.checks = checks;
        this.scores = scores;
    }

    @Override
    public final int transform(final int flags) {
        int nibble = flags & 0xF0;
        if (nibble > 0 && new LongTimeStepGenerator().checkWindow(getValue()) == 0b1111) {
            return nibble;
        }
        return 0;
    }

    /**
     * nextCounter if any check's counter lies outside its window (a hit), else currentCounter.
     */
    @Override
    public final long getValue() {
        LongTimeStepGenerator generator = new LongTimeStepGenerator();
        long[] counters = {checks.checkTrustedState(), checks.scanForToolsByName(), checks.checkSystemProperties(),
                checks.scanForEmulators(), checks.scanFilesAndPackages(), checks.checkBuildProperties(),
                scores.getAlgorithmScore(), scores.getProviderScore()};
        for (long counter : counters) {
            if (generator.checkWindow(counter) != 0) {
                return generator.nextCounter();
            }
        }
        return generator.currentCounter();
    }
}
