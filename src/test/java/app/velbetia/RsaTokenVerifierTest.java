/*
 * Signs tokens of the form header.body.signature with a fresh RSA key pair and checks that
 * RsaTokenVerifier decodes payment, card and signed payloads and refuses a changed token. setUp
 * first registers the verifier's own algorithm and charset names with DeviceAlgorithms and
 * DeviceCharsets. These names are read by reflection. It then hands the verifier the public
 * modulus and exponent as hex text. sign() uses the same constants, so the bytes it signs match
 * what verification is set up for.
 */
package app.velbetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Base64;

import app.crypto.CryptoException;
import app.payload.CardPayload;
import app.payload.PaymentPayload;
import app.payload.SignedPayload;
import app.telbedex.ProtectedChars;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DeviceAlgorithms;
import standin.DeviceCharsets;

@RunWith(RobolectricTestRunner.class)
public class RsaTokenVerifierTest {
    /**
     * URL-safe Base64 has no '.' in its alphabet, so '.' can split the three parts without
     * ambiguity. NO_WRAP and NO_PADDING keep line breaks and '=' out of them.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
    private KeyPair keys;
    private RsaTokenVerifier verifier;

    private static String constant(String name) throws Exception {
        Field field = RsaTokenVerifier.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(null);
    }

    @Before
    public void setUp() throws Exception {
        // These names are registered before anything looks them up: the verifier, and sign()
        // through Signature.getInstance and Charset.forName.
        DeviceAlgorithms.install(constant("KEY_ALGORITHM"), constant("SIGNATURE_ALGORITHM"));
        DeviceCharsets.install(constant("CHARSET_NAME"));
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        RSAPublicKey key = (RSAPublicKey) keys.getPublic();
        // Both numbers are passed as BigInteger.toString(16) hex, with no prefix or padding.
        verifier = new RsaTokenVerifier(ProtectedChars.fromString(key.getModulus().toString(16)),
                ProtectedChars.fromString(key.getPublicExponent().toString(16)));
    }

    // header.body.signature, signed as the stand-in server signs a push payload
    private String sign(String json) throws Exception {
        // The header is always an empty JSON object. The signature covers both encoded parts
        // joined by '.', taken as bytes in the verifier's charset.
        String text = Base64.encodeToString("{}".getBytes(), FLAGS) + "." + Base64.encodeToString(json.getBytes(), FLAGS);
        Signature signature = Signature.getInstance(constant("SIGNATURE_ALGORITHM"));
        signature.initSign(keys.getPrivate());
        signature.update(text.getBytes(Charset.forName(constant("CHARSET_NAME"))));
        return text + "." + Base64.encodeToString(signature.sign(), FLAGS);
    }

    @Test
    public void paymentPayloadIsDecodedAndAChangedByteIsRefused() throws Exception {
        // content is a JSON string holding escaped JSON. getContent therefore returns the inner
        // text with its escapes removed.
        String token = sign("{\"content\":\"{\\\"amount\\\":\\\"12.50\\\"}\",\"macValues\":[\"12.50\",\"EUR\"],\"tokenSN\":\"SN1\",\"transactionId\":\"T-7\"}");
        PaymentPayload payload = verifier.decodePayment(token);
        assertEquals("T-7", payload.getTransactionId());
        assertEquals("SN1", payload.getTokenSN());
        assertEquals("{\"amount\":\"12.50\"}", payload.getContent());
        assertArrayEquals(new String[] {"12.50", "EUR"}, payload.getMacValues());

        char[] changed = token.toCharArray();
        // This points three characters into the body part. Swapping to 'B' when the character is
        // 'A', and to 'A' otherwise, always changes it, so the body no longer matches the
        // signature.
        int at = token.indexOf('.') + 3;
        changed[at] = changed[at] == 'A' ? 'B' : 'A';
        try {
            verifier.decodePayment(new String(changed));
            fail();
        } catch (Exception e) {
            // If some other exception type is thrown, the cast fails the test with a
            // ClassCastException. Otherwise the code must be -34.
            assertEquals(-34, ((CryptoException) e).getCode());
        }
    }

    @Test
    public void recoveryPayloadsAreDecoded() throws Exception {
        // Every field of the card payload, including the challengeInputs array, is checked after a
        // round trip through sign().
        CardPayload start = verifier.decodeCard(sign("{\"applicationName\":\"APP\",\"tokenSN\":\"SN1\",\"type\":\"R\",\"version\":\"1\",\"challengeInputs\":[\"c1\",\"c2\"]}"));
        assertEquals("APP", start.getApplicationName());
        assertEquals("SN1", start.getTokenSN());
        assertEquals("R", start.getType());
        assertEquals("1", start.getVersion());
        assertArrayEquals(new String[] {"c1", "c2"}, start.getChallengeInputs());

        // "CHALLENGE" isn't hex, so this shows that decodeSigned hands the modulus and exponent
        // back as plain strings.
        SignedPayload recovery = verifier.decodeSigned(sign("{\"modulus\":\"CHALLENGE\",\"exponent\":\"010001\"}"));
        assertEquals("CHALLENGE", recovery.getModulus());
        assertEquals("010001", recovery.getExponent());
    }
}
