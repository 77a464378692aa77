package app.velbetia;

import java.util.ArrayList;
import java.util.List;

import app.auth.XmlReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Parsed OTP specific data fields.
 */
public final class OtpData
        implements XmlSerializable {
    /** Secret seed value. */
    private EncryptedValueParser secret;
    /** Counter data element. */
    private NumericValueElement counter;
    /** Time data element. */
    private ValueElement time;
    /** Time interval element. */
    private ValueElement timeInterval;
    /** Extra extension elements. */
    private List<Object> extensions;

    @Override
    public final XmlSerializer serialize(final XmlSerializer xmlSerializer) {
        SingletonHolder.getInstance();
        return null;
    }

    @Override
    public final XmlSerializable parse(final XmlPullParser parser) {
        return parseData(parser);
    }

    public final EncryptedValueParser getSecret() {
        return secret;
    }

    /**
     * The current element's name is the end marker, so the parser must start on that tag. A null
     * name, like any other failure, goes on to the caller as an XmlPullParserException.
     */
    public final OtpData parseData(final XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();
            extensions = new ArrayList<>();

            final String dt = parser.getName();
            while (!(dt.equals(parser.getName()) &&
                    eventType == XmlPullParser.END_TAG)) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (dt.equals(parser.getName())) {
                        // the enclosing element itself carries nothing to read
                    } else if ("Secret".equals(parser.getName())) {
                        // For Secret, Counter, Time and TimeInterval, a later occurrence replaces
                        // an earlier one.
                        secret = new EncryptedValueParser().parseValue(parser);
                    } else if ("Counter".equals(parser.getName())) {
                        counter = new NumericValueElement().parseValue(parser);
                    } else if ("Time".equals(parser.getName())) {
                        time = new ValueElement().parseFields(parser);
                    } else if ("TimeInterval".equals(parser.getName())) {
                        timeInterval = new ValueElement().parseFields(parser);
                    } else if ("TimeDrift".equals(parser.getName())) {
                        // TimeDrift is parsed only to be dropped; no getter exposes it.
                        new ValueElement().parseFields(parser);
                    } else if ("Extensions".equals(parser.getName())) {
                        // Each Extensions element is kept, in document order.
                        extensions.add(XmlReader.parseElement(parser));
                    }
                }
                eventType = XmlReader.next(parser);
            }
        } catch (Throwable t) {
            throw XmlReader.parseError(t);
        }
        return this;
    }

    public final NumericValueElement getCounter() {
 return  counter;
 }

    public final ValueElement getTime() {
        return time;
    }

    public final ValueElement getTimeInterval() {
        return timeInterval;
    }
}
