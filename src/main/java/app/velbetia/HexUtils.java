/*
 * Converts between byte arrays and hexadecimal text: toHexString and toHexChars write two
 * characters per byte from the HEX_CHARS table, and fromHexString reads pairs of hex digits back
 * into bytes. Null input gives null in every method.
 */
package app.velbetia;

public final class HexUtils {

    private static final char[] HEX_CHARS = new char[]{0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46};

    public static String toHexString(byte[] inputBytes) {
        if (inputBytes == null) {
            return null;
        }

        return new String(toHexChars(inputBytes));
    }

    public static byte[] fromHexString(String inputString) {
        if (inputString == null) {
            return null;
        }

        final int len = inputString.length();
        // Input must have even length: with an odd length the last pass reads charAt(i + 1) past
        // the end and throws. Example: "3A" gives (3 << 4) + 10 = 58.
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(inputString.charAt(i), 16) << 4) + Character.digit(inputString.charAt(i + 1), 16));
        }

        return data;
    }

    public static char[] toHexChars(byte[] inputBytes) {
        if (inputBytes == null) {
            return null;
        }

        final int len = inputBytes.length;
        final char[] data = new char[len * 2];

        for (int i = 0; i < len; i++) {
            // j is i * 2, so byte i fills slots j and j + 1 with its high nibble then its low
            // nibble, each an index 0..15 into HEX_CHARS.
            int j = i << 1;
            data[j] = HEX_CHARS[(240 & inputBytes[i]) >>> 4];
            data[j + 1] = HEX_CHARS[15 & inputBytes[i]];
        }

        return data;
    }
}
