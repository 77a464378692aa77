/*
 * Reads a PSKC DeviceInfo element from a parser on its start tag. It keeps the trimmed text of
 * three known children and passes every other child to XmlReader.parseElement. parse only
 * delegates to parseFields, and a failure at any point is swallowed, so the getters return null
 * for whatever was not reached.
 */
package app.velbetia;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.auth.XmlReader;

/** PSKC DeviceInfo: Manufacturer, SerialNo and Model are kept, other children skipped. */
public final class DeviceInfo implements XmlSerializable {
    private String manufacturer;
    private String serialNo;
    private String model;

    public final DeviceInfo parseFields(XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();
            String name = parser.getName();
            while (eventType != XmlPullParser.END_TAG || !name.equals(parser.getName())) {
                // The name check skips the element's own start tag, which is the current event on
                // entry.
                if (eventType == XmlPullParser.START_TAG && !name.equals(parser.getName())) {
                    if ("Manufacturer".equals(parser.getName())) {
                        // Trimming drops any whitespace around the value in the document.
                        manufacturer = XmlReader.readText("Manufacturer", parser).trim();
                    } else if ("SerialNo".equals(parser.getName())) {
                        serialNo = XmlReader.readText("SerialNo", parser).trim();
                    } else if ("Model".equals(parser.getName())) {
                        model = XmlReader.readText("Model", parser).trim();
                    } else {
                        XmlReader.parseElement(parser);
                    }
                }
                eventType = XmlReader.next(parser);
            }
        } catch (Throwable e) {
            // A parse failure keeps whatever was read so far.
        }
        // This is returned even after a failure, so a caller cannot tell a partial read from a
        // full one.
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

    public final String getManufacturer() {
        return manufacturer;
    }

    public final String getSerialNo() {
        return serialNo;
    }

    public final String getModel() {
        return model;
    }
}
