/*
 * Base for elements shaped like xenc EncryptedData. Subclasses call parseEncryptedData with the
 * parser on their start tag. It records the encryption algorithm URI and hands the KeyInfo and
 * CipherData children to their own parsers, which read up to their own end tags. Unlike the
 * lenient readers, any failure here is wrapped by XmlReader.parseError and thrown.
 */
package app.velbetia;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.auth.XmlReader;

/** An xenc EncryptedData-type element: EncryptionMethod, optional KeyInfo and CipherData. */
public abstract class EncryptedDataElement implements XmlSerializable {
    private String encryptionMethod;
    private KeyInfoContent keyInfo;
    private CipherDataElement cipherData;

    public final void parseEncryptedData(XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();
            String name = parser.getName();
            while (eventType != XmlPullParser.END_TAG || !name.equals(parser.getName())) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("EncryptionMethod".equals(parser.getName())) {
                        // Only the Algorithm attribute of EncryptionMethod is kept; any child tags
                        // of it match no branch and are passed over.
                        encryptionMethod = parser.getAttributeValue(null, "Algorithm");
                    } else if ("KeyInfo".equals(parser.getName())) {
                        // KeyInfo is optional, so when it is absent this field stays null and
                        // getKeyInfo returns null.
                        keyInfo = new KeyInfoContent().parseKeyInfo(parser);
                    } else if ("CipherData".equals(parser.getName())) {
                        cipherData = new CipherDataElement().parseCipherData(parser);
                    }
                }
                eventType = XmlReader.next(parser);
            }
        } catch (Throwable e) {
            throw XmlReader.parseError(e);
        }
    }

    @Override
    public XmlSerializer serialize(XmlSerializer serializer) {
        SingletonHolder.getInstance();
        return null;
    }

    public final String getEncryptionMethod() {
        return encryptionMethod;
    }

    public final KeyInfoContent getKeyInfo() {
        return keyInfo;
    }

    public final CipherDataElement getCipherData() {
        return cipherData;
    }
}
