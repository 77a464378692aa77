/*
 * Walks a Reference element with a pull parser, reading its attributes and passing Transforms and
 * DigestMethod children to their own parsers, but keeps none of the results. Any failure ends the
 * walk with no error reported.
 */
package app.velbetia;

import android.util.Base64;

import app.auth.XmlReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Reads a Reference element: its Id, URI and Type attributes and its
 * Transforms, DigestMethod and DigestValue children.
 */
public final class ReferenceParser implements XmlSerializable
{
    @Override
    public final XmlSerializer serialize(XmlSerializer headerOut)
    {
        // Writes no XML; it only touches the SingletonHolder instance and returns null.
        SingletonHolder.getInstance();
        return null;
    }

    @Override
    public final XmlSerializable parse(XmlPullParser parser)
    {
        return parseReference(parser);
    }

    /**
     * Must start on the Reference start tag, whose name ends the loop at the matching end tag; the
     * attributes read at that tag are discarded.
     */
    public final ReferenceParser parseReference(XmlPullParser parser)
    {
        try
        {
            int eventType = parser.getEventType();
            String name = parser.getName();

            while((eventType != XmlPullParser.END_TAG ||  !name.equals(parser.getName())))
            {
                if (eventType == XmlPullParser.START_TAG)
                {
                    if (name.equals(parser.getName()))
                    {
                        parser.getAttributeValue(null, "Id");
                        parser.getAttributeValue(null, "URI");
                        parser.getAttributeValue(null, "Type");
                    }
                    else if ("Transforms".equals(parser.getName()))
                    {
                        TransformTypeSet tp = new TransformTypeSet();
                        tp.parseTransformTypes(parser);
                    }
                    else if ("DigestMethod".equals(parser.getName()))
                    {
                        AlgorithmParser dmReader = new AlgorithmParser();
                        dmReader.parseAlgorithm(parser);
                    }
                    else if ("DigestValue".equals(parser.getName()))
                    {
                        String decoded = XmlReader.readText("DigestValue", parser);
                        // The decoded bytes are discarded, but invalid Base64 still throws and
                        // ends parsing through the catch below.
                        Base64.decode(decoded, Base64.DEFAULT);
                    }
                }
                // Advances with parser.next directly, where EncryptedValueParser uses
                // XmlReader.next.
                eventType = parser.next();
            }
            return this;
        }
        catch (Throwable th)
        {
            // Any Throwable ends parsing quietly and returns this, so the caller cannot tell a
            // partial parse from a full one.
            return this;
        }
    }
}
