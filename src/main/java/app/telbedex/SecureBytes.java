/*
 * Keeps a byte value in memory only in encrypted form, using a cipher and a 32-byte random key
 * that are static, created lazily by the first constructor call and then shared by every instance.
 * Each accessor decrypts into a temporary array, reads it, and zeroes that array in a finally
 * block. Factories encode int and long big-endian and boolean as one byte, and the matching value
 * accessors decode them and insist on the exact length, throwing CryptoException code 10
 * otherwise. recycle zeroes and drops the ciphertext and sets a flag after which most operations
 * throw code 11.
 */
package app.telbedex;

import app.auth.BiometricUtils;
import app.crypto.BlockCipher;
import app.crypto.CryptoException;
import app.velbetia.RandomSource;

import java.security.SecureRandom;

public final class SecureBytes {

    /**
     * Shared by all instances and used only to fill the key.
     */
    private static SecureRandom random;
    private static BlockCipher cipher;
    /**
     * One key for the whole class, so ciphertext made by one instance decrypts under any other;
     * copy depends on this when it clones ciphertext.
     */
    private static byte[] key;
    /**
     * Ciphertext of the current value under cipher and key; null after recycle.
     */
    private byte[] encrypted;
    /**
     * Set by recycle and cleared whenever a new value is encrypted; checked by copy, contains,
     * decryptWith, equals, increment and the three value accessors.
     */
    private boolean recycled = false;

    public SecureBytes() throws CryptoException {
        this(new byte[] {});
    }

    public SecureBytes(byte[] value) throws CryptoException {

        super();
        // Static state is built lazily in the order random, cipher, key, because filling the key
        // needs random.
        if (random == null) {
            random = new SecureRandom();
        }

        if (cipher == null) {
            cipher = new RandomSource();
        }

        if (key == null) { // a session key
            key = new byte[32];
            random.nextBytes(key);
        }

        encrypted = cipher.encrypt(value, key);
        recycled = false;
    }

    public static SecureBytes fromInt(int value) {

        SecureBytes result = null;
        try {
            byte[] encodedBytes = new byte[4];
            // Fills from the last byte while shifting right, so the int lands big-endian:
            // 0x01020304 becomes {0x01,0x02,0x03,0x04}, the layout intValue reads back.
            for (int i = encodedBytes.length - 1; i >= 0; --i) {
                encodedBytes[i] = (byte) (value & 0xff);
                value >>= 8;
            }
            result = new SecureBytes(encodedBytes);
        } catch (CryptoException e) {
            // Unlike fromLong, a CryptoException yields null here, so callers must check the
            // result.
            return null;
        }
        return result;
    }

    /** Zero bytes of the given length; null when they can't be protected (as fromInt). */
    public static SecureBytes allocate(int size) {
        try {
            return new SecureBytes(new byte[size]);
        } catch (CryptoException e) {
            return null;
        }
    }

    public final SecureBytes copy() throws CryptoException {
        if (recycled) {
            throw new CryptoException(11);
        }
        // The empty value encrypted by this constructor is replaced at once by a clone of this
        // ciphertext, which the copy can read because the key is shared; a null ciphertext stays
        // null.
        SecureBytes result = new SecureBytes();
        result.encrypted = encrypted == null ? null : encrypted.clone();
        return result;
    }

    public static SecureBytes fromLong(long value) throws CryptoException {

        byte[] encodedBytes = new byte[8];
        // Same big-endian layout as fromInt, over eight bytes, matching what longValue requires.
        for (int i = encodedBytes.length - 1; i >= 0; --i) {
            encodedBytes[i] = (byte) (0xff & value);
            value >>= 8;
        }
        return new SecureBytes(encodedBytes);
    }

    public static SecureBytes fromBoolean(boolean value)
            throws CryptoException {
        // Stores exactly 1 or 0; booleanValue accepts only a one-byte value and treats any nonzero
        // byte as true.
        return new SecureBytes(new byte[] { value ? (byte) 1 : (byte) 0 });
    }

    public final void setEncryptedWith(byte[] raw, BlockCipher algo)
            throws CryptoException {
        // A null salt becomes the one-byte salt {0} in the salted form.
        setEncryptedWithSalt(raw, algo, null);
    }

