package app.velbetia;

import app.crypto.BlockCipher;
import app.crypto.CryptoException;

/**
 * Handler of the protection type withLocalPasswordWithoutDeviceFingerPrint. The app has no local
 * password to key it with and no record it makes uses this type, so it refuses, with the code of a
 * type that has no handler.
 */
class LocalPasswordKeySource implements BlockCipher {
    public LocalPasswordKeySource() {
    }

    @Override
    public byte[] encrypt(byte[] data, byte[] aad) throws CryptoException {
        throw new CryptoException(15);
    }

    @Override
    public byte[] decrypt(byte[] data, byte[] aad) throws CryptoException {
        throw new CryptoException(15);
    }

    @Override
    public int getBlockSize() {
        return 16;
    }

    @Override
    public void close() {
    }
}
