package app.rpc;

/** The token server's reply to recover: a fresh activation for the recovered token. */
public final class RecoveryResult {
    private final String clientId;
    private final String activationCode;

    public RecoveryResult(String clientId, String activationCode) {
        this.clientId = clientId;
        this.activationCode = activationCode;
    }

    public final String getClientId() {
        return this.clientId;
    }

    public final String getActivationCode() {
        return this.activationCode;
    }
}
