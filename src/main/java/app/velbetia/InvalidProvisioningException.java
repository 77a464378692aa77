package app.velbetia;

/** The provisioning server's certificate could not be verified. */
public class InvalidProvisioningException extends ProvisioningException {
    public InvalidProvisioningException(String message, Throwable cause) {
        super(message, cause);
    }
}
