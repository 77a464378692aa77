package app.velbetia;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import app.crypto.BlockCipher;
import app.crypto.CryptoException;

/**
 * AES/CBC cipher keyed by PBKDF2 over the subclass's password and salt, with the subclass's IV.
 * Subclasses that need their own fields first call initCiphers() at the end of their constructor;
 * the others are set up on first use.
 */
public abstract class BaseAesCipher implements BlockCipher {
    private static final int ITERATIONS = 1000;
    private static final int KEY_LENGTH = 32;
    protected final SecureRandom random = new SecureRandom();
    private Cipher encryptor;
    private Cipher decryptor;

    protected BaseAesCipher() throws CryptoException {
    }

    protected BaseAesCipher(boolean unused, boolean unusedToo) throws CryptoException {
    }

    public abstract char[] getPassword() throws CryptoException;

    public abstract byte[] getSalt() throws CryptoException;

    public abstract byte[] getIv() throws CryptoException;

    /** PBKDF2 (HMAC-SHA256) of the password and salt, giving a key of the given length in bytes. */
    public static SecretKey deriveKey(char[] password, byte[] salt, int length) throws CryptoException {
        PBEKeySpec spec = new PBEKeySpec(password, salt, ITERATIONS, length * 8);
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CryptoException(-1, e);
        } finally {
            spec.clearPassword();
        }
    }

    protected final synchronized void initCiphers() throws CryptoException {
        char[] password = getPassword();
        try {
            SecretKeySpec key = new SecretKeySpec(deriveKey(password, getSalt(), KEY_LENGTH).getEncoded(), "AES");
            IvParameterSpec iv = new IvParameterSpec(getIv());
            encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encryptor.init(Cipher.ENCRYPT_MODE, key, iv);
            decryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptor.init(Cipher.DECRYPT_MODE, key, iv);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CryptoException(-1, e);
        } finally {
            if (password != null) {
                Arrays.fill(password, '\0');
            }
        }
    }

    private synchronized byte[] run(boolean encrypt, byte[] data) throws CryptoException {
        if (encryptor == null) {
            initCiphers();
        }
        try {
            return (encrypt ? encryptor : decryptor).doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new CryptoException(-1, e);
        }
    }

    /** The second argument is not used: key and IV come from the subclass. */
    @Override
    public byte[] encrypt(byte[] data, byte[] salt) throws CryptoException {
        return run(true, data);
    }

    @Override
    public byte[] decrypt(byte[] data, byte[] salt) throws CryptoException {
        return run(false, data);
    }

    @Override
    public int getBlockSize() {
        return 16;
    }

    @Override
    public void close() {
    }
}
