/*
 * Holds a list of key identifiers, each a TypedElement with a String or DerivedKey value, and
 * moves that list to and from XML. parseKeyInfo fills the list from a pull parser positioned on
 * the enclosing start tag. serialize writes each entry inside its own wrapper tag and leaves the
 * enclosing element to the caller. getEntries creates the list on demand, so the methods and
 * callers all share one live list.
 */
package app.velbetia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.auth.XmlReader;

public class KeyInfoContent implements XmlSerializable
{
    /**
     * Wraps each entry in a tag chosen by its value type. A DerivedKey value becomes DerivedKey
     * in derivedKeyNamespace, and a String becomes KeyName in xmldsigNamespace. Other entries are
     * skipped, and the enclosing element is not written.
     */
    @Override
    public final XmlSerializer      serialize(XmlSerializer serializer)
                                        throws IOException
    {
        for (Object object : getEntries())
        {
            if (object instanceof TypedElement)
            {
                TypedElement            tagValue = (TypedElement)object;

                if (tagValue.getValue() instanceof DerivedKey)
                {
                    serializer.startTag(Namespaces.derivedKeyNamespace, "DerivedKey");

                    ((XmlSerializable)object).serialize(serializer);

                    serializer.endTag(Namespaces.derivedKeyNamespace, "DerivedKey");
                }
                else
                if (tagValue.getValue() instanceof String)
                {
                    serializer.startTag(Namespaces.xmldsigNamespace, "KeyName");

                    ((XmlSerializable)object).serialize(serializer);

                    serializer.endTag(Namespaces.xmldsigNamespace, "KeyName");
                }
            }
        }

        return serializer;
    }


    @Override
    public final XmlSerializable   parse(XmlPullParser parser)
    {
        return parseKeyInfo(parser);
    }


    /**
     * Expects the parser on the enclosing start tag and reads until the end tag with that name.
     * Entries are replaced, not appended. Any exception stops parsing and goes on to the caller.
     */
    public final KeyInfoContent    parseKeyInfo(XmlPullParser parser)
    {
        try
        {
            int         eventType = parser.getEventType();
            String      tagName = parser.getName();

            entries = new ArrayList<Object>();

            // Stops at the first end tag whose local name equals the enclosing tag's name, without
            // comparing namespaces. A nested element with that same name therefore ends the loop
            // at its own end tag.
            while (!(eventType == XmlPullParser.END_TAG &&
                     tagName.equals(parser.getName())))
            {
                if (eventType == XmlPullParser.START_TAG)
                {
                    // Children are matched by local name only. KeyName and DerivedKey children are
                    // appended in document order.
                    if (tagName.equals(parser.getName()))
                    {
                        parser.getAttributeValue(null, "Id");
                    }
                    else
                    if ("KeyName".equals(parser.getName()))
                    {
                        // TypedElement.parse reads the child from the current parser position, and
                        // its return value is what gets stored.
                        entries.add(
                        new TypedElement<String>(
                        new QName("http://www.w3.org/2000/09/xmldsig#", "KeyName"),
                        String.class, null).parse(parser));
                    }
                    else
                    if ("DerivedKey".equals(parser.getName()))
                    {
                        entries.add(
                        new TypedElement<DerivedKey>(
                        new QName("http://www.w3.org/2000/09/xmldsig#", "DerivedKey"),
                        DerivedKey.class, null).parse(parser));
                    }
                }

                eventType = XmlReader.next(parser);
            }
        }
        catch (Throwable exception)
        {
            // Catches every Throwable, including Errors. entries was replaced before the loop, so
            // a failure leaves the entries read so far rather than the previous list.
            throw XmlReader.parseError(exception);
        }

        return this;
    }


    /**
     * Returns the live list, not a copy, so adding to it changes what serialize writes.
     */
    public final List<Object>   getEntries()
    {
        if (entries == null)
        {
            entries = new ArrayList<Object>();
        }

        return entries;
    }


    /**
     * Null until getEntries or parseKeyInfo first runs.
     */
    private List<Object>    entries;
}
