/*
 * Before each test, setUp starts the TokenServers on a free port, takes the module from
 * MobileTokenPackage and configures it with the servers' URLs and push key. Each job then goes
 * through answer(), which runs it on one worker thread and idles the main looper until the promise
 * or callback reports. The tests cover refusal under the licence key, the boolean checks, decoding
 * and refusal of payment and recovery pushes, rejections while no token is loaded, and shutdown.
 */
package com.renbedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.biometrics.BiometricManager;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import example.HostApplication;
import standin.BiometricUser;
import standin.TokenServers;

/**
 * Each job of the React Native module, as React Native calls it: from its own thread, with the
 * module from MobileTokenPackage, on a device that HostApplication set up and initialised.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, shadows = BiometricUser.class)
public class ModuleJobsTest {
    /**
     * The licence key given to every job that takes one. The first test expects each of those jobs
     * to reject with -134.
     */
    private static final String KEY = "MADE-UP-LICENCE-KEY";
    /**
     * One worker thread serves every call of a test, so the jobs run one after another in
     * submission order.
     */
    private final ExecutorService nativeModules = Executors.newSingleThreadExecutor();
    private TokenServers servers;
    private AssecoMobileTokenModule module;

    /** What a promise or callback was given: "resolved", "rejected" or "callback", then the values. */
    private Object[] answer(Call call) throws Exception {
        Answer answer = new Answer();
        // The job runs off the test thread, so any work it posts to the main looper runs only when
        // the loop below idles that looper.
        nativeModules.submit(() -> {
            call.run(answer);
            return null;
        });
        // The wait lasts at most 30 seconds. If nothing answers, value stays null, and the
        // caller's indexing then throws NullPointerException instead of hanging. An exception
        // thrown by the call stays in the discarded Future, so it shows up only as this wait and a
        // null answer.
        long end = System.currentTimeMillis() + 30_000;
        while (answer.given.getCount() != 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return answer.value;
    }

    private interface Call {
        void run(Answer answer) throws Exception;
    }

    /**
     * One object serves as both Promise and Callback, so answer() fits jobs of either shape. The
     * latch ends the wait on the first answer.
     */
    private static final class Answer implements Promise, Callback {
        final CountDownLatch given = new CountDownLatch(1);
        /**
         * The field is volatile because it is written on the worker or main thread and read on the
         * test thread.
         */
        volatile Object[] value;

        @Override public void resolve(Object result) { value = new Object[] {"resolved", result}; given.countDown(); }
        /**
         * Only the code is kept, not the message. This is why the tests compare element 1 with
         * codes such as "-3".
         */
        @Override public void reject(String code, String message) { value = new Object[] {"rejected", code}; given.countDown(); }
        /**
         * Only the first callback argument is kept; for the checks it is the boolean the tests
         * compare.
         */
        @Override public void invoke(Object... args) { value = new Object[] {"callback", args[0]}; given.countDown(); }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the servers take any free port; the URLs are then read back from servers.
        servers = TokenServers.start(0);
        // The cast assumes the package's first module is the AssecoMobileTokenModule.
        module = (AssecoMobileTokenModule) new MobileTokenPackage()
                .createNativeModules(new ReactApplicationContext(RuntimeEnvironment.getApplication())).get(0);
        // job 1: loadConfiguration, pointing at the stand-in servers
        module.loadConfiguration(servers.provisioningUrl(), servers.tokenUrl(), 5000, 5000, servers.modulusHex(), servers.exponentHex());
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void licenceCheckRefusesActivationAndBothLoads() throws Exception {
        String code = servers.newActivationCode("client-1");
        Object[] activated = answer(a -> module.activateAndLoadToken("demo", "client-1", code, KEY, "1234", a));
        Object[] loaded = answer(a -> module.loadToken("demo", KEY, "1234", a));
        Object[] biometric = answer(a -> module.loadTokenWithBiometrics("demo", KEY, "Title", "", "", "Cancel", false, false, a));

        // The three jobs are expected to reject with the same code.
        assertEquals("-134", activated[1]);
        assertEquals("-134", loaded[1]);
        assertEquals("-134", biometric[1]);
        // refused before provisioning: the server still holds the activation code
        assertTrue(servers.issue("client-1", code) != null);
    }

    @Test
    public void checksAnswerThroughTheirCallbacks() throws Exception {
        // Nothing has been provisioned, so hasToken with either flag and the two readiness checks
        // all answer false through their callback.
        assertEquals(false, answer(a -> module.hasToken("demo", false, a))[1]);
        assertEquals(false, answer(a -> module.hasToken("demo", true, a))[1]);
        assertEquals(false, answer(a -> module.isTokenReady("demo", a))[1]);
        assertEquals(false, answer(a -> module.isTokenSecuredWithBiometrics("demo", a))[1]);

        // Availability follows the shadowed BiometricManager: true at first, then false after
        // setCanAuthenticate(false).
        assertEquals(true, answer(a -> module.isBiometricsAvailable(a))[1]);
        ShadowBiometricManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        sensor.setCanAuthenticate(false);
        assertEquals(false, answer(a -> module.isBiometricsAvailable(a))[1]);
    }

    @Test
    public void paymentPushIsDecodedAndATamperedOneRefused() throws Exception {
        // The payload is for serial SN00000001 with content and the MAC values "10.00" and "Shop".
        // The resolved value's text must list these values in that order.
        String payload = servers.paymentPayload("SN00000001", "{\"amount\":\"10.00\"}", "10.00", "Shop");
        Object[] decoded = answer(a -> module.processMACNotification(payload, "payment", servers.modulusHex(), servers.exponentHex(), a));
        char[] changed = payload.toCharArray();
        // The middle character becomes 'B' if it was 'A', and 'A' otherwise, so it always differs;
        // for a length of 101, index 50 changes. The altered payload must reject with -34.
        changed[changed.length / 2] = changed[changed.length / 2] == 'A' ? 'B' : 'A';
        Object[] refused = answer(a -> module.processMACNotification(new String(changed), "payment", servers.modulusHex(), servers.exponentHex(), a));

        assertEquals("resolved", decoded[0]);
        assertTrue(decoded[1].toString().contains("macValues=[10.00, Shop], tokenSN=SN00000001"));
        assertEquals("-34", refused[1]);
    }

    @Test
    public void recoveryStartPushIsDecodedAndATamperedOneRefused() throws Exception {
        // signed the way a push service signs it, under the names the verifier's constants yield
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The push is built in JWS compact form with unpadded URL-safe Base64: a header of "{}",
        // then the body JSON, then a signature over "header.body".
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String body = "{\"applicationName\":\"MAC_APP\",\"tokenSN\":\"SN00000001\",\"type\":\"recovery\",\"version\":\"1\","
                + "\"challengeInputs\":[\"12345678\"]}";
        String text = base64.encodeToString("{}".getBytes(StandardCharsets.UTF_8)) + "." + base64.encodeToString(body.getBytes(StandardCharsets.UTF_8));
        // The algorithm and charset names come from the verifier's private constants through
        // HostApplication.constant, so the signature is made the way the verifier checks it.
        Signature signature = Signature.getInstance(HostApplication.constant("SIGNATURE_ALGORITHM"));
        signature.initSign(keys.getPrivate());
        signature.update(text.getBytes(Charset.forName(HostApplication.constant("CHARSET_NAME"))));
        String payload = text + "." + base64.encodeToString(signature.sign());
        RSAPublicKey key = (RSAPublicKey) keys.getPublic();

        // The fresh key pair's modulus and exponent are passed as hex, in the same form
        // servers.modulusHex gives.
        Object[] decoded = answer(a -> module.processRecoveryStartNotification(payload, "recovery",
                key.getModulus().toString(16), key.getPublicExponent().toString(16), a));
        // another token serial under the same signature
        String changed = payload.replace(text.substring(text.indexOf('.') + 1),
                base64.encodeToString(body.replace("SN00000001", "SN00000002").getBytes(StandardCharsets.UTF_8)));
        Object[] refused = answer(a -> module.processRecoveryStartNotification(changed, "recovery",
                key.getModulus().toString(16), key.getPublicExponent().toString(16), a));

        assertEquals("resolved", decoded[0]);
        assertTrue(decoded[1].toString().contains("applicationName=MAC_APP, tokenSN=SN00000001, type=recovery, version=1, challengeInputs=[12345678]"));
        assertEquals("-34", refused[1]);
    }

    @Test
    public void jobsOnATokenRejectWhileNoneIsLoaded() throws Exception {
        // The single MDS input for calculateMDS.
        WritableNativeArray inputs = new WritableNativeArray();
        inputs.pushString("10.00");
        String recovery = servers.recoveryPayload();
        // Every job here addresses token "demo" while none is activated or loaded. The answers are
        // collected in order, one job after another.
        Object[][] answers = {
            answer(a -> module.calculateMDS("demo", inputs, a)),
            answer(a -> module.changeTokenPIN("demo", "1234", "5678", a)),
            answer(a -> module.confirmPayment("demo", "payload", servers.modulusHex(), servers.exponentHex(), a)),
            answer(a -> module.getAllAssignedTokenList("demo", a)),
            answer(a -> module.initializeRecoveryProcess("demo", a)),
            answer(a -> module.migrateMobileTokenToAnotherDevice("demo", a)),
            answer(a -> module.recoverToken("demo", "1234", "5678", "MAC_APP", recovery, "recovery", servers.modulusHex(), servers.exponentHex(), a)),
            answer(a -> module.registerForPush("demo", "registration", a)),
            answer(a -> module.rejectPayment("demo", "transaction", a)),
            answer(a -> module.releaseToken("demo", a)),
            answer(a -> module.removeTokenBiometricsSecurity("demo", "1234", a)),
            answer(a -> module.secureTokenWithBiometrics("demo", "1234", "Title", "", "", "Cancel", false, false, a)),
            answer(a -> module.startRecoveryProcess("demo", a)),
            answer(a -> module.validateLoginOTP("demo", a)),
        };
        // Each of these jobs must reject its promise with code -3.
        for (Object[] given : answers) {
            assertEquals("rejected", given[0]);
            assertEquals("-3", given[1]);
        }
        // deleting an unknown token
        assertEquals("-6", answer(a -> module.deleteTokenFromStorage("demo", a))[1]);
    }

    @Test
    public void afterShutdownAsynchronousJobsNoLongerRun() throws Exception {
        // After shutdown, the job is called directly with no looper idling. Its promise must still
        // be unanswered 200 ms later.
        module.onCatalystInstanceDestroy();
        Answer late = new Answer();
        module.initializeRecoveryProcess("demo", late);
        Thread.sleep(200);

        assertNull(late.value);
        // Checks that answer through a callback still reply after shutdown.
        assertEquals(false, answer(a -> module.isTokenReady("demo", a))[1]);
    }
}
