/*
 * Creates, checks and deletes AES keys in the Android keystore, and hands out AES/CBC/NoPadding
 * ciphers for them. Callers pass plain aliases. keyAliasResolver maps each one to its keystore
 * alias, but the IV store is keyed by the plain alias. createKey builds a spec with buildKeySpec
 * and generates the key through generateAesKey, which asks keyChecker to vet keys at TEE level or
 * above. If that check fails, or StrongBox is unavailable, createKey deletes the key again.
 * Failures become CryptoException codes: -32 for general errors, -190 for a permanently
 * invalidated key, -191 for a key that fails the check and -192 for unavailable StrongBox.
 */
package app.velbetia;

import android.content.pm.PackageManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.security.keystore.StrongBoxUnavailableException;

import app.telbedex.ProtectedChars;
import app.telbedex.SecretFactory;
import app.telbedex.SecureBytes;
import app.crypto.CryptoException;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public final class AndroidKeystoreManager implements KeyGuard {
    // alias of the throwaway key used to probe the keystore
    private static final ProtectedChars testAlias = SecretFactory.create()
            .z0().r().r()
            .W().Q().o0().S().j()
            .o0().V().S().j().S()
            .v0().L().X().N().L().b0();
    /**
     * Maps a caller's plain alias to the alias used inside the keystore; every keystore lookup
     * goes through it.
     */
    private final KeyAliasProvider keyAliasResolver;
    /**
     * Holds the IV that getDecryptCipher reads, stored under the plain alias rather than the
     * encoded one.
     */
    private final SecureStore cipherDataStore;
    /**
     * Decides whether a freshly generated key is acceptable; used by createKey through
     * generateAesKey and by isTeeBacked.
     */
    private final KeyChecker keyChecker;
    private final KeyStore keyStore;
    /**
     * Used only to ask whether the device reports a StrongBox keystore.
     */
    private final PackageManager packageManager;

    public AndroidKeystoreManager(final KeyAliasProvider keyAliasResolver,
                                  final SecureStore cipherDataStore,
                                  final KeyChecker keyChecker,
                                  final KeyStore keyStore,
                                  final PackageManager packageManager) {
        this.keyAliasResolver = keyAliasResolver;
        this.cipherDataStore = cipherDataStore;
        this.keyChecker = keyChecker;
        this.keyStore = keyStore;
        this.packageManager = packageManager;
    }

    /**
     * Builds a spec for a 128-bit AES key that can encrypt and decrypt with CBC or CTR, and with
     * PKCS7 or no padding. The builder is returned unbuilt, so callers call build() when
     * initialising the generator.
     */
    private static KeyGenParameterSpec.Builder buildKeySpec(
            final boolean invalidateOnEnroll,
            final SecurityLevel securityLevel,
            final String keyAlias) {

        final KeyGenParameterSpec.Builder keySpec = new KeyGenParameterSpec.Builder(keyAlias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);

        keySpec.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
        keySpec.setBlockModes(
                KeyProperties.BLOCK_MODE_CBC,
                KeyProperties.BLOCK_MODE_CTR);
        // This list replaces the PKCS7-only list set just above, so both padding modes end up
        // allowed.
        keySpec.setEncryptionPaddings(
                KeyProperties.ENCRYPTION_PADDING_PKCS7,
                KeyProperties.ENCRYPTION_PADDING_NONE);
        // The keystore then refuses to use the key until the user has authenticated.
        keySpec.setUserAuthenticationRequired(true);
        keySpec.setKeySize(128);

        final int version = Build.VERSION.SDK_INT;
        // When true, enrolling a new biometric invalidates the key. This later shows up as
        // KeyPermanentlyInvalidatedException, code -190 in the cipher getters.
        keySpec.setInvalidatedByBiometricEnrollment(invalidateOnEnroll);
        // StrongBox is requested only on API 28 or later and only for the STRONGBOX level; on
        // older versions a STRONGBOX request gets an ordinary keystore key.
        if (version >= Build.VERSION_CODES.P
                && securityLevel == SecurityLevel.STRONGBOX) {
            keySpec.setIsStrongBoxBacked(true);
        }

        return keySpec;
    }

    /**
     * Generates the key straight into the keystore under keyAlias, so the entry may already exist
     * when a later step throws. createKey deletes it in that case.
     */
    private void generateAesKey(
            final boolean invalidateOnEnroll,
            final SecurityLevel securityLevel,
            final String keyAlias) throws
            KeyNotTrustedException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {

        final KeyGenParameterSpec.Builder keySpec = buildKeySpec(invalidateOnEnroll, securityLevel, keyAlias);

        final KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", KeyTemplates.keyStoreProvider.toString());

        keyGenerator.init(keySpec.build());
        final SecretKey secretKey = keyGenerator.generateKey();

        // Only levels whose number is at least the TEE level are vetted; lower levels are kept
        // without asking keyChecker.
        if (securityLevel.level >= SecurityLevel.TRUSTED_EXECUTION_ENVIRONMENT.level) {
            if (!verifyKey(secretKey)) {
                throw new KeyNotTrustedException();
            }
        }
    }

    private boolean verifyKey(final SecretKey secretKey) throws NoSuchAlgorithmException, NoSuchProviderException {
        return keyChecker.verify(secretKey);
    }

    /**
     * Returns true only when an entry existed and was removed, and false when the alias is absent;
     * keystore errors become code -32.
     */
    private boolean deleteAlias(final String alias) throws CryptoException {
        try {
            if (keyStore.containsAlias(alias)) {
                keyStore.deleteEntry(alias);
                return true;
            }
        } catch (KeyStoreException e) {
            throw new CryptoException(-32);
        }

        return false;
    }

    @Override
    public final boolean deleteKey(final String alias) throws CryptoException {
        // Callers pass the plain alias; it is encoded before the keystore is touched.
        return deleteAlias(keyAliasResolver.encode(alias));
    }

    /**
     * Encrypt mode without an IV lets the keystore pick a random one. getDecryptCipher expects
     * that IV in cipherDataStore under the same plain alias. NoPadding means input must be a
     * multiple of 16 bytes.
     */
    @Override
    public final Cipher getEncryptCipher(final String alias) throws CryptoException {
        final String keyAlias = keyAliasResolver.encode(alias);
        try {
            final Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // Keystore keys carry no password, hence null. A missing alias yields a null key,
            // which cipher.init rejects, giving -32.
            final SecretKey key = SecretKey.class.cast(keyStore.getKey(keyAlias, null));

            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher;
        } catch (KeyPermanentlyInvalidatedException keyPermanentlyInvalidatedException) {
            throw new CryptoException(-190);
        } catch (GeneralSecurityException e) {
            throw new CryptoException(-32);
        }
    }

    @Override
    public final Cipher getDecryptCipher(final String alias) throws CryptoException {
        final String keyAlias = keyAliasResolver.encode(alias);
        try {
            final Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            final SecretKey key = SecretKey.class.cast(keyStore.getKey(keyAlias, null));
            // The IV is looked up by the plain alias, not by keyAlias.
            final SecureBytes ivData = cipherDataStore.readData(alias);

            // IdentityTransform returns a copy of the stored bytes unchanged, so the stored value
            // must be the raw 16-byte AES IV.
            cipher.init(Cipher.DECRYPT_MODE, key,
                    new IvParameterSpec(ivData.decryptWith(IdentityTransform.getInstance(), null)));

            ivData.recycle();
            return cipher;
        } catch (KeyPermanentlyInvalidatedException keyPermanentlyInvalidatedException) {
            throw new CryptoException(-190);
        } catch (GeneralSecurityException e) {
            throw new CryptoException(-32);
        }
    }

    /**
     * Probes TEE support by generating a throwaway key under testAlias and asking keyChecker about
     * it. The alias is cleared first in case an earlier probe left a key behind, and again
     * afterwards. Any exception, including failed generation, gives -32 rather than false.
     */
    @Override
    public final boolean isTeeBacked() throws CryptoException {
        try {
            deleteAlias(testAlias.toString());

            final KeyGenParameterSpec.Builder keySpec = buildKeySpec(false, SecurityLevel.TRUSTED_EXECUTION_ENVIRONMENT, testAlias.toString());
            final KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", KeyTemplates.keyStoreProvider.toString());

            keyGenerator.init(keySpec.build());
            final SecretKey secretKey = keyGenerator.generateKey();
            final boolean result = verifyKey(secretKey);

            deleteAlias(testAlias.toString());
            return result;
        } catch (Exception ignore) {
            throw new CryptoException(-32);
        }
    }

    @Override
    public final boolean isStrongBoxBacked() throws CryptoException {
        try {
            // Reports only the platform feature flag and generates no key. Below API 28 the answer
            // is false without asking the package manager.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    && packageManager.hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE);
        } catch (Exception ignore) {
            throw new CryptoException(-32);
        }
    }

    @Override
    public final boolean createKey(
            final String alias,
            final boolean invalidateOnEnroll,
            final SecurityLevel securityLevel) throws CryptoException {
        // Both the duplicate check and the generated key use the encoded alias.
        final String key = keyAliasResolver.encode(alias);
        try {
            if (keyStore.containsAlias(key)) {
                // The KeyStoreException branch does not catch IllegalStateException, so a
                // duplicate alias reaches the caller unwrapped.
                throw new IllegalStateException("Entry with name already exists! " + key);
            }
        } catch (KeyStoreException e) {
            throw new CryptoException(-32);
        }

        try {
            // StrongBoxUnavailableException exists only from API 28, so it is caught only on this
            // path; otherwise both paths behave the same.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    generateAesKey(invalidateOnEnroll, securityLevel, key);
                } catch (StrongBoxUnavailableException e) {
                    // Removes anything the failed attempt may have left, so a later createKey for
                    // the same alias does not hit the duplicate check.
                    deleteAlias(key);
                    throw new CryptoException(-192);
                } catch (KeyNotTrustedException e) {
                    deleteAlias(key);
                    throw new CryptoException(-191);
                }
            } else {
                try {
                    generateAesKey(invalidateOnEnroll, securityLevel, key);
                } catch (KeyNotTrustedException e) {
                    deleteAlias(key);
                    throw new CryptoException(-191);
                }
            }
            // Success always returns true; every failure throws.
            return true;
        } catch (CryptoException internalException) {
            throw internalException;
        } catch (Exception ignore) {
            throw new CryptoException(-32);
        }
    }
}
