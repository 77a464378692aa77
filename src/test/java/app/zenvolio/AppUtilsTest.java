/*
 * Robolectric tests for two AppUtils helpers. One checks that the wifi-state permission check
 * follows a grant of ACCESS_WIFI_STATE on the shadowed application. The other checks that byte
 * reversal works in place for arrays of both odd and even length.
 */
package app.zenvolio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void wifiStatePermissionFollowsTheGrant() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(AppUtils.hasWifiStatePermission(app));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        assertTrue(AppUtils.hasWifiStatePermission(app));
    }

    @Test
    public void reversesOddAndEvenLengths() {
        byte[] odd = {1, 2, 3};
        // With odd length the middle element stays in place: index 1 keeps the value 2 while the
        // outer bytes swap.
        AppUtils.reverseBytes(odd);
        assertArrayEquals(new byte[] {3, 2, 1}, odd);

        byte[] even = {1, 2, 3, 4};
        AppUtils.reverseBytes(even);
        assertArrayEquals(new byte[] {4, 3, 2, 1}, even);
    }
}
