/*
 * Reaches the private activateToken by reflection and runs it against the TokenServers test
 * servers, with a TrustConfig built from their two URLs and their key modulus and exponent. The
 * call runs on its own single-thread executor, and get blocks until it is done. The test then
 * checks both ends: the server has used up the activation code, while the local save failed with
 * -1 and left no token named demo.
 */
package app.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import app.crypto.CryptoException;
import app.telbedex.ProtectedChars;
import app.telbedex.SecretHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import example.HostApplication;
import standin.TokenServers;

/** Activation (job 2) past the licence check, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ActivationTest {

    @Test
    public void activationProvisionsTheKeyAndStopsWhereTheStoreNeedsItsHiddenSalt() throws Exception {
        TokenServers servers = TokenServers.start(0);
        String code = servers.newActivationCode("client-1");
        TrustConfig config = TrustConfig.createDefault(SecretHolder.fromString(servers.provisioningUrl()), SecretHolder.fromString(servers.tokenUrl()),
                null, 5000, 5000, SecretHolder.fromString(servers.modulusHex()), SecretHolder.fromString(servers.exponentHex()),
                ClientVersion.V_6_36_0_OR_HIGHER);
        Method activate = TokenManager.class.getDeclaredMethod("activateToken", android.content.Context.class, String.class,
                ProtectedChars.class, ProtectedChars.class, ProtectedChars.class, ProtectedChars.class, TrustConfig.class);
        activate.setAccessible(true);

        // Returns null on success; a failure inside activateToken comes wrapped in
        // InvocationTargetException, and its cause is returned so its code can be checked.
        Throwable thrown = Executors.newSingleThreadExecutor().submit(() -> {
            try {
                activate.invoke(null, RuntimeEnvironment.getApplication(), "demo", null, ProtectedChars.fromString("client-1"),
                        ProtectedChars.fromString(code), ProtectedChars.fromString("1234"), config);
                return null;
            } catch (InvocationTargetException e) {
                return e.getCause();
            }
        }).get();
        servers.stop();

        // the server issued the key for the code (it is used up) ...
        assertNull(servers.issue("client-1", code));
        // ... and saving the token stops at the store's hidden salt (KeyMaterialProvider.getSalt)
        assertEquals(-1, ((CryptoException) thrown).getCode());
        assertFalse(TokenManager.isTokenStored("demo"));
    }
}
