/*
 * Reads the PBKDF2 parameters of a DerivedKey element from a parser sitting on its start tag,
 * filling salt, iteration count, key length and PRF URI as their tags appear so the getters can
 * hand them on. Reading stops at the end tag that has the starting element's name. Any exception
 * ends reading silently and keeps the fields already read.
 */
package app.velbetia;

import android.util.Base64;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.auth.XmlReader;

/**
 * An xenc11 DerivedKey with PKCS#5 PBKDF2 parameters: Salt/Specified (Base64), IterationCount,
 * KeyLength (bytes) and the PRF algorithm.
 */
public final class DerivedKey implements XmlSerializable {
    private byte[] salt;
    private int iterationCount;
    private Integer keyLength;
    private String prf;

    @Override
    public final XmlSerializable parse(XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();
            String name = parser.getName();
            while (eventType != XmlPullParser.END_TAG || !name.equals(parser.getName())) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("Specified".equals(parser.getName())) {
                        // Specified holds the salt as Base64 text. A malformed value makes decode
                        // throw, and the catch then leaves the salt unset.
                        salt = Base64.decode(XmlReader.readText("Specified", parser), Base64.DEFAULT);
                    } else if ("IterationCount".equals(parser.getName())) {
                        iterationCount = Integer.parseInt(XmlReader.readText("IterationCount", parser).trim());
                    } else if ("KeyLength".equals(parser.getName())) {
                        // KeyLength is boxed, so a missing element leaves null, while a missing
                        // IterationCount leaves the int at 0.
                        keyLength = Integer.valueOf(XmlReader.readText("KeyLength", parser).trim());
                    } else if ("PRF".equals(parser.getName())) {
                        // Only the Algorithm attribute of PRF is kept, and its content is ignored.
                        prf = parser.getAttributeValue(null, "Algorithm");
                    }
                }
                eventType = XmlReader.next(parser);
            }
        } catch (Throwable e) {
            // A parse failure keeps whatever was read so far.
        }
        return this;
    }

    @Override
    public final XmlSerializer serialize(XmlSerializer serializer) {
        SingletonHolder.getInstance();
        return null;
    }

    public final byte[] getSalt() {
        return salt;
    }

    public final int getIterationCount() {
        return iterationCount;
    }

    public final Integer getKeyLength() {
        return keyLength;
    }

    public final String getPrf() {
        return prf;
    }
}
