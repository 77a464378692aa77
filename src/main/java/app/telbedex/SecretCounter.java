/*
 * Keeps a decimal number as text in a ProtectedChars. fromInt encodes with Integer.toString,
 * padZeros puts repeated characters in front, and toInt parses the digits back.
 */
package app.telbedex;

import app.crypto.CryptoException;
import app.velbetia.IdentityTransform;

/**
 * Integer type which is protected in memory which contains contents of {@link ProtectedChars} instance
 */
public final class SecretCounter {
    private ProtectedChars value;

    public SecretCounter(ProtectedChars ps) {
        IdentityTransform.getInstance();
        this.value = ps;
    }

    /**
     * Builds times copies of ch, then padding followed by value; for example, value "42" with '0'
     * and 3 gives "00042". concat recycles the padding store, and finally wipes this counter's
     * value, which is the same ProtectedChars passed to the constructor, so only the returned
     * counter stays usable. A negative times throws NegativeArraySizeException.
     */
    private SecretCounter repeatConcat(char ch, int times, boolean recycleAfter) throws CryptoException {
        char[] padding = new char[times];
        try {
            ProtectedChars.fill(padding, ch);
            ProtectedChars src = ProtectedChars.fromChars(padding);
            return new SecretCounter(src.concat(this.value,true));
        } finally {
            ProtectedChars.fill(padding, '0'); //clear the padding
            this.value.wipe();
        }
    }

    /**
     * A negative number keeps its '-' sign, which toInt later rejects.
     */
    public static SecretCounter fromInt(int src) throws CryptoException {
        return new SecretCounter(ProtectedChars.fromChars(Integer.toString(src).toCharArray()));
    }

    public final ProtectedChars getValue() {
        return this.value;
    }

    public final SecretCounter padZeros(char prefix, int count) throws CryptoException {
        return this.repeatConcat(prefix, count, true);
    }

    public final int length() throws CryptoException {
        return this.value.length();
    }

    /**
     * Any non-digit, including a sign, throws CryptoException(12); for example, "0042" gives 42
     * and text with no characters gives 0.
     */
    public final int toInt() throws CryptoException {
        int result = 0;
        char[] arr = this.value.toCharArray();
        try {
            for (char ch : arr) {
                if (!Character.isDigit(ch)) {
                    throw new CryptoException(12);
                }
                int v = ch - '0';
                result = result * 10 + v;
            } //end for
        } finally {
            ProtectedChars.fill(arr, '0');
        }
        return result;
    }

    @Override
    public final String toString() {
        return this.value.toString();
    }
}
