/*
 * Reads a Counter-style element the pull parser sits on and keeps the number from its PlainValue
 * child as a Long, stopping at the element's own end tag.
 */
package app.velbetia;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.auth.XmlReader;

/** A PSKC long value element (Counter) whose PlainValue is kept. */
public final class NumericValueElement implements XmlSerializable {
    private Long value;

    public final NumericValueElement parseValue(XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();
            String name = parser.getName();
            while (eventType != XmlPullParser.END_TAG || !name.equals(parser.getName())) {
                if (eventType == XmlPullParser.START_TAG && "PlainValue".equals(parser.getName())) {
                    // Non-numeric text makes Long.valueOf throw, and the catch ends the loop with
                    // value still null, or with the previous PlainValue if there were several.
                    // With several valid values the last one wins.
                    value = Long.valueOf(XmlReader.readText("PlainValue", parser).trim());
                }
                eventType = XmlReader.next(parser);
            }
        } catch (Throwable e) {
            // A parse failure keeps whatever was read so far.
        }
        return this;
    }

    @Override
    public final XmlSerializable parse(XmlPullParser parser) {
        return parseValue(parser);
    }

    @Override
    public final XmlSerializer serialize(XmlSerializer serializer) {
        SingletonHolder.getInstance();
        return null;
    }

    public final Long getValue() {
        return value;
    }
}
