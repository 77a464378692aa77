package app.velbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.crypto.CryptoException;
import app.payload.PaymentPayload;
import app.rpc.EnrollmentResult;
import app.telbedex.Pair;
import app.telbedex.Record;
import app.telbedex.ProtectedChars;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TokenServers;

/** The token-service client and the push verifier against the stand-in token server. */
@RunWith(RobolectricTestRunner.class)
public class TokenServiceTest {
    private TokenServers server;
    private TokenServers.Token token;

    @Before
    public void setUp() throws Exception {
        server = TokenServers.start(0);
        token = server.issue("client-1", server.newActivationCode("client-1"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // as TokenManager builds it: token URL + the call's path constant
    private TokenRpc client(String pathField) throws Exception {
        Field field = Class.forName("app.token.TokenManager").getDeclaredField(pathField);
        field.setAccessible(true);
        return new TokenRpcClient(RuntimeEnvironment.getApplication(), new HttpStreamProvider(RuntimeEnvironment.getApplication(),
                server.tokenUrl() + field.get(null), Collections.emptyList(), new AcceptAllCertificateCheck()));
    }

    @Test
    public void enrolledTokenIsValidatedWithItsDeviceCodeAndAWrongCodeIsRefused() throws Exception {
        EnrollmentResult enrollment = client("enrollPath").enroll(0, token.serial, 5, TokenServers.deviceCode(token, 0), "key", null, null);
        assertEquals(token.serial, enrollment.getSerialNumber());
        String payload = client("validatePath").validate(0, token.serial, TokenServers.deviceCode(token, 1)).getPayload();
        assertEquals(36, payload.length());
        try {
            client("validatePath").validate(0, token.serial, TokenServers.deviceCode(token, 1));
            fail();
        } catch (CryptoException e) {
            assertEquals(TokenServers.WRONG_CODE, e.getCode());
        }
    }

    @Test
    public void pushPayloadIsVerifiedAndAChangedByteIsRefused() throws Exception {
        RsaTokenVerifier verifier = new RsaTokenVerifier(ProtectedChars.fromString(server.modulusHex()), ProtectedChars.fromString(server.exponentHex()));
        String encoded = server.paymentPayload(token.serial, "{\"amount\":\"12.50\"}", "1250", "EUR");
        PaymentPayload payment = verifier.decodePayment(encoded);
        assertEquals(token.serial, payment.getTokenSN());
        char[] changed = encoded.toCharArray();
        int at = encoded.indexOf('.') + 3;
        changed[at] = changed[at] == 'A' ? 'B' : 'A';
        try {
            verifier.decodePayment(new String(changed));
            fail();
        } catch (Exception e) {
            assertEquals(-34, ((CryptoException) e).getCode());
        }
    }

    @Test
    public void provisionedKeyGivesTheOtpTheServerAccepts() throws Exception {
        String code = server.newActivationCode("client-2");
        Pair<Record, Record> records = new TokenProvisioner(new HttpStreamProvider(RuntimeEnvironment.getApplication(), server.provisioningUrl(),
                Collections.emptyList(), null), ProtectedChars.fromString(server.modulusHex()), ProtectedChars.fromString(server.exponentHex()))
                .provision(ProtectedChars.fromString("client-2"), ProtectedChars.fromString(code), ProtectedChars.fromString(server.provisioningUrl()));
        OcraService otp = new OcraService(records.getFirst());
        String deviceCode = otp.generate(KeyTemplates.Markers.markerTokenOne).toString();
        assertTrue(client("tokenPath").verify(0, null, deviceCode, "key", otp.getSerial()).isSuccess());
    }
}
