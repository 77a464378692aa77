/*
 * Computes OCRA responses from a suite made of three ':'-separated parts. The parts select the
 * HMAC function, the digit count and which input fields appear in the message. computeOcra checks
 * the challenge, lays the suite bytes, counter, question and time into one byte array at fixed
 * offsets, runs the HMAC and truncates the result to decimal digits. The constants built once in
 * the static initializer are what the suite's parts are compared against.
 */
package app.velbetia;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.telbedex.SecretCounter;
import app.telbedex.SecretFactory;
import app.telbedex.ProtectedChars;
import app.telbedex.SecureBytes;
import app.crypto.CryptoException;

public final class OcraUtil {
    /**
     * Powers of ten indexed by digit count, used for the final modulo; arr[8] is 100,000,000.
     */
    private static final int[] DIGITS_POWERS;
    private static final ProtectedChars ALGORITHM_PREFIX;
    private static final ProtectedChars SHA1_SUITE;
    private static final ProtectedChars SHA256_SUITE;
    private static final ProtectedChars SHA512_SUITE;
    private static final ProtectedChars RESERVED_TOKEN;
    private static final ProtectedChars SPARE_TOKEN;
    private static final ProtectedChars EXTRA_TOKEN;

    static {
        int[] arr = new int[9];
        arr[0] = 1;
        for (int i = 1; i < 9; i++) {
            arr[i] = arr[i - 1] * 10;
        }
        DIGITS_POWERS = arr;
        ALGORITHM_PREFIX = SecretFactory.create().appendOak().appendElm().appendAsh().appendFir().appendYew().appendPine().transformUnderscore();
        SHA1_SUITE = SecretFactory.create().appendBirch().appendCedar().appendFir().appendPine().transformUnderscore();
        SHA256_SUITE = SecretFactory.create().appendBirch().appendCedar().appendFir().appendMaple().appendLarch().appendAlder().transformUnderscore();
        SHA512_SUITE = SecretFactory.create().appendBirch().appendCedar().appendFir().appendLarch().appendPine().appendMaple().transformUnderscore();
        RESERVED_TOKEN = SecretFactory.create().appendHazel().appendRowan().appendWillow().appendCedar().appendFir().appendSpruce().appendHolly().appendLinden().appendPoplar().appendAsh().appendAspen().appendElm().transformUnderscore();
        SPARE_TOKEN = SecretFactory.create().appendJuniper().appendHolly().appendLinden().appendPoplar().appendAsh().appendAspen().appendElm().transformUnderscore();
        EXTRA_TOKEN = SecretFactory.create().appendCypress().appendPoplar().appendHemlock().appendFir().appendSequoia().appendPoplar().appendElm().appendAspen().appendLinden().appendFir().appendRowan().transformUnderscore();
    }

