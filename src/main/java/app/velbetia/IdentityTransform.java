package app.velbetia;

import java.util.Arrays;

import app.crypto.BlockCipher;

/**
 * Pass-through BlockCipher: encrypt and decrypt return copies of the input unchanged and ignore aad.
 * It is stateless, so one instance is shared.
 */
public final class IdentityTransform implements BlockCipher {
    private static final IdentityTransform INSTANCE = new IdentityTransform();

    private IdentityTransform() {
    }

    public static IdentityTransform getInstance() {
        return INSTANCE;
    }

    @Override
    public final byte[] encrypt(final byte[] data, final byte[] aad) {
        return Arrays.copyOf(data, data.length);
    }

    @Override
    public final byte[] decrypt(final byte[] enc, final byte[] aad) {
        return Arrays.copyOf(enc, enc.length);
    }

    @Override
    public final void close() {
    }

    /**
     * A block size of 1 puts no length alignment on the data.
     */
    @Override
    public final int getBlockSize() {
        return 1;
    }
}
