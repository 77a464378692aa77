/*
 * Hands out a new SHA-256 MessageDigest on each call, so separate hashes never share digest state.
 */
package app.velbetia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SHA-256, which every Java platform has. */
public final class Sha256Digest {
    private Sha256Digest() {
    }

    public static MessageDigest getInstance() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // Wraps the checked exception so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