    public static ProtectedChars computeOcra(ProtectedChars suite, byte[] key, SecureBytes counter, ProtectedChars question, byte[] sessionData, String label, Long timestamp, boolean timeBased) throws CryptoException {
        ProtectedChars normalized = suite.toLowerCase();
        // The suite fills the first suiteLength bytes, and the byte after it stays zero as a
        // separator, so every later field starts at suiteLength + 1.
        int suiteLength = suite.length();
        int i = 0;
        // For "x:y-6:c-qn08", algorithm is "x", hmacPart is "y-6" and options is "c-qn08".
        ProtectedChars algorithm = normalized.substring(0, normalized.indexOfIgnoreCase(':', 0));
        ProtectedChars hmacPart = normalized.substring(algorithm.length() + 1, normalized.indexOfIgnoreCase(':', algorithm.length() + 1));
        ProtectedChars options = normalized.substring(normalized.lastIndexOfIgnoreCase(':') + 1, normalized.length());

        // The suite was lower-cased above, so the names it is compared with are lower-cased too.
        if (!algorithm.contains(ALGORITHM_PREFIX.toLowerCase())) {
            throw new RuntimeException("OCRA algorithm not supported");
        }
        String macName;
        if (hmacPart.contains(SHA1_SUITE.toLowerCase())) {
            macName = "HmacSHA1";
        } else if (hmacPart.contains(SHA256_SUITE.toLowerCase())) {
            macName = "HmacSHA256";
        } else if (hmacPart.contains(SHA512_SUITE.toLowerCase())) {
            macName = "HmacSHA512";
        } else {
            throw new RuntimeException("HMAC function in OCRA suite not supported");
        }
        // The digit count is the number after the last '-' of the crypto part, so "y-6" gives 6.
        int digits = new SecretCounter(hmacPart.substring(hmacPart.lastIndexOfIgnoreCase('-') + 1, hmacPart.length())).toInt();
        // Field sizes in bytes: counter 8, question 128, password 20, session 64, time 8; each is
        // present when its letter appears in the options, the session only as a segment of its
        // own (the s in a password part such as "psha1" is not one).
        int counterLen = options.indexOfIgnoreCase('c', 0) != -1 ? 8 : 0;
        int questionLen;
        if (options.indexOfIgnoreCase('q', 0) != -1) {
            // The challenge is checked only when the options ask for a question; a bad format
            // throws IllegalArgumentException, which callers map to their own error codes.
            checkChallenge(options, question);
            questionLen = 128;
        } else {
            questionLen = 0;
        }
        int passwordLen = options.indexOfIgnoreCase('p', 0) != -1 ? 20 : 0;
        int sessionLen = findSegment(options, 's') != -1 ? 64 : 0;
        int timeLen = options.indexOfIgnoreCase('t', 0) != -1 ? 8 : 0;

        // Message layout: suite, separator byte, counter, question, password, session, time
        byte[] message = new byte[suiteLength + counterLen + questionLen + passwordLen + sessionLen + timeLen + 1];
        // With a 20-byte suite, a counter and a question, the message is 20 + 8 + 128 + 1 = 157
        // bytes: the counter occupies 21..28 and the question 29..156.
        byte[] suiteBytes = suite.getBytes().decryptWith(IdentityTransform.getInstance(), null);
        System.arraycopy(suiteBytes, 0, message, 0, suiteBytes.length);
        // A null or empty counter leaves its eight bytes zero even when the suite asks for one.
        if (counterLen > 0 && counter != null && counter.length() > 0) {
            byte[] counterBytes = encodeCounter(counter);
            for (int j = 0; j < 8; j++) {
                message[j + suiteLength + 1] = counterBytes[j];
            }
        }
        if (questionLen > 0) {
            byte[] questionBytes = question.getBytes().decryptWith(IdentityTransform.getInstance(), null);
            // A question longer than 128 bytes is cut at 128, and a shorter one leaves the rest of
            // its field zero.
            for (int j = 0; j < 128 && j < questionBytes.length; j++) {
                message[j + suiteLength + 1 + counterLen] = questionBytes[j];
            }
        }

        // The timestamp is written most significant byte first, so 100 becomes seven zero bytes
        // followed by 0x64. Its offset also skips the password and session fields.
        if (timeLen > 0 && timestamp != null) {
            long longValue = timestamp;
            byte[] timeBytes = new byte[8];
            for (int j = 7; j >= 0; j--) {
                timeBytes[j] = (byte) longValue;
                longValue >>>= 8;
            }
            // i was declared at the top of the method and is still 0 here.
            for (; i < 8; i++) {
                message[i + suiteLength + 1 + counterLen + questionLen + passwordLen + sessionLen] = timeBytes[i];
            }
        }

        byte[] hmacResult = hmac(macName, key, message);
        // Dynamic truncation of the HMAC result to the requested number of digits
        int offset = hmacResult[hmacResult.length - 1] & 0xf;
        int binary = ((hmacResult[offset] & 0x7f) << 24) | ((hmacResult[offset + 1] & 255) << 16) | ((hmacResult[offset + 2] & 255) << 8);
        // The value is reduced modulo 10^digits, so with 6 digits 1,234,567,890 becomes 567,890.
        SecretCounter code = SecretCounter.fromInt((binary | (hmacResult[offset + 3] & 255)) % DIGITS_POWERS[digits]);
        // A code shorter than the digit count is padded with '0' up to that count.
        return (code.length() < digits ? code.padZeros('0', digits - code.length()) : code).getValue();
    }

