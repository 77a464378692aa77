/*
 * Writes a mixed entry list as DSKPP XML. Each String becomes a SupportedKeyProtectionMethod
 * element, each KeyInfoElement is wrapped in a Payload element, and entries of any other type are
 * skipped. parse builds nothing and returns null.
 */
package app.velbetia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public final class KeyProtectionExtension implements XmlSerializable {
    private List<Object> entries;

    @Override
    public final XmlSerializer serialize(XmlSerializer serializer) throws IOException {
        // Entries are written in list order; if nothing was added, the lazily created list is
        // empty and nothing is written.
        for (Object entry : getEntries()) {
            if (entry instanceof String) {
                serializer.startTag(Namespaces.dskppNamespace, "SupportedKeyProtectionMethod");
                serializer.text((String) entry);
                serializer.endTag(Namespaces.dskppNamespace, "SupportedKeyProtectionMethod");
            } else if (entry instanceof KeyInfoElement) {
                serializer.startTag(Namespaces.dskppNamespace, "Payload");
                ((KeyInfoElement) entry).serialize(serializer);
                serializer.endTag(Namespaces.dskppNamespace, "Payload");
            }
        }
        return serializer;
    }

    @Override
    public final XmlSerializable parse(XmlPullParser parser) {
        SingletonHolder.getInstance();
        return null;
    }

    /**
     * Returns the live list, so callers add entries by changing it directly.
     */
    public final List<Object> getEntries() {
        if (entries == null) {
            entries = new ArrayList<>();
        }
        return entries;
    }
}
