package app.velbetia;

import java.security.SecureRandom;

import app.crypto.CryptoException;
import app.telbedex.ProtectedChars;
import app.telbedex.SecureBytes;

/** 32 bytes of PBKDF2 over the PIN with a fresh random salt, so each call gives a new value. */
public final class DefaultKeyDeriver implements KeyDeriver {
    private final SecureRandom random = new SecureRandom();

    @Override
    public SecureBytes derive(ProtectedChars pin) throws CryptoException {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        char[] chars = pin.toCharArray();
        try {
            byte[] derived = BaseAesCipher.deriveKey(chars, salt, 32).getEncoded();
            try {
                return new SecureBytes(derived);
            } finally {
                SecureBytes.wipe(derived);
            }
        } finally {
            ProtectedChars.clear(chars);
        }
    }
}
