/*
 * serialize and parse both return null without touching the serializer or parser, so a caller that
 * chains on the returned serializer gets null.
 */
package app.velbetia;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public final class NoOpExtension implements XmlSerializable {

    @Override
    public final XmlSerializer serialize(XmlSerializer serializer) {
        return null;
    }

    @Override
    public final XmlSerializable parse(XmlPullParser parser) {
        return null;
    }
}
