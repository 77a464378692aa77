/*
 * Writes a TwoPass element in the DSKPP namespace and fills it from the key protection extension
 * passed to setTwoPass.
 */
package app.velbetia;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/** SupportedProtocolVariants content: TwoPass with the key protection methods and payloads. */
public final class TwoPassWriter implements XmlSerializable {
    private KeyProtectionExtension twoPass;

    @Override
    public final XmlSerializer serialize(XmlSerializer serializer) throws IOException {
        serializer.startTag(Namespaces.dskppNamespace, "TwoPass");
        // With no extension set, the element is written empty, with only its start and end tags.
        if (twoPass != null) {
            twoPass.serialize(serializer);
        }
        serializer.endTag(Namespaces.dskppNamespace, "TwoPass");
        return serializer;
    }

    @Override
    public final XmlSerializable parse(XmlPullParser parser) {
        SingletonHolder.getInstance();
        return null;
    }

    /**
     * Set this before serialize, or the TwoPass element is written with no content.
     */
    public final void setTwoPass(KeyProtectionExtension twoPass) {
        this.twoPass = twoPass;
    }
}
