/*
 * Converts a byte array to uppercase hexadecimal text, two characters per byte with the high
 * nibble first; null input gives null.
 */
package app.velbetia;

public final class HexEncoder {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] data) {

        if (data == null) {
            return null;
        }

        final int byteCount = data.length;
        char[] hex = new char[byteCount * 2];

        for (int i = 0; i < byteCount; i++) {
            int twoBase = i * 2;
            // Masking with 0xF0 before the unsigned shift keeps sign extension out: byte -1 gives
            // 0xF0 >>> 4 = 15, so the index stays within 0..15.
            int downShiftedValue = (data[i] & 0xF0) >>> 4;
            hex[twoBase] = HEX_DIGITS[downShiftedValue];
            hex[twoBase + 1] = HEX_DIGITS[data[i] & 0xF];
        }

        return new String(hex);
    }
}
