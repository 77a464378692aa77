/*
 * Checks how SecureStoreImpl keeps a secret under the name "t" in a SharedKeyValueStore. One test
 * uses ciphers from an AndroidKeystoreManager over a DeviceKeyStore-registered KeyStore, and the
 * other uses a plain AES/CBC cipher. The tests cover unlocking, resolving the secret only with the
 * user PIN, following a PIN change, and removal by delete. JUnit builds a fresh instance per test,
 * but both tests use the same name in the application's shared store.
 */
package app.velbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.security.KeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.crypto.CryptoException;
import app.storage.SharedKeyValueStore;
import app.telbedex.ProtectedChars;
import standin.DeviceKeyStore;

@RunWith(RobolectricTestRunner.class)
public class SecureStoreImplTest {
    /**
     * The secret used in both tests, 32 characters long.
     */
    private static final String STORED = "0123456789ABCDEF0123456789ABCDEF";

    private final SecureStoreImpl store =
            new SecureStoreImpl(new SharedKeyValueStore(RuntimeEnvironment.getApplication()), new KeyNameSuffixer());

    @Test
    public void storedPinIsUnlockedByTheKeyStoreCipherAndDeleted() throws Exception {
        // One name serves as both the provider and the KeyStore type. DeviceKeyStore registers it
        // so that KeyStore.getInstance can find it.
        String name = KeyTemplates.keyStoreProvider.toString();
        DeviceKeyStore.install(name, name);
        KeyStore keyStore = KeyStore.getInstance(name);
        // A KeyStore must be loaded before use. null loads it empty.
        keyStore.load(null);
        AndroidKeystoreManager guard = new AndroidKeystoreManager(new KeyNameSuffixer(), store, new HardwareKeyChecker(), keyStore, null);
        // The key must exist before getEncryptCipher or getDecryptCipher is asked for it.
        guard.createKey("t", false, SecurityLevel.NONE);

        // Storing writes both a ciphertext and an IV. The PIN is passed alongside the encrypting
        // cipher.
        store.store("t", ProtectedChars.fromString(STORED), ProtectedChars.fromString("1234"), guard.getEncryptCipher("t"));
        assertTrue(store.hasCipherText("t") && store.hasIv("t"));
        // The decrypting cipher comes from the same key "t", so unlock returns the original text.
        assertEquals(STORED, store.unlock("t", guard.getDecryptCipher("t")).toString());

        store.delete("t");
        assertFalse(store.hasCipherText("t") || store.hasIv("t"));
        // After delete, resolving with the right PIN throws a CryptoException instead of returning
        // a value.
        assertThrows(CryptoException.class, () -> store.resolvePin("t", ProtectedChars.fromString("1234")));
    }

    @Test
    public void storedPinIsResolvedOnlyWithTheUserPinAndFollowsItsChange() throws Exception {
        // An all-zero 16-byte AES key with no IV given. In encrypt mode the provider picks the CBC
        // IV.
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(new byte[16], "AES"));
        store.store("t", ProtectedChars.fromString(STORED), ProtectedChars.fromString("1234"), cipher);

        assertEquals(STORED, store.resolvePin("t", ProtectedChars.fromString("1234")).toString());
        // A different PIN fails with a CryptoException.
        assertThrows(CryptoException.class, () -> store.resolvePin("t", ProtectedChars.fromString("4321")));

        // changePin needs the current PIN. After it, only the new PIN resolves the secret.
        store.changePin("t", ProtectedChars.fromString("1234"), ProtectedChars.fromString("5555"));
        assertEquals(STORED, store.resolvePin("t", ProtectedChars.fromString("5555")).toString());
        assertThrows(CryptoException.class, () -> store.resolvePin("t", ProtectedChars.fromString("1234")));
    }
}
