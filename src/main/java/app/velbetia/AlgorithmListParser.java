package app.velbetia;

import java.util.ArrayList;
import java.util.List;

import app.auth.XmlReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public final class AlgorithmListParser implements XmlSerializable {
    private List<Object> algorithms;

    @Override
    public final XmlSerializer serialize(XmlSerializer serializer) {
        SingletonHolder.getInstance();
        return null;
    }

    @Override
    public final XmlSerializable parse(XmlPullParser parser) {
        return parseAlgorithms(parser);
    }

    /**
     * Reads from the current start tag up to its matching end tag. Each nested start tag becomes
     * one list entry via XmlReader.parseElement. Any error ends parsing and returns the
     * entries collected so far.
     */
    public final AlgorithmListParser parseAlgorithms(XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();
            String tagName = parser.getName();
            // The list is replaced on every call, so parsing again drops earlier entries.
            algorithms = new ArrayList<>();
            while (true) {
                if (eventType == XmlPullParser.END_TAG && tagName.equals(parser.getName())) {
                    return this;
                }
                if (eventType == XmlPullParser.START_TAG) {
                    if (tagName.equals(parser.getName())) {
                        parser.getAttributeValue(null, "Algorithm");
                    } else {
                        algorithms.add(XmlReader.parseElement(parser));
                    }
                }
                eventType = parser.next();
            }
        } catch (Throwable th) {
            return this;
        }
    }
}
