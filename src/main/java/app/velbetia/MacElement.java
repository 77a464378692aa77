/*
 * Holds a MAC algorithm name and a binary value and maps them to and from XML: the algorithm is
 * the MacAlgorithm attribute and the value is the element text in Base64. parseElement reads from
 * the current element to its matching end tag, while serialize writes only the attribute and the
 * text, so the caller opens and closes the element itself.
 */
package app.velbetia;

import android.util.Base64;

import app.auth.XmlReader;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public final class MacElement implements XmlSerializable {

    private String macAlgorithm;
    private byte[] value;

    public MacElement parseElement(XmlPullParser parser) {
        try {
            // The parser must start on the element's start tag, whose name fixes the end tag that
            // stops the loop.
            int eventType = parser.getEventType();
            String elementName = parser.getName();

            while (eventType != XmlPullParser.END_TAG || !elementName.equals(parser.getName())) {
                if (eventType == XmlPullParser.START_TAG && elementName.equals(parser.getName())) {
                    macAlgorithm = parser.getAttributeValue(null, "MacAlgorithm");
                    String encodedValue = XmlReader.readText(elementName, parser);
                    // Decoding with Base64.DEFAULT accepts line breaks in the text, while
                    // serialize writes with NO_WRAP.
                    value = Base64.decode(encodedValue, Base64.DEFAULT);
                }

                eventType = XmlReader.next(parser);
            }
        } catch (Throwable e) {
            // Any failure, including Base64 errors, is wrapped by XmlReader.parseError, so callers
            // see one error type.
            throw XmlReader.parseError(e);
        }
        return this;
    }

    @Override
    public final XmlSerializable parse(XmlPullParser parser) {
        return parseElement(parser);
    }

    @Override
    public final XmlSerializer serialize(XmlSerializer serializer) throws IOException {
        // XmlSerializer needs attributes before text, so the attribute goes first; a null field is
        // left out entirely.
        if (macAlgorithm != null) {
            serializer.attribute("", "MacAlgorithm", macAlgorithm);
        }

        if (value != null) {
            String encodedValue = Base64.encodeToString(value, Base64.NO_WRAP);
            serializer.text(encodedValue);
        }

        return serializer;
    }

    public final void setMacAlgorithm(String macAlgorithm) {
        this.macAlgorithm = macAlgorithm;
    }

    public final void setValue(byte[] value) {
        this.value = value;
    }

    /**
     * Returns the stored array itself, so changes made by the caller affect this element.
     */
    public final byte[] getValue() {
        return value;
    }

    public final String getMacAlgorithm() {
        return macAlgorithm;
    }

}
