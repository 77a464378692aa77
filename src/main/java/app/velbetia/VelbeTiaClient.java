/*
 * Drives a two-step provisioning exchange. createHelloMessage validates a CryptoParams request,
 * builds the hello document with PskcDocumentBuilder, serializes it to text and keeps it in
 * lastMessage. processServerRequest then parses the server's XML reply and passes PskcDecryptor a
 * KeyEntry holding the password, the lengths, the parsed reply, that stored hello and the reply's
 * ServerID. The hello must therefore be created, or supplied through setLastMessage, before a
 * reply is processed on the same instance.
 */
package app.velbetia;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.crypto.Cipher;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import app.auth.XmlReader;
import app.telbedex.ProtectedChars;
import app.crypto.CryptoException;

public final class VelbeTiaClient {
   /**
    * Created in the constructor: the RSA variant passes the cipher and block size through, and the
    * other uses the builder's no-argument constructor.
    */
   private PskcDocumentBuilder helloBuilder;
   private PskcDecryptor responseDecryptor;
   /**
    * Shared between the two steps: written by createHelloMessage or setLastMessage, and read by
    * processServerRequest.
    */
   private ProtectedChars lastMessage;

   public VelbeTiaClient(Cipher rsaCipher, int blockSize) {
      this.helloBuilder = new PskcDocumentBuilder(rsaCipher, Integer.valueOf(blockSize));
      this.responseDecryptor = new PskcDecryptor();
   }

   public VelbeTiaClient() {
      this.helloBuilder = new PskcDocumentBuilder();
      this.responseDecryptor = new PskcDecryptor();
   }

   public final void setLastMessage(ProtectedChars lastMessage) {
      this.lastMessage = lastMessage;
   }

   public final VelbeTiaClient.HelloResult createHelloMessage(CryptoParams createHelloMessageRequest) throws CryptoException {
      // Each required field is checked in turn, and the first null one is named in an
      // IllegalArgumentException; nothing is built until all of them pass.
      if (XmlReader.isNull(createHelloMessageRequest)) {
         throw new IllegalArgumentException("Create dskpp hello message request is null!");
      } else if (XmlReader.isNull(createHelloMessageRequest.getHashAlgorithm())) {
         throw new IllegalArgumentException("Authentication mac algorithm is null!");
      } else if (XmlReader.isNull(createHelloMessageRequest.getCipherAlgorithm())) {
         throw new IllegalArgumentException("Encryption algorithm is null!");
      } else if (XmlReader.isNull(createHelloMessageRequest.getMacAlgorithm())) {
         throw new IllegalArgumentException("Mac algorithm is null!");
      } else if (XmlReader.isNull(createHelloMessageRequest.getClientId())) {
         throw new IllegalArgumentException("Client id is null!");
      } else if (XmlReader.isNull(createHelloMessageRequest.getActivationCode())) {
         throw new IllegalArgumentException("Password is null!");
      } else if (XmlReader.isNull(createHelloMessageRequest.getProvisioningUrl())) {
         throw new IllegalArgumentException("Server url is null!");
      } else {
         VelbeTiaClientHello helloMessage = this.helloBuilder.buildDocument(createHelloMessageRequest);

         try {
            // The factory class is taken from the org.xmlpull.v1.XmlPullParserFactory system
            // property, passed as the class-name argument of newInstance.
            XmlSerializer output = XmlPullParserFactory.newInstance(System.getProperty("org.xmlpull.v1.XmlPullParserFactory"), null).newSerializer();
            StringWriter outputString = new StringWriter();
            output.setOutput(outputString);
            helloMessage.serialize(output);
            // This must happen before processServerRequest, which passes lastMessage on as the hello
            // message. setLastMessage can supply it instead.
            this.lastMessage = ProtectedChars.fromString(outputString.toString());
            // The result pairs the serialized hello with the builder's key material, which is
            // exposed as the passphrase.
            return new VelbeTiaClient.HelloResult(this.lastMessage, this.helloBuilder.getKeyMaterial());
         } catch (IOException | XmlPullParserException ex) {
            // Serialization failures give null rather than an exception, so callers must check the
            // result.
            return null;
         }
      }
   }

   public final ProviderInfo processServerRequest(VelbeTiaRequest processVelbeTiaServerRequest) {
      if (XmlReader.isNull(processVelbeTiaServerRequest)) {
         throw new IllegalArgumentException("ProcessVelbeTiaServerRequest is null!");
      } else if (XmlReader.isNull(processVelbeTiaServerRequest.getClientId())) {
         throw new IllegalArgumentException("ClientId is null!");
      } else if (XmlReader.isNull(processVelbeTiaServerRequest.getPassword())) {
         throw new IllegalArgumentException("Password is null!");
      } else if (XmlReader.isNull(processVelbeTiaServerRequest.getAuthAlgorithms())) {
         throw new IllegalArgumentException("AuthAlgorithmsKeyLength is null!");
      } else {
         try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            // Namespace awareness is on, so the reply parser sees local names separately from
            // their namespaces.
            parserFactory.setNamespaceAware(true);
            XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput(new StringReader(processVelbeTiaServerRequest.getXmlPayload().toString()));
            VelbeTiaServerFinishedParser parsed = (new VelbeTiaServerFinishedParser()).parseMessage(parser);
            KeyEntry input = new KeyEntry();
            input.setSecret(processVelbeTiaServerRequest.getPassword());
            // Passes whatever lastMessage holds, which stays null until createHelloMessage or
            // setLastMessage sets it.
            input.setHelloMessage(this.lastMessage);
            input.setLengths(processVelbeTiaServerRequest.getAuthAlgorithms());
            input.setReply(parsed);
            // The ServerID is taken from the parsed key package, not from the request.
            input.setServerId(ProtectedChars.fromString(parsed.getKeyPackage().getServerId()));
            return this.responseDecryptor.decrypt(input);
         } catch (XmlPullParserException e) {
            return null;
         }
      }
   }

   /**
    * Read-only pair returned by createHelloMessage: the serialized hello text and the key material
    * from the builder.
    */
   public static final class HelloResult {
      private ProtectedChars message;
      private ProtectedChars passphrase;

      HelloResult(ProtectedChars m, ProtectedChars p) {
         this.message = m;
         this.passphrase = p;
      }

      public final ProtectedChars getMessage() {
         return this.message;
      }

      public final ProtectedChars getPassphrase() {
         return this.passphrase;
      }
   }
}
