/*
 * Checks a password against a stored licence key by hashing the password with IdentifierHasher and
 * comparing the result as ProtectedChars.
 */
package app.velbetia;

import java.util.Objects;

import app.telbedex.ProtectedChars;
import app.crypto.CryptoException;

public class LicenceKeyValidator implements Matcher {
    private final IdentifierHasher decoder;

    public LicenceKeyValidator(final IdentifierHasher hasher) {
        this.decoder = hasher;
    }

    @Override
    public boolean matches(final ProtectedChars value,
                           final String password) {
        // A null stored key throws NullPointerException with this message instead of returning
        // false.
        Objects.requireNonNull(value, "licence key cannot be null");

        try {
            // An empty stored key never matches, whatever the password.
            if (value.length() != 0) {
                // A CryptoException from hashing makes the result false.
                ProtectedChars lengthCompare = ProtectedChars.fromString(decoder.hashIdentifier(ProtectedChars.fromString(password)));
                return value.equals(lengthCompare);
            }
        } catch (CryptoException ignored) {
        }

        return false;
    }
}
