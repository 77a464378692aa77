/*
 * Reads an integer PlainValue from inside a PSKC value element by scanning the element's events
 * until its own end tag.
 */
package app.velbetia;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.auth.XmlReader;

/** A PSKC int value element (Time, TimeInterval, TimeDrift) whose PlainValue is kept. */
public final class ValueElement implements XmlSerializable {
    private Integer value;

    public final ValueElement parseFields(XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();
            String name = parser.getName();
            // The parser must start on the element's start tag, because the loop stops at the
            // first end tag whose name matches the one captured here.
            while (eventType != XmlPullParser.END_TAG || !name.equals(parser.getName())) {
                if (eventType == XmlPullParser.START_TAG && "PlainValue".equals(parser.getName())) {
                    // A later PlainValue overwrites an earlier one. Text that is not an integer
                    // throws, which stops the scan and leaves the value unchanged.
                    value = Integer.valueOf(XmlReader.readText("PlainValue", parser).trim());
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
        return parseFields(parser);
    }

    @Override
    public final XmlSerializer serialize(XmlSerializer serializer) {
        SingletonHolder.getInstance();
        return null;
    }

    public final Integer getValue() {
        return value;
    }
}
