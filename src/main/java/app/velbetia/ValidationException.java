package app.velbetia;

import app.crypto.CryptoException;

/**
 * Carries no message or cause; only the type signals the failure. It is the -140 that every
 * caller reports for it.
 */
public final class ValidationException extends CryptoException {
    public ValidationException() {
        super(-140);
    }
}
