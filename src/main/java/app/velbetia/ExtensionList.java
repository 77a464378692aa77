/*
 * Writes each extension in list order, wrapping each one in an Extension element in the dskpp
 * namespace.
 */
package app.velbetia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public final class ExtensionList implements XmlSerializable {
    private List<CriticalElement> extensions;

    @Override
    public final XmlSerializer serialize(final XmlSerializer serializer) throws IOException {
        // An empty or never-filled list writes nothing.
        for (final CriticalElement extension : getExtensions()) {
            serializer.startTag(Namespaces.dskppNamespace, "Extension");
            extension.serialize(serializer);
            serializer.endTag(Namespaces.dskppNamespace, "Extension");
        }

        return serializer;
    }

    @Override
    public final XmlSerializable parse(final XmlPullParser parser) {
        SingletonHolder.getInstance();
        return null;
    }

    /**
     * Created lazily and returned as the live list, so callers add extensions by adding to it
     * directly.
     */
    public final List<CriticalElement> getExtensions() {
        if (extensions == null) {
            extensions = new ArrayList<>();
        }

        return extensions;
    }
}
