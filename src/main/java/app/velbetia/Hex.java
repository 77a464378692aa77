/*
 * Converts bytes to upper-case hex, two characters per byte, and returns null for null input.
 */
package app.velbetia;

public final class Hex {
    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    public static String toHexString(byte[] bytes) {
        char[] resultChars = (bytes == null) ? null : new char[bytes.length * 2];

        if (resultChars == null)
            return null;

        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 0xFF keeps negative bytes in 0–255, so byte -1 becomes "FF".
            int v = bytes[i] & 0xFF;
            resultChars[i * 2] = HEX_CHARS[v >>> 4];
            resultChars[i * 2 + 1] = HEX_CHARS[v & 0x0F];
        }

        return new String(resultChars);
    }
}
