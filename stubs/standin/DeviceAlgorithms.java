package standin;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

/**
 * Stand-in for the device's platform security services under the names that the project's hidden
 * constants yield at run time (RsaTokenVerifier's key factory and signature algorithm): a provider
 * that serves the platform's own RSA key factory and SHA-256 RSA signature under those names. The
 * tests, the host example and the stand-in server register it with the names read from the code.
 */
public final class DeviceAlgorithms extends Provider {
    static final String NAME = "DeviceAlgorithms";

    public DeviceAlgorithms(String keyFactoryName, String signatureName) {
        super(NAME, "1.0", "platform RSA under the code's algorithm names");
        serve("KeyFactory", keyFactoryName, "RSA");
        serve("Signature", signatureName, "SHA256withRSA");
    }

    private void serve(String type, String name, String platformName) {
        Service platform = null;
        for (Provider provider : Security.getProviders()) {
            if (platform == null && provider.getService(type, platformName) != null) {
                platform = provider.getService(type, platformName);
            }
        }
        final Service target = platform;
        putService(new Service(this, type, name, target.getClassName(), null, null) {
            @Override
            public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
                return target.newInstance(parameter);
            }
        });
    }

    /** Registers the provider once, for the given names. */
    public static void install(String keyFactoryName, String signatureName) {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new DeviceAlgorithms(keyFactoryName, signatureName));
        }
    }
}
