/*
 * Each test scripts the prompt's answers with BiometricUser.answer, then calls the factory-made
 * authenticator with one request handle, one prompt text and one progress callback. It then checks
 * the returned code, the returned cipher or the number of failures reported. The answers are used
 * in the order given, one per attempt. JUnit builds a new instance for every test, so the handle
 * and the failure count start fresh in each.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import javax.crypto.Cipher;

import app.crypto.Authenticator;
import app.crypto.BiometricsWrapper;
import app.crypto.CryptoException;
import app.crypto.ProgressCallback;
import app.crypto.PromptText;
import app.telbedex.ProtectedChars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BiometricUser;
import standin.BiometricUser.Answer;

/**
 * The system prompt's authenticator as the program creates it, answered by the biometric stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BiometricUser.class)
public class BiometricPromptAuthenticatorTest {
    private final Authenticator authenticator = AuthenticatorFactory.getInstance(RuntimeEnvironment.getApplication())
            .createAuthenticator(AuthenticatorTypes.BIOMETRIC_PROMPT, null, null);
    private final BiometricsWrapper request = new DefaultAuthenticationFactory().create(AuthenticatorTypes.BIOMETRIC_PROMPT);
    private final PromptText text = new PromptText(ProtectedChars.fromString("Unlock"), ProtectedChars.fromString(""),
            ProtectedChars.fromString(""), ProtectedChars.fromString("Cancel"));
    /**
     * Counts onFailure calls; only the mismatch test reads it.
     */
    private int failures;
    private final ProgressCallback progress = new ProgressCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure() {
            failures++;
        }
    };

    @Test
    public void aTouchReturnsZeroAndTheCipherThePromptWasGiven() throws Exception {
        // The cipher is never initialised here: the test only checks that the same object comes
        // back in the result.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        BiometricUser.answer(Answer.TOUCH);
        Authenticator.Result result = authenticator.authenticateWithCipher(request, progress, false, text, cipher);
        assertEquals(0, result.code);
        assertSame(cipher, result.cipher);
    }

    @Test
    public void aMismatchEndsTheCallWithoutRetryAndIsReportedWithIt() throws CryptoException {
        BiometricUser.answer(Answer.MISMATCH);
        // The third argument is the retry flag; with it off, the first mismatch ends the call with
        // -115 and onFailure is not called.
        assertEquals(-115, authenticator.authenticate(request, progress, false, text));
        assertEquals(0, failures);

        request.reset();
        // With retry on, each of the two mismatches reaches onFailure and the prompt goes on to
        // the touch, so the call returns 0 and failures ends at 2.
        BiometricUser.answer(Answer.MISMATCH, Answer.MISMATCH, Answer.TOUCH);
        assertEquals(0, authenticator.authenticate(request, progress, true, text));
        assertEquals(2, failures);
    }

    @Test
    public void theNegativeButtonGivesMinus121() throws CryptoException {
        BiometricUser.answer(Answer.CANCEL);
        assertEquals(-121, authenticator.authenticate(request, progress, false, text));
    }

    @Test
    public void aHandleWithoutCancellationSignalGivesMinus195() {
        // A handle not made by DefaultAuthenticationFactory, which has no cancellation signal,
        // makes authenticate throw -195.
        BiometricsWrapper foreign = new BiometricsWrapper() {
            @Override
            public void cancel() {
            }

            @Override
            public void reset() {
            }
        };
        try {
            authenticator.authenticate(foreign, progress, false, text);
            fail("expected a CryptoException");
        } catch (CryptoException e) {
            assertEquals(-195, e.getCode());
        }
    }
}
