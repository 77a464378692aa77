/*
 * Hashes a whole byte array in one call with the algorithm named by a decoded constant, getting a
 * new MessageDigest each time, so calls share no state; NoSuchAlgorithmException reaches the
 * caller if no provider knows the name.
 */
package app.velbetia;

import app.telbedex.Codec;
import app.telbedex.ProtectedChars;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtil
{
    private static final ProtectedChars digestAlgorithm =
            Codec.create().y0().x().W().Z().U().u0().G().transformUnderscore();

    public static byte[] digest(byte[] buffer) throws NoSuchAlgorithmException
    {
        return MessageDigest.getInstance(digestAlgorithm.toString()).digest(buffer);
    }
}
