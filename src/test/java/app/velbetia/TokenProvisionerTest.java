/*
 * Runs TokenProvisioner against a provisioning server started in-process on a free loopback port
 * and checks the request it sends and the two records it builds from the reply. For each request,
 * the server's handler logs it into received and builds a passphrase from "code-1" plus any client
 * data in the request that it can decrypt with SERVER_KEY. It then answers with two HOTP keys
 * written by ServerFinishedWriter. With the matching code and the server key the keys come
 * through; a different code without a key ends in CryptoException -140. Each test must call
 * startServer, because stop() uses the server field.
 */
package app.velbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import android.util.Base64;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.crypto.CryptoException;
import app.telbedex.AttributeSet;
import app.telbedex.Pair;
import app.telbedex.ProtectedChars;
import app.telbedex.Record;
import app.telbedex.SecureBytes;

import standin.ServerFinishedWriter;

@RunWith(RobolectricTestRunner.class)
public class TokenProvisionerTest {
    /**
     * Algorithm identifier attached to both issued keys.
     */
    private static final String HOTP = "urn:ietf:params:xml:ns:velbetia:pskc:hotp";
    private static final byte[] SECRET_ONE = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] SECRET_TWO = "abcdefghijabcdefghij".getBytes(StandardCharsets.US_ASCII);
    /**
     * Generated once per class at 2048 bits. The static block rethrows any failure as an
     * IllegalStateException, so the class fails to load rather than tests running with no key.
     */
    private static final KeyPair SERVER_KEY;
    private HttpServer server;
    /**
     * Written by the server's handler thread. The test reads it only after provision has returned.
     */
    private final List<String> received = new ArrayList<>();

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            SERVER_KEY = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A provisioning server on loopback that issues two keys wrapped with the passphrase "code-1",
     * followed by the RSA-decrypted client data when the hello carries it.
     */
    private String startServer() throws Exception {
        // Port 0 binds a free port. The URL returned below is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                String hello = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Service-ID") + " " + hello);
                String passphrase = "code-1";
                // Captures the Base64 text of the ns4:Data element. When it is present, it is
                // RSA-decrypted and appended to the passphrase, so the client must derive the same
                // combined passphrase for unwrapping to succeed.
                Matcher data = Pattern.compile("<ns4:Data>([^<]*)</ns4:Data>").matcher(hello);
                if (data.find()) {
                    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    rsa.init(Cipher.DECRYPT_MODE, SERVER_KEY.getPrivate());
                    passphrase += new String(rsa.doFinal(Base64.decode(data.group(1), Base64.DEFAULT)), StandardCharsets.UTF_8);
                }
                ServerFinishedWriter writer = new ServerFinishedWriter(passphrase.toCharArray());
                // The hello text goes into both the document and the confirmation MAC. Token one
                // is issued as "OTP" with 3, and token two as "CR" with 0.
                byte[] reply = writer.write("SN-7", hello, writer.confirmationMac(hello),
                        new ServerFinishedWriter.IssuedKey(KeyTemplates.Markers.markerTokenOne.toString(), HOTP, SECRET_ONE, "OTP", 3L, null),
                        new ServerFinishedWriter.IssuedKey(KeyTemplates.Markers.markerTokenTwo.toString(), HOTP, SECRET_TWO, "CR", 0L, null))
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream body = exchange.getResponseBody()) {
                    body.write(reply);
                }
            } catch (Exception e) {
                // Any failure inside the handler answers 500, and the length -1 means no response
                // body.
                exchange.sendResponseHeaders(500, -1);
            }
            // Reached on both the success and the failure paths, so every exchange is closed.
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/provision";
    }

    @After
    public void stop() {
        // Stops at once, with no delay for exchanges still in progress.
        server.stop(0);
    }

    /**
     * Each call sends the header X-Service-ID: 5, which the server logs. With withServerKey false,
     * both key parts are null.
     */
    private Pair<Record, Record> provision(String url, String code, boolean withServerKey) throws CryptoException {
        List<HttpStreamProvider.Header> headers = new ArrayList<>();
        headers.add(new HttpStreamProvider.Header("X-Service-ID", "5"));
        RSAPublicKey key = (RSAPublicKey) SERVER_KEY.getPublic();
        return new TokenProvisioner(new HttpStreamProvider(null, url, headers, null),
                withServerKey ? ProtectedChars.fromString(key.getModulus().toString(16)) : null,
                withServerKey ? ProtectedChars.fromString(key.getPublicExponent().toString(16)) : null)
                .provision(ProtectedChars.fromString("client-1"), ProtectedChars.fromString(code), ProtectedChars.fromString(url));
    }

    @Test
    public void activationCodeGetsTheIssuedKeys() throws Exception {
        Pair<Record, Record> records = provision(startServer(), "code-1", true);
        // Each log entry is the method, the header value and the body, separated by spaces.
        assertTrue(received.get(0).startsWith("POST 5 "));
        assertTrue(received.get(0).contains("<ns4:ClientID>client-1</ns4:ClientID>"));
        assertTrue(received.get(0).contains("ns4:ClientInfoType"));
        // The serial sent in the reply ends up in the first record's header under signatureToken.
        assertEquals(ProtectedChars.fromString("SN-7").getBytes(), records.getFirst().getHeader().lookupValue(KeyTemplates.signatureToken));
        // Token one lands in the first record, and token two in the second.
        AttributeSet otp = records.getFirst().findSlot(KeyTemplates.KeyTypes.typeIndex1, KeyTemplates.Markers.markerTokenOne);
        assertEquals(new SecureBytes(SECRET_ONE), otp.lookupValue(KeyTemplates.Elements.elementTokenD));
        // The 3 the server gave token one is read back under elementTokenG, and 6 is expected
        // under elementTokenH.
        assertEquals(SecureBytes.fromLong(3), otp.lookupValue(KeyTemplates.Elements.elementTokenG));
        assertEquals(SecureBytes.fromInt(6), otp.lookupValue(KeyTemplates.Elements.elementTokenH));
        assertEquals(new SecureBytes(SECRET_TWO), records.getSecond().findSlot(KeyTemplates.KeyTypes.typeIndex2, KeyTemplates.Markers.markerTokenTwo)
                .lookupValue(KeyTemplates.Elements.elementTokenD));
    }

    @Test
    public void wrongActivationCodeIsRefusedWithAuthFailure() throws Exception {
        try {
            // The client uses "code-2" and sends no encrypted data, while the server wraps with
            // "code-1". Provisioning must then fail with code -140.
            provision(startServer(), "code-2", false);
            fail("expected a CryptoException");
        } catch (CryptoException e) {
            assertEquals(-140, e.getCode());
        }
    }
}
