package app.velbetia;

import org.xmlpull.v1.XmlPullParser;

public final class VelbeTiaServerFinishedParser extends StatusResponse {

    private KeyContainerParser keyPackage;
    private MacElement mac;

    public VelbeTiaServerFinishedParser parseMessage(XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_TAG || !"VelbeTiaServerFinished".equals(parser.getName())) {

                if (eventType == XmlPullParser.START_TAG) {
                    if ("VelbeTiaServerFinished".equals(parser.getName())) {
                        parseStatus(parser);
                    } else if ("KeyPackage".equals(parser.getName())) {
                        keyPackage = new KeyContainerParser().parseFields(parser);
                    } else {
                        if ("Extensions".equals(parser.getName())) {
                            new ExtensionList();
                        } else if ("Mac".equals(parser.getName())) {
                            mac = new MacElement().parseElement(parser);
                            eventType = parser.next();
                            continue;
                        } else if (!"AuthenticationData".equals(parser.getName())) {
                            eventType = parser.next();
                            continue;
                        } else {
                            new PskcMacData();
                        }
                        SingletonHolder.getInstance();
                    }
                }

                eventType = parser.next();
            }
        } catch (Throwable e) {
            // A parse failure keeps whatever was read so far.
        }

        return this;
    }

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
