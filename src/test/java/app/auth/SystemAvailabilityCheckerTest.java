/*
 * Follows one capability check of the biometric prompt through three states of the same app:
 * without USE_BIOMETRIC among the requested permissions it fails with -101, with it the check
 * passes, and once the shadowed BiometricManager reports it cannot authenticate it fails with
 * -102.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import app.crypto.CryptoException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

@RunWith(RobolectricTestRunner.class)
public class SystemAvailabilityCheckerTest {

    /**
     * Returns the code of the CryptoException that checkAvailable must throw; fail raises an
     * AssertionError, which the catch lets through, so return 0 is never reached.
     */
    private static int failureCode(AvailabilityCheck checker) {
        try {
            checker.checkAvailable();
            fail("expected a CryptoException");
            return 0;
        } catch (CryptoException e) {
            return e.getCode();
        }
    }

    @Test
    public void permissionAndSensorStateGiveTheirOwnCodes() throws CryptoException {
        Application app = RuntimeEnvironment.getApplication();
        AvailabilityCheck checker = AuthenticatorFactory.getInstance(app).getCapability(AuthenticatorTypes.BIOMETRIC_PROMPT);

        assertEquals(-101, failureCode(checker));

        // Adding the permission to the package's requested permissions is what turns -101 into a
        // pass.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .requestedPermissions = new String[] {Manifest.permission.USE_BIOMETRIC};
        assertTrue(checker.checkAvailable());

        ShadowBiometricManager sensor = Shadow.extract(
                app.getSystemService(android.hardware.biometrics.BiometricManager.class));
        sensor.setCanAuthenticate(false);
        // BIOMETRIC_ERROR_NO_HARDWARE (12) maps to -102.
        assertEquals(-102, failureCode(checker));
    }
}
