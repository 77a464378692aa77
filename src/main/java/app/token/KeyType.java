/*
 * Kinds of pin a TrustConfig carries; PackageUtils.createKeyVerifier picks a checker by it.
 */
package app.token;

public enum KeyType {
    CERTIFICATE,
    PUBLIC_KEY,
    NONE;

    public static KeyType[] copyValues() {
        return values().clone();
    }
}
