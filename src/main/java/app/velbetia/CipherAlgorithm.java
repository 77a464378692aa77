package app.velbetia;

/** Encryption algorithms the client offers in the hello. */
public enum CipherAlgorithm {
    AES_CBC_128("http://www.w3.org/2001/04/xmlenc#aes128-cbc");

    private final String uri;

    CipherAlgorithm(String uri) {
        this.uri = uri;
    }

    public final String getUri() {
        return uri;
    }
}
