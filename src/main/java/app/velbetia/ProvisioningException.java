package app.velbetia;

/** A provisioning exchange failed (connection, HTTP status or reply stream). */
public class ProvisioningException extends Exception {
    public ProvisioningException(String message) {
        super(message);
    }

    public ProvisioningException(String message, Throwable cause) {
        super(message, cause);
    }
}
