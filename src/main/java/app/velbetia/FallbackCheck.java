package app.velbetia;

/**
 * Root slot of the policy: reads the property and network-interface scans with their clock,
 * LongTimeStepGenerator, and keeps the flags' root nibble when either detected something.
 */
public final class FallbackCheck implements ValueTransform {
    private final ThreatScanner scanner;

    public FallbackCheck(final ThreatScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final int transform(final int flags) {
        int nibble = flags & 0xF000;
        if (nibble > 0 && new LongTimeStepGenerator().checkWindow(getValue()) == 0b1111) {
            return nibble;
        }
        return 0;
    }

    @Override
    public final long getValue() {
        LongTimeStepGenerator generator = new LongTimeStepGenerator();
        if (generator.checkWindow(scanner.scanProperties()) != 0
                || generator.checkWindow(scanner.scanNetworkInterfaces()) != 0) {
            return generator.nextCounter();
        }
        return generator.currentCounter();
    }
}
