/*
 * Checks OcraUtil against values the test works out for itself: an OCRA response for a suite with
 * a question and a SHA-1 password part, and the HOTP values OtpGenerator must give for counters 0
 * to 9. The suite text is built from OcraUtil's private constants, read by reflection, so it
 * follows the names OcraUtil itself uses. expected() rebuilds the message and the truncation by
 * hand and borrows only OcraUtil.hmac for the MAC.
 */
package app.velbetia;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import app.telbedex.ProtectedChars;
import app.telbedex.SecureBytes;

import org.junit.Test;

public class OcraUtilTest {

    /**
     * HMAC key shared by computeOcra, OtpGenerator and expected().
     */
    static final byte[] KEY = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);

    /** A suite named with OcraUtil's own algorithm and SHA-1 names, 6 digits, these options. */
    static String suite(String options) throws Exception {
        return constant("ALGORITHM_PREFIX") + ":" + constant("SHA1_SUITE") + "-6:" + options;
    }

    /**
     * Reads a static field by reflection and takes its toString, so any constant type works. A
     * renamed field throws NoSuchFieldException.
     */
    private static String constant(String name) throws Exception {
        Field field = OcraUtil.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null).toString();
    }

    /** RFC 6287 message for a suite with Q and a SHA-1 P part: suite, 0, Q (128), P (20). */
    private static String expected(String suite, String question) {
        byte[] suiteBytes = suite.getBytes(StandardCharsets.UTF_8);
        // The message holds the suite bytes, one separator byte, a 128-byte question field and a
        // 20-byte P field. Array initialisation leaves the separator and the P field as zeros.
        byte[] message = new byte[suiteBytes.length + 1 + 128 + 20];
        System.arraycopy(suiteBytes, 0, message, 0, suiteBytes.length);
        byte[] q = question.getBytes(StandardCharsets.UTF_8);
        // The question goes left-aligned just after the separator, and the rest of the 128 bytes
        // stay zero.
        System.arraycopy(q, 0, message, suiteBytes.length + 1, q.length);
        byte[] mac = OcraUtil.hmac("HmacSHA1", KEY, message);
        // The low nibble of the last MAC byte picks a start offset from 0 to 15. For example, a
        // last byte of 0x5A gives offset 10.
        int offset = mac[mac.length - 1] & 0xf;
        // Masking the top bit keeps the 31-bit value non-negative. The remainder then gives six
        // digits, and %06d pads them, so 1234 becomes "001234".
        int binary = ((mac[offset] & 0x7f) << 24) | ((mac[offset + 1] & 0xff) << 16) | ((mac[offset + 2] & 0xff) << 8)
                | (mac[offset + 3] & 0xff);
        return String.format("%06d", binary % 1000000);
    }

    @Test
    public void aPasswordPartAddsNoSessionField() throws Exception {
        // expected() builds a message with no session field, so this test passes only if
        // computeOcra adds none for this suite.
        String suite = suite("qa08-psha1");
        assertEquals(expected(suite, "CLI22220"), OcraUtil.computeOcra(ProtectedChars.fromString(suite), KEY, null,
                ProtectedChars.fromString("CLI22220"), null, null, null, false).toString());
    }

    @Test
    public void hotpGivesTheRfc4226Values() throws Exception {
        String[] rfc = {"755224", "287082", "359152", "969429", "338314", "254676", "287922", "162583", "399871", "520489"};
        // The counter is also the index of the expected value in rfc.
        for (int counter = 0; counter < rfc.length; counter++) {
            assertEquals(rfc[counter], OtpGenerator.generateOtp(KEY, SecureBytes.fromLong(counter), SecureBytes.fromInt(6),
                    SecureBytes.fromBoolean(false), SecureBytes.fromInt(-1)).toString());
        }
    }
}
