/*
 * Mutable holder for the inputs of VelbeTiaClient.processServerRequest: the server's XML payload,
 * the password, the client id and the KeyLengths of the auth algorithms. All fields start as null,
 * and processServerRequest rejects a request whose client id, password or auth algorithms are
 * still null, so set those before calling it.
 */
package app.velbetia;

import app.telbedex.ProtectedChars;

public final class VelbeTiaRequest {
   private KeyLengths authAlgorithms;
   private ProtectedChars password;
   private ProtectedChars xmlPayload;
   private ProtectedChars clientId;

   public final ProtectedChars getXmlPayload() {
      return this.xmlPayload;
   }

   public final void setXmlPayload(ProtectedChars xmlPayload) {
      this.xmlPayload = xmlPayload;
   }

   public final void setAuthAlgorithms(KeyLengths authAlgorithms) {
      this.authAlgorithms = authAlgorithms;
   }

   public final ProtectedChars getClientId() {
      return this.clientId;
   }

   public final void setClientId(ProtectedChars clientId) {
      this.clientId = clientId;
   }

   public final ProtectedChars getPassword() {
      return this.password;
   }

   public final void setPassword(ProtectedChars password) {
      this.password = password;
   }

   public final KeyLengths getAuthAlgorithms() {
      return this.authAlgorithms;
   }
}
