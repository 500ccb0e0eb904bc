/*
 * Turns a category XML stream into a tree of CategoryNode objects, and splits delimited strings.
 * parseCategory seeks each field tag in turn with seekXmlTag, reads the event after it and
 * recurses into child categories; any exception is printed and the method then returns null.
 */
package unnamed;

import java.util.Vector;

public  final class CategoryParser {
  public static CategoryNode parseCategory(XmlReader reader) {
    boolean         isleaf = false;
    long            catid = 0;
    int             numofchannels = 0;
    String          catname;
    Vector          childcategory = new Vector();
    CategoryNode    result = null;
    ParseEvent      event = null;

    //parse for category tags
    try {
      // Each seek consumes the matching start event, so the following next() yields the value; the
      // tags must occur in this order because seeking only moves forward.
      seekXmlTag (reader, "id");
      catid = Long.parseLong (reader.next().text);

      seekXmlTag (reader, "name");
      catname = reader.next().text;

      seekXmlTag (reader, "isleaf");
      event = reader.next();
      // Only an event of type 128 whose text is true, in any letter case, marks a leaf; anything
      // else leaves isleaf false.
      if (event.type == 128)
        if (event.text.toLowerCase().equals("true"))
          isleaf = true;

      seekXmlTag (reader, "numofchannels");
      numofchannels = Integer.parseInt(reader.next().text);

      seekXmlTag (reader, "childcategory");

      // A non-leaf skips one event, then parses one child for each event named category, skipping
      // three events after each child; a leaf gets a null child vector and skips two events.
      if (!isleaf) {
        reader.next();
        while (reader.next().getName().toLowerCase().equals("category")) {
          childcategory.addElement(parseCategory (reader));
          reader.next();
          reader.next();
          reader.next();
        }
      }
      else {
        childcategory = null;
        reader.next();
        reader.next();
      }

      result = new CategoryNode (catid, catname, isleaf, numofchannels, childcategory);
    }
    catch (Exception catex) {
      System.out.println("parseCat error: " + catex);}

    return result;
  }

  public static void seekXmlTag (XmlReader reader, String tag) {
    ParseEvent      event = null;

    try {
      while (true) {
        event = reader.peek();
        // Stops after consuming a start event (type 64) named tag, which must be given in lower
        // case because names are lowercased before comparing; it also stops without consuming at
        // type 8 or at type 16 named rss, responsevalue or response.
        if (event.type == 64 && (event.getName().toLowerCase().equals(tag) || event.type == 8)) {
          reader.next();
          return;
        }
        if (event.type == 8)
          return;
        else if (event.type == 16 && event.getName().toLowerCase().equals("rss")){
          return;
        }
        else if (((event.type == 16 && event.getName().toLowerCase().equals("responsevalue")) 
			|| (event.type == 16 && event.getName().toLowerCase().equals("response")))){
           return;
         }
        reader.next();
      }
    }
    catch (Exception tagex) {
      System.out.println("seekXmlTag error: " + tagex);
    }
  }

  /**
   * Splits on separator, trimming pieces and dropping empty ones; e.g. "a,,b" on "," gives [a, b].
   */
  public static Vector splitString (String str, String separator)
  {
    Vector pieces = new Vector();
    StringBuffer chunk = new StringBuffer(str);
    int i;

    while (chunk!= null && !chunk.toString().equals(""))
    {
     if ((i=chunk.toString().indexOf(separator)) == -1 ){
    	  pieces.addElement(chunk.toString().trim());
    	  chunk = null;
    	  continue;
      }

      String piece = chunk.toString().substring(0, i).trim();
      if (!piece.equals("")) pieces.addElement(piece);

     // End index is i + separator.length(), removing the piece and the separator.
     chunk.delete (0, (i + (separator.length()-1) + 1)); //note: chunk delete(int start, int end) NOT (start, len)!
    }

    return pieces;
   }
}
