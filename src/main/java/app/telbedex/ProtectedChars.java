/*
 * Every accessor follows one pattern: decodeChars decrypts the SecureBytes store through the
 * IdentityTransform instance into a private char copy, the method reads or rebuilds from that
 * copy, and a finally block overwrites it. Methods that produce new text go back through
 * fromChars, so each result owns a fresh store. Only concat with recycle set, wipe and the two
 * ignore-case searches release a store. Callers of toCharArray receive the decoded copy and must
 * overwrite it themselves.
 */
package app.telbedex;

import app.auth.BiometricUtils;
import app.crypto.CryptoException;
import app.velbetia.IdentityTransform;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Holds secret characters inside a {@link SecureBytes} store; every operation works on a temporary
 * decoded copy which gets wiped afterwards
 */
public final class ProtectedChars {
    /**
     * The transform passed to SecureBytes.decryptWith on every decode.
     */
    private final IdentityTransform provider = IdentityTransform.getInstance();
    private SecureBytes secret;

    public ProtectedChars() throws CryptoException {
        this(new SecureBytes());
    }

    public ProtectedChars(SecureBytes secureBytes) {
        this.secret = secureBytes;
    }

    /**
     * Null input gives null rather than an exception, and a CryptoException is rethrown unchecked;
     * fromChars wipes the temporary toCharArray copy.
     */
    public static ProtectedChars fromString(String src) {
        ProtectedChars result = null;
        if (src != null) {
            try {
                result = fromChars(src.toCharArray());
            } catch (CryptoException e) {
                throw new RuntimeException(e);
            }
        }
        return result;
    }

    /**
     * Encodes as UTF-8 into a new store. CharBuffer.wrap shares src, so the caller's array is left
     * full of '\0' afterwards. copyOfRange keeps only position..limit because the encoder's
     * backing array can be longer than its output. buf is zeroed in finally once the store is
     * built or construction fails.
     */
    public static ProtectedChars fromChars(char[] src) throws CryptoException {
        byte[] buf = null;
        try {
            CharBuffer chars = CharBuffer.wrap(src);
            ByteBuffer encoded = Charset.forName("UTF-8").encode(chars);
            buf = Arrays.copyOfRange(encoded.array(), encoded.position(), encoded.limit());
            // the source characters are wiped once they are encoded
            Arrays.fill(chars.array(), '\0');
            Arrays.fill(encoded.array(), (byte) 0);
            return new ProtectedChars(new SecureBytes(buf));
        } finally {
            if (buf != null) {
                Arrays.fill(buf, (byte) 0);
            }
        }
    }

