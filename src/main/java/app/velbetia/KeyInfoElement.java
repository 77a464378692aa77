/*
 * Writes an XML-signature KeyInfo element that wraps whatever object was set through
 * setKeyInfoValue.
 */
package app.velbetia;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public final class KeyInfoElement implements XmlSerializable {

    private Object value;

    @Override
    public final XmlSerializer serialize(XmlSerializer xmlSerializer) throws IOException {
        // With no value set, nothing is written and the serializer is returned as it was.
        // Otherwise the value must implement XmlSerializable, or the cast below throws
        // ClassCastException.
        if (this.value != null) {
            xmlSerializer.startTag(Namespaces.xmldsigNamespace, "KeyInfo");
            ((XmlSerializable) this.value).serialize(xmlSerializer);
            xmlSerializer.endTag(Namespaces.xmldsigNamespace, "KeyInfo");
        }
        return xmlSerializer;
    }

    @Override
    public final XmlSerializable parse(XmlPullParser xmlPullParser) {
        SingletonHolder.getInstance();
        return null;
    }

    public final void setKeyInfoValue(Object keyInfoContent) {
        this.value = keyInfoContent;
    }
}
