package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;

import com.renbedex.AssecoMobileTokenModule;

import java.io.File;
import java.lang.reflect.Field;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.velbetia.KeyTemplates;
import app.velbetia.RsaTokenVerifier;
import standin.DeviceAlgorithms;
import standin.DeviceCharsets;
import standin.DeviceKeyStore;

/**
 * The Application of the host example and of the tests that go through TokenManager: it gives the
 * device its ANDROID_ID, the permissions of the library's manifest, and the device stand-ins (key store, platform algorithms and charset,
 * under the names the project's own constants yield), then calls the React Native module's
 * companion init, as an app's Application does.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a1b9e8d7c60");
        // Installing the app grants the permissions its manifest asks for.
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).requestedPermissions = manifestPermissions();
        String keyStore = KeyTemplates.keyStoreProvider.toString();
        DeviceKeyStore.install(keyStore, keyStore);
        DeviceAlgorithms.install(constant("KEY_ALGORITHM"), constant("SIGNATURE_ALGORITHM"));
        DeviceCharsets.install(constant("CHARSET_NAME"));
        AssecoMobileTokenModule.Companion.init(this);
    }

    private static String[] manifestPermissions() {
        try {
            NodeList uses = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("uses-permission");
            String[] names = new String[uses.getLength()];
            for (int i = 0; i < names.length; i++) {
                names[i] = ((Element) uses.item(i)).getAttribute("android:name");
            }
            return names;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String constant(String name) {
        try {
            Field field = RsaTokenVerifier.class.getDeclaredField(name);
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
