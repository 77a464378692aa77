package standin;

import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the person at the device's biometric sensor, which Robolectric does not have. It is
 * a shadow of the system BiometricPrompt, registered by the host example and the tests
 * (@Config(shadows = BiometricUser.class)): when a prompt shows, a thread of its own answers it
 * the way a user would, with the answers it was told (a matching touch by default). As the
 * platform does, a success hands back the crypto object that the prompt was given.
 */
@Implements(BiometricPrompt.class)
public class BiometricUser extends ShadowBiometricPrompt {

    public enum Answer {
        /** A matching finger on the sensor. */
        TOUCH,
        /** A finger that does not match; the prompt stays open until the app ends it. */
        MISMATCH,
        /** The prompt's negative button. */
        CANCEL
    }

    private static final Deque<Answer> answers = new ArrayDeque<>();

    /** The answers to the next prompts, one a touch of the sensor or the button, in order. */
    public static synchronized void answer(Answer... next) {
        answers.clear();
        answers.addAll(Arrays.asList(next));
    }

    private static synchronized Answer nextAnswer() {
        return answers.isEmpty() ? Answer.TOUCH : answers.poll();
    }

    @Implementation
    protected void authenticate(CancellationSignal cancel, Executor executor, BiometricPrompt.AuthenticationCallback callback) {
        authenticate(null, cancel, executor, callback);
    }

    @Implementation
    protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor, BiometricPrompt.AuthenticationCallback callback) {
        super.authenticate(cancel, executor, new Sensor(crypto, callback));
        BiometricPrompt prompt = getCurrentPrompt();
        new Thread(() -> {
            // Each failed match leaves the prompt showing, and the user touches again while it does.
            while (getCurrentPrompt() == prompt) {
                switch (nextAnswer()) {
                    case TOUCH:
                        authenticateCurrentSessionSuccessfully();
                        return;
                    case MISMATCH:
                        failCurrentSessionOnce();
                        seen(executor);
                        break;
                    default:
                        pressNegativeButton(prompt);
                        return;
                }
            }
        }, "biometric-user").start();
    }

    // Waits until the prompt has taken in what the user did (its executor reaches this point).
    private static void seen(Executor executor) {
        CountDownLatch done = new CountDownLatch(1);
        executor.execute(done::countDown);
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void pressNegativeButton(BiometricPrompt prompt) {
        Object button = ReflectionHelpers.getField(prompt, "mNegativeButtonInfo");
        Executor executor = ReflectionHelpers.getField(button, "executor");
        DialogInterface.OnClickListener listener = ReflectionHelpers.getField(button, "listener");
        executor.execute(() -> listener.onClick(null, DialogInterface.BUTTON_NEGATIVE));
    }

    /** Forwards the prompt's events, a success with the prompt's own crypto object. */
    private static final class Sensor extends BiometricPrompt.AuthenticationCallback {
        private final BiometricPrompt.CryptoObject crypto;
        private final BiometricPrompt.AuthenticationCallback callback;

        Sensor(BiometricPrompt.CryptoObject crypto, BiometricPrompt.AuthenticationCallback callback) {
            this.crypto = crypto;
            this.callback = callback;
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            callback.onAuthenticationSucceeded(new BiometricPrompt.AuthenticationResult(crypto, result.getAuthenticationType()));
        }

        @Override
        public void onAuthenticationFailed() {
            callback.onAuthenticationFailed();
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            callback.onAuthenticationError(errorCode, errString);
        }
    }
}
