/*
 * Parses an encrypted-value element by reusing the EncryptedDataElement parsing, and returns
 * itself typed as the subclass.
 */
package app.velbetia;

import org.xmlpull.v1.XmlPullParser;

public final class EncryptedValue extends EncryptedDataElement {
    public final XmlSerializable parse(XmlPullParser parser) {
        parseEncryptedValue(parser);
        return this;
    }

    public final EncryptedValue parseEncryptedValue(XmlPullParser parser) {
        parseEncryptedData(parser);
        return this;
    }
}
