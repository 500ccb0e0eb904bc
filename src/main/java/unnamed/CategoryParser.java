package unnamed;

import java.util.Vector;

public  final class CategoryParser {
  /**
   * Reads one category element recursively; returns null if any step throws, so one bad child
   * drops the whole tree from that point.
   */
  public static CategoryNode parseCategory(XmlReader x) {
    boolean         isleaf = false;
    long            catid = 0;
    int             numofchannels = 0;
    String          catname;
    Vector          childcategory = new Vector();
    CategoryNode    result = null;
    ParseEvent      p = null;

    //parse for category tags
    try {
      seekXmlTag (x, "id");
      catid = Long.parseLong (x.next().text);

      seekXmlTag (x, "name");
      catname = x.next().text;

      seekXmlTag (x, "isleaf");
      p = x.next();
      // 128 is treated as a text event; any other event leaves isleaf false.
      if (p.type == 128)
        if (p.text.toLowerCase().equals("true"))
          isleaf = true;

      seekXmlTag (x, "numofchannels");
      numofchannels = Integer.parseInt(x.next().text);

      seekXmlTag (x, "childcategory");

      if (!isleaf) {
        x.next();
        // Each child is followed by three skipped events before the next tag name is checked.
        while (x.next().getName().toLowerCase().equals("category")) {
          childcategory.addElement(parseCategory (x));
          x.next();
          x.next();
          x.next();
        }
      }
      else {
        // Leaf categories carry a null child vector, not an empty one.
        childcategory = null;
        x.next();
        x.next();
      }

      result = new CategoryNode (catid, catname, isleaf, numofchannels, childcategory);
    }
    catch (Exception catex) {
      System.out.println("parseCat error: " + catex);}

    return result;
  }

  /**
   * Advances to the start tag named tag, or stops at type 8, an rss end, or a
   * response/responsevalue end tag so a search never runs past the document.
   */
  public static void seekXmlTag (XmlReader x, String tag) {
    ParseEvent      p = null;

    try {
      while (true) {
        p = x.peek();
        if (p.type == 64 && (p.getName().toLowerCase().equals(tag) || p.type == 8)) {
          x.next();
          return;
        }
        if (p.type == 8)
          return;
        else if (p.type == 16 && p.getName().toLowerCase().equals("rss")){
          return;
        }
        else if (((p.type == 16 && p.getName().toLowerCase().equals("responsevalue")) 
			|| (p.type == 16 && p.getName().toLowerCase().equals("response")))){
           return;
         }
        x.next();
      }
    }
    catch (Exception tagex) {
      System.out.println("seekXmlTag error: " + tagex);
    }
  }

  /**
   * Splits on iden, trimming pieces and dropping empty ones; e.g. "a,,b" on "," gives [a, b].
   */
  public static Vector splitString (String str, String iden)
  {
    Vector chunkvector = new Vector();
    StringBuffer chunk = new StringBuffer(str);
    int indexofiden = 0;
    int i;

    while (chunk!= null && !chunk.toString().equals(""))
    {
     if ((i=chunk.toString().indexOf(iden)) == -1 ){
    	  // The final piece is added even if it trims to empty.
    	  chunkvector.addElement(chunk.toString().trim());
    	  chunk = null;
    	  continue;
      }

      String feed = chunk.toString().substring(0, i).trim();
      if (!feed.equals("")) chunkvector.addElement(feed);

     // End index is i + iden.length(), removing the piece and the separator.
     chunk.delete (0, (i + (iden.length()-1) + 1)); //note: chunk delete(int start, int end) NOT (start, len)!
    }

    return chunkvector;
   }
}
