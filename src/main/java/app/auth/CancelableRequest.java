package app.auth;

import android.os.CancellationSignal;

import app.crypto.BiometricsWrapper;

/**
 * Owns the cancellation signal that the authenticators hand to the prompt.
 */
public final class CancelableRequest implements BiometricsWrapper {

    private volatile CancellationSignal signal = new CancellationSignal();

    CancellationSignal signal() {
        return signal;
    }

    @Override
    public void cancel() {
        signal.cancel();
    }

    @Override
    public void reset() {
        signal = new CancellationSignal();
    }
}
