package app.auth;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;

import androidx.biometric.BiometricManager;

import app.crypto.Authenticator;
import app.velbetia.PermissionChecker;

/**
 * Builds the availability check and the authenticator of an authenticator type. LEGACY uses
 * FingerprintManager; every other type the system BiometricPrompt, the one prompt there is an
 * authenticator for.
 */
public final class AuthenticatorFactory {

    private final Context context;

    private AuthenticatorFactory(Context context) {
        this.context = context;
    }

    public static AuthenticatorFactory getInstance(Context context) {
        return new AuthenticatorFactory(context);
    }

    private SystemAvailabilityChecker checker() {
        return new SystemAvailabilityChecker(BiometricManager.from(context), new PermissionChecker(context, context.getPackageManager()));
    }

    public AvailabilityCheck getCapability(int authenticatorType) {
        return checker();
    }

    /**
     * The activity and handler are not used: both authenticators run on their own threads. A plain
     * fingerprint check (no cipher) comes only from the keys mode, which nothing sets up, so the
     * fingerprint authenticator gets no cipher provider.
     */
    public Authenticator createAuthenticator(int authenticatorType, Object activity, Handler handler) {
        SystemAvailabilityChecker checker = checker();
        if (authenticatorType == AuthenticatorTypes.LEGACY) {
            return new FingerprintAuthenticator(checker, null, checker, context.getSystemService(FingerprintManager.class));
        }
        return new BiometricPromptAuthenticator(context, checker, checker);
    }
}
