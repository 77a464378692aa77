/*
 * Encrypts and decrypts with AES in CBC mode under a key held as SecureBytes, framing each
 * ciphertext as a 16-byte random IV followed by the padded text. The key is exported for each
 * operation and wiped when it ends.
 */
package app.velbetia;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.crypto.BlockCipher;
import app.crypto.CryptoException;
import app.telbedex.SecureBytes;

/**
 * AES/CBC under the given key bytes. Each encryption draws a fresh IV and puts it in front of the
 * text; decryption reads it from there. Failures give -1.
 */
public final class AesCipher implements BlockCipher {
    private final SecureBytes key;
    private final SecureRandom random = new SecureRandom();

    public AesCipher(SecureBytes key) {
        this.key = key;
    }

    @Override
    public byte[] encrypt(byte[] data, byte[] salt) throws CryptoException {
        // A new IV per call means the same data encrypts differently each time.
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        byte[] text = run(Cipher.ENCRYPT_MODE, iv, data, 0);
        // For example, 5 bytes of data pad to one 16-byte block, so the result is 32 bytes: the
        // IV, then the text.
        byte[] result = Arrays.copyOf(iv, 16 + text.length);
        System.arraycopy(text, 0, result, 16, text.length);
        return result;
    }

    @Override
    public byte[] decrypt(byte[] data, byte[] salt) throws CryptoException {
        // Input shorter than 16 bytes gives doFinal a negative length, whose
        // IllegalArgumentException ends as a CryptoException.
        return run(Cipher.DECRYPT_MODE, Arrays.copyOf(data, 16), data, 16);
    }

    private byte[] run(int mode, byte[] iv, byte[] data, int offset) throws CryptoException {
        byte[] raw = key.decryptWith(IdentityTransform.getInstance(), null);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(raw, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data, offset, data.length - offset);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CryptoException(-1, e);
        } finally {
            // Clears the exported key bytes on success and on failure alike.
            SecureBytes.wipe(raw);
        }
    }

    @Override
    public int getBlockSize() {
        return 16;
    }

    @Override
    public void close() {
    }
}
