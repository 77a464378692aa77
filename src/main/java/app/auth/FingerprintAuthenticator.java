/*
 * Runs fingerprint authentication through FingerprintManager and blocks the caller until an
 * attempt ends, returning a Result code and the cipher from the match. runAuthentication loops:
 * each pass starts a scan with a fresh FingerprintResultHolder and latch, waits, and returns on
 * any code except -115. On -115 it either reports the failure and scans again, when retry is
 * enabled, or cancels and returns -115. Every pass shares the request's CancellationSignal, and
 * passes after the first wrap their callback in ForwardingAuthCallback.
 */
package app.auth;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import java.util.concurrent.CountDownLatch;

import javax.crypto.Cipher;

import app.crypto.CryptoException;
import app.crypto.Authenticator;
import app.crypto.BiometricsWrapper;
import app.crypto.ProgressCallback;
import app.crypto.PromptText;

final class FingerprintAuthenticator implements Authenticator {

    private final CipherProvider cipherProvider;

    private final ErrorMapper errorMapper;

    private final FingerprintManager fingerprintManager;

    FingerprintAuthenticator(AvailabilityCheck availabilityCheck, 
                             CipherProvider cipherProvider, 
                             ErrorMapper errorMapper, 
                             FingerprintManager fingerprintManager) {
        this.cipherProvider = cipherProvider;
        this.errorMapper = errorMapper;
        this.fingerprintManager = fingerprintManager;
    }

    // Scans again after a failed match while retries are enabled; retry attempts ignore the first cancel error.
    private Result runAuthentication(BiometricsWrapper authRequest, final ProgressCallback retryHandler, final boolean enableRetry, FingerprintManager.CryptoObject cryptoObject) throws CryptoException {
        // Only a CancelableRequest supplies the signal that every pass shares; any other request
        // fails with -195.
        if (!(authRequest instanceof CancelableRequest)) {
            throw new CryptoException(-195);
        }
        final android.os.CancellationSignal cancellationSignal = 
            ((CancelableRequest)authRequest).signal();
        // Becomes true after the first failed pass, so every later scan gets the wrapper that
        // drops one cancel error.
        boolean retried = false;
        do {
            // Each pass needs a new holder and latch because a holder keeps only its first result
            // and a latch releases only once. Reusing them would hide the next pass's result and
            // let its wait return at once.
            final FingerprintResultHolder fingerprintResultHolder = new FingerprintResultHolder();
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            startAuthenticate(cancellationSignal, 
                cryptoObject, 
                (retried ? new ForwardingAuthCallback(
                        new FingerprintResultCallback(cancellationSignal, 
                            countDownLatch, 
                            errorMapper,
                            fingerprintResultHolder)) : 
                    new FingerprintResultCallback(cancellationSignal, 
                        countDownLatch, 
                        errorMapper,
                        fingerprintResultHolder)));

            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                // An interrupt records -121 unless a callback already set a code. Since -121 is
                // not -115, the branch below then cancels the scan and returns it.
                fingerprintResultHolder.setResult(-121, null);
            }

            // errorCode is non-null here because each release follows a setResult. Example: a
            // success sets 0, the signal is cancelled if still active, and Result(0, cipher) is
            // returned; a mapped error code returns the same way.
            if (fingerprintResultHolder.errorCode != -115) {
                if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
                    cancellationSignal.cancel();
                }
                return new Result(fingerprintResultHolder.errorCode, fingerprintResultHolder.cipher);
            }

            // retryHandler must be non-null whenever enableRetry is true.
            if (enableRetry) {
                retryHandler.onFailure();
            }
            // Without retry, a failed match ends the loop: the scan is cancelled and -115 is
            // returned with no cipher.
            if (!enableRetry) {
                if (!cancellationSignal.isCanceled()) {
                    cancellationSignal.cancel();
                }
                return new Result(-115, null);
            }

