/*
 * Gives a BaseAesCipher its password, salt and IV from three ProtectedChars constants of its own,
 * built at class load and separate from those of EncodedKeyBlob. The password is returned as
 * characters. The salt and IV are Base64-decoded into bytes, and each temporary character array is
 * cleared in a finally block.
 */
package app.velbetia;

import android.util.Base64;

import app.telbedex.Codec;
import app.telbedex.ProtectedChars;
import app.crypto.CryptoException;

public final class EncodedPayload extends BaseAesCipher
{
    /**
     * Decoded only when getPassword is called, never while the class loads.
     */
    private static final ProtectedChars passwordText = Codec.create().o0().a0().q0().y().e0().q0()
                                               .k0().t0().w0().i0().t0().l0().y0().h().x0()
                                               .q().U().b().f().j().l0().p0().h().T().p()
                                               .d().l().Q().G().r0().K().J().h().T().x0()
                                               .G().v().y0().U().u().b().h().c().J().a0()
                                               .S().j0().w().V().X().k0().n().N().u0().l()
                                               .p().w0().R().w0().b().J().b().x().z().r0()
                                               .b().O().G().r().w0().m0().e().q0().j0().x0()
                                               .p0().c().P().b().l().h().f().g0().b().U()
                                               .o0().D().D().transformUnderscore();

    public EncodedPayload() throws CryptoException
    {
    }

    @Override
    public final char[] getPassword() throws CryptoException
    {
        // Hands the toCharArray result straight back; unlike getSalt and getIv, this method clears
        // nothing.
        return passwordText.toCharArray();
    }

    @Override
    protected final void finalize() throws Throwable
    {
        super.finalize();
    }

    private static final ProtectedChars saltText = Codec.create().o0().m0().w0().l().d0().g0().k0()
                                               .l().U().v().I().j0().z0().V().x0().q0()
                                               .b().w0().i().p0().r0().T().D().D()
                                               .transformUnderscore();

    @Override
    public final byte[] getSalt() throws CryptoException
    {
        // Starts as null outside the try so the finally block can still refer to it if toCharArray
        // fails.
        char[] charText = null;

        try
        {
            charText = saltText.toCharArray();

            // A new String is built from the characters for Base64.decode; malformed Base64 throws
            // IllegalArgumentException, and the finally block still runs.
            return Base64.decode((new String(charText)), Base64.DEFAULT);
        }
        finally
        {
            // Wipes the salt characters after success or failure alike.
            ProtectedChars.clear(charText);
        }
    }

    private static final ProtectedChars ivText = Codec.create().j0().Q().K().N().l0().a0().Q()
                                             .c().w0().x0().b().l().b().t0().w0().K()
                                             .h().U().n0().W().r0().W().D().D().transformUnderscore();

    @Override
    public final byte[] getIv() throws CryptoException
    {
        char[] charText = null;

        // Declared outside the try for the finally block, as in getSalt.
        try
        {
            charText = ivText.toCharArray();

            // Decodes the IV text exactly as getSalt decodes the salt.
            return Base64.decode((new String(charText)), Base64.DEFAULT);
        }
        finally
        {
            // Clears the IV characters whether or not decoding succeeded.
            ProtectedChars.clear(charText);
        }
    }
}
