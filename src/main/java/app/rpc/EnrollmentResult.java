/*
 * Holds the serial number and instance id from an enroll reply, both set once.
 */
package app.rpc;

/** The token server's reply to enroll. */
public final class EnrollmentResult {
    private final String serialNumber;
    private final String instanceId;

    /**
     * Either value may be null; nothing is checked here.
     */
    public EnrollmentResult(String serialNumber, String instanceId) {
        this.serialNumber = serialNumber;
        this.instanceId = instanceId;
    }

    public final String getSerialNumber() {
        return this.serialNumber;
    }

    public final String getInstanceId() {
        return this.instanceId;
    }
}
