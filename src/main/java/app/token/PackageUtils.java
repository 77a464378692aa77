/*
 * Helpers around an Android Context, plus static helpers used by TrustConfig and pin checking. The
 * static helpers normalize the trailing slash of ProtectedChars URLs and choose a certificate
 * matcher by KeyType. The instance methods read the package name and ANDROID_ID through the stored
 * Context.
 */
package app.token;

import android.content.Context;
import android.provider.Settings;

import app.telbedex.ProtectedChars;

import app.velbetia.AcceptAllCertificateCheck;
import app.velbetia.CertificateMatcher;
import app.velbetia.CertificatePinVerifier;
import app.velbetia.PublicKeyPinChecker;

import java.util.List;

public class PackageUtils {
    private final Context context;

    PackageUtils(Context ctx) {
        this.context = ctx;
    }

    static ProtectedChars stripTrailingSlash(ProtectedChars arg) {
        // Removes one slash only, so "a/b//" becomes "a/b/"; a null arg throws
        // NullPointerException at toString.
        if (arg.toString().endsWith("/")) {
            String text = arg.toString();
            arg = ProtectedChars.fromString(text.substring(0, text.length() - 1));
        }
        return arg;
    }

    static CertificateMatcher createKeyVerifier(KeyType keyType, List<ProtectedChars> keys) {
        // PUBLIC_KEY and CERTIFICATE build checkers over the given keys, while NONE falls to
        // AcceptAllCertificateCheck, built without the key list; a null keyType throws
        // NullPointerException.
        switch (keyType) {
            case PUBLIC_KEY:
                return new PublicKeyPinChecker(keys);
            case CERTIFICATE:
                return new CertificatePinVerifier(keys);
            default:
                return new AcceptAllCertificateCheck();
        }
    }

    static ProtectedChars addTrailingSlash(ProtectedChars arg) {
        // Text already ending in "/" returns the same instance; otherwise "a/b" becomes "a/b/".
        if (arg.toString().endsWith("/")) {
            return arg;
        }
        return ProtectedChars.fromString(arg.toString() + "/");
    }

    public String getPackageName() {
        return this.context.getPackageName();
    }

    /**
     * The device's ANDROID_ID, the id TokenManager sends with enrollment and push registration.
     */
    public String getDeviceId() {
        return Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
