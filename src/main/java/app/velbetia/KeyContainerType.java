/*
 * Key-container formats, each carrying a namespace URI; PSKC is the only constant.
 */
package app.velbetia;

public enum KeyContainerType {
    PSKC(0, "urn:ietf:params:xml:ns:ietf.params.xml.ns.velbetia:dskpp:pskc-key-container");

    private final String namespace;

    /**
     * The numeric code is accepted but not stored.
     */
    KeyContainerType(int code, String uri) {
        this.namespace = uri;
    }

    public final String getNamespace() {
        return namespace;
    }
}
