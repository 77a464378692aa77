package app.velbetia;

import java.util.ArrayList;
import java.util.List;

import app.auth.XmlReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Parses a TransformType element.
 */
public final class TransformType
        implements XmlSerializable {

    /** Listing of transform descriptor entries. */
    private List<Object> transforms;

    /**
     * Returns null, so callers get no serializer back from this element.
     */
    @Override
    public final XmlSerializer serialize(XmlSerializer xmlSerializer) {
        SingletonHolder.getInstance();
        return null;
    }

    @Override
    public final XmlSerializable parse(final XmlPullParser parser) {
        return parseTransform(parser);
    }

    /**
     * Reads until the end tag named TransformType. The Algorithm attribute is read but not kept,
     * and every other start tag is handed to XmlReader.parseElement and collected. Any
     * throwable ends parsing silently and returns what was gathered so far.
     */
    public final TransformType parseTransform(final XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();

            transforms = new ArrayList<>();
            while (!("TransformType".equals(parser.getName()) && eventType == XmlPullParser.END_TAG)) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("TransformType".equals(parser.getName())) {
                        parser.getAttributeValue(null, "Algorithm");
                    } else {
                        Object transform = XmlReader.parseElement(parser);
                        transforms.add(transform);
                    }
                }
                eventType = XmlReader.next(parser);
            }
        } catch (Throwable t) {
            // ignore
        }
        return this;
    }
}
