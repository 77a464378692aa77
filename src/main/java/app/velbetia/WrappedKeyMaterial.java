/*
 * Supplies BaseAesCipher with a password made of seedValue followed by a fixed pepper. The salt is
 * derived from a decoded constant through deriveKey keyed by the wrapping key, and the IV is
 * decoded directly from a second constant. getSalt wraps any failure as CryptoException -1, while
 * getIv lets decoding errors through. finalize wipes the combined buffer.
 */
package app.velbetia;

import android.util.Base64;

import app.telbedex.Codec;
import app.telbedex.ProtectedChars;
import app.crypto.CryptoException;

/**
 * Derives material combining a wrapping key and a secret buffer.
 */
public final class WrappedKeyMaterial extends BaseAesCipher {
    private static final ProtectedChars pepper = Codec.create().U().f0().I().h().h().g0().e().l().q().L().L().S().F().u0().l().F().N().
            n0().a().j().n0().G().c().f0().i0().Q().T().q0().G().p().V().F()
            .N().m().k().a0().y().i().q0().T().q().l().z().s().k0().z().a().f().k().n().y0().r0().l().W().X().k().q0()
            .v0().W().n().i0().p().i0().P().p0().G().l().x0().v().c().k0().U().e().m().c().f0().v0().u0().l().p0()
            .Q().t0().V().e0().i().k0().D().D().b0();

    private static final ProtectedChars saltEncoded = Codec.create().p0().v().I().T().l().a().G().z0().x0()
            .m0().l().T().K().g0().U().z0().q0().z0().j().d().k().j().D().D().b0();

    private static final ProtectedChars ivEncoded = Codec.create().O().v().l().c().m0().i().U().h().w0()
            .i0().l().w().F().V().Q().j().F().j().r0().X().h().y0()
            .D().D().b0();

    private ProtectedChars secretBuffer;
    private ProtectedChars wrappingKey;

    public WrappedKeyMaterial(final ProtectedChars wrapKey, final ProtectedChars seedValue)
            throws CryptoException {
        // The public constructor always passes true as the third argument.
        this(wrapKey, seedValue, true);
    }

    private WrappedKeyMaterial(final ProtectedChars wrapKey, final ProtectedChars seedValue, boolean includePrefix)
            throws CryptoException {

        // The superclass constructor runs before any field here is set, so the buffer and wrapping
        // key exist only from initCiphers onward.
        super(false, true);

        // The buffer holds seedValue first, then pepper. wrappingKey is assigned before
        // initCiphers runs, so a salt requested during initialisation can already use it.
        secretBuffer = new ProtectedChars();
        secretBuffer = secretBuffer.concat(seedValue, true);
        secretBuffer = secretBuffer.concat(pepper, true);
        this.wrappingKey = wrapKey;
        initCiphers();
    }

    /** Returns the combined secret buffer. */
    @Override
    public final char[] getPassword() throws CryptoException {
        return secretBuffer.toCharArray();
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        if (secretBuffer != null) {
            secretBuffer.wipe();
            secretBuffer = null;
        }
    }

    /** Derives the salt from the decoded material using the wrapping key. */
    @Override
    public final byte[] getSalt() throws CryptoException {
        char[] sink = null;
        try {
            // The constant is decoded again on each call, and its char copy is cleared in finally
            // whether derivation succeeds or throws.
            sink = saltEncoded.toCharArray();
            final byte[] current = Base64.decode(new String(sink), Base64.DEFAULT);

            // The wrapping key's chars act as the password and the decoded bytes as the salt, with
            // the decoded length as the third argument. The encoded bytes of the derived key
            // become the salt.
            return BaseAesCipher.deriveKey(wrappingKey.toCharArray(), current, current.length).getEncoded();
        } catch (final Exception ex) {
            // Decoding and derivation errors alike become CryptoException with code -1 and keep
            // the original as the cause.
            throw new CryptoException(-1, ex);
        } finally {
            ProtectedChars.clear(sink);
        }
    }


    @Override
    public final byte[] getIv() throws CryptoException {

        char[] sink = null;
        try {
            sink = ivEncoded.toCharArray();
            // Unlike getSalt, this returns the decoded bytes unchanged and does not wrap Base64
            // errors.
            return Base64.decode(new String(sink), Base64.DEFAULT);
        } finally {
            ProtectedChars.clear(sink);
        }
    }
}
