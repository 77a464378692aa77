/*
 * Walks the current XML element and dispatches each child start tag by name. SignedInfo,
 * SignatureValue and Object go to XmlReader.parseElement, and KeyInfo goes to a new
 * KeyInfoContent; only the Object results are kept, in the objects list. Iteration uses
 * XmlReader.next until the end tag that matches the starting name, and any Throwable is rethrown
 * through XmlReader.parseError.
 */
package app.velbetia;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.auth.XmlReader;

public final class SignatureParser implements XmlSerializable {
   private List<Object> objects;

   public final SignatureParser parseSignature(XmlPullParser parser) {
      try {
         int eventTypeFlag = parser.getEventType();
         // A new list on each call, so Object entries from an earlier parse are dropped.
         this.objects = new ArrayList<>();
         String currentTag = parser.getName();

         while(eventTypeFlag != XmlPullParser.END_TAG || !currentTag.equals(parser.getName())) {
            if (eventTypeFlag == XmlPullParser.START_TAG) {
               String msg = parser.getName();
               if (currentTag.equals(msg)) {
                  parser.getAttributeValue(null, "Id");
               } else if ("SignedInfo".equals(msg)) {
                  XmlReader.parseElement(parser);
               } else if ("SignatureValue".equals(msg)) {
                  XmlReader.parseElement(parser);
               } else if ("KeyInfo".equals(msg)) {
                  (new KeyInfoContent()).parseKeyInfo(parser);
               } else if ("Object".equals(msg)) {
                  this.objects.add(XmlReader.parseElement(parser));
               }
            }

            eventTypeFlag = XmlReader.next(parser);
         }

         return this;
      } catch (Throwable e) {
         throw XmlReader.parseError(e);
      }
   }

   @Override
   public final XmlSerializable parse(XmlPullParser p) {
      return this.parseSignature(p);
   }

   @Override
   public final XmlSerializer serialize(XmlSerializer s) {
      SingletonHolder.getInstance();
      return null;
   }
}
