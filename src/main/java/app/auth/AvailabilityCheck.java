package app.auth;

import app.crypto.CryptoException;

public interface AvailabilityCheck {

    /**
     * The shown implementation signals unavailability by throwing CryptoException.
     */
    boolean checkAvailable() throws CryptoException;
}
