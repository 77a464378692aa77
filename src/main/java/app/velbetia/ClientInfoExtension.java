/*
 * Serialises a client-info extension as the base element's content followed by an optional Data
 * element holding the bytes in Base64.
 */
package app.velbetia;

import android.util.Base64;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public final class ClientInfoExtension extends CriticalElement {
    private byte[] data;

    @Override
    public final XmlSerializer serialize(final XmlSerializer serializer) throws IOException {
        super.serialize(serializer);
        // No Data element is written while data is null; NO_WRAP keeps the Base64 text on one
        // line.
        if (data != null) {
            serializer.startTag(Namespaces.dskppNamespace, "Data")
                    .text(Base64.encodeToString(data, Base64.NO_WRAP))
                    .endTag(Namespaces.dskppNamespace, "Data");
        }

        return serializer;
    }

    @Override
    public final String getType() {
        return "ns4:ClientInfoType";
    }

    /**
     * Keeps the caller's array without copying it.
     */
    public final void setData(final byte[] data) {
        this.data = data;
    }
}
