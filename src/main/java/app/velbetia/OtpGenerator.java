/*
 * Computes a numeric one-time password the HOTP way. It takes an HMAC-SHA1 over the challenge
 * bytes, truncates it dynamically to a 31-bit number and reduces that to the requested digit
 * count. It can then append a check digit and zero-pads the result to the full width.
 */
package app.velbetia;

import app.telbedex.ProtectedChars;
import app.telbedex.SecretCounter;
import app.telbedex.SecureBytes;
import app.crypto.CryptoException;

public final class OtpGenerator {
    private static final int[] DIGIT_PERMUTATION = new int[]{0, 2, 4, 6, 8, 1, 3, 5, 7, 9};
    private static final int[] POWERS_OF_TEN = new int[]{1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000};

    public static ProtectedChars generateOtp(byte[] key, SecureBytes challenge, SecureBytes length, SecureBytes useChecksum, SecureBytes truncation) throws CryptoException {
        boolean checksumFlag = useChecksum.booleanValue();
        int digitCount = length.intValue();
        if (checksumFlag) {
            digitCount++;
        }

        byte[] mac = OcraUtil.hmac("HmacSHA1", key, challenge.decryptWith(IdentityTransform.getInstance(), null));
        // The low four bits of the last MAC byte choose the offset. A truncation value from 0 to
        // mac.length - 5 overrides it; any other value, such as -1, keeps the dynamic offset.
        int offset = mac[mac.length - 1] & 0xF;
        int truncationIndex = truncation.intValue();
        if (truncationIndex >= 0 && truncationIndex < mac.length - 4) {
            offset = truncationIndex;
        }
        int binaryCode = ((mac[offset] & 0x7F) << 24)
                | ((mac[offset + 1] & 0xFF) << 16)
                | ((mac[offset + 2] & 0xFF) << 8)
                | (mac[offset + 3] & 0xFF);
        // length.intValue() indexes POWERS_OF_TEN, so only 0 to 8 digits work; 9 or more throws
        // ArrayIndexOutOfBoundsException.
        binaryCode = binaryCode % POWERS_OF_TEN[length.intValue()];

        // Appends a Luhn-style check digit.
        if (useChecksum.booleanValue()) {
            int encoded = binaryCode * 10;
            long remaining = binaryCode;
            int digitIndex = length.intValue();
            int nibbleSum = 0;
            boolean alternate = true;
            // Digits are read from the right; the first one and every other one after it go
            // through DIGIT_PERMUTATION, which equals doubling the digit and summing its digits.
            // Example: 1234 gives 8+3+4+1 = 16, 16 % 10 = 6, check digit 10 - 6 = 4, result 12344.
            while (digitIndex-- > 0) {
                int digit = (int)(remaining % 10);
                remaining /= 10;
                if (alternate) {
                    digit = DIGIT_PERMUTATION[digit];
                }
                nibbleSum += digit;
                alternate = !alternate;
            }

            nibbleSum = nibbleSum % 10;
            if (nibbleSum > 0) {
                nibbleSum = 10 - nibbleSum;
            }

            binaryCode = encoded + nibbleSum;
        }
        SecretCounter counter = SecretCounter.fromInt(binaryCode);
        // For example, with digitCount 6 and binaryCode 42, counter has two characters, so
        // padZeros is asked for four '0' characters.
        int padding = digitCount - counter.length();
        if (padding > 0) {
            counter = counter.padZeros('0', padding);
        }
        return counter.getValue();
    }
}
