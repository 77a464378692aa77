/*
 * Tests the parser for the server's finished reply from end to end. A ServerFinishedWriter builds
 * a reply from a passphrase, a hello text and issued keys, and the parser reads it back. The test
 * then checks the parsed fields, rebuilds the encryption key with PBKDF2 from the parsed salt and
 * iteration count, unwraps the MAC key and a secret, and checks the value MAC and the reply Mac.
 * The other tests check that broken replies fail with XmlPullParserException, that plain and
 * referenced secret values are read, and that AES key wrap round-trips through KeyUnwrapper.
 */
package app.velbetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.security.Key;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import standin.ServerFinishedWriter;

@RunWith(RobolectricTestRunner.class)
public class VelbeTiaServerFinishedParserTest {
    private static final String HOTP = "urn:ietf:params:xml:ns:velbetia:pskc:hotp";
    private static final String TOTP = "urn:ietf:params:xml:ns:velbetia:pskc:totp";

    private static XmlPullParser parser(String xml) throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }

    private static VelbeTiaServerFinishedParser parse(String xml) throws Exception {
        return new VelbeTiaServerFinishedParser().parseMessage(parser(xml));
    }

    @Test
    public void replyParsesAndVerifiesWithTheClientHelpers() throws Exception {
        char[] passphrase = "activation-code".toCharArray();
        String hello = "<hello/>";
        byte[] hotpSecret = "12345678901234567890".getBytes();
        ServerFinishedWriter server = new ServerFinishedWriter(passphrase);
        String xml = server.write("SN42", hello, server.confirmationMac(hello),
                new ServerFinishedWriter.IssuedKey("one", HOTP, hotpSecret, "OTP", 7L, null),
                new ServerFinishedWriter.IssuedKey("two", TOTP, new byte[20], "CR", null, 30));

        VelbeTiaServerFinishedParser reply = parse(xml);
        assertEquals("Success", reply.getStatus());
        KeyContainerParser keyPackage = reply.getKeyPackage();
        assertEquals(ServerFinishedWriter.SERVER_ID, keyPackage.getServerId());
        KeyContainer container = keyPackage.getKeyContainer();
        assertEquals(2, container.getKeyPackages().size());
        KeyPackage first = container.getKeyPackages().get(0);
        assertEquals("SN42", first.getDeviceInfo().getSerialNo());
        KeyElement key = first.getKey();
        assertEquals("one", key.getId());
        assertEquals(PskcAlgorithmType.HOTP, PskcAlgorithmType.fromUri(key.getAlgorithm()));
        assertEquals(6, key.getProtocolInfo().getCodeDigits());
        assertEquals(Long.valueOf(7), key.getData().getCounter().getValue());
        assertEquals(PskcKeyUsage.OTP, key.getPolicy().getKeyUsages().get(0));
        assertEquals(DataEncoding.BASE_64, key.getPolicy().getPinPolicy().getEncoding());
        KeyElement second = container.getKeyPackages().get(1).getKey();
        assertEquals(Integer.valueOf(30), second.getData().getTimeInterval().getValue());
        assertEquals(PskcKeyUsage.CR, second.getPolicy().getKeyUsages().get(0));

        // The client derives K_ENC from the DerivedKey parameters it read and unwraps with it.
        DerivedKey derived = (DerivedKey) ((TypedElement<?>) container.getEncryptionKey().getEntries().get(0)).getValue();
        assertArrayEquals(server.salt, derived.getSalt());
        // The key is rebuilt from the parsed salt and iteration count, not from the writer's own
        // values, so a wrongly parsed parameter gives a different key and the unwraps below fail.
        // A length of 128 bits yields a 16-byte AES key.
        byte[] encryptionKey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(passphrase, derived.getSalt(), derived.getIterationCount(), 128)).getEncoded();
        KeyUnwrapper unwrapper = new KeyUnwrapper(KeyWrapAlgorithm.fromUri(container.getMacMethod().getMacKey().getEncryptionMethod()),
                new SecretKeySpec(encryptionKey, "AES"));
        // The MAC key arrives wrapped under the derived key in the MacMethod's MacKey. Unwrapping
        // it must give back exactly the writer's macKey bytes.
        Key macKey = unwrapper.unwrap(container.getMacMethod().getMacKey().getCipherData().getCipherValue());
        assertArrayEquals(server.macKey, macKey.getEncoded());
        EncryptedValueParser secret = key.getData().getSecret();
        byte[] wrapped = secret.getEncryptedValue().getCipherData().getCipherValue();
        assertArrayEquals(hotpSecret, unwrapper.unwrap(wrapped).getEncoded());

        HmacVerifier verifier = HmacVerifier.create(MacAlgorithm.fromUri(container.getMacMethod().getAlgorithm()), macKey);
        assertTrue(verifier.verify(wrapped, secret.getValueMac()));
        // This flips the lowest bit of the last byte of the parsed cipher value in place. The
        // ValueMAC check must then fail, which shows the MAC covers the wrapped bytes.
        wrapped[wrapped.length - 1] ^= 1;
        assertFalse(verifier.verify(wrapped, secret.getValueMac()));
        // The Mac after the key package is read, and it covers the digest of the hello.
        assertArrayEquals(reply.getMac().getValue(), MacCalculator.create(HashAlgorithm.SHA256, macKey).computeMac(hello, keyPackage.getServerId()));
        // The same computation over a different hello must not match, so the Mac depends on the
        // hello text and not only on the server id.
        assertFalse(java.util.Arrays.equals(reply.getMac().getValue(), MacCalculator.create(HashAlgorithm.SHA256, macKey).computeMac("<other/>", keyPackage.getServerId())));
    }

    @Test
    public void brokenRepliesAreParseErrors() throws Exception {
        ServerFinishedWriter server = new ServerFinishedWriter("code".toCharArray());
        // A confirmation MAC of 32 zero bytes still produces well-formed XML; only parse failures
        // are exercised here.
        String xml = server.write("SN42", "<hello/>", new byte[32], new ServerFinishedWriter.IssuedKey("one", HOTP, new byte[20], "OTP", 7L, null));
        // empty, another document, cut short in a text and in a tag, a cipher value and a ValueMAC that are no Base64
        String[] replies = {"", "<Other/>", xml.substring(0, xml.indexOf("SN42") + 2), xml.substring(0, xml.indexOf("ValueMAC") + 3),
                xml.replaceFirst("CipherValue>", "CipherValue>="), xml.replaceFirst("ValueMAC>", "ValueMAC>=")};
        // Each parse runs on a worker with a 10-second limit, so a parser that loops on cut-short
        // input surfaces as an uncaught TimeoutException instead of hanging the test. fail()
        // throws AssertionError, which the catch below does not take.
        ExecutorService parsing = Executors.newSingleThreadExecutor();
        for (String reply : replies) {
            try {
                parsing.submit(() -> parse(reply)).get(10, TimeUnit.SECONDS);
                fail(reply);
            } catch (ExecutionException expected) {
                // The parser's own exception arrives as the cause of the ExecutionException.
                assertTrue(expected.getCause() instanceof XmlPullParserException);
            }
        }
    }

    @Test
    public void secretKeepsItsPlainValueAndReadsPastReferencedCipherData() throws Exception {
        XmlPullParser plain = parser("<Secret><PlainValue>MTIz</PlainValue></Secret>");
        // parseValue is started on the Secret start tag. It must Base64-decode the PlainValue text
        // into the bytes the assertion expects.
        plain.nextTag();
        assertArrayEquals("123".getBytes(), new EncryptedValueParser().parseValue(plain).getPlainValue());
        // Here the cipher data is a CipherReference with nested Transforms instead of a
        // CipherValue. The parser must read past all of it and still reach the ValueMAC, whose
        // text must decode to three zero bytes.
        XmlPullParser referenced = parser("<Secret><EncryptedValue><CipherData><CipherReference URI=\"#v\"><Transforms><TransformType Algorithm=\"a\"/>"
                + "<TransformType Algorithm=\"b\"/></Transforms></CipherReference></CipherData></EncryptedValue><ValueMAC>AAAA</ValueMAC></Secret>");
        referenced.nextTag();
        assertArrayEquals(new byte[3], new EncryptedValueParser().parseValue(referenced).getValueMac());
    }

    @Test
    public void aesKeyWrapUnwrapsToTheWrappedKey() throws Exception {
        SecretKeySpec kek = new SecretKeySpec(new byte[16], "AES");
        SecretKeySpec key = new SecretKeySpec("0123456789abcdef".getBytes(), "AES");
        Cipher wrap = Cipher.getInstance("AESWrap");
        wrap.init(Cipher.WRAP_MODE, kek);
        // The JDK's AESWrap wraps a known 16-byte key. KeyUnwrapper with AES128_KEY_WRAP and the
        // same KEK must return those exact bytes.
        assertArrayEquals(key.getEncoded(), new KeyUnwrapper(KeyWrapAlgorithm.AES128_KEY_WRAP, kek).unwrap(wrap.wrap(key)).getEncoded());
    }
}
