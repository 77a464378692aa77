package app.rpc;

/** The token server's reply to migrate: the code the other device activates with. */
public final class MigrationResult {
    private final String code;

    public MigrationResult(String code) {
        this.code = code;
    }

    public final String getCode() {
        return this.code;
    }
}
