/*
 * Supplies a BaseAesCipher with a fixed password, salt and IV, each decoded from a ProtectedChars
 * constant that is built once when the class loads. The password goes back as characters. The salt
 * and IV are Base64 text that is turned into bytes, and the temporary character array is wiped
 * once decoding ends, whether it succeeded or not.
 */
package app.velbetia;

import android.util.Base64;

import app.telbedex.Codec;
import app.telbedex.ProtectedChars;
import app.crypto.CryptoException;

public final class EncodedKeyBlob extends BaseAesCipher
{
    public EncodedKeyBlob() throws CryptoException
    {
    }

    private static final ProtectedChars passwordText = Codec.create().i0().t0().Q().r0().h().b()
                                               .U().j0().o0().q0().g0().z().t0().b().V()
                                               .l().u0().e().r0().q().U().l().w0().U()
                                               .x0().P().d().H().L().d().b().h().J()
                                               .p0().u().n0().u0().l().d().w().I().p()
                                               .k0().y().F().U().N().e0().y().G().e()
                                               .O().r0().T().f().k().k0().p().X().d()
                                               .h().f().n0().K().z0().k0().p().b().U()
                                               .l().e0().c().S().j().d().z0().Q().y0()
                                               .l().b().U().u().s().R().e().w0().D()
                                               .D().transformUnderscore();

    @Override
    public final char[] getPassword() throws CryptoException
    {
        // Returns the characters from toCharArray as they are, without the clearing that getSalt
        // and getIv apply to their temporary arrays.
        return passwordText.toCharArray();
    }

    @Override
    protected final void finalize() throws Throwable
    {
        super.finalize();
    }

    private static final ProtectedChars saltText = Codec.create().H().I().h().f().l0().b()
                                               .z0().b().w0().d().U().K().I().u0().j()
                                               .c().e().b().d().l().e().o0().D().D()
                                               .transformUnderscore();

    @Override
    public final byte[] getSalt() throws CryptoException
    {
        // Declared before the try so that the finally block can reach it on both the success path
        // and the failure path.
        char[] charText = null;

        try
        {
            charText = saltText.toCharArray();

            // Uses Android Base64 with DEFAULT flags; text that is not valid Base64 makes decode
            // throw IllegalArgumentException, and the finally block still runs.
            return Base64.decode((new String(charText)), Base64.DEFAULT);
        }
        finally
        {
            // Wipes the salt characters once the bytes exist, or after decoding has failed.
            ProtectedChars.clear(charText);
        }
    }

    private static final ProtectedChars ivText = Codec.create().f0().i().Q().r().h().U()
                                             .x().u0().v().z().f().W().k0().d().l().c()
                                             .J().b().I().e().w0().x0().D().D()
                                             .transformUnderscore();

    @Override
    public final byte[] getIv() throws CryptoException
    {
        // Kept outside the try for the same reason as in getSalt.
        char[] charText = null;

        try
        {
            charText = ivText.toCharArray();

            // Same decoding as getSalt, applied to the IV text.
            return Base64.decode((new String(charText)), Base64.DEFAULT);
        }
        finally
        {
            // Clears the IV characters on both the return path and the exception path.
            ProtectedChars.clear(charText);
        }
    }
}
