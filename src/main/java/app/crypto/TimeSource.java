package app.crypto;

/**
 * The clock TokenManager sets up at init; nothing reads it yet.
 */
public interface TimeSource {
}
