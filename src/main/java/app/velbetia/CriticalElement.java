package app.velbetia;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/** A DSKPP Extension: writes its xsi:type and the Critical flag on the open Extension tag. */
public abstract class CriticalElement implements XmlSerializable {
    private boolean critical = true;

    @Override
    public XmlSerializer serialize(XmlSerializer serializer) throws IOException {
        serializer.attribute(Namespaces.xsiNamespace, "type", getType());
        serializer.attribute("", "Critical", Boolean.toString(critical));
        return serializer;
    }

    @Override
    public XmlSerializable parse(XmlPullParser parser) {
        SingletonHolder.getInstance();
        return null;
    }

    public abstract String getType();
}
