/*
 * Connection and trust settings for the token server. They cover a provisioning base URL, a token
 * URL and an optional URL, connect and read timeouts, the server public key's modulus and
 * exponent, a first key, pin keys with their KeyType, a ClientVersion and an optional app id. The
 * private constructor unwraps each SecretHolder with getValue and normalizes the URLs, so the
 * getters return plain ProtectedChars. Both factories pass no pin keys and KeyType.NONE, which
 * PackageUtils.createKeyVerifier sends to its default branch. Both also take the first key from
 * SecretFactory.
 */
package app.token;

import app.telbedex.ProtectedChars;
import app.telbedex.SecretFactory;
import app.telbedex.SecretHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TrustConfig {
    private ProtectedChars baseUrl;
    private int connectTimeout;
    private final List<ProtectedChars> keys;
    private ProtectedChars optionalUrl;
    private final String appId;
    private final KeyType pinType;
    private int readTimeout;
    private final ClientVersion versionLevel;
    private ProtectedChars firstKey;
    private ProtectedChars publicKeyModulus;
    private ProtectedChars publicKeyExponent;
    private ProtectedChars tokenUrl;

    /**
     * Every SecretHolder except optionalUrl must be non-null, since getValue is called on each;
     * the keys list must also be non-null.
     */
    private TrustConfig(SecretHolder baseUrl, SecretHolder tokenUrl, SecretHolder optionalUrl, int connectTimeout, int readTimeout, SecretHolder firstKey, SecretHolder publicKeyModulus, SecretHolder publicKeyExponent, List<SecretHolder> keys, KeyType pinType, ClientVersion versionLevel, String appId) {
        // The base URL loses one trailing slash ("a/b/" becomes "a/b"), while the token and
        // optional URLs gain one ("a/t" becomes "a/t/").
        this.baseUrl = PackageUtils.stripTrailingSlash(baseUrl.getValue());
        this.tokenUrl = PackageUtils.addTrailingSlash(tokenUrl.getValue());
        this.optionalUrl = optionalUrl != null ? PackageUtils.addTrailingSlash(optionalUrl.getValue()) : null;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.firstKey = firstKey.getValue();
        this.publicKeyModulus = publicKeyModulus.getValue();
        this.publicKeyExponent = publicKeyExponent.getValue();
        this.keys = toKeyList(keys);
        this.pinType = pinType;
        this.versionLevel = versionLevel;
        // An empty app id is treated as absent
        if (appId == null || !appId.isEmpty()) {
            // Non-empty ids are kept unchanged, so getAppId yields either null or a non-empty
            // string, never "".
            this.appId = appId;
        } else {
            this.appId = null;
        }
    }

    private static List<ProtectedChars> toKeyList(List<SecretHolder> keyArgs) {
        // Empty input gives the shared immutable empty list; otherwise the result is an ArrayList
        // in input order, which getKeys returns as is.
        if (keyArgs.isEmpty()) {
            return Collections.emptyList();
        }
        List<ProtectedChars> keys = new ArrayList<>(keyArgs.size());
        for (SecretHolder arg : keyArgs) {
            keys.add(arg.getValue());
        }
        return keys;
    }

    /**
     * Same as create with a null app id, so getAppId returns null.
     */
    public static TrustConfig createDefault(SecretHolder baseUrl, SecretHolder tokenUrl, SecretHolder optionalUrl, int connectTimeout, int readTimeout, SecretHolder publicKeyModulus, SecretHolder publicKeyExponent, ClientVersion versionLevel) {
        return create(baseUrl, tokenUrl, optionalUrl, connectTimeout, readTimeout, publicKeyModulus, publicKeyExponent, versionLevel, null);
    }

    public static TrustConfig create(SecretHolder baseUrl, SecretHolder tokenUrl, SecretHolder optionalUrl, int connectTimeout, int readTimeout, SecretHolder publicKeyModulus, SecretHolder publicKeyExponent, ClientVersion versionLevel, String appId) {
        // A new SecretFactory chain runs on each call, and its toDigits result fills the first
        // key; callers cannot supply it.
        SecretHolder firstKey = SecretFactory.create().withDefaults().build().toDigits();
        return new TrustConfig(baseUrl, tokenUrl, optionalUrl, connectTimeout, readTimeout, firstKey, publicKeyModulus, publicKeyExponent, Collections.emptyList(), KeyType.NONE, versionLevel, appId);
    }

    final ProtectedChars getFirstKey() {
        return this.firstKey;
    }

    /**
     * Returns the base URL without its trailing slash.
     */
    public final ProtectedChars getProvisioningUrl() {
        return this.baseUrl;
    }

    public final ProtectedChars getTokenUrl() {
        return this.tokenUrl;
    }

    public final int getConnectTimeout() {
        return this.connectTimeout;
    }

    public final KeyType getPinType() {
        return this.pinType;
    }

    public final ProtectedChars getPublicKeyExponent() {
        return this.publicKeyExponent;
    }

    public final ProtectedChars getPublicKeyModulus() {
        return this.publicKeyModulus;
    }

    public final int getReadTimeout() {
        return this.readTimeout;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final ClientVersion getApiVersion() {
        return this.versionLevel;
    }

    public final List<ProtectedChars> getKeys() {
        return this.keys;
    }

    /**
     * Sent as X-Organization-ID. The configuration the module is given (two URLs, timeouts and
     * the server's key parts) names no organization, so this is 0: none given.
     */
    public final int getOrganizationId() {
        return 0;
    }

    /** Sent as X-Service-ID; as with the organization, none is configured, so 0. */
    public final int getServiceId() {
        return 0;
    }

    /**
     * Called once the provisioning request is built and before it runs. Every value here is
     * fixed when the configuration is created, so there is nothing left to prepare.
     */
    public final void prepare() {
    }
}
