/*
 * Returns a counter from TimeWindowClock after checking the window codes of two time sources
 * against the window of the current counter. The bitwise AND of the two sources' codes must equal
 * that window for the current counter to be kept; otherwise the next counter is returned.
 */
package app.velbetia;

public final class CompositeTimeSource implements ValueSource {
    private final Timed primarySource;
    private final TickSource secondarySource;

    public CompositeTimeSource(final CommandRunner commandRunner,
                               final AppSource appSource,
                               final FileLinesReader fileLinesReader,
                               final ReferenceFinder referenceFinder) {
        // ProbeDetector reads from appSource, while ServerTimeClock uses the command runner, the
        // file reader and the reference finder.
        primarySource = new ProbeDetector(appSource);
        secondarySource = new ServerTimeClock(commandRunner, fileLinesReader, referenceFinder);
    }

    @Override
    public final long getValue() {
        // A fresh clock per call, so all three window checks and the returned counter come from
        // one clock instance.
        final TimeWindowClock futureTimeWindowClock = new TimeWindowClock();

        final int eligiblePrimaryWindow = futureTimeWindowClock.checkWindow(primarySource.getTimeout());
        final int eligibleSecondaryWindow = futureTimeWindowClock.checkWindow(secondarySource.getTicks());
        final int futureTimeWindow = futureTimeWindowClock.checkWindow(futureTimeWindowClock.currentCounter());

        // the current counter is kept only if both sources' windows combine to its window
        return (eligiblePrimaryWindow & eligibleSecondaryWindow) == futureTimeWindow
                ? futureTimeWindowClock.currentCounter()
                : futureTimeWindowClock.nextCounter();
    }
}
