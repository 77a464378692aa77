package app.velbetia;

/** EncryptionMethod of a wrapped key: RFC 3394 key wrap, or AES-128-CBC with the IV in front. */
public enum KeyWrapAlgorithm {
    AES128_KEY_WRAP("http://www.w3.org/2001/04/xmlenc#kw-aes128"),
    AES128_CBC("http://www.w3.org/2001/04/xmlenc#aes128-cbc");

    private final String uri;

    KeyWrapAlgorithm(String uri) {
        this.uri = uri;
    }

    /** Null for an unknown URI. */
    public static KeyWrapAlgorithm fromUri(String uri) {
        for (KeyWrapAlgorithm it : values()) {
            if (it.uri.equals(uri)) {
                return it;
            }
        }
        return null;
    }
}
