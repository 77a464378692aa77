/*
 * Parses a key-package element from a pull parser, starting on its start tag. It walks events
 * until the matching end tag and dispatches each child start tag by name. It keeps KeyUsage
 * values, the PINPolicy and unrecognised children; dates and the transaction count are read but
 * not kept.
 */
package app.velbetia;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.auth.XmlReader;

public final class KeyPackageInfo implements XmlSerializable {
    /**
     * Filled by parseFields; getKeyUsages supplies an empty list before any parse.
     */
    private List<PskcKeyUsage> keyUsages;
    private PinPolicyElement pinPolicy;
    /**
     * Children with unrecognised names, in document order, as returned by XmlReader.parseElement.
     */
    private List<Object> otherData;

    @Override
    public final XmlSerializer serialize(final XmlSerializer serializer) {
        SingletonHolder.getInstance();
        return null;
    }

    @Override
    public final XmlSerializable parse(final XmlPullParser parser) {
        return parseFields(parser);
    }

    public final PinPolicyElement getPinPolicy() {
        return pinPolicy;
    }

    /**
     * Precondition: the parser sits on this element's start tag, whose name is captured to find
     * the closing tag. Each call resets both lists but leaves pinPolicy from an earlier parse
     * until a new PINPolicy child replaces it.
     */
    public final KeyPackageInfo parseFields(final XmlPullParser parser) {
        try {
            int event = parser.getEventType();
            keyUsages = new ArrayList<>();
            otherData = new ArrayList<>();

            final String name = parser.getName();
            // Stops at the first end tag carrying the outer element's name.
            while (!(event == XmlPullParser.END_TAG && name.equals(parser.getName()))) {
                // Start tags with the outer element's own name are not dispatched.
                if (event == XmlPullParser.START_TAG && !name.equals(parser.getName())) {
                    if ("StartDate".equals(parser.getName())) {
                        // The date is read and discarded, as is ExpiryDate below.
                        XmlReader.readXmlDate("StartDate", parser);
                    } else if ("ExpiryDate".equals(parser.getName())) {
                        XmlReader.readXmlDate("ExpiryDate", parser);
                    } else if ("PINPolicy".equals(parser.getName())) {
                        pinPolicy = new PinPolicyElement().readFromXml(parser);
                    } else if ("KeyUsage".equals(parser.getName())) {
                        keyUsages.add(PskcKeyUsage.fromLabel(XmlReader.readText("KeyUsage", parser)));
                    } else if ("NumberOfTransactions".equals(parser.getName())) {
                        // The value is parsed and dropped. Text that is not a number throws
                        // NumberFormatException, which the catch below absorbs, ending the parse
                        // with what was read so far.
                        BigInteger.valueOf(Long.valueOf(XmlReader.readText("NumberOfTransactions", parser)));
                    } else {
                        otherData.add(XmlReader.parseElement(parser));
                    }
                }

                event = XmlReader.next(parser);
            }
        } catch (final Throwable e) {
            // keep whatever was read before the error
        }

        return this;
    }

    /**
     * Never returns null, even before parse has run.
     */
    public final List<PskcKeyUsage> getKeyUsages() {
        if (keyUsages == null) {
            keyUsages = new ArrayList<>();
        }

        return keyUsages;
    }
}
