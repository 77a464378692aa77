package app.velbetia;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.auth.XmlReader;

/**
 * Container for {@link TransformType} elements.
 */
public final class TransformTypeSet
        implements XmlSerializable {
    /** Collection of transform descriptors. */
    private List<TransformType> transforms;

    @Override
    public final XmlSerializer serialize(XmlSerializer xmlSerializer) {
        SingletonHolder.getInstance();
        return null;
    }

    @Override
    public final XmlSerializable parse(XmlPullParser parser) {
        return parseTransformTypes(parser);
    }

    /**
     * The current element's name is captured as the end marker. Every child start tag is handed to
     * TransformType.parseTransform, which reads that child to its end tag.
     */
    public final TransformTypeSet parseTransformTypes(final XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();

            transforms = new ArrayList<>();

            final String tagName = parser.getName();

            while (!(tagName.equals(parser.getName()) &&
                    eventType == XmlPullParser.END_TAG)) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (!tagName.equals(parser.getName())) {
                        TransformType type = new TransformType().parseTransform(parser);
                        transforms.add(type);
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
