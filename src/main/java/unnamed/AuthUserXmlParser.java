/*
 * Turns an XML reply string into an AuthUser by reading its events until the end-of-input event.
 * parseAuthUser owns the streams and catches every failure, so callers get either a filled
 * AuthUser or null. parseResponse fills only the response code, error message and channel id,
 * taken from the elements of those names.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public final class AuthUserXmlParser extends BaseXmlParser {

	public AuthUserXmlParser(Logger form) {
		super(form);
	}

    /**
     * Returns null when in is null, when parsing throws, or when a ChannelId text is not a valid
     * long, because authUser is assigned only after parseResponse returns. The bytes come from the
     * platform default encoding.
     */
    public final AuthUser parseAuthUser(String in) {
        AuthUser authUser = null;
        ByteArrayInputStream stream = null;
        InputStreamReader reader = null;
        try {
            stream = new ByteArrayInputStream(in.getBytes());
            reader = new InputStreamReader(stream);
            XmlReader xmlReader = new XmlReader(reader);
            authUser = parseResponse(xmlReader);
            System.out.println((new StringBuffer()).append("SettingsXMLParser parseAuthUser result: ").append(authUser).toString());
        } catch(Exception exception) {
            logger.log((new StringBuffer()).append("SettingsXMLParser parseAuthUser: ").append(exception.toString()).toString());
         } finally {
            // Both closes share one try, so a failure closing the stream skips closing the reader
            // and is only logged.
            try {
                if(stream != null)
                    stream.close();
                if(reader != null)
                    reader.close();
            } catch(Exception exception1) {
                logger.log((new StringBuffer()).append("SettingsXMLParser parseAuthUser f-clause: ").append(exception1.toString()).toString());
            }
        }
        return authUser;
    }

    /**
     * Fields whose elements never appear keep whatever AuthUser's constructor set.
     */
    private static AuthUser parseResponse(XmlReader xmlReader) throws Exception {
      ParseEvent event;
      ParseEvent valueEvent;
      AuthUser authUser = new AuthUser();
      boolean done = false;
      do {
        event = xmlReader.next();
        switch (event.type) {
        default:
          break;
        // element start; the element's text arrives as the next event
        case 64:
          // An element whose next event carries no text yields "0" here, "" for ErrorMessage and
          // -1 for ChannelId.
          if ("ResponseCode".equals(event.getName())) {
            valueEvent = xmlReader.next();
            if(valueEvent.text != null)
            	authUser.responseCode = valueEvent.text.trim();
            else
                authUser.responseCode = "0";
          }
          if ("ErrorMessage".equals(event.getName())) {
              valueEvent = xmlReader.next();
              if(valueEvent.text != null)
                  authUser.errorMessage = valueEvent.text.trim();
              else
            	  authUser.errorMessage = "";
            }
          if ("ChannelId".equals(event.getName())) {
            valueEvent = xmlReader.next();
            // Non-numeric text throws NumberFormatException, which reaches parseAuthUser and makes
            // it return null.
            if(valueEvent.text != null)
            	authUser.channelId = Long.parseLong(valueEvent.text.trim());
            else
            	authUser.channelId = -1L;
          }
          break;

        // end of input
        case 8:
        	done = true;
        	break;
	      }
      } while (!done);
      return authUser;
    }
}
