/*
 * Holds a PIN policy read from the attributes of one XML element: key id, usage mode,
 * failed-attempt limit, length bounds and encoding. parse and readFromXml fill the fields from a
 * pull parser on that element and return this same object. The getters then expose the values,
 * which stay null until parsed.
 */
package app.velbetia;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.auth.XmlReader;

public final class PinPolicyElement implements XmlSerializable
{
  private String keyId;
  private Placement usageMode;
  private Long maxFailedAttempts;
  private Long minLength;
  private Long maxLength;
  private DataEncoding encoding;

  @Override
  public final XmlSerializer serialize(XmlSerializer serializer) {
    SingletonHolder.getInstance();
    return null;
  }

  @Override
  public final XmlSerializable parse(XmlPullParser parser) {
    return readFromXml(parser);
  }

  /**
   * The attributes are read when the parser sits on a start tag with the same name it began on.
   * The loop then advances until the matching end tag. Any exception ends parsing silently and
   * still returns this. For example, a missing MinLength makes Long.parseLong throw, so minLength,
   * maxLength and encoding keep their earlier values, which are null on a fresh object.
   */
  public final PinPolicyElement readFromXml(XmlPullParser parser)
  {
    try
    {
      // The parser must already be on the element's start tag, because its name is taken as the
      // tag whose end stops the loop.
      int event = parser.getEventType();
      String startTag = parser.getName();
      // Read the attributes of the start tag, stopping at its matching end tag
      while ((event != XmlPullParser.END_TAG) || (!startTag.equals(parser.getName())))
      {
        if ((event == XmlPullParser.START_TAG) && (startTag.equals(parser.getName()))) {
          keyId = parser.getAttributeValue(null, "PINKeyId");
                    usageMode = Placement.parse(parser.getAttributeValue(null, "PINUsageMode"));
                    maxFailedAttempts = Long.parseLong(parser.getAttributeValue(null, "MaxFailedAttempts"));
                    minLength = Long.parseLong(parser.getAttributeValue(null, "MinLength"));
                    maxLength = Long.parseLong(parser.getAttributeValue(null, "MaxLength"));
          encoding = DataEncoding.fromValue(parser.getAttributeValue(null, "PINEncoding"));
        }
        event = XmlReader.next(parser);
      }
    }
    catch (Throwable ignored) {
    }
    return this;
  }

    public final String getKeyId()
    {
        return keyId;
    }

    public final Placement getUsageMode()
    {
        return usageMode;
    }

    public final Long getMaxFailedAttempts()
    {
        return maxFailedAttempts;
    }

    public final Long getMinLength()
    {
        return minLength;
    }

    public final Long getMaxLength()
    {
        return maxLength;
    }

    public final DataEncoding getEncoding()
    {
        return encoding;
    }
}
