/*
 * Reads a PSKC MACMethod element from a pull parser positioned on its start tag. It takes the
 * Algorithm attribute of that tag and hands the MACKey child to EncryptedValue. PskcDecryptor uses
 * both to check each ValueMAC.
 */
package app.velbetia;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.auth.XmlReader;

/** PSKC MACMethod: the ValueMAC algorithm and the MAC key, encrypted like a secret. */
public final class MacMethod implements XmlSerializable {
    private String algorithm;
    private EncryptedValue macKey;

    public final MacMethod parseMacMethod(XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();
            String name = parser.getName();
            // Loops until the end tag whose name matches the start tag, so nested elements with
            // other names are walked through.
            while (eventType != XmlPullParser.END_TAG || !name.equals(parser.getName())) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (name.equals(parser.getName())) {
                        algorithm = parser.getAttributeValue(null, "Algorithm");
                    } else if ("MACKey".equals(parser.getName())) {
                        macKey = new EncryptedValue().parseEncryptedValue(parser);
                    }
                }
                eventType = XmlReader.next(parser);
            }
        } catch (Throwable e) {
            // Unlike the sibling value parsers, a failure here is not swallowed; it is rethrown
            // through XmlReader.parseError.
            throw XmlReader.parseError(e);
        }
        return this;
    }

    @Override
    public final XmlSerializable parse(XmlPullParser parser) {
        return parseMacMethod(parser);
    }

    @Override
    public final XmlSerializer serialize(XmlSerializer serializer) {
        SingletonHolder.getInstance();
        return null;
    }

    public final String getAlgorithm() {
        return algorithm;
    }

    public final EncryptedValue getMacKey() {
        return macKey;
    }
}
