/*
 * Two static helpers: a check that the context holds the ACCESS_WIFI_STATE permission, and an
 * in-place reversal of a byte array.
 */
package app.zenvolio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class AppUtils {

    public static boolean hasWifiStatePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void reverseBytes(byte[] bytes) {
        // Swaps from both ends toward the middle, so an odd length keeps its centre byte: {1,2,3}
        // becomes {3,2,1}.
        for (int i = 0; i < bytes.length / 2; i++) {
            byte b = bytes[i];
            bytes[i] = bytes [bytes.length - i - 1];
            bytes [bytes.length - i - 1] = b;
        }
    }
}
