/*
 * Writes the MAC data children in a fixed order, Nonce, IterationCount and then Mac. Each child is
 * written only when its field has been set.
 */
package app.velbetia;

import android.util.Base64;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public final class PskcMacData implements XmlSerializable {
    /**
     * Boxed so that null means the element is omitted, while 0 is still written.
     */
    private Integer iterationCount;
    private byte[] nonce;
    private MacElement mac;

    @Override
    public final XmlSerializer serialize(final XmlSerializer serializer) throws IOException {
        if (nonce != null) {
            // The nonce is written as single-line Base64.
            serializer.startTag(Namespaces.dskppNamespace, "Nonce")
                    .text(Base64.encodeToString(nonce, Base64.NO_WRAP))
                    .endTag(Namespaces.dskppNamespace, "Nonce");
        }
        if (iterationCount != null) {
            serializer.startTag(Namespaces.dskppNamespace, "IterationCount")
                    .text(iterationCount.toString())
                    .endTag(Namespaces.dskppNamespace, "IterationCount");
        }
        // The MacElement writes its own content inside the Mac element opened here.
        if (mac != null) {
            serializer.startTag(Namespaces.dskppNamespace, "Mac");
            mac.serialize(serializer);
            serializer.endTag(Namespaces.dskppNamespace, "Mac");
        }

        return serializer;
    }

    @Override
    public final XmlSerializable parse(final XmlPullParser parser) {
        SingletonHolder.getInstance();
        return null;
    }

    /**
     * The setters store the given references without copying; a nonce array changed later changes
     * what is written.
     */
    public final void setMac(final MacElement mac) {
        this.mac = mac;
    }

    public final void setIterationCount(final Integer iterationCount) {
        this.iterationCount = iterationCount;
    }

    public final void setNonce(final byte[] nonce) {
        this.nonce = nonce;
    }
}
