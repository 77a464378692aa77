/*
 * Parses one key container element from an XmlPullParser that is on its start tag, and reads until
 * the end tag with the same name. Each known child is passed by name to its own parser. The
 * results fill encryptionKey and macMethod, and are appended to keyPackages and extensions.
 * Signature content is parsed and then dropped, and the Version and Id attributes are read but not
 * stored. serialize writes nothing and returns null.
 */
package app.velbetia;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.auth.XmlReader;

/**
 * Parses a key container element with its encryption key, MAC method,
 * key packages and extensions.
 */
public final class KeyContainer
        implements XmlSerializable {
    /** Descriptor for the key encryption key. */
    private KeyInfoContent encryptionKey;
    /** Information for message authentication. */
    private MacMethod macMethod;
    /** Collection of key packages. */
    private List<KeyPackage> keyPackages;
    /** Optional extensions. */
    private List<ExtensionElement> extensions;

    @Override
    public final XmlSerializer serialize(XmlSerializer xmlSerializer) {
        SingletonHolder.getInstance();
        return null;
    }

    @Override
    public final XmlSerializable parse(XmlPullParser parser) {
        return parseBody(parser);
    }

    public final KeyInfoContent getEncryptionKey() {
        return encryptionKey;
    }

    /**
     * Both lists are recreated on every call, so parsing twice into the same object drops the
     * packages collected before.
     */
    public final KeyContainer parseBody(final XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();

            keyPackages = new ArrayList<>();
            extensions = new ArrayList<>();

            // If the parser is not on a tag, this name is null and the equals call throws. The
            // catch then passes the failure on.
            final String tagName = parser.getName();
            // The loop stops only on an END_TAG whose name equals the opening tag's name.
            while (!(tagName.equals(parser.getName()) &&
                    eventType == XmlPullParser.END_TAG)) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (tagName.equals(parser.getName())) {


                        parser.getAttributeValue(null, "Version");

                        parser.getAttributeValue(null, "Id");
                    } else if ("EncryptionKey".equals(parser.getName())) {
                        encryptionKey = new KeyInfoContent().parseKeyInfo(parser);
                    } else if ("MACMethod".equals(parser.getName())) {
                        final MacMethod macMethod = new MacMethod()
                                .parseMacMethod(parser);
                        // A later MACMethod element replaces an earlier one, while each KeyPackage
                        // is appended.
                        this.macMethod = macMethod;
                    } else if ("KeyPackage".equals(parser.getName())) {
                        final KeyPackage keyPackage = new KeyPackage()
                                .parseKeyPackage(parser);
                        this.keyPackages.add(keyPackage);
                    } else if ("Signature".equals(parser.getName())) {
                        new SignatureParser().parseSignature(parser);
                    } else if ("Extensions".equals(parser.getName())) {
                        ExtensionElement extension = new ExtensionElement().parseFields(parser);
                        extensions.add(extension);
                    }
                }
                // XmlReader.next advances the parser. Its exceptions, like all others in the loop,
                // go through parseError.
                eventType = XmlReader.next(parser);
            }
        } catch (Throwable t) {
            throw XmlReader.parseError(t);
        }
        return this;
    }

    public final MacMethod getMacMethod() {
        return macMethod;
    }

    public final List<KeyPackage> getKeyPackages() {
        // Lazily creates the list, so callers get an empty list rather than null before any parse.
        if (keyPackages == null) {
            keyPackages = new ArrayList<>();
        }
        return keyPackages;
    }


}
