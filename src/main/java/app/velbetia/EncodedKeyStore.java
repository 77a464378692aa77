/*
 * Overrides BaseAesCipher's getPassword, getSalt and getIv with values held in three static
 * ProtectedChars, each built once at class load by a SecretFactory builder chain. The password is
 * returned as characters. Salt and IV are Base64 text decoded into bytes, and the temporary char
 * arrays are cleared in a finally block whether or not decoding succeeds.
 */
package app.velbetia;

import android.util.Base64;

import app.telbedex.SecretFactory;
import app.telbedex.ProtectedChars;
import app.crypto.CryptoException;

public final class EncodedKeyStore extends BaseAesCipher {
   /**
    * Shared by every instance, since these are static; the getters read from them rather than from
    * per-object state.
    */
   private static final ProtectedChars BLOB_ONE = SecretFactory.create().O().U().u0().l().D().V().e0().u0().p0().y().N().w0().l().s().b().b().k0().x0().V().d0().D().j0().f().o0().Q().z0().j().w0().j0().h().r().o0().e().U().l().l0().f0().w0().L().q().S().h().i0().y0().j0().l().Q().v().b().z0().m().I().o().d().l().n0().b().l().b().b().F().n().q0().U().V().g0().o0().w0().v0().b().f().m().v().X().v().j0().u0().j0().g0().a0().U().v().b().l().f().o0().D().D().b0();
   private static final ProtectedChars BLOB_TWO = SecretFactory.create().v().U().b().l().d().x().n().u0().F().o0().n().G().b().o().F().n().d0().G().k0().e().n().k().D().D().b0();
   private static final ProtectedChars BLOB_THREE = SecretFactory.create().q0().x().v().u0().F().z().b().n().l().G().n().z0().V().l().K().G().r().n().b().G().l().m().D().D().b0();

   public EncodedKeyStore() throws CryptoException {
   }

   @Override
   public final char[] getPassword() throws CryptoException {
      return BLOB_ONE.toCharArray();
   }

   @Override
   protected final void finalize() throws Throwable {
      super.finalize();
   }

   @Override
   public final byte[] getSalt() throws CryptoException {
      char[] saltCharArray = null;

      byte[] salt;
      try {
         saltCharArray = BLOB_TWO.toCharArray();
         // Input that is not valid Base64 makes decode throw
         // IllegalArgumentException.
         salt = Base64.decode(new String(saltCharArray), Base64.DEFAULT);
      } finally {
         // Runs even when decode throws, so the salt characters are wiped on both paths;
         // saltCharArray is still null if toCharArray itself failed.
         ProtectedChars.clear(saltCharArray);
      }

      return salt;
   }

   @Override
   public final byte[] getIv() throws CryptoException {
      char[] ivCharArray = null;

      byte[] iv;
      try {
         ivCharArray = BLOB_THREE.toCharArray();
         // Same pattern as getSalt: Base64.DEFAULT decoding, where invalid text raises
         // IllegalArgumentException out of the method after the finally block has cleared the
         // array.
         iv = Base64.decode(new String(ivCharArray), Base64.DEFAULT);
      } finally {
         ProtectedChars.clear(ivCharArray);
      }

      return iv;
   }
}
