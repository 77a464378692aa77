/*
 * Writes the DSKPP AuthenticationData children, a ClientID text element and an
 * AuthenticationCodeMac element, both in the DSKPP namespace. The body of AuthenticationCodeMac is
 * written by the PskcMacData itself, and the two setters fill the fields that serialize reads.
 */
package app.velbetia;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/** AuthenticationData content: ClientID and AuthenticationCodeMac. */
public final class ClientAuthElement implements XmlSerializable {
    private String clientId;
    private PskcMacData authenticationCodeMac;

    @Override
    public final XmlSerializer serialize(XmlSerializer serializer) throws IOException {
        // Each child is written only when its field is set. With neither set, nothing is written
        // and the serializer is returned as it came in.
        if (clientId != null) {
            serializer.startTag(Namespaces.dskppNamespace, "ClientID").text(clientId).endTag(Namespaces.dskppNamespace, "ClientID");
        }
        if (authenticationCodeMac != null) {
            serializer.startTag(Namespaces.dskppNamespace, "AuthenticationCodeMac");
            authenticationCodeMac.serialize(serializer);
            serializer.endTag(Namespaces.dskppNamespace, "AuthenticationCodeMac");
        }
        return serializer;
    }

    @Override
    public final XmlSerializable parse(XmlPullParser parser) {
        SingletonHolder.getInstance();
        return null;
    }

    public final void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public final void setAuthenticationCodeMac(PskcMacData authenticationCodeMac) {
        this.authenticationCodeMac = authenticationCodeMac;
    }
}
