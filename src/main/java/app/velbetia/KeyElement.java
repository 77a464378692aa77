/*
 * Parses one key element of a provisioning document into protocol parameters, key data, policy and
 * an extension list, and keeps its Id and Algorithm attributes. Issuer, KeyProfileId,
 * KeyReference, FriendlyName and UserId are read so the parser moves past their text, but their
 * values are dropped.
 */
package app.velbetia;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.auth.XmlReader;

public final class KeyElement implements XmlSerializable {

    private ProtocolInfo protocolInfo;
    private OtpData data;
    private KeyPackageInfo policy;
    private List<ExtensionElement> extensions;
    private String id;
    private String algorithm;

    public final XmlSerializer serialize(XmlSerializer serializer) {
        SingletonHolder.getInstance();
        return null;
    }

    public final XmlSerializable parse(XmlPullParser parser) {
        return parseKey(parser);
    }

    public final ProtocolInfo getProtocolInfo() {
        return this.protocolInfo;
    }

    public final OtpData getData() {
        return this.data;
    }

    public final KeyPackageInfo getPolicy() {
        return this.policy;
    }

    /**
     * Creates an empty list on demand so callers get a list even before parsing; parseKey later
     * replaces it with a fresh one.
     */
    public final List<ExtensionElement> getExtensions() {
        if (this.extensions == null) {
            this.extensions = new ArrayList();
        }

        return this.extensions;
    }

    public final String getId() {
        return this.id;
    }

    public final String getAlgorithm() {
        return this.algorithm;
    }

    /**
     * The parser must be on the key's start tag, and the loop ends on the matching end tag.
     * Calling parseKey twice on one instance discards the earlier extensions, while the other
     * fields keep their values unless the new input overwrites them.
     */
    public final KeyElement parseKey(XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();

            this.extensions = new ArrayList();
            String startName = parser.getName();

            while (eventType != XmlPullParser.END_TAG || !startName.equals(parser.getName())) {
                if (eventType == XmlPullParser.START_TAG) {
                    // This branch matches the enclosing tag itself, so its attributes are read on
                    // the loop's first pass.
                    if (startName.equals(parser.getName())) {
                        this.id = parser.getAttributeValue(null, "Id");
                        this.algorithm = parser.getAttributeValue(null, "Algorithm");
                    } else if ("Issuer".equals(parser.getName())) {
                        XmlReader.readText("Issuer", parser);
                    } else if ("AlgorithmParameters".equals(parser.getName())) {
                        this.protocolInfo = new ProtocolInfo().parseParameters(parser);
                    } else if ("KeyProfileId".equals(parser.getName())) {
                        XmlReader.readText("KeyProfileId", parser);
                    } else if ("KeyReference".equals(parser.getName())) {
                        XmlReader.readText("KeyReference", parser);
                    } else if ("FriendlyName".equals(parser.getName())) {
                        XmlReader.readText("FriendlyName", parser);
                    } else if ("Data".equals(parser.getName())) {
                        OtpData otpData = new OtpData().parseData(parser);
                        this.data = otpData;
                    } else if ("UserId".equals(parser.getName())) {
                        XmlReader.readText("UserId", parser);
                    } else if ("Policy".equals(parser.getName())) {
                        KeyPackageInfo policyInfo = new KeyPackageInfo().parseFields(parser);
                        this.policy = policyInfo;
                    } else if ("Extensions".equals(parser.getName())) {
                        // Each Extensions element adds one entry, so repeated ones accumulate in
                        // document order, while a second Data or Policy element replaces the
                        // first.
                        ExtensionElement extension = new ExtensionElement().parseFields(parser);
                        this.extensions.add(extension);
                    }
                }

                eventType = XmlReader.next(parser);
            }
        } catch (Throwable ex) {
            throw XmlReader.parseError(ex);
        }

        return this;
    }
}
