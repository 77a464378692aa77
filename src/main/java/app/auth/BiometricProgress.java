package app.auth;

/**
 * The host's listener on a biometric prompt, told on the main thread.
 */
public interface BiometricProgress {

    void onSuccess();

    void onError();
}
