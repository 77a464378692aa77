/*
 * Identifies PSKC algorithms by URI and gives each a label. fromUri resolves a possibly padded URI
 * string to its constant. OCRA has an empty label, and OCRA_1 carries the label "OCRA".
 */
package app.velbetia;

import app.auth.XmlReader;

public enum PskcAlgorithmType {
    HOTP("urn:ietf:params:xml:ns:velbetia:pskc:hotp", "HOTP"),
    PIN("urn:ietf:params:xml:ns:velbetia:pskc:pin", "PIN"),
    TOTP("urn:ietf:params:xml:ns:velbetia:pskc:totp", "TOTP"),
    OCRA("urn:ietf:params:xml:ns:velbetia:pskc:OCRA", ""),
    OCRA_1("urn:ietf:params:xml:ns:velbetia:pskc:OCRA-1", "OCRA"),
    OCRA_SECURED("urn:asseco-see:params:xml:ns:velbetia:pskc:OCRA-SECURE", "OCRA-2"),
    DFE("urn:asseco-see:params:xml:ns:velbetia:pskc:DFE", "DFE");

    private final String uri;
    private final String label;

    PskcAlgorithmType(final String uri, final String label) {
        this.uri = uri;
        this.label = label;
    }

    public static PskcAlgorithmType fromUri(final String type) {
        // Input that XmlReader.isNull treats as null yields null.
        if (XmlReader.isNull(type)) {
            return null;
        }

        // Trims, then removes newlines and carriage returns anywhere, so
        // "urn:ietf:params:xml:ns:velbetia:pskc:hotp\n" resolves to HOTP.
        final String preparedType = type.trim()
                .replaceAll("\\n", "")
                .replaceAll("\\r", "");

        // The comparison is exact and case-sensitive; an unmatched URI returns null rather than
        // throwing.
        for (PskcAlgorithmType it : getAll()) {
            if (it.uri.equals(preparedType)) {
                return it;
            }
        }

        return null;
    }

    public final String getUri() {
        return uri;
    }

    public final String getLabel() {
        return label;
    }

    public static PskcAlgorithmType[] getAll() {
        return PskcAlgorithmType.values().clone();
    }
}
