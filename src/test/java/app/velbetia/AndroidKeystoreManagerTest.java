/*
 * Installs DeviceKeyStore under the KeyTemplates.keyStoreProvider name and gives
 * AndroidKeystoreManager a loaded KeyStore of it. The test then checks that a created key
 * encrypts, is stored under the alias KeyNameSuffixer encodes, and is removed by one deleteKey.
 */
package app.velbetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DeviceKeyStore;

@RunWith(RobolectricTestRunner.class)
public class AndroidKeystoreManagerTest {
    private KeyStore keyStore;
    private AndroidKeystoreManager guard;

    @Before
    public void setUp() throws Exception {
        String name = KeyTemplates.keyStoreProvider.toString();
        DeviceKeyStore.install(name, name);
        keyStore = KeyStore.getInstance(name);
        keyStore.load(null);
        guard = new AndroidKeystoreManager(new KeyNameSuffixer(), null, new HardwareKeyChecker(), keyStore, null);
    }

    @Test
    public void createdKeyEncryptsUnderItsAliasAndDeleteKeyRemovesIt() throws Exception {
        assertTrue(guard.createKey("token", false, SecurityLevel.NONE));
        // The key is looked up directly under the encoded alias, not under the plain name.
        String alias = new KeyNameSuffixer().encode("token");
        Cipher encrypt = guard.getEncryptCipher("token");
        byte[] plain = new byte[16];
        byte[] sealed = encrypt.doFinal(plain);
        // Decrypting with AES/CBC/NoPadding returns exactly the 16 zero bytes only if the encrypt
        // cipher adds no padding either.
        Cipher decrypt = Cipher.getInstance("AES/CBC/NoPadding");
        decrypt.init(Cipher.DECRYPT_MODE, (SecretKey) keyStore.getKey(alias, null), new javax.crypto.spec.IvParameterSpec(encrypt.getIV()));
        assertArrayEquals(plain, decrypt.doFinal(sealed));

        assertTrue(guard.deleteKey("token"));
        assertFalse(keyStore.containsAlias(alias));
        // Deleting a name with no key left returns false.
        assertFalse(guard.deleteKey("token"));
    }
}
