/*
 * Gives RSA PKCS#1 v1.5 encryption and decryption through the platform key store, behind the
 * BlockCipher interface. The alias is fixed at construction. Each call reloads the key store and
 * picks the public or private key by mode, so no key is held between calls.
 */
package app.velbetia;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;

import app.crypto.BlockCipher;
import app.crypto.CryptoException;
import app.telbedex.ProtectedChars;

/**
 * RSA over the key pair that the key store keeps under the token name plus the suffix: encrypt
 * with its certificate's public key, decrypt with its private key. Failures give -32.
 */
public final class KeystoreRsaCipher implements BlockCipher {
    private final String alias;

    public KeystoreRsaCipher(String tokenName, ProtectedChars suffix) {
        this.alias = tokenName + suffix.toString();
    }

    @Override
    public byte[] encrypt(byte[] data, byte[] salt) throws CryptoException {
        // Both directions ignore the salt argument.
        return run(Cipher.ENCRYPT_MODE, data);
    }

    @Override
    public byte[] decrypt(byte[] data, byte[] salt) throws CryptoException {
        return run(Cipher.DECRYPT_MODE, data);
    }

    private byte[] run(int mode, byte[] data) throws CryptoException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyTemplates.keyStoreProvider.toString());
            keyStore.load(null);
            // A missing alias makes getCertificate return null, and the resulting
            // NullPointerException is caught and reported as -32.
            Key key = mode == Cipher.ENCRYPT_MODE ? keyStore.getCertificate(alias).getPublicKey() : keyStore.getKey(alias, null);
            // PKCS#1 padding limits the input to the modulus size minus 11 bytes, for example 245
            // bytes with a 2048-bit key; longer data fails with -32.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            throw new CryptoException(-32, e);
        }
    }

    @Override
    public int getBlockSize() {
        return 0;
    }

    @Override
    public void close() {
    }
}
