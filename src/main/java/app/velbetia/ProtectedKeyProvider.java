/*
 * Supplies the password, salt and IV that BaseAesCipher uses for its ciphers. The password is the
 * PIN followed by a fixed protected pepper. The salt is a key derived from the device-bound key
 * and a fixed encoded salt, and the IV is a fixed encoded value.
 */
package app.velbetia;

import android.util.Base64;

import javax.crypto.SecretKey;

import app.crypto.CryptoException;
import app.telbedex.SecretFactory;
import app.telbedex.ProtectedChars;

public final class ProtectedKeyProvider extends BaseAesCipher {

    private static final ProtectedChars PEPPER = SecretFactory.create().t0().f0().f().o0().u().G().o0().N().i().W().F().k0().x().U().G().i0().k().s().r0().q0().q().u().o0().a0().r().X().G().j0().q0().X().V().N().z().u0().o().e0().T().N().r().e0().T().T().f0().g0().I().J().r0().N().a().l()
            .j0().c().Q().K().i().p().l().L().P().X().J().k0().G().n0().U().i().k0().O().e0().d().J().q0().o0().v0().N().q().Q().y0().H().J().t0().n0().F().q().f().z().D().D().b0();

    private static final ProtectedChars SALT_ENCODED = SecretFactory.create().d0().J().r().v().P().T().w0().Q().v0().S().o().d0().d0().r().y0().h().T().n().u().y0().v().i0().D().D().b0();

    private ProtectedChars deviceBoundKey;

    private ProtectedChars password;

    private static final ProtectedChars IV_ENCODED = SecretFactory.create().T().o0().f0().W().k0().e0().k().m0().z0().H().k().l().X().y().p().w().x0().w().u0().q().e().W().D().D().b0();

    public ProtectedKeyProvider(ProtectedChars deviceBoundKey, ProtectedChars pin, boolean flag) throws CryptoException {
        super(false, true);

        ProtectedChars p = new ProtectedChars();

        // The PIN comes first and the pepper after it.
        p = p.concat(pin, true);
        p = p.concat(PEPPER, true);

        this.password = p;
        this.deviceBoundKey = deviceBoundKey;

        // Both fields are assigned before initCiphers, so any getter it reaches sees them set.
        initCiphers();
    }

    public final char[] getPassword() throws CryptoException {
        return this.password.toCharArray();
    }

    protected final void finalize() throws Throwable {
        super.finalize();

        // Wipes the password when the object is finalized, after the base class's finalize has
        // run.
        if (this.password != null) {
            this.password.wipe();
            this.password = null;
        }
    }

    public final byte[] getSalt() throws CryptoException {
        char[] chars = null;

        try {
            chars = SALT_ENCODED.toCharArray();

            byte[] decoded = Base64.decode(new String(chars), Base64.DEFAULT);
            // The decoded salt is passed as the salt, and its byte length as deriveKey's third
            // argument; the derived key's encoded bytes are returned. Any failure becomes
            // CryptoException(-1).
            SecretKey key = deriveKey(this.deviceBoundKey.toCharArray(), decoded, decoded.length);

            return key.getEncoded();
        } catch (Exception e) {
            throw new CryptoException(-1, e);
        } finally {
            // The decoded characters are cleared whether decoding succeeds or fails.
            ProtectedChars.clear(chars);
        }
    }

    public final byte[] getIv() throws CryptoException {
        char[] chars = null;

        try {
            chars = IV_ENCODED.toCharArray();

            return Base64.decode(new String(chars), Base64.DEFAULT);
        } finally {
            ProtectedChars.clear(chars);
        }
    }
}
