/*
 * Collects the Extensions children of the current XML element into a fresh list, one
 * ExtensionElement per child, each filled by its parseFields method. Events advance through
 * XmlReader.next until the end tag that matches the starting element's name. An Id child is
 * consumed through XmlReader.readText, other children are passed over, and any Throwable is
 * rethrown as XmlReader.parseError.
 */
package app.velbetia;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.auth.XmlReader;

public final class ExtensionsParser implements XmlSerializable {
   private List<ExtensionElement> extensions;

   public final ExtensionsParser parseExtensions(XmlPullParser parser) {
      try {
         int eventType = parser.getEventType();
         // Reset on every call, so parsing twice keeps only the second element's extensions.
         this.extensions = new ArrayList<>();
         String tagName = parser.getName();

         for(; eventType != XmlPullParser.END_TAG || !tagName.equals(parser.getName()); eventType = XmlReader.next(parser)) {
            if (eventType == XmlPullParser.START_TAG && !tagName.equals(parser.getName())) {
               String childTag = parser.getName();
               if (!"Id".equals(childTag)) {
                  if ("Extensions".equals(childTag)) {
                     this.extensions.add(new ExtensionElement().parseFields(parser));
                  }
               } else {
                  XmlReader.readText("Id", parser);
               }
            }
         }

         return this;
      } catch (Throwable e) {
         throw XmlReader.parseError(e);
      }
   }

   @Override
   public final XmlSerializable parse(XmlPullParser p) {
      return this.parseExtensions(p);
   }

   @Override
   public final XmlSerializer serialize(XmlSerializer s) {
      SingletonHolder.getInstance();
      return null;
   }
}
