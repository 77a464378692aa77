package app.crypto;

import javax.crypto.Cipher;

/**
 * One blocking biometric authentication. Codes: 0 success, -115 a failed match without retry,
 * -121 cancelled, -195 a request that cannot be cancelled; platform errors are mapped.
 */
public interface Authenticator {

    int authenticate(BiometricsWrapper request, ProgressCallback callback, boolean enableRetry, PromptText promptText) throws CryptoException;

    Result authenticateWithCipher(BiometricsWrapper request, ProgressCallback callback, boolean enableRetry, PromptText promptText, Cipher cipher) throws CryptoException;

    /**
     * The code of one authentication and, after a success with a cipher, the authenticated cipher.
     */
    final class Result {
        public final int code;

        public final Cipher cipher;

        public Result(int code, Cipher cipher) {
            this.code = code;
            this.cipher = cipher;
        }
    }
}
