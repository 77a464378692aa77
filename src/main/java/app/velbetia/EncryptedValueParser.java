/*
 * Parses a value element with an XML pull parser. PlainValue and ValueMAC children are kept as
 * Base64-decoded bytes, an EncryptedValue child is handed to its own parser, and other children
 * are skipped. Serializing writes nothing.
 */
package app.velbetia;

import android.util.Base64;

import app.auth.XmlReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Reads the PlainValue, EncryptedValue and ValueMAC children of a value element.
 */
public final class EncryptedValueParser implements XmlSerializable
{
    /**
     * Each field stays null when its child element is absent.
     */
    private EncryptedValue encryptedValue;
    private byte[] plainValue;
    private byte[] valueMac;

    @Override
    public final XmlSerializer serialize(XmlSerializer eValueOut)
    {
        // Only touches the SingletonHolder instance and returns null, so no XML is written.
        SingletonHolder.getInstance();
        return null;
    }

    @Override
    public final XmlSerializable parse(XmlPullParser parser)
    {
        return parseValue(parser);
    }

    public final EncryptedValue getEncryptedValue()
    {
        return this.encryptedValue;
    }

    /**
     * Expects the parser on the value element's start tag, since the name taken there marks the
     * end tag that stops the loop; if the parser starts on an event that has no name, getName
     * returns null and the equals call fails.
     */
    public final EncryptedValueParser parseValue(XmlPullParser parser)
    {
        try
        {
            int eventType = parser.getEventType();
            String name = parser.getName();

            while((eventType != XmlPullParser.END_TAG ||  !name.equals(parser.getName())))
            {
                if (eventType == XmlPullParser.START_TAG)
                {
                    // The name check needs to be done here for the initial parser state
                    if (!name.equals(parser.getName()))
                    {
                        if ("PlainValue".equals(parser.getName()))
                        {
                            String decoded = XmlReader.readText("PlainValue", parser);
                            plainValue = Base64.decode(decoded, Base64.DEFAULT);
                        }
                        else if ("EncryptedValue".equals(parser.getName()))
                        {
                            encryptedValue = new EncryptedValue().parseEncryptedValue(parser);
                        }
                        else if ("ValueMAC".equals(parser.getName()))
                        {
                            String decoded = XmlReader.readText("ValueMAC", parser);
                            valueMac = Base64.decode(decoded, Base64.DEFAULT);
                        }
                    }
                }

                // Each child reader leaves the parser inside its own element, and this call moves
                // on until the value element's own end tag comes up.
                eventType = XmlReader.next(parser);
            }

            return this;
        }
        catch (Throwable th)
        {
            // Any failure, such as bad Base64 in a child or an error from the EncryptedValue
            // parser, goes to XmlReader.parseError, and the result is thrown.
            throw XmlReader.parseError(th);
        }
    }

    public final byte[] getPlainValue()
    {
        return this.plainValue;
    }

    public final byte[] getValueMac()
    {
        return this.valueMac;
    }
}
