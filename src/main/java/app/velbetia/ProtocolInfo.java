/*
 * Reads the OCRA Suite text and the ResponseFormat Length attribute from an AlgorithmParameters
 * element, walking until that element's own end tag. PskcDecryptor copies both values into the
 * KeySlot.
 */
package app.velbetia;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.auth.XmlReader;

/** PSKC AlgorithmParameters: the OCRA Suite and the ResponseFormat Length (code digits). */
public final class ProtocolInfo implements XmlSerializable {
    private String suite;
    /**
     * Stays 0 if no ResponseFormat is read.
     */
    private int codeDigits;

    public final ProtocolInfo parseParameters(XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();
            String name = parser.getName();
            while (eventType != XmlPullParser.END_TAG || !name.equals(parser.getName())) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("Suite".equals(parser.getName())) {
                        // Trimmed so that whitespace around the suite text in the XML is not kept
                        // in the suite string.
                        suite = XmlReader.readText("Suite", parser).trim();
                    } else if ("ResponseFormat".equals(parser.getName())) {
                        // A missing or non-numeric Length makes parseInt throw. The swallowed
                        // failure ends parsing, so a Suite that follows is never read.
                        codeDigits = Integer.parseInt(parser.getAttributeValue(null, "Length"));
                    }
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
        return parseParameters(parser);
    }

    @Override
    public final XmlSerializer serialize(XmlSerializer serializer) {
        SingletonHolder.getInstance();
        return null;
    }

    public final String getSuite() {
        return suite;
    }

    public final int getCodeDigits() {
        return codeDigits;
    }
}
