package app.velbetia;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.auth.XmlReader;

/** A PSKC Extensions element; the client uses none, so it is read past and only its name kept. */
public final class ExtensionElement implements XmlSerializable {
    private Object name;

    public final ExtensionElement parseFields(XmlPullParser parser) {
        try {
            name = XmlReader.parseElement(parser);
        } catch (Throwable e) {
            // nothing to keep
        }
        return this;
    }

    @Override
    public final XmlSerializable parse(XmlPullParser parser) {
        return parseFields(parser);
    }

    @Override
    public final XmlSerializer serialize(XmlSerializer serializer) {
        SingletonHolder.getInstance();
        return null;
    }
}
