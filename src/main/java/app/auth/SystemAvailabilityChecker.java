/*
 * Decides whether strong biometric authentication can be used, and maps BiometricManager statuses
 * and prompt error ids to this app's negative codes through one fixed table. checkAvailable checks
 * permissions through the NameMatcher first, then asks BiometricManager. It returns true on
 * success and otherwise throws CryptoException, so it never returns false.
 */
package app.auth;

import android.Manifest;
import android.os.Build;

import androidx.biometric.BiometricManager;

import app.velbetia.NameMatcher;

import app.crypto.CryptoException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class SystemAvailabilityChecker implements AvailabilityCheck, ErrorMapper {

    // BiometricManager status codes mapped to error codes.
    private static final Map<Integer, Integer> ERROR_CODE_MAP;

    static {
        Map<Integer, Integer> map = new HashMap<>();
        map.put(BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED, -102);
        map.put(BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE, -104);
        map.put(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED, -103);
        map.put(BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE, -102);
        map.put(BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED, -99);
        ERROR_CODE_MAP = Collections.unmodifiableMap(map);
    }

    private final BiometricManager biometricManager;

    private final NameMatcher permissionChecker;

    public SystemAvailabilityChecker(BiometricManager biometricManager, NameMatcher permissionChecker) {
        this.biometricManager = biometricManager;
        this.permissionChecker = permissionChecker;
    }

    private boolean hasPermission(String permission) {
        return permissionChecker.matches(permission);
    }

    @Override
    public final boolean checkAvailable() throws CryptoException {

        // From Android P on, either USE_FINGERPRINT or USE_BIOMETRIC is enough; before P, only
        // USE_FINGERPRINT counts. A missing permission gives -101 without querying
        // BiometricManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
          ? !hasPermission(Manifest.permission.USE_FINGERPRINT) && !hasPermission(Manifest.permission.USE_BIOMETRIC) 
          : !hasPermission(Manifest.permission.USE_FINGERPRINT)) {
            throw new CryptoException(-101);
        } else {
            int status = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
            if (status == BiometricManager.BIOMETRIC_SUCCESS) {
                return true;
            }
            // Example: NO_HARDWARE and UNSUPPORTED both give -102, and any status outside the
            // table gives -100.
            if (ERROR_CODE_MAP.containsKey(status)) {
                throw new CryptoException(ERROR_CODE_MAP.get(status));
            } else {
                throw new CryptoException(-100);
            }
        }
    }

    // A prompt's errors share these ids.
    @Override
    public final int map(int id) {
        // Unknown ids fall back to -100, as in checkAvailable.
        Integer code = ERROR_CODE_MAP.get(id);
        return code != null ? code : -100;
    }
}
