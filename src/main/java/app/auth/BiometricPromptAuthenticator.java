/*
 * Shows a system BiometricPrompt and blocks the calling thread until the user or the system ends
 * it, then returns a Result code with an optional Cipher. runPrompt accepts only a
 * CancelableRequest, whose CancellationSignal is shared by the prompt, the negative button
 * listener and the callback. The listener and PromptResultCallback both write into one
 * PromptResultHolder and count down one latch. The holder keeps the first write, so an error that
 * arrives because the prompt was cancelled does not replace an earlier outcome. authenticate is
 * authenticateWithCipher with no cipher, and it returns only the code.
 */
package app.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.text.TextUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import app.crypto.CryptoException;
import app.crypto.Authenticator;
import app.crypto.BiometricsWrapper;
import app.crypto.ProgressCallback;
import app.crypto.PromptText;

final class BiometricPromptAuthenticator implements Authenticator {

    private final Context context;

    private final ErrorMapper errorMapper;

    BiometricPromptAuthenticator(Context context, AvailabilityCheck availabilityCheck, ErrorMapper errorMapper) {
        this.context = context;
        this.errorMapper = errorMapper;
    }

    /**
     * retryHandler must be non-null whenever enableRetry is true, because a failed match calls its
     * onFailure. Every text field of promptText is read through toString.
     */
    private Result runPrompt(BiometricsWrapper authRequest, 
                             final ProgressCallback retryHandler, 
                             final boolean enableRetry, 
                             PromptText promptText,
                             Cipher cipher) throws CryptoException {
        // Any other request type is rejected with -195 before a prompt is built.
        if (!(authRequest instanceof CancelableRequest)) {
            throw new CryptoException(-195);
        }
        final CancellationSignal cancellationSignal = 
            ((CancelableRequest)authRequest).signal();

        // The latch starts at one, so the first countDown releases the waiting thread and any
        // later countDowns have no effect.
        final CountDownLatch latch = new CountDownLatch(1);
        // Callbacks and the button click run on this executor, not the waiting thread, so the
        // await below cannot block them. Its one thread ends when idle, so none stays behind a prompt.
        final ExecutorService executor = new ThreadPoolExecutor(0, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        final PromptResultHolder resultHolder = new PromptResultHolder();

        BiometricPrompt.Builder builder = new BiometricPrompt.Builder(context)
            .setTitle(promptText.title().toString());
        
        String subtitleText = promptText.subtitle().toString();
        // TextUtils.isEmpty treats null and "" alike, so an empty subtitle leaves the builder
        // without one, and the same holds for the description below.
        if (!TextUtils.isEmpty(subtitleText)) {
            builder.setSubtitle(subtitleText);
        }
        
        String descriptionText = promptText.description().toString();
        if (!TextUtils.isEmpty(descriptionText)) {
            builder.setDescription(descriptionText);
        }
        // Tapping the negative button records -121 through CancelClickListener and releases the
        // wait.
        builder.setNegativeButton(promptText.negativeButtonText().toString(), 
            executor,
            new CancelClickListener(resultHolder, cancellationSignal, latch));

        final PromptResultCallback callback = 
            new PromptResultCallback(resultHolder, 
                errorMapper, 
                cancellationSignal, 
                retryHandler, 
                latch,
                enableRetry);

        BiometricPrompt prompt = builder.build();
        // With a cipher, the prompt is bound to a CryptoObject that wraps it, and a successful
        // match hands that cipher back in the result. Without one, success yields a null cipher.
        if (cipher != null) {
            prompt.authenticate(new BiometricPrompt.CryptoObject(cipher), 
                        cancellationSignal, 
                        executor, 
                        callback
                    );
        } else {
            prompt.authenticate(cancellationSignal, 
                        executor, 
                        callback
                    );
        }

        try {
            // With retry enabled, failed matches leave the latch untouched, so the wait lasts
            // until a success, an error, the negative button or an interrupt.
            latch.await();
        } catch (InterruptedException e) {
            // An interrupt is reported as -121, written directly rather than through setResult,
            // and dismisses the prompt through the signal.
            resultHolder.errorCode = -121;
            cancellationSignal.cancel();
        }

        // Every path that releases the latch sets errorCode first, so it is non-null here.
        // Example: a match without a CryptoObject gives Result(0, null).
        return new Result(resultHolder.errorCode, resultHolder.cipher);
    }

    @Override
    public final int authenticate(BiometricsWrapper authRequest, ProgressCallback retryHandler, boolean enableRetry, PromptText promptText) throws CryptoException {
        return authenticateWithCipher(authRequest, retryHandler, enableRetry, promptText, null).code;
    }

    @Override
    public final Result authenticateWithCipher(BiometricsWrapper authRequest, ProgressCallback retryHandler, boolean enableRetry, PromptText promptText, Cipher cipher) throws CryptoException {
        return runPrompt(authRequest, retryHandler, enableRetry, promptText, cipher);
    }

    /**
     * Handles the negative button by recording -121, then cancelling the prompt, then releasing
     * the waiter. Because the code is written before countDown, the waiter reads it and no later
     * error can displace it.
     */
    static final class CancelClickListener implements DialogInterface.OnClickListener {

        private final PromptResultHolder resultHolder;

        private final android.os.CancellationSignal cancellationSignal;

        private final CountDownLatch latch;

        private CancelClickListener(PromptResultHolder resultHolder, android.os.CancellationSignal cancellationSignal, CountDownLatch countDownLatch) {
            this.resultHolder = resultHolder;
            this.cancellationSignal = cancellationSignal;
            this.latch = countDownLatch;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            resultHolder.setResult(-121, null);
            cancellationSignal.cancel();
            latch.countDown();
        }
    }

    /**
     * Turns prompt events into one holder result and one latch release. Errors are mapped through
     * errorMapper, and success records code 0. A failed match either ends the attempt with -115
     * or, when retry is enabled, only notifies the ProgressCallback and leaves the prompt open.
     */
    static final class PromptResultCallback extends BiometricPrompt.AuthenticationCallback {

        private final PromptResultHolder resultHolder;

        private final ErrorMapper errorMapper;

        private final CancellationSignal signal;

        private final ProgressCallback callback;

        private final CountDownLatch latch;

        private final boolean retryEnabled;

        PromptResultCallback(PromptResultHolder resultHolder,
                                      ErrorMapper errorMapper,
                                      CancellationSignal signal,
                                      ProgressCallback callback,
                                      CountDownLatch latch,
                                      boolean retryEnabled) {
            this.resultHolder = resultHolder;
            this.errorMapper = errorMapper;
            this.signal = signal;
            this.callback = callback;
            this.latch = latch;
            this.retryEnabled = retryEnabled;
        }

        @Override
        public final void onAuthenticationError(int errMsgId, CharSequence errString) {
            super.onAuthenticationError(errMsgId, errString);
            resultHolder.setResult(errorMapper.map(errMsgId), null);
            latch.countDown();
        }

        @Override
        public final void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            // Example: with retryEnabled false, the first failed match records -115 and cancels
            // the prompt, and any error reported after that cancel is dropped by the holder.
            if (!retryEnabled) {
                resultHolder.setResult(-115, null);
                latch.countDown();
                signal.cancel();
            } else {
                callback.onFailure();
            }
        }

        @Override
        public final void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            // Help messages never end the attempt or touch the holder.
            super.onAuthenticationHelp(helpMsgId, helpString);
        }

        @Override
        public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authenticationResult) {
            super.onAuthenticationSucceeded(authenticationResult);
            // Code 0 is recorded in both branches; the cipher is returned only when the result
            // carries a CryptoObject that holds one.
            if (authenticationResult == null
              || authenticationResult.getCryptoObject() == null
              || authenticationResult.getCryptoObject().getCipher() == null) {
                resultHolder.setResult(0, null);
            } else {
                resultHolder.setResult(0, authenticationResult.getCryptoObject().getCipher());
            }
            latch.countDown();
        }
    }

    // Keeps only the first result that is set.
    static final class PromptResultHolder {

        /**
         * Null means no outcome yet. The interrupt path in runPrompt assigns this field directly,
         * without the null check in setResult.
         */
        private volatile Integer errorCode;

        private volatile Cipher cipher;

        private PromptResultHolder() {
        }

        /**
         * Example: a success stores (0, cipher), and a later mapped error finds errorCode already
         * 0, so both fields stay unchanged.
         */
        final void setResult(Integer code, Cipher cipher) {
            if (this.errorCode == null) {
                this.errorCode = code;
                this.cipher = cipher;
            }
        }
    }
}
