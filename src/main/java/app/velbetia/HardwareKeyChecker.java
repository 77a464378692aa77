/*
 * Checks whether a key is held in secure hardware. It gets a SecretKeyFactory for the key's
 * algorithm from the key store provider, asks it for the key's KeyInfo, and reports that KeyInfo's
 * secure-hardware flag.
 */
package app.velbetia;

import android.security.keystore.KeyInfo;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

/** Accepts a key store key only when the key store reports it inside secure hardware. */
public final class HardwareKeyChecker implements KeyChecker {
    @Override
    public boolean verify(final SecretKey secretKey) throws NoSuchAlgorithmException, NoSuchProviderException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance(secretKey.getAlgorithm(), KeyTemplates.keyStoreProvider.toString());
        try {
            return ((KeyInfo) factory.getKeySpec(secretKey, KeyInfo.class)).isInsideSecureHardware();
        } catch (InvalidKeySpecException e) {
            return false;
        }
    }
}
