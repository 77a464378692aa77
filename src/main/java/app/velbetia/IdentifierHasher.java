/*
 * Derives a fixed-format text hash from an identifier: hashIdentifier stretches the identifier
 * with a password-based key derivation using a salt, an iteration count and a key length, digests
 * the derived key bytes, and hands the uppercase hex of that digest to a TextPadder with '-' and a
 * group size. The algorithm names, default salt and numeric parameters are class constants built
 * at class load. A fresh key factory and digest are created on each call, and the instance holds
 * only its final formatter and salt.
 */
package app.velbetia;

import app.telbedex.Codec;
import app.telbedex.ProtectedChars;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Objects;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class IdentifierHasher {

    private static final ProtectedChars KEY_FACTORY_ALGORITHM = Codec
            .create()
            .y()
            .F()
            .X()
            .d0()
            .a0()
            .U()
            .t0()
            .S()
            .v0()
            .m()
            .x()
            .P()
            .o0()
            .r0()
            .y0()
            .x()
            .W()
            .j0()
            .transformUnderscore();
    private static final ProtectedChars DIGEST_ALGORITHM = Codec
            .create()
            .y0()
            .x()
            .W()
            .j0()
            .transformUnderscore();
    private static final ProtectedChars DEFAULT_SALT = Codec
            .create()
            .l0()
            .n0()
            .O()
            .n()
            .w()
            .l0()
            .m()
            .j()
            .S()
            .o()
            .n0()
            .m()
            .O()
            .m0()
            .o()
            .L()
            .w0()
            .d()
            .T()
            .q0()
            .L()
            .u0()
            .q0()
            .T()
            .k0()
            .m0()
            .L()
            .U()
            .w0()
            .d()
            .q0()
            .T()
            .k0()
            .v0()
            .Q()
            .U()
            .w0()
            .q0()
            .N()
            .q0()
            .l0()
            .r0()
            .q0()
            .k0()
            .v0()
            .k()
            .m0()
            .r0()
            .q0()
            .T()
            .k0()
            .w0()
            .d()
            .L()
            .q0()
            .T()
            .L()
            .T()
            .k0()
            .n0()
            .L()
            .i0()
            .o0()
            .v0()
            .q0()
            .r0()
            .T()
            .k0()
            .m0()
            .N()
            .i0()
            .q0()
            .h()
            .o0()
            .k()
            .m0()
            .r0()
            .i0()
            .q0()
            .T()
            .h()
            .k()
            .L()
            .N()
            .o0()
            .u0()
            .q0()
            .h()
            .Q()
            .v0()
            .v()
            .k()
            .h()
            .transformUnderscore();
    /**
     * Built as text and parsed as a decimal int; text that does not parse throws
     * NumberFormatException during static initialisation, so the class fails to initialise.
     */
    private static final int ITERATIONS = Integer.parseInt(Codec
            .create()
            .j0()
            .h()
            .h()
            .h()
            .transformUnderscore()
            .toString());
    /**
     * Passed to PBEKeySpec as the derived key length in bits; parsed the same way as ITERATIONS.
     */
    private static final int KEY_LENGTH_BITS = Integer.parseInt(Codec
            .create()
            .U()
            .u0()
            .G()
            .transformUnderscore()
            .toString());
    /**
     * Group size handed to padString together with the '-' separator.
     */
    private static final int GROUP_SIZE = Integer.parseInt(Codec
            .create()
            .T()
            .transformUnderscore()
            .toString());

    private final TextPadder formatter;
    private final ProtectedChars salt;

    /**
     * Public callers always get DEFAULT_SALT, because the two-argument constructor is private.
     */
    public IdentifierHasher(TextPadder formatter) {
        this(formatter, DEFAULT_SALT);
    }

    private IdentifierHasher(TextPadder formatter, ProtectedChars salt) {
        this.formatter = formatter;
        this.salt = salt;
    }

    /**
     * Turns the checked InvalidKeySpecException into the unchecked nested CryptoException so
     * hashIdentifier need not declare it.
     */
    private static SecretKey generateKey(PBEKeySpec keySpec, SecretKeyFactory keyFactory) {

        try {
            return keyFactory.generateSecret(keySpec);
        } catch (InvalidKeySpecException exception) {
            throw new IdentifierHasher.CryptoException("Invalid key received for generating secret.", exception);
        }
    }

    /**
     * Looks up the factory named by KEY_FACTORY_ALGORITHM; a missing algorithm surfaces as the
     * unchecked nested CryptoException.
     */
    private static SecretKeyFactory createKeyFactory() {
        try {
            return SecretKeyFactory.getInstance(KEY_FACTORY_ALGORITHM.toString());
        } catch (NoSuchAlgorithmException exception) {
            throw new IdentifierHasher.CryptoException("No algorithm found for SecretKeyFactory.", exception);
        }
    }

    /**
     * Looks up the digest named by DIGEST_ALGORITHM; a missing algorithm surfaces as the unchecked
     * nested CryptoException.
     */
    private static MessageDigest createDigest() {
        try {
            return MessageDigest.getInstance(DIGEST_ALGORITHM.toString());
        } catch (NoSuchAlgorithmException exception) {
            throw new IdentifierHasher.CryptoException("No algorithm found for SHA-1.", exception);
        }
    }

    public final String hashIdentifier(ProtectedChars identifier) throws app.crypto.CryptoException {
        // A null identifier throws NullPointerException here and an empty one throws
        // IllegalArgumentException, both before any key derivation starts.
        Objects.requireNonNull(identifier);

        if (identifier.length() == 0) {
            throw new IllegalArgumentException("Identifier cannot be empty string.");
        }

        // The salt bytes come from salt.getBytes() passed through IdentityTransform, and the
        // iteration count and key length are the parsed class constants.
        PBEKeySpec keySpec = new PBEKeySpec(
                identifier.toCharArray(),
                salt.getBytes().decryptWith(IdentityTransform.getInstance(), null),
                ITERATIONS,
                KEY_LENGTH_BITS);

        SecretKey key = generateKey(keySpec, createKeyFactory());

        MessageDigest digest = createDigest();
        // The digest hashes the derived key's encoded bytes, not the identifier characters
        // themselves.
        byte[] hashedValue = digest.digest(key.getEncoded());

        // HexEncoder yields two uppercase characters per digest byte; the formatter receives that
        // whole string with '-' and GROUP_SIZE.
        return formatter.padString(HexEncoder.toHex(hashedValue), '-', GROUP_SIZE);
    }

    /**
     * Unchecked wrapper for the lookup and key-spec failures above; distinct from
     * app.crypto.CryptoException, which hashIdentifier declares.
     */
    public static final class CryptoException extends RuntimeException {

        public CryptoException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
