package standin;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

/**
 * Stand-in for the device's platform charset under the name that a hidden constant of the project
 * yields at run time (RsaTokenVerifier's charset): UTF-8 under that name. The JDK finds it through
 * META-INF/services; install gives it the name read from the code (a system property, since the
 * JDK loads this class apart from the caller's class loader).
 */
public final class DeviceCharsets extends CharsetProvider {
    static final String PROPERTY = "standin.charset";

    public static void install(String charsetName) {
        System.setProperty(PROPERTY, charsetName);
    }

    @Override
    public Charset charsetForName(String charsetName) {
        String name = System.getProperty(PROPERTY);
        return name != null && name.equalsIgnoreCase(charsetName) ? new Utf8(name) : null;
    }

    @Override
    public Iterator<Charset> charsets() {
        String name = System.getProperty(PROPERTY);
        return name == null ? Collections.<Charset>emptyIterator() : Collections.<Charset>singleton(new Utf8(name)).iterator();
    }

    static final class Utf8 extends Charset {
        Utf8(String name) {
            super(name, null);
        }

        @Override
        public boolean contains(Charset cs) {
            return StandardCharsets.UTF_8.contains(cs);
        }

        @Override
        public CharsetDecoder newDecoder() {
            return StandardCharsets.UTF_8.newDecoder();
        }

        @Override
        public CharsetEncoder newEncoder() {
            return StandardCharsets.UTF_8.newEncoder();
        }
    }
}
