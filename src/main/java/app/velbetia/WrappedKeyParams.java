/*
 * A KeySlot subclass that carries the parts of a wrapped key: the KeyWrapAlgorithm, a session
 * salt, the wrapped key bytes and a Key, each reached through plain getters and setters.
 */
package app.velbetia;

import java.security.Key;

public final class WrappedKeyParams extends KeySlot {
   private KeyWrapAlgorithm algorithmSpec;
   /**
    * The arrays are stored and returned as the same references that were passed in, so later
    * changes by a caller show through.
    */
   private byte[] sessionSalt;
   private byte[] wrappedKey;
   private Key secretKey;

   public final Key getSecretKey() {
      return this.secretKey;
   }

   public final void setAlgorithmSpec(KeyWrapAlgorithm algorithmSpec) {
      this.algorithmSpec = algorithmSpec;
   }

   public final void setSecretKey(Key secretKey) {
      this.secretKey = secretKey;
   }

   public final void setWrappedKey(byte[] wrappedKey) {
      this.wrappedKey = wrappedKey;
   }

   public final void setSessionSalt(byte[] sessionSalt) {
      this.sessionSalt = sessionSalt;
   }

   public final KeyWrapAlgorithm getAlgorithmSpec() {
      return this.algorithmSpec;
   }

   public final byte[] getWrappedKey() {
      return this.wrappedKey;
   }

   public final byte[] getSessionSalt() {
      return this.sessionSalt;
   }
}
