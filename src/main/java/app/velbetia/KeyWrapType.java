/*
 * Lists the key-wrap kinds; each constant carries the URI string that getUri returns.
 */
package app.velbetia;

public enum KeyWrapType {
    PASS_PHRASE_WRAP(0, "urn:ietf:params:xml:schema:ietf.params.xml.ns.velbetia:dskpp:passphrase-wrap"
    );

    private final String uri;

    private KeyWrapType(int value,  String uri) {
        this.uri = uri;
    }

    public final String getUri() {
        return this.uri;
    }
}
