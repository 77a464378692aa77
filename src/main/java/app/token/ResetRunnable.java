/*
 * Runnable that, when run, calls reset() on the callback of the TokenManager.HandlerListener it
 * was given.
 */
package app.token;

final class ResetRunnable implements Runnable {
    private TokenManager.HandlerListener listener;

    ResetRunnable(TokenManager.HandlerListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.callback.reset();
    }
}
