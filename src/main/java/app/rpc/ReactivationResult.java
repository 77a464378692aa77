package app.rpc;

/** The token server's reply to reenroll; the instance id stays the one already stored. */
public final class ReactivationResult {
    private final String serialNumber;

    public ReactivationResult(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public final String getSerialNumber() {
        return this.serialNumber;
    }
}
