/*
 * Walks one XML element with XmlPullParser and returns itself as the XmlSerializable result.
 * Events are read until the end tag whose name matches the starting element, or until the first
 * child start tag, which XmlReader.parseElement consumes. Any Throwable is caught and the same
 * instance is returned.
 */
package app.velbetia;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.auth.XmlReader;

public final class AlgorithmParser implements XmlSerializable {
   public final AlgorithmParser parseAlgorithm(XmlPullParser parser) {
      try {
         int eventType = parser.getEventType();
         // The parser must sit on the element's start tag here, because this name is what the loop
         // matches the end tag against; a null name makes the loop's equals call throw, and the
         // catch absorbs it.
         String currentTag = parser.getName();

         // The loop runs until the end tag with the same
         // name as the starting element.
         while(eventType != XmlPullParser.END_TAG || !currentTag.equals(parser.getName())) {
            if (eventType == XmlPullParser.START_TAG) {
               String tagName = parser.getName();
               if (!currentTag.equals(tagName)) {
                  XmlReader.parseElement(parser);
                  // a child element ends parsing
                  return this;
               } else {
                  parser.getAttributeValue(null, "Algorithm");
               }
            }

            eventType = parser.next();
         }

         return this;
      } catch (Throwable e) {
         return this;
      }
   }

   @Override
   public final XmlSerializable parse(XmlPullParser p) {
      return this.parseAlgorithm(p);
   }

   @Override
   public final XmlSerializer serialize(XmlSerializer s) {
      SingletonHolder.getInstance();
      return null;
   }
}
