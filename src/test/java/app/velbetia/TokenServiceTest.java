/*
 * Drives TokenRpcClient, TokenProvisioner, OcraService and RsaTokenVerifier against an in-process
 * TokenServers instance. This checks whole flows end to end: enrolling, validating, provisioning,
 * push registration, payments, recovery and lockout. setUp starts a new server and issues one
 * token for "client-1", so no state carries between tests. Each call authenticates with
 * TokenServers.deviceCode(token, n), and each test moves n forward because the first test shows a
 * repeated index is refused. Call paths and the secret hash come from TokenManager's private
 * members by reflection, so the tests follow its values. refused() turns an expected
 * CryptoException code into an assertion.
 */
package app.velbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.crypto.CryptoException;
import app.rpc.AssignedTokenList;
import app.rpc.EnrollmentResult;
import app.rpc.LoginOtpResult;
import app.rpc.PinChangeResult;
import app.telbedex.Pair;
import app.telbedex.Record;
import app.telbedex.ProtectedChars;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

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
        // The class is looked up by name, and field.get(null) needs a static field. A renamed
        // field throws NoSuchFieldException.
        Field field = Class.forName("app.token.TokenManager").getDeclaredField(pathField);
        field.setAccessible(true);
        // The path value is appended to the server's token URL, the same way the client builds it.
        return new TokenRpcClient(RuntimeEnvironment.getApplication(), new HttpStreamProvider(RuntimeEnvironment.getApplication(),
                server.tokenUrl() + field.get(null), Collections.emptyList(), new AcceptAllCertificateCheck()));
    }

    // the secret hash as TokenManager computes it
    private static String hashAndEncode(String secret) throws Exception {
        // Invoked with a null receiver, so hashAndEncode must be static and take a single String.
        Method method = Class.forName("app.token.TokenManager").getDeclaredMethod("hashAndEncode", String.class);
        method.setAccessible(true);
        return (String) method.invoke(null, secret);
    }

    private interface Call {
        void run() throws Exception;
    }

    /**
     * fail() throws an AssertionError, which isn't a CryptoException, so a call that doesn't throw
     * still fails the test. A CryptoException with a different code fails the assertEquals.
     */
    private static void refused(int code, Call call) throws Exception {
        try {
            call.run();
            fail();
        } catch (CryptoException e) {
            assertEquals(code, e.getCode());
        }
    }

    @Test
    public void enrolledTokenIsValidatedWithItsDeviceCodeAndAWrongCodeIsRefused() throws Exception {
        // Enrolment uses index 0 and must return the token's own serial.
        EnrollmentResult enrollment = client("enrollPath").enroll(0, token.serial, 5, TokenServers.deviceCode(token, 0), "key", null, null);
        assertEquals(token.serial, enrollment.getSerialNumber());
        // Index 1 is accepted once, and the payload must be 36 characters long.
        String payload = client("validatePath").validate(0, token.serial, TokenServers.deviceCode(token, 1)).getPayload();
        assertEquals(36, payload.length());
        // Sending index 1 a second time is refused with WRONG_CODE.
        refused(TokenServers.WRONG_CODE, () -> client("validatePath").validate(0, token.serial, TokenServers.deviceCode(token, 1)));
    }

    @Test
    public void provisionedKeyGivesTheOtpTheServerAccepts() throws Exception {
        String code = server.newActivationCode("client-2");
        // Provisioning uses a fresh activation code for client-2 and the server's public key as
        // hex, with no certificate check supplied.
        Pair<Record, Record> records = new TokenProvisioner(new HttpStreamProvider(RuntimeEnvironment.getApplication(), server.provisioningUrl(),
                Collections.emptyList(), null), ProtectedChars.fromString(server.modulusHex()), ProtectedChars.fromString(server.exponentHex()))
                .provision(ProtectedChars.fromString("client-2"), ProtectedChars.fromString(code), ProtectedChars.fromString(server.provisioningUrl()));
        OcraService otp = new OcraService(records.getFirst());
        // The OTP is generated from the first record's token-one slot. Its serial goes into the
        // verify call, so the server must accept a code made entirely by the client side.
        String deviceCode = otp.generate(KeyTemplates.Markers.markerTokenOne).toString();
        assertTrue(client("tokenPath").verify(0, null, deviceCode, "key", otp.getSerial()).isSuccess());
    }

    @Test
    public void reenrolledTokenRegistersForPushAndPinChangeAndMigrationGiveCodesTheServerActivates() throws Exception {
        String instanceId = client("enrollPath").enroll(0, token.serial, 5, TokenServers.deviceCode(token, 0), "key", null, null).getInstanceId();
        assertEquals(token.serial, client("reenrollPath").reenroll(0, instanceId, token.serial, 5, TokenServers.deviceCode(token, 1), "key", null, null)
                .getSerialNumber());
        // Registering push under the instance id "other" is refused with WRONG_STATE. The call
        // after it, with the real instance id from enroll and a new index, succeeds.
        refused(TokenServers.WRONG_STATE, () -> client("pushRegisterPath").registerPush(0, "other", token.serial, "key", TokenServers.deviceCode(token, 2),
                "reg", null, null, null));
        client("pushRegisterPath").registerPush(0, instanceId, token.serial, "key", TokenServers.deviceCode(token, 3), "reg", null, "device", "android");
        // The validate payload is passed on as the cipher token for the suffixed push
        // registration.
        String cipherToken = client("validatePath").validate(0, token.serial, TokenServers.deviceCode(token, 4)).getPayload();
        client("pushRegisterSuffixedPath").registerPushWithSuffix(0, "device", token.serial, cipherToken, "reg", null, "device", "android");
        PinChangeResult pinChange = client("changePinPath").changePin(0, token.serial, "key", TokenServers.deviceCode(token, 5));
        // The client id and activation code returned by a PIN change must let the server issue a
        // token. The migration code below must do the same under the original client id.
        assertNotNull(server.issue(pinChange.getClientId(), pinChange.getActivationCode()));
        String migration = client("migratePath").migrate(0, token.serial, "key", TokenServers.deviceCode(token, 6)).getCode();
        assertNotNull(server.issue(token.clientId, migration));
    }

    @Test
    public void rejectedPaymentCanNotBeDecidedAgain() throws Exception {
        RsaTokenVerifier verifier = new RsaTokenVerifier(ProtectedChars.fromString(server.modulusHex()), ProtectedChars.fromString(server.exponentHex()));
        // The payment payload is signed by the server, verified with its public key, and gives the
        // transaction id used below.
        String transactionId = verifier.decodePayment(server.paymentPayload(token.serial, "{}", "1250", "EUR")).getTransactionId();
        client("rejectPaymentPath").rejectPayment(0, token.serial, "key", TokenServers.deviceCode(token, 0), transactionId, null);
        // Once a payment has been rejected, confirming the same transaction is refused with
        // WRONG_STATE.
        refused(TokenServers.WRONG_STATE, () -> client("confirmPaymentPath").confirmPayment(0, token.serial, "key", TokenServers.deviceCode(token, 1),
                "app", "000000", transactionId, null));
    }

    @Test
    public void recoveryStartsOnlyWithTheHashOfTheInstanceId() throws Exception {
        String instanceId = client("enrollPath").enroll(0, token.serial, 5, TokenServers.deviceCode(token, 0), "key", null, null).getInstanceId();
        // Starting recovery with the hash of a value other than the instance id is refused. The
        // hash of the real instance id is accepted, after which the server holds a start payload
        // for the token.
        refused(TokenServers.WRONG_STATE, () -> client("initRecoveryPath").initRecovery(0, token.serial, hashAndEncode("other")));
        client("startRecoveryPath").startRecovery(0, token.serial, hashAndEncode(instanceId));
        assertNotNull(server.recoveryStartPayload(token.serial, "app"));
    }

    @Test
    public void assignedTokensAreTheClientsOwn() throws Exception {
        // A second token for client-1 should be listed. The client-3 token must not appear.
        TokenServers.Token second = server.issue("client-1", server.newActivationCode("client-1"));
        server.issue("client-3", server.newActivationCode("client-3"));
        client("enrollPath").enroll(0, token.serial, 5, TokenServers.deviceCode(token, 0), "key", null, null);
        Map<String, AssignedTokenList.Token> assigned = new HashMap<>();
        for (AssignedTokenList.Token entry : client("assignedTokensPath").getAssignedTokens(0, token.serial, "key", TokenServers.deviceCode(token, 1)).getTokens()) {
            assigned.put(entry.getSerial(), entry);
        }
        // Entries are keyed by serial, so exactly two means both of client-1's tokens and nothing
        // else.
        assertEquals(2, assigned.size());
        AssignedTokenList.Token enrolled = assigned.get(token.serial);
        assertEquals("OTP", enrolled.getSchemaTypeName());
        assertEquals("key", enrolled.getTokenProfileName());
        assertEquals(Long.valueOf(1), enrolled.getTokenProfileId());
        assertEquals(Long.valueOf(1), enrolled.getTokenStatusId());
        assertEquals(Long.valueOf(5), enrolled.getTokenType());
        // The enrolled token has status 1, and the second, never enrolled, has status 0.
        assertEquals(Long.valueOf(0), assigned.get(second.serial).getTokenStatusId());
    }

    @Test
    public void loginOtpLocksOutAfterTheThirdWrongCodeAndTheCountersSayUntilWhen() throws Exception {
        String instanceId = client("enrollPath").enroll(0, token.serial, 5, TokenServers.deviceCode(token, 0), "key", null, null).getInstanceId();
        client("loginOtpPath").validateLoginOtp(0, TokenServers.deviceCode(token, 1), "key", token.serial);
        // Two wrong codes each give WRONG_CODE. The third gives LOCKED_OUT, and after that even a
        // fresh valid code is refused with LOCKED_OUT.
        refused(TokenServers.WRONG_CODE, () -> client("loginOtpPath").validateLoginOtp(0, "wrong", "key", token.serial));
        refused(TokenServers.WRONG_CODE, () -> client("loginOtpPath").validateLoginOtp(0, "wrong", "key", token.serial));
        refused(TokenServers.LOCKED_OUT, () -> client("loginOtpPath").validateLoginOtp(0, "wrong", "key", token.serial));
        refused(TokenServers.LOCKED_OUT, () -> client("loginOtpPath").validateLoginOtp(0, TokenServers.deviceCode(token, 2), "key", token.serial));
        // The fallback check authenticates with the hash of the instance id, not a device code.
        LoginOtpResult counters = client("loginOtpFallbackPath").checkLoginOtp(0, token.serial, "key", hashAndEncode(instanceId));
        // During the lockout the try counter is back to 0 of 3 and one lockout of 3 has been used.
        // lockedOutUntil must lie in the future.
        assertEquals(Integer.valueOf(0), counters.getCurrentTryCounter());
        assertEquals(Integer.valueOf(3), counters.getMaxTryCounter());
        assertEquals(Integer.valueOf(1), counters.getCurrentLockoutCounter());
        assertEquals(Integer.valueOf(3), counters.getMaxLockoutTryCounter());
        assertTrue(counters.getLockedOutUntil().getTime() > System.currentTimeMillis());
    }
}
