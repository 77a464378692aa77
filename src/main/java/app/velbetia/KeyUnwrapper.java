/*
 * Recovers an AES key from wrapped bytes using the stored wrapping key. It uses standard AES key
 * wrap for AES128_KEY_WRAP and AES-CBC decryption for every other algorithm value.
 */
package app.velbetia;

import java.nio.ByteBuffer;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class KeyUnwrapper {

    private KeyWrapAlgorithm algorithm;

    private SecretKey wrappingKey;

    public KeyUnwrapper(KeyWrapAlgorithm algorithm, SecretKey key) {
        this.algorithm = algorithm;
        this.wrappingKey = key;
    }

    private Key decryptAesCbc(byte[] data) {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(data);

            // The first 16 bytes are the IV and the rest is ciphertext. Input shorter than 16
            // bytes fails in ByteBuffer.get and surfaces as a RuntimeException.
            byte[] iv = new byte[16];
            buffer.get(iv);

            byte[] content = new byte[data.length - 16];
            buffer.get(content);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, this.wrappingKey, new IvParameterSpec(iv));

            byte[] decrypted = cipher.doFinal(content);

            // The decrypted bytes are used whole as the AES key, so the plaintext length sets the
            // key size.
            return new SecretKeySpec(decrypted, "AES");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private Key unwrapAesKeyWrap(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AESWrap");
            cipher.init(Cipher.UNWRAP_MODE, this.wrappingKey);

            return cipher.unwrap(data, "RAW", Cipher.SECRET_KEY);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final Key unwrap(byte[] data) {
        switch (this.algorithm) {
            case AES128_KEY_WRAP:
                return unwrapAesKeyWrap(data);
            default:
                return decryptAesCbc(data);
        }
    }
}
