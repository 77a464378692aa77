package app.velbetia;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/** A DSKPP message root: writes the protocol Version on the open tag. */
public abstract class VersionedElement implements XmlSerializable {
    private String version = "1.0";

    @Override
    public XmlSerializer serialize(XmlSerializer serializer) throws IOException {
        serializer.attribute("", "Version", version);
        return serializer;
    }

    @Override
    public XmlSerializable parse(XmlPullParser parser) {
        SingletonHolder.getInstance();
        return null;
    }
}
