/*
 * Runnable that, when run, calls cancel() on the callback of the TokenManager.HandlerListener it
 * was given.
 */
package app.token;

final class CancelRunnable implements Runnable {
    private TokenManager.HandlerListener listener;

    CancelRunnable(TokenManager.HandlerListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.callback.cancel();
    }
}
