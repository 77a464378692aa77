package model;

/** The token server's reply to verify. */
public final class ValidatedFlag {
    private final boolean success;

    public ValidatedFlag(boolean success) {
        this.success = success;
    }

    public final boolean isSuccess() {
        return this.success;
    }
}
