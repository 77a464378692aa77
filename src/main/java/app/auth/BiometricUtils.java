package app.auth;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The UTF-8 decoding that the secret holders share.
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
}
