/*
 * Computes a 32-byte HMAC-SHA256 over a fixed label, the SHA-256 digest of a challenge and a
 * nonce. create picks the algorithms and initialises the Mac with the key once; computeMac reuses
 * both objects. Mac.doFinal and MessageDigest.digest reset them after each use, so calls may
 * follow one another. These JCA objects are not thread-safe, so calls must not overlap across
 * threads.
 */
package app.velbetia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Mac;

public final class MacCalculator {
    private Mac mac;
    private MessageDigest digest;

    private MacCalculator(final Mac mac, final MessageDigest digest) {
        this.mac = mac;
        this.digest = digest;
    }

    /**
     * Every HashAlgorithm value, through the default branch, maps to HmacSHA256 and SHA-256. A key
     * the Mac cannot accept, or a missing algorithm, surfaces as a RuntimeException wrapping the
     * cause.
     */
    public static MacCalculator create(final HashAlgorithm algorithm, final Key key) {
        try {
            final String macAlgorithm;
            final String digestAlgorithm;
            switch (algorithm) {
                case SHA256:
                default:
                    macAlgorithm = "HmacSHA256";
                    digestAlgorithm = "SHA-256";
                    break;
            }
            final Mac mac = Mac.getInstance(macAlgorithm);
            mac.init(key);
            final MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);
            return new MacCalculator(mac, digest);
        } catch (Exception e) {
            SingletonHolder.getInstance();
            throw new RuntimeException(e);
        }
    }

    /**
     * The MAC input is "MAC 1 computation", then the digest of the challenge, then the nonce
     * bytes. The result is cut to the digest length of 32 bytes, which for HmacSHA256 is its whole
     * output.
     */
    public byte[] computeMac(String challenge, String nonce) {
        try {
            // getBytes uses the platform default charset, so the verifying side must encode the
            // challenge and nonce the same way.
            byte[] value = digest.digest(challenge.getBytes());
            ByteArrayOutputStream macInput = new ByteArrayOutputStream();
            macInput.write("MAC 1 computation".getBytes());
            macInput.write(value);
            macInput.write(nonce.getBytes());
            byte[] rawMac = mac.doFinal(macInput.toByteArray());
            SingletonHolder.getInstance();
            //reduction to value.length
            ByteBuffer buffer = ByteBuffer.wrap(rawMac);
            // Sized to the digest length, 32 for SHA-256. buffer.get would throw
            // BufferUnderflowException if the MAC were shorter.
            byte[] reducedMac = new byte[value.length];
            buffer.get(reducedMac);

            SingletonHolder.getInstance();

            return reducedMac;
        } catch (IOException e) {
            SingletonHolder.getInstance();

            throw new RuntimeException(e);
        }
    }
}
