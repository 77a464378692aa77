/*
 * Holds the Version, SessionID and Status attributes that a subclass reads off a server message's
 * root element, and exposes them through plain getters once parseStatus has run.
 */
package app.velbetia;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/** The Version, SessionID and Status attributes of a server message's root element. */
public abstract class StatusResponse implements XmlSerializable {
    private String version;
    private String sessionId;
    private String status;

    /**
     * Call this while the parser is on the root start tag. The attributes are read with no
     * namespace, and any attribute that is absent is stored as null.
     */
    public final void parseStatus(XmlPullParser parser) {
        version = parser.getAttributeValue(null, "Version");
        sessionId = parser.getAttributeValue(null, "SessionID");
        status = parser.getAttributeValue(null, "Status");
    }

    @Override
    public XmlSerializer serialize(XmlSerializer serializer) {
        SingletonHolder.getInstance();
        return null;
    }

    public final String getVersion() {
        return version;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final String getStatus() {
        return status;
    }
}
