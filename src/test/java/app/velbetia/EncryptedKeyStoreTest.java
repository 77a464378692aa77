/*
 * Builds an EncryptedKeyStore over a FileKeyStorage made from the device's ANDROID_ID and checks
 * that a save under a PIN fails as a whole and that a load without a PIN is refused. The last test
 * writes a marker byte through SecureStreamWriter on its own.
 */
package app.velbetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.crypto.CryptoException;
import app.crypto.SecureStorage;
import app.telbedex.AttributeSet;
import app.telbedex.ProtectedChars;
import app.telbedex.Record;

@RunWith(RobolectricTestRunner.class)
public class EncryptedKeyStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The PIN layer's salt and IV are hidden constants whose placeholders are no Base64, so a save
     * under a PIN stops there (-1) and leaves nothing stored; a load without a PIN is refused (16).
     */
    @Test
    public void saveUnderAPinStopsAtTheHiddenCipherConstants() throws Exception {
        // ANDROID_ID is set to a fixed value and read back under the android_id key, so
        // FileKeyStorage gets the same chars on every run.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        SecureStorage store = new EncryptedKeyStore(
                new FileKeyStorage(Settings.Secure.getString(context.getContentResolver(), "android_id").toCharArray()), context);
        AttributeSet header = new AttributeSet();
        // The header holds just one unprotected value, SN1 under signatureToken.
        header.setValueWithType(KeyTemplates.signatureToken.getBytes(), ProtectedChars.fromString("SN1").getBytes(), ProtectionType.none);

        CryptoException saved = assertThrows(CryptoException.class,
                () -> store.save("tok", new Record(header), ProtectedChars.fromString("1234")));
        assertEquals(-1, saved.getCode());
        // The failure keeps the IllegalArgumentException as its cause, and contains stays false
        // afterwards, so no partial entry is left.
        assertTrue(saved.getCause() instanceof IllegalArgumentException);
        assertFalse(store.contains("tok"));
        assertEquals(16, assertThrows(CryptoException.class, () -> store.load("tok", null)).getCode());
    }

    @Test
    public void theStreamWriterWritesTheMarkerItIsGiven() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        SecureStreamWriter writer = new SecureStreamWriter(bytes);
        writer.writeMarker((byte) 2);
        writer.flush();
        // The byte given to writeMarker is written as is, with nothing around it.
        assertArrayEquals(new byte[] {2}, bytes.toByteArray());
    }
}