    public final void setEncryptedWithSalt(byte[] raw, BlockCipher algo,
            byte[] salt) throws CryptoException {

        if (salt == null) {
            salt = new byte[] { 0 };
        }
        // Zeroing comes before decryption, so if algo.decrypt throws, this object keeps the zeroed
        // array and the earlier value is gone.
        wipe(encrypted);
        // raw is ciphertext under algo and salt; its plaintext is re-encrypted under the session
        // key and then zeroed in the finally.
        byte[] plain = algo.decrypt(raw, salt);
        try {
            encrypted = cipher.encrypt(plain, key);
            // A recycled object becomes usable again once it holds a new value.
            recycled = false;
        } finally {
            wipe(plain);
        }
    }

    public final void recycle() {

        // A second call finds the ciphertext null and only sets the flag again.
        if (encrypted != null) {
            wipe(encrypted);
            encrypted = null;
        }
        recycled = true;
    }

    public final boolean contains(SecureBytes other) throws CryptoException {
        byte[] decrypted1 = null;
        byte[] decrypted2 = null;
        try {
            // Checks run in order: a recycled side throws, an absent value here gives false, and
            // an absent other or an other with no ciphertext counts as contained.
            if (recycled || other != null && other.recycled) {
                throw new CryptoException(11);
            }

            if (encrypted == null) {
                return false;
            } else if (other == null) {
                return true;
            }
            byte[] data = other.encrypted;
            if (data == null) {
                return true;
            }
            // Rejects on ciphertext length alone, before any decryption.
            if (encrypted.length < data.length) {
                return false;
            }
            decrypted1 = cipher.decrypt(encrypted, key);

            decrypted2 = cipher.decrypt(
                    other.encrypted, key);

            // Plain substring search over the plaintexts: for {1,2,3,4} and {3,4} the bound is 2,
            // offsets 0 and 1 fail on the first byte and offset 2 matches, so true; an empty other
            // matches at offset 0.
            for (int i = 0; i <= decrypted1.length - decrypted2.length; i++) {
                boolean ok = true;
                for (int j = 0; j < decrypted2.length; j++) {
                    if (decrypted1[i + j] != decrypted2[j]) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    return true;
                }
            }
            return false;
        } finally {
            // Runs on every exit, including the early returns; wipe ignores the arrays still null
            // when decryption was not reached.
            wipe(decrypted1);
            wipe(decrypted2);
        }
    }

    public final int length() throws CryptoException {
        // Decrypts only to count bytes and does not check recycled, so a recycled object reports
        // 0.
        byte[] data = encrypted;
        if (data == null) {
            return 0;
        } else {
            data = cipher.decrypt(data, key);
        }
        try {
            return data == null ? 0 : data.length;
        } finally {
            wipe(data);
        }
    }

    public static void fill(byte[] array, byte value) {
        if (array != null) {
            int len = array.length;
            for (int i = 0; i < len; i++) {
                array[i] = (byte) 0; // wipe
            }
        }
    }

    public final byte[] decryptWith(BlockCipher algo, byte[] salt)
            throws CryptoException {
        if (recycled) {
            throw new CryptoException(11);
        }
        if (salt == null) {
            salt = new byte[] { 0 };
        }
        // Inverse of setEncryptedWithSalt: the value is decrypted under the session key and
        // returned encrypted with algo and salt, a null salt meaning {0} in both; the caller owns
        // the returned array.
        byte[] decrypted1 = cipher.decrypt(encrypted, key);
        try {
            return algo.encrypt(decrypted1, salt);
        } finally {
            wipe(decrypted1);
        }
    }

    private String decryptToString() {
        try {
            // Decodes through BiometricUtils.decodeUtf8; any exception gives an empty string.
            byte[] decrypted = cipher.decrypt(encrypted, key);
            char[] chars = BiometricUtils.decodeUtf8(decrypted);
            return new String(chars);
        } catch (Exception e) {
            return "";
        }

    }

