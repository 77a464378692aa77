package app.velbetia;

/** Hash of the key confirmation MAC (HMAC-SHA256, see MacCalculator). */
public enum HashAlgorithm {
    SHA256("http://www.w3.org/2001/04/xmldsig-more#hmac-sha256");

    private final String uri;

    HashAlgorithm(String uri) {
        this.uri = uri;
    }

    public final String getUri() {
        return uri;
    }
}
