/*
 * Turns a response XML string into a ResponseInfo holding the trimmed text of its ResponseCode and
 * ErrorMessage elements. parse wraps the string's bytes in a reader, hands an XmlReader over it to
 * parseResponse, and closes both streams afterwards. parseResponse reads events one by one until
 * the document ends. Any exception while parsing is printed and logged and yields null, so callers
 * must check the result.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

/**
 * Simple parser that extracts the response code and error message from a response XML.
 */
public final class ResponseParser extends BaseXmlParser {

    public ResponseParser(Logger logger) {
        super(logger);
    }
//-----------------------------------------------------------------------------

    public final ResponseInfo parse(String response)
    {
        InputStreamReader isr = null;
        ByteArrayInputStream bais = null;
        // Stays null unless parseResponse returns normally, which is how a failure reaches the
        // caller.
        ResponseInfo tmp = null;

        // Parse the response XML; if it throws any kind of an exception,
        // print and log it and return null.
        try {
            // A null response throws here, is caught below, and makes parse return null.
            byte[] bytes = response.getBytes();
            bais = new ByteArrayInputStream(bytes);
            isr = new InputStreamReader(bais);
            XmlReader xmlr = new XmlReader(isr);
            tmp = parseResponse(xmlr);

        } catch (Exception e) {
            System.out.println("SimpleMCastXMLParser parse: " + e.toString());
            logger.log("SimpleMCastXMLParser parse: " + e.toString());
        } finally { 
            // Closing has its own try, so a failing close is only logged and does not discard the
            // parsed result.
            try {
                if (bais != null) {
                    bais.close();
                }
                if (isr != null) {
                    isr.close();
                }
            } catch (Exception f) {
                logger.log("SimpleMCastXMLParser parse f-clause: "
                        + f.toString());
            }
        } 
        return tmp;
    }    

    private static ResponseInfo parseResponse(XmlReader xmlr) throws Exception 
    {
        ResponseInfo ri = new ResponseInfo();
        ParseEvent pe = null;
        ParseEvent pe2 = null;
        boolean end = false;
        
        while(!end) {
            // The text of a matched element is taken from the very next event, so it must directly
            // follow the start tag.
            pe = xmlr.next();
            switch (pe.type) {
                case 8: { // end of document
                    end = true;
                    break;
                }
                case 64: { // start of an element
                    if ("ResponseCode".equals(pe.getName())) {
                        pe2 = xmlr.next();
                        // An element without text gives code "0"; otherwise whitespace is trimmed,
                        // e.g. " 200 " becomes "200".
                        String code = "0";
                        if (pe2.text != null) {
                            code = pe2.text.trim();
                        }
                        ri.responseCode = code;
                    }
                    
                    if ("ErrorMessage".equals(pe.getName())) {
                        pe2 = xmlr.next();
                        // Without text the message is empty rather than null.
                        String errMsg = "";
                        if (pe2.text != null) {
                            errMsg = pe2.text.trim();
                        }
                        ri.errorMessage = errMsg;
                    }
                } // case 64
                
            } // end switch (pe.type)
        } // end while(!end)
        // Fields for elements that never appear keep whatever ResponseInfo's constructor set.
        return ri;
    } // end parseResponse
}
