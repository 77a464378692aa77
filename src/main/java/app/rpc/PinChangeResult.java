package app.rpc;

/** The token server's reply to changePin: a fresh activation for the new PIN. */
public final class PinChangeResult {
    private final String clientId;
    private final String activationCode;

    public PinChangeResult(String clientId, String activationCode) {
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
