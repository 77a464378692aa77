package app.velbetia;

import app.crypto.CryptoException;

/**
 * A token-server reply that carries an error code; the code may be null, and getCode() is then -1.
 */
public final class ErrorCodeException extends CryptoException {
    private final Integer errorCode;

    public ErrorCodeException(Integer errorCode) {
        super(errorCode != null ? errorCode : -1);
        this.errorCode = errorCode;
    }

    public Integer getErrorCode() {
        return this.errorCode;
    }
}
