package app.crypto;

/**
 * A cipher over whole byte arrays; the second argument is the salt or IV the implementation takes.
 */
public interface BlockCipher {
    byte[] encrypt(byte[] data, byte[] salt) throws CryptoException;

    byte[] decrypt(byte[] data, byte[] salt) throws CryptoException;

    int getBlockSize();

    void close();
}
