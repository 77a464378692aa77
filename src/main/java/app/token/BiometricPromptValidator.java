/*
 * Checks a BiometricPromptInfo against the authenticator type it will be used with. A null info
 * passes only for types other than BIOMETRIC_PROMPT and ANDROID_X, and a non-null info must carry
 * a title and negative button text whatever the type.
 */
package app.token;

import android.text.TextUtils;

import app.auth.AuthenticatorTypes;

import app.crypto.CryptoException;

public final class BiometricPromptValidator {
    private static final BiometricPromptValidator INSTANCE = new BiometricPromptValidator();

    public static BiometricPromptValidator getInstance() {
        return INSTANCE;
    }

    public static void validate(int authenticatorType, BiometricPromptInfo info) throws CryptoException {
        if (info == null && (authenticatorType == AuthenticatorTypes.BIOMETRIC_PROMPT || authenticatorType == AuthenticatorTypes.ANDROID_X)) {
            throw new NullPointerException("biometricPromptText == null");
        } else if (info != null) {
            // The title is checked first, so an info with both texts empty fails with -250, not
            // -251; TextUtils.isEmpty counts null as empty.
            if (TextUtils.isEmpty(info.getTitle())) {
                throw new CryptoException(-250);
            } else if (TextUtils.isEmpty(info.getNegativeButtonText())) {
                throw new CryptoException(-251);
            }
        }
    }
}
