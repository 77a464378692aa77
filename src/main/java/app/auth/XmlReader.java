package app.auth;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Pull-parser helpers of the provisioning messages, and the RSA cipher of the hello. */
public final class XmlReader {
    private XmlReader() {
    }

    /**
     * Reads the text of the element whose start tag the parser is on and stops on that text, one
     * event before the end tag, so a caller's next() lands on the end tag. An empty element gives
     * "" with the parser already on its end tag.
     */
    public static String readText(String name, XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, name);
        return parser.next() == XmlPullParser.TEXT ? parser.getText() : "";
    }

    /** Skips the element the parser is on, children included, and returns its name. */
    public static Object parseElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        String name = parser.getName();
        int depth = parser.getDepth();
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document in " + name);
            }
        }
        return name;
    }

    /** The next event of a parse loop that waits for an end tag: the end of the document is an error. */
    public static int next(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.next() == XmlPullParser.END_DOCUMENT) {
            throw new XmlPullParserException("Unexpected end of document", parser, null);
        }
        return parser.getEventType();
    }

    /**
     * Ends a failed parse: the failure goes on as an XmlPullParserException, undeclared, since the
     * parse methods declare none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Throwable> RuntimeException parseError(Throwable failure) throws T {
        throw (T) (failure instanceof XmlPullParserException ? failure : new XmlPullParserException(failure.toString(), null, failure));
    }

    /** Reads an xs:dateTime element (UTC). */
    public static Date readXmlDate(String name, XmlPullParser parser) throws XmlPullParserException, IOException, ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(readText(name, parser).trim());
    }

    public static boolean isNull(Object value) {
        return value == null;
    }

    /** An RSA/PKCS#1 v1.5 encrypting cipher for the public key given as hex modulus and exponent. */
    public static Cipher createRsaCipher(String modulus, String exponent) {
        try {
            RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulus, 16), new BigInteger(exponent, 16));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(spec));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
