/*
 * Writes one DSKPP KeyPackageFormat element for each entry of formats, in list order, with that
 * container type's namespace as its text.
 */
package app.velbetia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/** SupportedKeyPackages content: one KeyPackageFormat per key container type. */
public final class KeyPackageFormatWriter implements XmlSerializable {
    private final List<KeyContainerType> formats = new ArrayList<>();

    @Override
    public final XmlSerializer serialize(XmlSerializer serializer) throws IOException {
        for (KeyContainerType format : formats) {
            serializer.startTag(Namespaces.dskppNamespace, "KeyPackageFormat").text(format.getNamespace()).endTag(Namespaces.dskppNamespace, "KeyPackageFormat");
        }
        return serializer;
    }

    @Override
    public final XmlSerializable parse(XmlPullParser parser) {
        SingletonHolder.getInstance();
        return null;
    }

    /**
     * This is the live list, so entries added through it are what serialize writes; an empty list
     * writes nothing.
     */
    public final List<KeyContainerType> getFormats() {
        return formats;
    }
}
