package example;

import android.app.Application;
import android.provider.Settings;

import com.renbedex.AssecoMobileTokenModule;

import java.lang.reflect.Field;

import app.velbetia.KeyTemplates;
import app.velbetia.RsaTokenVerifier;
import standin.DeviceAlgorithms;
import standin.DeviceCharsets;
import standin.DeviceKeyStore;

/**
 * The Application of the host example and of the tests that go through TokenManager: it gives the
 * device its ANDROID_ID and the device stand-ins (key store, platform algorithms and charset,
 * under the names the project's own constants yield), then calls the React Native module's
 * companion init, as an app's Application does.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a1b9e8d7c60");
        String keyStore = KeyTemplates.keyInfoToken.toString();
        DeviceKeyStore.install(keyStore, keyStore);
        DeviceAlgorithms.install(constant("KEY_ALGORITHM"), constant("SIGNATURE_ALGORITHM"));
        DeviceCharsets.install(constant("CHARSET_NAME"));
        AssecoMobileTokenModule.Companion.init(this);
    }

    static String constant(String name) {
        try {
            Field field = RsaTokenVerifier.class.getDeclaredField(name);
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
