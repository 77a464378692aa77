package app.velbetia;

import app.crypto.CryptoException;

/**
 * A task that the execution policy runs, given the detections it collected.
 */
public interface ThrowingFunction<T, R> {
    R apply(T value) throws CryptoException;
}
