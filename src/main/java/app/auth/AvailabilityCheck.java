package app.auth;

import app.crypto.CryptoException;

public interface AvailabilityCheck {

    /**
     * SystemAvailabilityChecker signals unavailability by throwing CryptoException.
     */
    boolean checkAvailable() throws CryptoException;
}
