package app.velbetia;

/**
 * Posted to the main thread by MainThreadExecutor when the policy's kill bits are set for a
 * detection: it throws there, which ends the app.
 */
public final class ErrorRunnable implements Runnable {
    private final MainThreadExecutor source;

    public ErrorRunnable(final MainThreadExecutor source) {
        this.source = source;
    }

    @Override
    public final void run() {
        throw new IllegalStateException("device check failed");
    }
}