            retried = true;
        } while (true);
    }

    /**
     * With a null Handler, FingerprintManager posts callbacks on the main looper, so
     * runAuthentication's latch wait must not run on the main thread. The flags argument is 0.
     */
    private void startAuthenticate(android.os.CancellationSignal cancellationSignal, FingerprintManager.CryptoObject cryptoObject, FingerprintManager.AuthenticationCallback callback) {
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, callback, null);
    }

    @Override
    public final int authenticate(BiometricsWrapper authRequest, ProgressCallback retryHandler, boolean enableRetry, PromptText promptText) throws CryptoException {
        // cipherProvider is initialized on first use only, and its cipher is then wrapped in a
        // CryptoObject. Only the Result's code is returned.
        if (!cipherProvider.isInitialized()) {
            cipherProvider.initialize();
        }
        return runAuthentication(authRequest, retryHandler, enableRetry, new FingerprintManager.CryptoObject(cipherProvider.getCipher())).code;
    }

    @Override
    public final Result authenticateWithCipher(BiometricsWrapper authRequest, ProgressCallback retryHandler, boolean enableRetry, PromptText promptText, Cipher cipher) throws CryptoException {
        // The caller's cipher goes into the CryptoObject as given, and cipherProvider is not
        // consulted.
        return runAuthentication(authRequest, retryHandler, enableRetry, new FingerprintManager.CryptoObject(cipher));
    }

    // Drops the first FINGERPRINT_ERROR_CANCELED and forwards every other event.
    static final class ForwardingAuthCallback extends FingerprintManager.AuthenticationCallback {

        /**
         * False until one FINGERPRINT_ERROR_CANCELED has been dropped; from then on, cancel errors
         * pass through. A new wrapper is made for each retry pass, so each of those passes drops
         * one.
         */
        private boolean firstCancelDropped;

        private final FingerprintManager.AuthenticationCallback delegate;

        private ForwardingAuthCallback(FingerprintManager.AuthenticationCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public final void onAuthenticationError(int errMsgId, CharSequence errString) {
            super.onAuthenticationError(errMsgId, errString);
            // Example: the first CANCELED is dropped and sets the flag. A second CANCELED, or any
            // other error id, reaches the delegate.
            if (errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED 
              || firstCancelDropped) {
                delegate.onAuthenticationError(errMsgId, errString);
            } else {
                firstCancelDropped = true;
            }
        }

        @Override
        public final void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            delegate.onAuthenticationFailed();
        }

        @Override
        public final void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            super.onAuthenticationHelp(helpMsgId, helpString);
            delegate.onAuthenticationHelp(helpMsgId, helpString);
        }

        @Override
        public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult authenticationResult) {
            super.onAuthenticationSucceeded(authenticationResult);
            delegate.onAuthenticationSucceeded(authenticationResult);
        }
    }

    /**
     * Records one outcome per pass. The done flag lets only the first of an error, a failed match,
     * help 1011 or a success write the holder and release the latch; later events are ignored.
     */
    static final class FingerprintResultCallback extends FingerprintManager.AuthenticationCallback {

        private final CancellationSignal signal;

        private final CountDownLatch latch;

        private final ErrorMapper errorMapper;

        private volatile boolean done;
    
        private final FingerprintResultHolder result;

        FingerprintResultCallback(CancellationSignal signal, 
                                   CountDownLatch latch, 
                                   ErrorMapper errorMapper,
                                   FingerprintResultHolder result) {
            this.signal = signal;
            this.latch = latch;
            this.errorMapper = errorMapper;
            this.result = result;
        }

        @Override
        public final void onAuthenticationError(int errMsgId, CharSequence errString) {
            super.onAuthenticationError(errMsgId, errString);
            if (!done) {
                done = true;
                // A cancel error that arrives while the signal is already cancelled is reported as
                // -121. Every other error, including a cancel with an active signal, goes through
                // errorMapper.
                if (signal.isCanceled() && errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    result.setResult(-121, null);
                } else {
                    result.setResult(errorMapper.map(errMsgId), null);
                }
                latch.countDown();
            }
        }

        @Override
        public final void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            // A failed match does not cancel the signal here; runAuthentication decides whether to
            // scan again or cancel.
            if (!done) {
                done = true;
                result.setResult(-115, null);
                latch.countDown();
            }
        }

        @Override
        public final void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            super.onAuthenticationHelp(helpMsgId, helpString);
            // Help code 1011 ends the attempt as cancelled.
            if (!done
              && helpMsgId == 1011) {
                done = true;
                result.setResult(-121, null);
                signal.cancel();
                latch.countDown();
            }
        }

        @Override
        public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult authenticationResult) {
            super.onAuthenticationSucceeded(authenticationResult);
            if (!done) {
                done = true;
                // Both entry points start the scan with a CryptoObject, and the cipher is read
                // back from the result's CryptoObject.
                result.setResult(0, authenticationResult.getCryptoObject().getCipher());
                latch.countDown();
            }
        }
    }

    // Keeps only the first result that is set.
    static final class FingerprintResultHolder {

        /**
         * These fields are package-visible so runAuthentication reads them directly. A null
         * errorCode means no outcome has been set.
         */
        volatile Integer errorCode;

        volatile Cipher cipher;

        private FingerprintResultHolder() {
        }

        final void setResult(Integer code, Cipher cipher) {
            if (errorCode == null) {
                errorCode = code;
                this.cipher = cipher;
            }
        }
    }
}
