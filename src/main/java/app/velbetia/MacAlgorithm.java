package app.velbetia;

/** The MACMethod algorithm of a key container (PSKC ValueMAC). */
public enum MacAlgorithm {
    HMAC_SHA1("http://www.w3.org/2000/09/xmldsig#hmac-sha1");

    private final String uri;

    MacAlgorithm(String uri) {
        this.uri = uri;
    }

    /** Null for an unknown URI. */
    public static MacAlgorithm fromUri(String uri) {
        for (MacAlgorithm it : values()) {
            if (it.uri.equals(uri)) {
                return it;
            }
        }
        return null;
    }
}
