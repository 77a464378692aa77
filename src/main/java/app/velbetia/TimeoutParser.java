package app.velbetia;

import app.telbedex.AttributeSet;
import app.telbedex.ProtectedChars;
import app.telbedex.SecretCounter;
import app.crypto.CryptoException;

/**
 * Reads the time settings of a key record: the C and T parts of its OCRA suite (RFC 6287) and the
 * time step of a time-based OTP key.
 */
public final class TimeoutParser {

    private TimeoutParser() {
    }

    // The suite's data-input part in lower case, e.g. "c-qn08-t1m".
    private static ProtectedChars dataInput(AttributeSet attributes) throws CryptoException {
        ProtectedChars suite = new ProtectedChars(attributes.lookupValue(KeyTemplates.Elements.elementTokenK)).toLowerCase();
        return suite.substring(suite.lastIndexOfIgnoreCase(':') + 1, suite.length());
    }

    public static boolean hasCSegment(AttributeSet attributes) throws CryptoException {
        return OcraUtil.findSegment(dataInput(attributes), 'c') != -1;
    }

    public static boolean hasTSegment(AttributeSet attributes) throws CryptoException {
        return OcraUtil.findSegment(dataInput(attributes), 't') != -1;
    }

    /**
     * The suite's time step in seconds: "t30s" gives 30, "t1m" 60, "t1h" 3600; a bare "t" takes
     * the default step of one minute.
     */
    public static long parseDurationSeconds(AttributeSet attributes) throws CryptoException {
        ProtectedChars input = dataInput(attributes);
        int start = OcraUtil.findSegment(input, 't');
        int end = input.indexOf('-', start);
        if (end == -1) {
            end = input.length();
        }
        if (end - start == 1) {
            return 60L;
        }
        long count = new SecretCounter(input.substring(start + 1, end - 1)).toInt();
        switch (input.charAt(end - 1)) {
            case 's':
                return count;
            case 'm':
                return count * 60L;
            case 'h':
                return count * 3600L;
            default:
                throw new RuntimeException("Invalid time step in OCRA suite");
        }
    }

    /**
     * The time step in seconds of a time-based OTP key, as provisioned.
     */
    public static long getTimeoutSeconds(AttributeSet attributes) throws CryptoException {
        return attributes.lookupValue(KeyTemplates.Elements.elementTokenF).longValue();
    }
}
