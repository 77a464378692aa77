package app.crypto;

/**
 * Told of a successful authentication, and of each failed match while the prompt keeps running.
 */
public interface ProgressCallback {

    void onSuccess();

    void onFailure();
}