    /**
     * A null-safe overwrite used as the wipe step throughout.
     */
    public static void fill(char[] arr, char value) {
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                arr[i] = value;
            }
        }
    }

    /**
     * Writes the digit character '0', not '\0', the same value the other wipes here use.
     */
    public static void clear(char[] arr) {
        ProtectedChars.fill(arr, '0');
    }

    /**
     * The caller owns the returned array and must overwrite it; the decrypted bytes and the
     * intermediate decoded chars are wiped here.
     */
    private char[] decodeChars() throws CryptoException {
        byte[] payload = this.secret.decryptWith(this.provider, null);
        char[] plainChars = BiometricUtils.decodeUtf8(payload);
        char[] result;
        try {
            result = new char[plainChars.length];
            System.arraycopy(plainChars, 0, result, 0, result.length);
        } finally {
            SecureBytes.fill(payload, (byte) 0);
            ProtectedChars.fill(plainChars, '0');
        }
        return result;
    }

    /**
     * An out-of-range index throws ArrayIndexOutOfBoundsException, and the copy is still wiped.
     */
    public final char charAt(int index) throws CryptoException {
        char[] arr = this.decodeChars();
        try {
            return arr[index];
        } finally {
            ProtectedChars.fill(arr, '0');
        }
    }

    /**
     * Scans from the end, so the last match wins; returns -1 when the character is absent or the
     * text is empty.
     */
    public final int lastIndexOf(char ch) throws CryptoException {
        char[] arr = this.decodeChars();
        try {
            for (int i = arr.length - 1; i >= 0; i--) {
                if (Character.compare(arr[i], ch) == 0) {
                    return i;
                }
            }
        } finally {
            ProtectedChars.fill(arr, '0');
        }
        return -1;
    }

    public final SecureBytes getBytes() {
        return this.secret;
    }

    /**
     * The range is half-open [offset, limit); for example, "abcdef" with 2, 4 gives "cd". offset
     * == limit gives no characters. A negative offset, offset > limit or limit > length throws
     * CryptoException(13).
     */
    public final ProtectedChars substring(int offset, int limit) throws CryptoException {
        if (offset < 0 || offset > limit) {
            throw new CryptoException(13);
        }
        char[] src = this.decodeChars();
        char[] dest = null;
        if (limit > src.length) {
            throw new CryptoException(13);
        }
        try {
            dest = Arrays.copyOfRange(src, offset, limit);
            return ProtectedChars.fromChars(dest);
        } finally {
            ProtectedChars.fill(src, '0');
            ProtectedChars.fill(dest, '0');
        }
    }

    /**
     * The result is this text followed by other; for example, "ab" and "7" give "ab7". With
     * recycle set, this store is released in finally even when encoding fails, so this instance
     * must not be read afterwards. The store of other is left intact.
     */
    public final ProtectedChars concat(ProtectedChars other, boolean recycle) throws CryptoException {
        char[] first = this.decodeChars();
        char[] second = other.decodeChars();
        char[] concat = null;
        try {
            concat = new char[first.length + second.length];
            System.arraycopy(first, 0, concat, 0, first.length);
            System.arraycopy(second, 0, concat, first.length, second.length);
            return ProtectedChars.fromChars(concat);
        } finally {
            ProtectedChars.fill(first, '0');
            ProtectedChars.fill(second, '0');
            ProtectedChars.fill(concat, '0');
            if (recycle) {
                this.secret.recycle();
            }
        }
    }

    /**
     * Compares the underlying stores, not the decoded text, and also accepts a bare SecureBytes.
     */
    @Override
    public final boolean equals(Object instance) {
        if (instance instanceof ProtectedChars) {
            ProtectedChars other = (ProtectedChars) instance;
            return this.secret.equals(other.secret);
        }
        if (instance instanceof SecureBytes) {
            SecureBytes other = (SecureBytes) instance;
            return this.secret.equals(other);
        }
        return super.equals(instance);
    }

    /**
     * An empty prefix always matches, and a prefix longer than this text fails before any
     * comparison.
     */
    public final boolean startsWith(ProtectedChars prefix) throws CryptoException {
        char[] arr = this.decodeChars();
        char[] start = prefix.decodeChars();
        try {
            if (start.length > arr.length) {
                return false;
            }
            for (int i = 0; i < start.length; i++) {
                if (arr[i] != start[i]) {
                    return false;
                }
            }
            return true;
        } finally {
            ProtectedChars.fill(arr, '0');
            ProtectedChars.fill(start, '0');
        }
    }

    /**
     * Delegates to SecureBytes.contains on the two stores without decoding here.
     */
    public final boolean contains(ProtectedChars instance) throws CryptoException {
        return this.secret.contains(instance.secret);
    }

    /**
     * Character.toLowerCase(char) maps one char to one char, so indices in the lowered copy match
     * this text. The temporary copy's store is recycled in finally.
     */
    public final int lastIndexOfIgnoreCase(char ch) throws CryptoException {
        ProtectedChars lower = this.toLowerCase();
        try {
            return lower.lastIndexOf(Character.toLowerCase(ch));
        } finally {
            lower.secret.recycle();
        }
    }

    /**
     * fromIndex equal to length returns -1, while a greater fromIndex throws CryptoException(14).
     */
    public final int indexOf(char ch, int fromIndex) throws CryptoException {
        char[] arr = this.decodeChars();
        try {
            if (fromIndex > arr.length) {
                throw new CryptoException(14);
            }
            for (int i = fromIndex; i < arr.length; i++) {
                if (Character.compare(arr[i], ch) == 0) {
                    return i;
                }
            }
        } finally {
            ProtectedChars.fill(arr, '0');
        }
        return -1;
    }

    /**
     * Hands out the decoded copy itself, which the caller must overwrite after use.
     */
    public final char[] toCharArray() throws CryptoException {
        return this.decodeChars();
    }

    public final int indexOfIgnoreCase(char ch, int fromIndex) throws CryptoException {
        ProtectedChars lower = this.toLowerCase();
        try {
            return lower.indexOf(Character.toLowerCase(ch), fromIndex);
        } finally {
            lower.secret.recycle();
        }
    }

    public final void wipe() {
        this.secret.recycle();
    }

    public final int length() throws CryptoException {
        char[] arr = this.decodeChars();
        try {
            return arr.length;
        } finally {
            ProtectedChars.fill(arr, '0');
        }
    }

    /**
     * The mapping is per char, so the length is preserved; both temporary arrays are overwritten
     * after encoding.
     */
    public final ProtectedChars toLowerCase() throws CryptoException {
        char[] arr = this.decodeChars();
        char[] newArr = new char[arr.length];
        try {
            for (int i = 0; i < newArr.length; i++) {
                newArr[i] = Character.toLowerCase(arr[i]);
            }
            return ProtectedChars.fromChars(newArr);
        } finally {
            ProtectedChars.fill(arr, '0');
            ProtectedChars.fill(newArr, '0');
        }
    }

    public final ProtectedChars toUpperCase() throws CryptoException {
        char[] arr = this.decodeChars();
        char[] newArr = new char[arr.length];
        try {
            for (int i = 0; i < newArr.length; i++) {
                newArr[i] = Character.toUpperCase(arr[i]);
            }
            return ProtectedChars.fromChars(newArr);
        } finally {
            ProtectedChars.fill(arr, '0');
            ProtectedChars.fill(newArr, '0');
        }
    }

    /**
     * The decoded text ends up in an immutable String that cannot be overwritten. If decoding
     * fails, this falls back to Object.toString.
     */
    @Override
    public final String toString() {
        try {
            char[] arr = this.decodeChars();
            try {
                return new String(arr);
            } finally {
                ProtectedChars.clear(arr);
            }
        } catch (CryptoException e) {
            return super.toString();
        }
    }
}
