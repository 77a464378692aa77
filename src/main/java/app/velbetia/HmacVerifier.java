package app.velbetia;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Mac;

public final class HmacVerifier {
    private Mac mac;

    private HmacVerifier(Mac mac) {
        this.mac = mac;
    }

    public static HmacVerifier create(MacAlgorithm algorithm, Key key) {
        try {
            // Every algorithm value falls through to default, so the MAC is always HmacSHA1;
            // lookup or init failures are rethrown unchecked.
            switch (algorithm) {
                default:
                    Mac instance = Mac.getInstance("HmacSHA1");
                    instance.init(key);
                    return new HmacVerifier(instance);
            }
        } catch (Exception exception) {
            SingletonHolder.getInstance();
            throw new RuntimeException(exception);
        }
    }

    public final boolean verify(byte[] data, byte[] expected) {
        // doFinal resets the Mac, so one verifier can check several messages; expected must be the
        // full-length MAC. The comparison takes the same time however many leading bytes match.
        return MessageDigest.isEqual(mac.doFinal(data), expected);
    }
}
