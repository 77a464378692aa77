/*
 * The constructor draws a random salt and MAC key and derives the AES encryption key from the
 * passphrase by PBKDF2, and every later write of the same instance reuses all three. write builds
 * the XML through the out field, which it sets fresh on each call, so text and encrypted work only
 * inside a write, and two writes must not run at once on one instance. The confirmation MAC is not
 * made inside write: the caller gets it from confirmationMac for the same hello and passes it in.
 * salt and macKey are public, so callers can check what the client derives.
 */
package standin;

import app.velbetia.HashAlgorithm;
import app.velbetia.KeyWrapType;
import app.velbetia.Namespaces;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stand-in for the provisioning server's side of the passphrase-wrap exchange (used by
 * TokenServers and the provisioning client's test). It writes a server finished
 * message for one passphrase and hello, with independent crypto (PBKDF2-HMAC-SHA1 K_ENC,
 * AES-128-CBC IV||CT wrapping, HMAC-SHA1 ValueMAC, HMAC-SHA256 confirmation MAC).
 */
public final class ServerFinishedWriter {
    public static final String SERVER_ID = "run-1";
    public static final int ITERATIONS = 100;

    /** One key of the container. */
    public static final class IssuedKey {
        final String id;
        final String algorithmUri;
        final byte[] secret;
        final String usage;
        final Long counter;
        final Integer interval;

        public IssuedKey(String id, String algorithmUri, byte[] secret, String usage, Long counter, Integer interval) {
            this.id = id;
            this.algorithmUri = algorithmUri;
            this.secret = secret;
            this.usage = usage;
            this.counter = counter;
            this.interval = interval;
        }
    }

    public final byte[] salt = new byte[16];
    public final byte[] macKey = new byte[20];
    private final byte[] encryptionKey;
    private final SecureRandom random = new SecureRandom();
    private XmlSerializer out;

