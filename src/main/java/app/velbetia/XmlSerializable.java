/*
 * Two-way XML mapping for a document element: serialize writes an object into a pull serializer
 * and parse builds one from a pull parser.
 */
package app.velbetia;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public interface XmlSerializable {
    /**
     * Writes the object's content; in ExtensionList and PskcMacData, the caller opens and closes
     * the surrounding element.
     */
    XmlSerializer serialize(final XmlSerializer serializer) throws IOException;

    XmlSerializable parse(final XmlPullParser parser);
}