    @Override
    public final boolean equals(Object o) {
        try {
            if (o == null || !(o instanceof SecureBytes)) {
                return false;
            }
            SecureBytes other = (SecureBytes) o;
            // Recycled objects never compare equal, not even to themselves, since there is no
            // identity check first.
            if (recycled || other.recycled) {
                return false;
            }
            byte[] data = encrypted;
            byte[] data2 = other.encrypted;
            // Two absent values are equal and one absent value is not; differing ciphertext
            // lengths return false before any decryption.
            if (data == null && data2 == null) {
                return true;
            } else if (data == null || data2 == null) {
                return false;
            }
            if (data.length != data2.length) {
                return false;
            }
            // Plaintexts are compared byte by byte and zeroed in the finally; a CryptoException
            // from either decryption yields false instead of propagating.
            byte[] decrypted1 = cipher.decrypt(data, key);
            byte[] decrypted2 = null;
            try {
                decrypted2 = cipher.decrypt(
                        data2, key);
                data = decrypted1;
                data2 = decrypted2;
                if (data.length != data2.length) {
                    return false;
                }
                int len = data2.length;
                for (int i = 0; i < len; i++) {
                    if (data[i] != data2[i]) {
                        return false;
                    }
                }
                return true;
            } finally {
                wipe(decrypted1);
                wipe(decrypted2);
            }

        } catch (CryptoException e) {
            return false;
        }
    }

    public final void increment() throws CryptoException {
        if (recycled) {
            throw new CryptoException(11);
        }
        // A null ciphertext is left as it is, with no error.
        if (encrypted == null) {
            return;
        }
        byte[] raw = cipher.decrypt(encrypted, key);
        try {
            // Adds one to the bytes read as a big-endian unsigned number, carrying leftwards:
            // {0x00,0xFF} becomes {0x01,0x00}, and a value of all 0xFF bytes wraps to all zeros.
            for (int i = raw.length - 1; i >= 0; i--) {
                if (raw[i] != (byte) 0xFF) {
                    raw[i]++;
                    break;
                } else {
                    raw[i] = 0x0;
                }
            }
            wipe(encrypted);
            encrypted = cipher.encrypt(raw, key);
        } finally {
            wipe(raw);
        }
    }

    public final boolean booleanValue() throws CryptoException {
        if (recycled || encrypted == null) {
            throw new CryptoException(11);
        }
        byte[] raw = cipher.decrypt(encrypted, key);
        try {
            // Only the one-byte form written by fromBoolean is accepted; any other length throws
            // code 10.
            if (raw == null || raw.length != 1) {
                throw new CryptoException(10);
            }
            return raw[0] == 0 ? false : true;
        } finally {
            fill(raw, (byte) 0);
        }
    }

    public final int intValue() throws CryptoException {
        if (recycled || encrypted == null) {
            throw new CryptoException(11);
        }
        byte[] data = cipher.decrypt(encrypted, key);
        try {
            if (data == null || data.length != 4) {
                throw new CryptoException(10);
            }
            // Rebuilds the int big-endian; masking with 0xFF stops sign extension of each byte, so
            // {0xFF,0xFF,0xFF,0xFE} gives -2.
            int result = 0;
            for (int i = 0; i < data.length; i++) {
                result <<= 8;
                result |= (data[i] & 0xFF);
            }
            return result;
        } finally {
            wipe(data);
        }
    }

    public final long longValue() throws CryptoException {
        if (recycled || encrypted == null) {
            throw new CryptoException(11);
        } else {
            byte[] data = cipher.decrypt(encrypted, key);
            try {
                // Requires exactly the eight bytes fromLong writes; anything else throws code 10.
                if (data == null) {
                    throw new CryptoException(10);
                } else if (data.length != 8) {
                    throw new CryptoException(10,
                            "Size is: " + data.length / 8);
                }
                long result = 0;
                for (int i = 0; i < data.length; i++) {
                    result <<= 8;
                    result |= (data[i] & 0xFF);
                }
                return result;
            } finally {
                wipe(data);
            }
        }
    }

    public static void wipe(byte[] array) {
        // Zeroes every element through fill; a null array is ignored.
        SecureBytes.fill(array, (byte) 0);
    }

    @Override
    public final String toString() {
        // The output never holds plaintext or ciphertext bytes, only the word hidden, the recycled
        // flag and the class-name and hash text from Object's toString.
        StringBuilder b = new StringBuilder();
        if (encrypted == null) {
            b.append("null; ");
        } else {
            try {
                b.append("as string: ").append("hidden").append("\n");
                b.append("; decrypted: ");
                // only checks that the value can still be decrypted
                cipher.decrypt(encrypted, key);
                b.append("hidden").append("; \n");
            } catch (Exception e) {
                b.append("unable to decrypt; ").append("\n");
            }
            b.append("encrypted: ")
                    .append("hidden")
                    .append("; \n");
        }
        b.append("recycled: ").append(recycled).append("; \n");
        return b.toString() + super.toString();
    }
}