    public ServerFinishedWriter(char[] passphrase) throws Exception {
        random.nextBytes(salt);
        random.nextBytes(macKey);
        encryptionKey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(passphrase, salt, ITERATIONS, 128)).getEncoded();
    }

    byte[] wrap(byte[] plain) throws Exception {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encryptionKey, "AES"), new IvParameterSpec(iv));
        ByteArrayOutputStream wrapped = new ByteArrayOutputStream();
        wrapped.write(iv);
        wrapped.write(cipher.doFinal(plain));
        return wrapped.toByteArray();
    }

    static byte[] hmac(String algorithm, byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key, algorithm));
        return mac.doFinal(data);
    }

    /** HMAC-SHA256(K_MAC, "MAC 1 computation" || SHA-256(hello) || ServerID). */
    public byte[] confirmationMac(String hello) throws Exception {
        ByteArrayOutputStream input = new ByteArrayOutputStream();
        input.write("MAC 1 computation".getBytes(StandardCharsets.UTF_8));
        input.write(MessageDigest.getInstance("SHA-256").digest(hello.getBytes(StandardCharsets.UTF_8)));
        input.write(SERVER_ID.getBytes(StandardCharsets.UTF_8));
        return hmac("HmacSHA256", macKey, input.toByteArray());
    }

    private void text(String ns, String name, String value) throws Exception {
        out.startTag(ns, name).text(value).endTag(ns, name);
    }

    private void encrypted(byte[] wrapped) throws Exception {
        out.startTag(Namespaces.xmlencNamespace, "EncryptionMethod").attribute("", "Algorithm", "http://www.w3.org/2001/04/xmlenc#aes128-cbc")
                .endTag(Namespaces.xmlencNamespace, "EncryptionMethod");
        out.startTag(Namespaces.xmlencNamespace, "CipherData");
        text(Namespaces.xmlencNamespace, "CipherValue", Base64.encodeToString(wrapped, Base64.NO_WRAP));
        out.endTag(Namespaces.xmlencNamespace, "CipherData");
    }

    public String write(String serialNo, String hello, byte[] confirmation, IssuedKey... keys) throws Exception {
        String d = Namespaces.dskppNamespace;
        String p = Namespaces.pskcNamespace;
        StringWriter writer = new StringWriter();
        out = XmlPullParserFactory.newInstance().newSerializer();
        out.setOutput(writer);
        out.startDocument("UTF-8", null);
        out.setPrefix("dskpp", d);
        out.setPrefix("pskc", p);
        out.startTag(d, "VelbeTiaServerFinished").attribute("", "Version", "1.0").attribute("", "SessionID", "s1").attribute("", "Status", "Success");
        out.startTag(d, "KeyPackage");
        text(d, "ServerID", SERVER_ID);
        text(d, "KeyProtectionMethod", KeyWrapType.PASS_PHRASE_WRAP.getUri());
        out.startTag(p, "KeyContainer").attribute("", "Version", "1.0");
        out.startTag(p, "EncryptionKey").startTag(Namespaces.derivedKeyNamespace, "DerivedKey");
        out.startTag(Namespaces.derivedKeyNamespace, "KeyDerivationMethod").attribute("", "Algorithm", "http://www.rsasecurity.com/rsalabs/pkcs/schemas/pkcs-5v2-0#pbkdf2");
        out.startTag(Namespaces.pkcs5Namespace, "PBKDF2-params").startTag(Namespaces.pkcs5Namespace, "Salt");
        text(Namespaces.pkcs5Namespace, "Specified", Base64.encodeToString(salt, Base64.NO_WRAP));
        out.endTag(Namespaces.pkcs5Namespace, "Salt");
        text(Namespaces.pkcs5Namespace, "IterationCount", Integer.toString(ITERATIONS));
        text(Namespaces.pkcs5Namespace, "KeyLength", "16");
        out.endTag(Namespaces.pkcs5Namespace, "PBKDF2-params").endTag(Namespaces.derivedKeyNamespace, "KeyDerivationMethod");
        out.endTag(Namespaces.derivedKeyNamespace, "DerivedKey").endTag(p, "EncryptionKey");
        out.startTag(p, "MACMethod").attribute("", "Algorithm", "http://www.w3.org/2000/09/xmldsig#hmac-sha1").startTag(p, "MACKey");
        encrypted(wrap(macKey));
        out.endTag(p, "MACKey").endTag(p, "MACMethod");
        for (IssuedKey key : keys) {
            out.startTag(p, "KeyPackage").startTag(p, "DeviceInfo");
            text(p, "SerialNo", serialNo);
            out.endTag(p, "DeviceInfo");
            out.startTag(p, "Key").attribute("", "Id", key.id).attribute("", "Algorithm", key.algorithmUri);
            out.startTag(p, "AlgorithmParameters").startTag(p, "ResponseFormat").attribute("", "Length", "6").attribute("", "Encoding", "DECIMAL")
                    .endTag(p, "ResponseFormat").endTag(p, "AlgorithmParameters");
            out.startTag(p, "Data").startTag(p, "Secret").startTag(p, "EncryptedValue");
            byte[] wrapped = wrap(key.secret);
            encrypted(wrapped);
            out.endTag(p, "EncryptedValue");
            text(p, "ValueMAC", Base64.encodeToString(hmac("HmacSHA1", macKey, wrapped), Base64.NO_WRAP));
            out.endTag(p, "Secret");
            if (key.counter != null) {
                out.startTag(p, "Counter");
                text(p, "PlainValue", key.counter.toString());
                out.endTag(p, "Counter");
            }
            if (key.interval != null) {
                out.startTag(p, "TimeInterval");
                text(p, "PlainValue", key.interval.toString());
                out.endTag(p, "TimeInterval");
            }
            out.endTag(p, "Data").startTag(p, "Policy");
            out.startTag(p, "PINPolicy").attribute("", "PINKeyId", "pin").attribute("", "PINUsageMode", "Local").attribute("", "MaxFailedAttempts", "3")
                    .attribute("", "MinLength", "4").attribute("", "MaxLength", "8").attribute("", "PINEncoding", "BASE64").endTag(p, "PINPolicy");
            text(p, "KeyUsage", key.usage);
            out.endTag(p, "Policy").endTag(p, "Key").endTag(p, "KeyPackage");
        }
        out.endTag(p, "KeyContainer").endTag(d, "KeyPackage");
        out.startTag(d, "Mac").attribute("", "MacAlgorithm", HashAlgorithm.SHA256.getUri()).text(Base64.encodeToString(confirmation, Base64.NO_WRAP)).endTag(d, "Mac");
        out.endTag(d, "VelbeTiaServerFinished");
        out.endDocument();
        return writer.toString();
    }
}