    /**
     * Checks the challenge against the question format in the data-input part: the letter right
     * after 'q' (a for alphanumeric, h for hexadecimal, n for numeric) and the two-digit length,
     * which must lie between 4 and 64. Only the character set of the challenge is tested here, not
     * its length.
     */
    private static void checkChallenge(ProtectedChars options, ProtectedChars challenge) throws CryptoException {
        // A null or empty challenge is rejected before the options are examined.
        if (challenge == null || challenge.length() == 0) {
            throw new IllegalArgumentException("Invalid challenge");
        }
        ProtectedChars normalized = options.toLowerCase();
        int i = 0;
        int qIndex = normalized.indexOfIgnoreCase('q', 0);
        if (qIndex == -1) {
            return;
        }
        int questionLength = new SecretCounter(normalized.substring(qIndex + 2, qIndex + 4)).toInt();
        // This is a plain RuntimeException, which the callers in OcraService do not turn into an
        // error code.
        if (questionLength < 4 || questionLength > 64) {
            throw new RuntimeException("Invalid question length in OCRA suite");
        }
        qIndex++;
        char format = normalized.charAt(qIndex);
        switch (format) {
            case 'a':
                for (; i < challenge.length(); i++) {
                    char toLowerCase = Character.toLowerCase(challenge.charAt(i));
                    // Letters are compared after lower-casing, so "AbC1" passes.
                    if ((toLowerCase < '0' || toLowerCase > '9') && (toLowerCase < 'a' || toLowerCase > 'z')) {
                        throw new IllegalArgumentException("Invalid challenge format (alphanumeric expected)");
                    }
                }
                return;
            case 'b':
            case 'c':
            case 'd':
            case 'e':
            case 'f':
            case 'g':
            case 'i':
            case 'j':
            case 'k':
            case 'l':
            case 'm':
            case 'o':
            case 'p':
            case 'q':
            case 'r':
            case 's':
            case 't':
            case 'u':
            case 'v':
            case 'w':
            case 'x':
            case 'y':
            case 'z':
            // Any format letter other than a, h and n, and any other character, is rejected.
            default:
                throw new IllegalArgumentException("Invalid question format in OCRA suite");
            case 'h':
                for (; i < challenge.length(); i++) {
                    char toLowerCase = Character.toLowerCase(challenge.charAt(i));
                    if ((toLowerCase < '0' || toLowerCase > '9') && (toLowerCase < 'a' || toLowerCase > 'f')) {
                        throw new IllegalArgumentException("Invalid challenge format (hexadecimal expected)");
                    }
                }
                return;
            case 'n':
                for (; i < challenge.length(); i++) {
                    char ch = challenge.charAt(i);
                    // The raw character is tested, so only ASCII digits pass.
                    if (ch < '0' || ch > '9') {
                        throw new IllegalArgumentException("Invalid challenge format (numeric expected)");
                    }
                }
                return;
        }
    }

    /**
     * Index of the '-'-separated segment of the lower-case data-input part that starts with the
     * letter, or -1; "c-qn08-psha1" has a 'p' segment at 7 and no 's' segment.
     */
    static int findSegment(ProtectedChars options, char letter) throws CryptoException {
        int start = 0;
        while (start < options.length()) {
            if (options.charAt(start) == letter) {
                return start;
            }
            // Moves to the character after the next '-', so only the starts of segments are
            // tested; for "c-qn08-psha1" the positions 0, 2 and 7 are tried.
            int next = options.indexOf('-', start);
            if (next == -1) {
                break;
            }
            start = next + 1;
        }
        return -1;
    }

    // Packs the counter's 16 lowest decimal digits into 8 bytes, two digits per byte
    private static byte[] encodeCounter(SecureBytes counter) throws CryptoException {
        // Digits are taken from the lowest upward: odd positions fill a byte's low nibble and even
        // positions its high nibble. So 1234 gives six zero bytes followed by 0x12 and 0x34, and
        // digits beyond the sixteenth are dropped.
        long value = counter.longValue();
        byte[] encoded = new byte[8];
        for (int i = 15; i >= 0; i--) {
            byte digit = (byte) (value % 10);
            if (i % 2 == 0) {
                digit = (byte) (digit << 4);
            }
            encoded[i / 2] = (byte) (encoded[i / 2] + digit);
            value /= 10;
        }
        return encoded;
    }

    /**
     * Creates a fresh Mac on each call, keyed with the raw key bytes; any failure, such as an
     * unknown algorithm name, becomes an unchecked RuntimeException.
     */
    public static byte[] hmac(String macName, byte[] key, byte[] message) {
        try {
            Mac instance = Mac.getInstance(macName);
            instance.init(new SecretKeySpec(key, "RAW"));
            return instance.doFinal(message);
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }
}
