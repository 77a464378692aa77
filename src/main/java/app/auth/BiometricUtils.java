package app.auth;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Static helpers shared by the secret holders and the parsers.
 */
public final class BiometricUtils {
    private BiometricUtils() {
    }

    /**
     * Decodes UTF-8 bytes into a fresh char array (the caller wipes it); the decoder's own buffer
     * is wiped here.
     */
    public static char[] decodeUtf8(byte[] bytes) {
        CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes));
        char[] result = Arrays.copyOfRange(chars.array(), chars.position(), chars.limit());
        Arrays.fill(chars.array(), '\0');
        return result;
    }

    /** Overwrites a secret's bytes with zeros; null is left alone. */
    public static void clearBytes(byte[] bytes) {
        if (bytes != null) {
            Arrays.fill(bytes, (byte) 0);
        }
    }

    /** Overwrites a secret's chars with zeros; null is left alone. */
    public static void clearChars(char[] chars) {
        if (chars != null) {
            Arrays.fill(chars, '\0');
        }
    }
}
