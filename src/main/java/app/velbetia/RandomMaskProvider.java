/*
 * Derives key material from a password: a PBKDF2WithHmacSHA1 key over a fresh 16-byte salt is
 * XORed with fresh random bytes, and the hex of that result is returned together with the salt and
 * those random bytes.
 */
package app.velbetia;

import app.telbedex.ProtectedChars;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class RandomMaskProvider implements KeyProvider {

    private static final int ITERATIONS = 10000;

    private SecureRandom random;
    private int keyLength;

    public RandomMaskProvider(SecureRandom random, int keyLength) {
        this.random = random;
        this.keyLength = keyLength;
    }

    @Override
    public final KeyMaterial deriveKey(ProtectedChars password) {
        try {
            byte[] salt = random.generateSeed(16);

            // keyLength is in bytes; shifting by 3 multiplies by 8 for the bit length, e.g. 32
            // bytes gives 256 bits, so the encoded key has keyLength bytes to pair with genSeed.
            PBEKeySpec pbeSpec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, keyLength << 3);
            Key secretKey = SecretKeyFactory
                    .getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(pbeSpec);

            byte[] genSeed = random.generateSeed(keyLength);
            byte[] derivedMask = new byte[genSeed.length];

            for (int i = 0; i < derivedMask.length; i++) {
                int xorVal = genSeed[i];
                int keyVal = secretKey.getEncoded()[i];
                derivedMask[i] = (byte) (xorVal ^ keyVal);
            }

            return new KeyMaterial(Hex.encode(derivedMask).toCharArray(), salt, genSeed);
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }
}
