/*
 * Keeps each token's stored PIN twice in preferences. One copy is encrypted by a key store cipher
 * the caller supplies, with that cipher's IV saved beside it; the other is sealed with AES-GCM
 * under a key derived from the user's PIN. store writes all three entries and unlock reverses the
 * first. resolvePin and changePin open the sealed copy with a PIN, and delete removes all three
 * entries.
 */
package app.velbetia;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.crypto.CryptoException;
import app.storage.KeyValueStore;
import app.telbedex.ProtectedChars;
import app.telbedex.SecureBytes;

/**
 * SecureStore in preferences. Each token name has three entries, named by the alias provider:
 * decode(name) holds the stored PIN encrypted by the key store cipher, canonicalize(name) that
 * cipher's IV, and encode(name) the stored PIN sealed under the user's PIN (salt, IV and AES-GCM
 * text, so another PIN is refused). A missing entry or a refused PIN gives -1.
 */
public final class SecureStoreImpl implements SecureStore {
    private final KeyValueStore prefs;
    private final KeyAliasProvider names;
    private final SecureRandom random = new SecureRandom();

    public SecureStoreImpl(KeyValueStore prefs, KeyAliasProvider names) {
        this.prefs = prefs;
        this.names = names;
    }

    /** The key store cipher runs without padding, so the stored PIN fills whole AES blocks. */
    @Override
    public void store(String name, ProtectedChars storedPin, ProtectedChars userPin, Cipher cipher) throws CryptoException {
        byte[] pin = storedPin.getBytes().decryptWith(IdentityTransform.getInstance(), null);
        try {
            // Expects a cipher already set up to encrypt. The IV is saved after doFinal, and
            // readData returns it so a decrypting cipher can be set up later.
            prefs.putBytes(names.decode(name), cipher.doFinal(pin));
            prefs.putBytes(names.canonicalize(name), cipher.getIV());
            prefs.putBytes(names.encode(name), seal(pin, userPin));
        } catch (GeneralSecurityException e) {
            throw new CryptoException(-1, e);
        } finally {
            SecureBytes.wipe(pin);
        }
    }

    @Override
    public ProtectedChars unlock(String name, Cipher cipher) throws CryptoException {
        try {
            // Expects a cipher set up to decrypt; a missing entry and a cipher failure both give
            // -1.
            return new ProtectedChars(new SecureBytes(cipher.doFinal(read(names.decode(name)))));
        } catch (GeneralSecurityException e) {
            throw new CryptoException(-1, e);
        }
    }

    @Override
    public ProtectedChars resolvePin(String name, ProtectedChars userPin) throws CryptoException {
        return new ProtectedChars(new SecureBytes(open(read(names.encode(name)), userPin)));
    }

    @Override
    public void changePin(String name, ProtectedChars oldPin, ProtectedChars newPin) throws CryptoException {
        // A wrong old PIN fails the GCM tag and gives -1 before anything is written. Only the
        // sealed entry is rewritten; the key store entries stay as they are.
        byte[] pin = open(read(names.encode(name)), oldPin);
        try {
            prefs.putBytes(names.encode(name), seal(pin, newPin));
        } finally {
            SecureBytes.wipe(pin);
        }
    }

    @Override
    public boolean hasCipherText(String name) {
        return prefs.contains(names.decode(name));
    }

    @Override
    public boolean hasIv(String name) {
        return prefs.contains(names.canonicalize(name));
    }

    @Override
    public SecureBytes readData(String name) throws CryptoException {
        // Returns the saved IV, not the PIN ciphertext.
        return new SecureBytes(read(names.canonicalize(name)));
    }

    @Override
    public void delete(String name) {
        prefs.remove(names.decode(name));
        prefs.remove(names.canonicalize(name));
        prefs.remove(names.encode(name));
    }

    private byte[] read(String key) throws CryptoException {
        byte[] value = prefs.getBytes(key);
        if (value == null) {
            throw new CryptoException(-1);
        }
        return value;
    }

    private byte[] seal(byte[] data, ProtectedChars pin) throws CryptoException {
        // A fresh salt and IV on every seal, so sealing the same PIN twice gives different bytes.
        byte[] salt = new byte[16];
        byte[] iv = new byte[12];
        random.nextBytes(salt);
        random.nextBytes(iv);
        try {
            byte[] sealed = pinCipher(Cipher.ENCRYPT_MODE, pin, salt, iv).doFinal(data);
            // The layout is 16 salt bytes, 12 IV bytes, then the ciphertext with its 16-byte tag,
            // so a 16-byte PIN gives 16 + 12 + 32 = 60 bytes.
            return ByteBuffer.allocate(28 + sealed.length).put(salt).put(iv).put(sealed).array();
        } catch (GeneralSecurityException e) {
            throw new CryptoException(-1, e);
        }
    }

    private byte[] open(byte[] data, ProtectedChars pin) throws CryptoException {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        byte[] salt = new byte[16];
        byte[] iv = new byte[12];
        buffer.get(salt).get(iv);
        try {
            // Decrypts from offset 28, just past the salt and IV, to the end. An entry shorter
            // than 28 bytes makes buffer.get throw BufferUnderflowException rather than
            // CryptoException.
            return pinCipher(Cipher.DECRYPT_MODE, pin, salt, iv).doFinal(data, 28, data.length - 28);
        } catch (GeneralSecurityException e) {
            throw new CryptoException(-1, e);
        }
    }

    private static Cipher pinCipher(int mode, ProtectedChars pin, byte[] salt, byte[] iv) throws CryptoException, GeneralSecurityException {
        char[] chars = pin.toCharArray();
        SecretKeySpec key;
        try {
            // A 32-byte derived key gives AES-256, and the PIN's character copy is cleared even if
            // derivation fails.
            key = new SecretKeySpec(BaseAesCipher.deriveKey(chars, salt, 32).getEncoded(), "AES");
        } finally {
            ProtectedChars.clear(chars);
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Uses a 128-bit tag with the 12-byte IV; reading back the same salt and IV in open
        // rebuilds the same cipher.
        cipher.init(mode, key, new GCMParameterSpec(128, iv));
        return cipher;
    }
}
