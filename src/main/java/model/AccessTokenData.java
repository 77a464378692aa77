package model;

/** The token server's reply to validate: the payload saved with the API record. */
public final class AccessTokenData {
    private final String payload;

    public AccessTokenData(String payload) {
        this.payload = payload;
    }

    public final String getPayload() {
        return this.payload;
    }
}
