package app.velbetia;

import app.telbedex.SecretText;

/**
 * Input to processServerRequest. That method throws if clientId, password or authAlgorithms is
 * null.
 */
public final class VelbeTiaRequest {
   private KeyLengths authAlgorithms;
   private SecretText password;
   private SecretText xmlPayload;
   private SecretText clientId;

   public final SecretText getXmlPayload() {
      return this.xmlPayload;
   }

   public final void setXmlPayload(SecretText xmlPayload) {
      // This must hold the server finished message XML, which is parsed as-is.
      this.xmlPayload = xmlPayload;
   }

   public final void setAuthAlgorithms(KeyLengths authAlgorithms) {
      this.authAlgorithms = authAlgorithms;
   }

   public final SecretText getClientId() {
      return this.clientId;
   }

   public final void setClientId(SecretText clientId) {
      this.clientId = clientId;
   }

   public final SecretText getPassword() {
      return this.password;
   }

   public final void setPassword(SecretText password) {
      this.password = password;
   }

   public final KeyLengths getAuthAlgorithms() {
      return this.authAlgorithms;
   }
}
