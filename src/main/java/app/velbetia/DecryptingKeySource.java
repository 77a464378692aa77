package app.velbetia;

import app.telbedex.ProtectedChars;
import app.crypto.BlockCipher;
import app.crypto.CryptoException;

/**
 * Handler of the protection type withLocalPasswordWithDeviceFingerPrint. Its key material (the local
 * password that goes with the device key) is not in the tree and no record the project makes
 * uses this type, so it refuses, with the code of a type that has no handler.
 */
final class DecryptingKeySource implements BlockCipher {
    public DecryptingKeySource(ProtectedChars deviceBoundKey) {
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
