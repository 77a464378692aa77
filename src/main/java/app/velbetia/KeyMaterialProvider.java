/*
 * Provides BaseAesCipher with its password, salt and IV. The password is the caller's password
 * followed by a fixed secret. The salt and IV are Base64-decoded from fixed constants on each
 * call. The buffer is fully built before initCiphers runs, and finalize wipes it once the object
 * is collected.
 */
package app.velbetia;

import android.util.Base64;

import app.telbedex.Codec;
import app.telbedex.ProtectedChars;
import app.crypto.CryptoException;

/**
 * BaseAesCipher implementation that obtains its password from a secret buffer.
 */
public final class KeyMaterialProvider
        extends BaseAesCipher {
    /** Secret appended to the password in the secret buffer. */
    private static final ProtectedChars masterSecret = Codec.create()
            .q().j0().i().K().k().q0().c().j().u().o().c().W().d().z().f0().U()
            .j0().d0().W().R().h().Q().i0().y0().k0().I().n0().c().l().N().m0().e0().J().T().n0().d0().q0().G().L().F()
            .p0().z().x0().P().o().f0().a().g0().p().p().p().v().P().W().U().V().n().K().b().q().t0().j0().j0().g0().y()
            .g0().f0().t0().l().n().X().v0().I().y0().m0().a0().k().v().x().l0().i().X().i0().z().m0().i0().D().D().b0();
    /** Base64 encoded salt material. */
    private static final ProtectedChars primaryKeyEncoded = Codec.create()
            .G().z().l().N().i0().O().d().e().P().V().z0().m().u0().K().p().e0().J().k0().H().a().f().W().D().D().b0();
    /** Base64 encoded IV material. */
    private static final ProtectedChars secondaryKeyEncoded = Codec.create()
            .i0().z().X().r0().q0().y0().P().p().m().l().S().l().J().k().H().G().v().H().n0().o().y0().z().D().D().b0();
    /** Combined secret buffer. */
    private ProtectedChars secretBuffer;

    public KeyMaterialProvider(final ProtectedChars password)
            throws CryptoException {
        this(password, true);
    }

    public KeyMaterialProvider(final ProtectedChars password, boolean check)
            throws CryptoException {
        super(false, true);
        // The password is concatenated first and the fixed secret after it, so the order of the
        // two concat calls sets the password's layout.
        secretBuffer = new ProtectedChars();
        secretBuffer = secretBuffer.concat(password, true);
        secretBuffer = secretBuffer.concat(masterSecret, true);
        initCiphers();
    }

    @Override
    public final char[] getPassword()
            throws CryptoException {
        return secretBuffer.toCharArray();
    }

    @Override
    protected final void finalize()
            throws Throwable {
        super.finalize();
        if (secretBuffer != null) {
            secretBuffer.wipe();
            secretBuffer = null;
        }
    }

    @Override
    public final byte[] getSalt()
            throws CryptoException {
        // The temporary char array is cleared in finally, even when decoding throws; an
        // IllegalArgumentException from bad Base64 is not caught here.
        char[] sink = null;
        try {
            sink = primaryKeyEncoded.toCharArray();
            return Base64.decode(new String(sink), Base64.DEFAULT);
        } finally {
            ProtectedChars.clear(sink);
        }
    }

    @Override
    public final byte[] getIv()
            throws CryptoException {
        char[] sink = null;
        try {
            sink = secondaryKeyEncoded.toCharArray();
            return Base64.decode(new String(sink), Base64.DEFAULT);
        } finally {
            ProtectedChars.clear(sink);
        }
    }
}
