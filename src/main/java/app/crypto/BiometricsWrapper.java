package app.crypto;

/**
 * The host's handle on a biometric prompt: cancel ends the running prompt, reset readies the
 * handle for the next one.
 */
public interface BiometricsWrapper {

    void cancel();

    void reset();
}
