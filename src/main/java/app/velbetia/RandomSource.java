/*
 * Each getter draws fresh values from the inherited random field on every call, so each call
 * returns new material.
 */
package app.velbetia;

import android.util.Base64;

import app.telbedex.SecureBytes;
import app.crypto.CryptoException;

/**
 * AES cipher keyed by a random password, salt and IV drawn from the inherited random source.
 */
public final class RandomSource extends BaseAesCipher {
    public RandomSource() throws CryptoException {
    }

    @Override
    public final char[] getPassword() {
        // The password is 256 random bytes encoded as Base64 text. The raw bytes are zeroed in
        // finally whether or not encoding succeeded, and a failure gives null.
        byte[] bytes = new byte[256];
        try {
            random.nextBytes(bytes);
            return Base64.encodeToString(bytes, Base64.DEFAULT).toCharArray();
        } catch (Exception ignored) {
            return null;
        } finally {
            SecureBytes.fill(bytes, (byte) 0);
        }
    }

    @Override
    public final byte[] getSalt() {
        // The 16-byte salt comes from generateSeed rather than from nextBytes.
        return random.generateSeed(16);
    }

    @Override
    public final byte[] getIv() {
        // A new 16-byte IV is drawn on each call.
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return bytes;
    }
}
