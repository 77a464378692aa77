/*
 * Reads a VelbeTiaServerFinished XML element from a pull parser, keeping its status, KeyPackage
 * and Mac. The loop runs from the current event until the closing VelbeTiaServerFinished tag,
 * dispatching on start-tag names, and any failure is wrapped by XmlReader.parseError.
 */
package app.velbetia;

import org.xmlpull.v1.XmlPullParser;

import app.auth.XmlReader;

public final class VelbeTiaServerFinishedParser extends StatusResponse {

    private KeyContainerParser keyPackage;
    private MacElement mac;

    public VelbeTiaServerFinishedParser parseMessage(XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_TAG || !"VelbeTiaServerFinished".equals(parser.getName())) {

                if (eventType == XmlPullParser.START_TAG) {
                    if ("VelbeTiaServerFinished".equals(parser.getName())) {
                        // The root start tag carries the status, read by the inherited
                        // parseStatus.
                        parseStatus(parser);
                    } else if ("KeyPackage".equals(parser.getName())) {
                        keyPackage = new KeyContainerParser().parseFields(parser);
                    } else {
                        if ("Extensions".equals(parser.getName())) {
                            new ExtensionList();
                        } else if ("Mac".equals(parser.getName())) {
                            // MacElement stops on its own end tag; advancing once and continuing
                            // skips the advance at the bottom, so the parser moves only one event.
                            mac = new MacElement().parseElement(parser);
                            eventType = XmlReader.next(parser);
                            continue;
                        } else if (!"AuthenticationData".equals(parser.getName())) {
                            // Start tags with other names are stepped over one event at a time;
                            // their content is visited by later iterations but not stored.
                            eventType = XmlReader.next(parser);
                            continue;
                        } else {
                            new PskcMacData();
                        }
                        SingletonHolder.getInstance();
                    }
                }

                eventType = XmlReader.next(parser);
            }
        } catch (Throwable e) {
            throw XmlReader.parseError(e);
        }

        return this;
    }

    /**
     * Null until a KeyPackage element has been parsed; getMac likewise stays null without a Mac
     * element.
     */
    public final KeyContainerParser getKeyPackage() {
        return keyPackage;
    }

    public final MacElement getMac() {
        return mac;
    }

    @Override
    public final XmlSerializable parse(XmlPullParser parser) {
        return parseMessage(parser);
    }
}
