/*
 * Reads one XML element whose children carry cipher data and keeps the Base64-decoded CipherValue
 * text as bytes. CipherReference children are parsed through CipherReferenceParser, but nothing
 * from them is stored here.
 */
package app.velbetia;

import android.util.Base64;

import app.auth.XmlReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public final class CipherDataElement implements XmlSerializable {

    private byte[] cipherValue;

    public final XmlSerializer serialize(XmlSerializer serializer) {
        SingletonHolder.getInstance();
        return null;
    }

    public final XmlSerializable parse(XmlPullParser parser) {
        return parseCipherData(parser);
    }

    public final byte[] getCipherValue() {
        return this.cipherValue;
    }

    /**
     * The parser must sit on the start tag of the enclosing element. Its name is kept, and the
     * loop runs until the matching end tag, so on return the parser rests on that end tag. Any
     * error, including an invalid Base64 value, is rethrown through XmlReader.parseError.
     */
    public final CipherDataElement parseCipherData(XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();
            String startName = parser.getName();

            while (eventType != XmlPullParser.END_TAG || !startName.equals(parser.getName())) {
                if (eventType == XmlPullParser.START_TAG && !startName.equals(parser.getName())) {
                    if ("CipherValue".equals(parser.getName())) {
                        String text = XmlReader.readText("CipherValue", parser);
                        this.cipherValue = Base64.decode(text, Base64.DEFAULT);
                    } else if ("CipherReference".equals(parser.getName())) {
                        CipherReferenceParser refParser = new CipherReferenceParser();
                        refParser.parseReference(parser);
                    }
                }

                eventType = XmlReader.next(parser);
            }
        } catch (Throwable ex) {
            throw XmlReader.parseError(ex);
        }

        return this;
    }
}
