/*
 * Verifies RSA-signed tokens of the form part0.part1.part2 and wraps the signed text in a payload
 * object. Each decode method splits the token, rejoins the first two parts as the signed text,
 * checks the third part as a URL-safe Base64 signature against a public key built from the hex
 * modulus and exponent, and only then constructs the payload. Format and parsing problems surface
 * as CryptoException code -1, a false verification or a key or algorithm error as -34, and both
 * are rethrown unchecked so the public methods declare no exceptions.
 */
package app.velbetia;

import app.telbedex.Codec;
import app.telbedex.ProtectedChars;
import android.util.Base64;

import app.crypto.CryptoException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import app.payload.CardPayload;
import app.payload.PaymentPayload;
import app.payload.SignedPayload;

public final class RsaTokenVerifier {

    private static final String KEY_ALGORITHM = Codec
            .create()
            .e()
            .y0()
            .W()
            .transformUnderscore()
            .toString();
    private static final String SIGNATURE_ALGORITHM = Codec
            .create()
            .y0()
            .x()
            .W()
            .U()
            .u0()
            .G()
            .i0()
            .S()
            .v0()
            .m()
            .e()
            .y0()
            .W()
            .transformUnderscore()
            .toString();
    private static final String CHARSET_NAME = Codec
            .create()
            .R()
            .z0()
            .a0()
            .Z()
            .T()
            .transformUnderscore()
            .toString();

    /**
     * Hex strings, read with radix 16 on every verification; the public key is rebuilt on each
     * call rather than kept.
     */
    private ProtectedChars modulus;
    private ProtectedChars exponent;

    public RsaTokenVerifier(ProtectedChars modulus, ProtectedChars exponent) {
        this.modulus = modulus;
        this.exponent = exponent;
    }

    private static boolean verifySignature(ProtectedChars modulus, ProtectedChars exponent, String tokenPart, String signaturePart) throws CryptoException {

        try {
            // Non-hex text throws NumberFormatException, which is outside the catch list below and
            // ends as code -1 in the calling decode method.
            BigInteger modulusValue = new BigInteger(modulus.toString(), 16);
            BigInteger exponentValue = new BigInteger(exponent.toString(), 16);

            PublicKey publicKey = KeyFactory
                    .getInstance(KEY_ALGORITHM)
                    .generatePublic(new RSAPublicKeySpec(modulusValue, exponentValue));
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initVerify(publicKey);
            signature.update(tokenPart.getBytes(Charset.forName(CHARSET_NAME)));
            // Malformed Base64 raises IllegalArgumentException, which likewise escapes this method
            // and ends as code -1 in the caller.
            byte[] decodedSignatureValue = Base64.decode(signaturePart, Base64.URL_SAFE);
            return signature.verify(decodedSignatureValue);
        } catch (NoSuchAlgorithmException | SignatureException | InvalidKeySpecException | InvalidKeyException exception) {
            throw new CryptoException(-34);
        }
    }

    private static String[] splitToken(String input) throws CryptoException {
        try {
            // The regex [.] matches a literal dot. split drops trailing empty parts, so "a.b."
            // yields two parts and fails with -1, while "a.b.c.d" passes and its fourth part is
            // ignored.
            String[] parts = input.split("[.]");
            if (parts.length < 3) {
                throw new CryptoException(-1);
            }
            return parts;
        } catch (Exception exception) {
            throw new CryptoException(-1);
        }
    }

    public final PaymentPayload decodePayment(String input) {
        try {
            String payload;
            String signature;
            {
                String[] parts = splitToken(input);
                // Only the first two parts, joined by a dot, are signed: for "h.b.s" the verified
                // text is "h.b" and the signature is "s".
                payload = parts[0] + "." + parts[1];
                signature = parts[2];
            }

            try {
                if (!verifySignature(modulus, exponent, payload, signature)) {
                    throw new CryptoException(-34);
                }

                return new PaymentPayload(payload);
            } catch (CryptoException exception) {
                throw exception;
            } catch (Exception exception) {
                throw new CryptoException(-1);
            }
        } catch (Throwable throwable) {
            // Rethrows whatever was thrown, with its original type and code, without a throws
            // clause.
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Same flow as decodePayment, producing a CardPayload from the verified text.
     */
    public final CardPayload decodeCard(String input) {
        try {
            String payload;
            String signature;
            {
                String[] parts = splitToken(input);
                payload = parts[0] + "." + parts[1];
                signature = parts[2];
            }

            try {
                if (!verifySignature(modulus, exponent, payload, signature)) {
                    throw new CryptoException(-34);
                }

                return new CardPayload(payload);
            } catch (CryptoException exception) {
                throw exception;
            } catch (Exception exception) {
                throw new CryptoException(-1);
            }
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Same flow as decodePayment, producing a SignedPayload from the verified text.
     */
    public final SignedPayload decodeSigned(String input) {
        try {
            String payload;
            String signature;
            {
                String[] parts = splitToken(input);
                payload = parts[0] + "." + parts[1];
                signature = parts[2];
            }

            try {
                if (!verifySignature(modulus, exponent, payload, signature)) {
                    throw new CryptoException(-34);
                }

                return new SignedPayload(payload);
            } catch (CryptoException exception) {
                throw exception;
            } catch (Exception exception) {
                throw new CryptoException(-1);
            }
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    // Passes checked exceptions on unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        // The cast to T is unchecked and erased, so no cast happens at run time and the original
        // throwable is thrown as is.
        throw (T) throwable;
    }
}
