/*
 * Walks the XML events from the current start tag to its matching end tag and hands any nested
 * Transforms element to TransformTypeSet. Serializing writes nothing and returns null. Any
 * throwable during the walk stops it, and the method returns this object.
 */
package app.velbetia;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.auth.XmlReader;

public final class CipherReferenceParser implements XmlSerializable {
    @Override
    public final XmlSerializer serialize(XmlSerializer serializer) {
        SingletonHolder.getInstance();
        return null;
    }


    @Override
    public final XmlSerializable parse(XmlPullParser parser) {
        return parseReference(parser);
    }

    public final CipherReferenceParser parseReference(XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();
            String tagName = parser.getName();
            while (true) {
                // A nested element with the same name as the outer tag also matches this test, so
                // its end tag ends the walk early.
                if (eventType == XmlPullParser.END_TAG && tagName.equals(parser.getName())) {
                    return this;
                }
                if (eventType == XmlPullParser.START_TAG) {
                    if (tagName.equals(parser.getName())) {
                        parser.getAttributeValue(null, "URI");
                    } else if ("Transforms".equals(parser.getName())) {
                        new TransformTypeSet().parseTransformTypes(parser);
                    }
                }
                eventType = XmlReader.next(parser);
            }
        } catch (Throwable th) {
            return this;
        }
    }
}
