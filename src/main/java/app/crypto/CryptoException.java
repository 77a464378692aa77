package app.crypto;

/**
 * The checked failure of every token operation; the code says which (negative codes are the
 * client's own, positive ones come from the server).
 */
public class CryptoException extends Exception {
    private final int code;

    public CryptoException(int code) {
        this.code = code;
    }

    public CryptoException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CryptoException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public CryptoException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
