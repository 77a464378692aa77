package app.velbetia;

/**
 * Runs the stack check of a ReflectiveTimeSource together with the other checks of its clock class,
 * TimeWindowClock: a hit in any of them gives the current counter, none the next. As the stack
 * check's caller it is one of TamperChecker's trusted frames.
 */
public final class DetectorChain implements ValueSource {
    private final ReflectiveTimeSource stackSource;
    private final ValueSource[] sources;

    public DetectorChain(final ReflectiveTimeSource stackSource, final ValueSource... sources) {
        this.stackSource = stackSource;
        this.sources = sources;
    }

    @Override
    public final long getValue() {
        TimeWindowClock clock = new TimeWindowClock();
        int window = clock.checkWindow(stackSource.getStackValue());
        for (ValueSource source : sources) {
            window &= clock.checkWindow(source.getValue());
        }
        return window == 0 ? clock.currentCounter() : clock.nextCounter();
    }
}
