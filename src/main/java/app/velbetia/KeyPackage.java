/*
 * Parses a key package element and keeps its device information, its key and any Extensions
 * children. CryptoModuleInfo is consumed through ExtensionsParser without storing a result.
 * Parsing starts on the package's start tag, dispatches on child start tags and stops at the
 * matching end tag.
 */
package app.velbetia;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.auth.XmlReader;

public final class KeyPackage implements XmlSerializable {

    private KeyElement key;

    private List<ExtensionElement> extensions;

    private DeviceInfo deviceInfo;

    public final XmlSerializer serialize(XmlSerializer serializer) {
        SingletonHolder.getInstance();
        return null;
    }

    public final XmlSerializable parse(XmlPullParser parser) {
        return parseKeyPackage(parser);
    }

    public final DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    public final KeyElement getKey() {
        return this.key;
    }

    public final KeyPackage parseKeyPackage(XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();

            this.extensions = new ArrayList();
            String startName = parser.getName();

            while (eventType != XmlPullParser.END_TAG || !startName.equals(parser.getName())) {
                // Excluding the enclosing tag means its own start event, seen on the first pass,
                // is not dispatched as a child.
                if (eventType == XmlPullParser.START_TAG && !startName.equals(parser.getName())) {
                    if ("DeviceInfo".equals(parser.getName())) {
                        this.deviceInfo = new DeviceInfo().parseFields(parser);
                    } else if ("CryptoModuleInfo".equals(parser.getName())) {
                        ExtensionsParser extParser = new ExtensionsParser();
                        extParser.parseExtensions(parser);
                    } else if ("Key".equals(parser.getName())) {
                        // If several Key children appear, only the last one is kept.
                        this.key = new KeyElement().parseKey(parser);
                    } else if ("Extensions".equals(parser.getName())) {
                        ExtensionElement element = new ExtensionElement().parseFields(parser);
                        this.extensions.add(element);
                    }
                }

                eventType = XmlReader.next(parser);
            }
        } catch (Throwable ex) {
            // Any failure, including one from a child parser, is rethrown through
            // XmlReader.parseError, so no partly filled package is returned.
            throw XmlReader.parseError(ex);
        }

        return this;
    }
}
