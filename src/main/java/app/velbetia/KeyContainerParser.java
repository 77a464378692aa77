package app.velbetia;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.auth.XmlReader;

/**
 * The DSKPP KeyPackage of a server finished message: ServerID, KeyProtectionMethod and the PSKC
 * KeyContainer. The container holds PSKC KeyPackage elements of the same local name, so the end is
 * found by depth.
 */
public final class KeyContainerParser implements XmlSerializable {
    private String serverId;
    private String keyProtectionMethod;
    private KeyContainer keyContainer;

    public final KeyContainerParser parseFields(XmlPullParser parser) {
        try {
            int depth = parser.getDepth();
            int eventType = XmlReader.next(parser);
            while (eventType != XmlPullParser.END_TAG || parser.getDepth() > depth) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("ServerID".equals(parser.getName())) {
                        serverId = XmlReader.readText("ServerID", parser).trim();
                    } else if ("KeyProtectionMethod".equals(parser.getName())) {
                        keyProtectionMethod = XmlReader.readText("KeyProtectionMethod", parser).trim();
                    } else if ("KeyContainer".equals(parser.getName())) {
                        keyContainer = new KeyContainer().parseBody(parser);
                    } else {
                        XmlReader.parseElement(parser);
                    }
                }
                eventType = XmlReader.next(parser);
            }
        } catch (Throwable e) {
            throw XmlReader.parseError(e);
        }
        return this;
    }

    @Override
    public final XmlSerializable parse(XmlPullParser parser) {
        return parseFields(parser);
    }

    @Override
    public final XmlSerializer serialize(XmlSerializer serializer) {
        SingletonHolder.getInstance();
        return null;
    }

    /** The ServerID: the server's name for this provisioning run. */
    public final String getServerId() {
        return serverId;
    }

    public final String getKeyProtectionMethod() {
        return keyProtectionMethod;
    }

    public final KeyContainer getKeyContainer() {
        return keyContainer;
    }
}
