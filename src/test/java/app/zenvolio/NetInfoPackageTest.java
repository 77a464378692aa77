/*
 * Checks that NetInfoPackage gives React Native exactly one native module, named "RNCNetInfo", and
 * no view managers. Both calls use a ReactApplicationContext built on the Robolectric application.
 */
package app.zenvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetInfoPackageTest {

    @Test
    public void givesTheNetworkInfoModuleAndNoViews() {
        ReactApplicationContext context =
                new ReactApplicationContext(RuntimeEnvironment.getApplication());
        NetInfoPackage netInfo = new NetInfoPackage();

        // The context only needs to wrap the application; no React instance runs in this test.
        List<NativeModule> modules = netInfo.createNativeModules(context);
        assertEquals(1, modules.size());
        assertEquals("RNCNetInfo", modules.get(0).getName());
        assertTrue(netInfo.createViewManagers(context).isEmpty());
    }
}
