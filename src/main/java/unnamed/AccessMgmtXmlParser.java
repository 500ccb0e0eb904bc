/*
 * Parses an XML reply held in a String into an ApiResponse by reading events from an XmlReader one
 * at a time. parseResponse wraps the text in a byte stream and a reader, picks the full or the
 * simple walk by the options byte, and closes both streams afterwards. The full walk tracks which
 * section it is in through local flags (session, proxy list, current chunk), so that a shared tag
 * such as id lands in the right field. Any exception in either walk is logged and leaves the
 * result null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public final class AccessMgmtXmlParser extends BaseXmlParser {

  /**
   * Creates a parser for the specified context.
   *
   * @param context the context
   */
  public AccessMgmtXmlParser(Logger context) {
    super(context);
  }

  /**
   * Returns null when options is outside 0 to 4, when xml is null (getBytes throws and is caught
   * below), or when any parse step throws; the text is encoded and decoded with the platform
   * default charset on both sides.
   */
  public final ApiResponse parseResponse(String xml, byte options) {
    ApiResponse r = null;
    ByteArrayInputStream bin = null;
    InputStreamReader inreader = null;

    try {
      //Get bytes from String
      byte[] binbytes = xml.getBytes();
      bin = new ByteArrayInputStream(binbytes);

      // Convert ByteArrayInputStream byte array to char array.
      inreader = new InputStreamReader(bin);
      XmlReader parser = new XmlReader(inreader);
      // 0: full response; 1 to 4: responses holding only a code and a message
      if (options == 0) {
    	r = parseFullResponse(parser);
      } else if ((options == 1) || (options == 2) ||
    		  (options == 3) || (options == 4)) {
    	r = parseSimpleResponse(parser);
      }
    } catch (Exception ex) {
      logger.showMessage("AccessMgmtXMLParser parse: " + ex.toString());
    } finally {
    	// Closing runs in finally so it also happens after a failed parse; a close failure is only
    	// logged and does not change r.
    	try {
    		if (bin != null) {
    			bin.close();
    		}
    		if (inreader != null) {
    			inreader.close();
    		}
    	} catch (Exception e1) {
    	      logger.showMessage("AccessMgmtXMLParser parse f-clause: " + e1.toString());
    	}
    }
    return r;
  }
  
  /**
   * Walks every event to the end of the document in one pass, and tag order matters: message and
   * warning test the code read earlier, so if either comes before code, parseInt on the empty
   * string throws and the caller returns null.
   */
  private static ApiResponse parseFullResponse(XmlReader parser) throws Exception {
	  ApiResponse r = new ApiResponse();
	  ParseEvent event;
	  ParseEvent val = null;
	  boolean exit = false;
	  // Starts true, so an id seen before the session end tag becomes the session id; after that
	  // end tag, ids go to the current chunk.
	  boolean session = true;
	  boolean inProxy = false;
	  boolean outProxy = false;
	  String code = "";
	  String attrval = null;
	  Vector getFromProxyChunks = null;
	  Vector putToProxyChunks = null;
	  Chunk c = null;
	  do {
          event = parser.read();
          switch (event.type) {
              case 8: // end of document
                  exit = true;
                  break;
              case 64: // start tag
                if ("code".equals(event.getName())) {
                	val = parser.read();
          	        if ((val.text) != null) {
                      code = val.text.trim();
          	        } else {
          	          code = "0";
          	        }
          	        r.code = code;
                } else if ("message".equals(event.getName())) {
                	  // With code 1001 the message text is left unread and r.message comes from
                	  // the warning tag instead; for example, code 1001 with warning "w" and
                	  // message "m" gives message "w".
                	  if (Integer.parseInt(code) != 1001) {
                	    val = parser.read();
              	        if ((val.text) != null) {
                          attrval = val.text.trim();
              	        } else {
              	          attrval = "";
              	        }
              	        r.message = attrval;
                	  }
                } else if ("session".equals(event.getName())) {
                	session = true;
                } else if ("id".equals(event.getName())) {
                	if (session) {
                		val = parser.read();
                  	        if ((val.text) != null) {
                              attrval = val.text.trim();
                  	        } else {
                  	          attrval = "";
                  	        }
                  	        // Missing text gives an empty string, which parseLong rejects, ending
                  	        // the parse.
                  	        r.sessionId = Long.parseLong(attrval);
                	} else {
                		// A chunk id element with no text keeps -1.
                		long id = -1;
                		val = parser.read();
                  	        if ((val.text) != null) {
                              id = Long.parseLong((val.text).trim());
                  	        }
                  	        // Relies on a chunk start tag having already created c.
                  	        c.chunkId = id;
                	}
                } else if ("ipAddress".equals(event.getName())) {
                	  val = parser.read();
            	        if ((val.text) != null) {
                        attrval = val.text.trim();
            	        } else {
            	          attrval = "";
            	        }
            	        r.ipAddress = attrval;
                } else if ("warning".equals(event.getName())) {
                	if (Integer.parseInt(code) == 1001) { // warning message
                		val = parser.read();
          	        if ((val.text) != null) {
                        attrval = val.text.trim();
          	        } else {
          	          attrval = "";
          	        }
          	      r.message = attrval;
                	}    
                } else if ("sversion".equals(event.getName())) {
                	val = parser.read();
          	        if ((val.text) != null) {
                      attrval = val.text.trim();
          	        } else {
          	          attrval = "";
          	        }
            	  r.softwareVersion = attrval; 
                } else if ("rdate".equals(event.getName())) {
                	val = parser.read();
          	        if ((val.text) != null) {
                      attrval = val.text.trim();
          	        } else {
          	          attrval = "";
          	        }
          	      r.releaseDate = Long.parseLong(attrval);
                }  else if ("getFromProxy".equals(event.getName())) {
                	inProxy = true;
                	outProxy = false;
                	// Each section start replaces the list, so a repeated section drops the chunks
                	// gathered earlier.
                	getFromProxyChunks = new Vector();
                	}  else if ("putToProxy".equals(event.getName())) {
                	inProxy = false;
                	outProxy = true;
                	putToProxyChunks = new Vector();
                	}  else if ("chunk".equals(event.getName())) {
                      // A fresh Chunk for each chunk tag; later tags fill its id and checksum, and
                      // it joins a list only at the chunk end tag.
                      c = new Chunk();
                	    } else if ("checksum".equals(event.getName())) {
                	       val = parser.read();
              	           if ((val.text) != null) {
                             attrval = val.text.trim();
              	           } else {
              	             attrval = "";
              	           }
              	        c.checksum = attrval;
                	}
                break;
              case 16: // end tag
	              // A chunk outside both proxy sections is dropped, because neither flag is set.
	              if ("chunk".equals(event.getName())) {
	            	  if (inProxy) {
	            		  getFromProxyChunks.addElement(c);
	            	  } else if (outProxy) {
	            		  putToProxyChunks.addElement(c);
	            	  }
	    	    }  else if ("getFromProxy".equals(event.getName())) {
	            	// The list reaches the response only here, so a section with no end tag leaves
	            	// the field unset.
	            	r.getFromProxy = getFromProxyChunks;
	            	inProxy = false;
	            	}  else if ("putToProxy".equals(event.getName())) {
	            	r.putToProxy = putToProxyChunks;
	            	outProxy = false;
	            	} else if ("session".equals(event.getName())) {
	                	session = false;
	                }
                break;
          }
          if (exit) {
              break;
          }
	  } while (true);
	  return r;
  }

  /**
   * Reads only code and message, matching tag names after trimming and lowercasing, so "Code" or
   * "MESSAGE" also match; other tags and all end tags are skipped.
   */
  private static ApiResponse parseSimpleResponse(XmlReader parser) throws Exception {
	  ParseEvent event;
	  ApiResponse r = new ApiResponse();
	  boolean exit = false;
	  String attrval = null;
	  String lclName;
	  do {
          event = parser.read();
          switch (event.type) {
              case 8: // end of document
                  exit = true;
                  break;
              case 64: // start tag
            	  lclName = (event.getName()).trim().toLowerCase();
            	  if ("code".equals(lclName)) {
            		ParseEvent val = parser.read();
            		// Both empty and missing code text become "0" here, whereas the full walk maps
            		// only missing text to "0".
            		if ((val.text != null) && (!"".equals(val.text))) {
            			attrval = val.text.trim();
            		} else {
            		    attrval = "0";
            		}
            		r.code = attrval;
                } else if ("message".equals(lclName)) {
                	ParseEvent val = parser.read();
          	        if ((val.text) != null) {
                      attrval = val.text.trim();
          	        } else {
          	          attrval = "";
          	        }
          	        r.message = attrval;
          	      // Also echoes the message to standard output.
          	      System.out.println("Message: " + attrval);
                }
            break;
          }
          if (exit) {
        	  break;
          }
	  } while (true);
	  return r;
  }
}
