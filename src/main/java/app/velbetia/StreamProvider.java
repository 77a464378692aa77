package app.velbetia;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Source abstraction for opening input and output streams.
 */
public interface StreamProvider {

    OutputStream openOutputStream();

    /**
     * Only opening input declares ProvisioningException; openOutputStream declares no checked
     * exception.
     */
    InputStream openInputStream()
            throws ProvisioningException;
}
