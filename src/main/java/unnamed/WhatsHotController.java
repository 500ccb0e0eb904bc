/*
 * Fetches the current top downloads and returns them as a Vector of search results. getWhatsHot
 * requests the list from connection slot 5 and parses it with parser slot 4. It returns the parsed
 * entries only when the result code is 1000 and at least one entry exists. Every other outcome
 * shows an alert and returns an empty Vector, including error strings, parse failures and thrown
 * exceptions, so callers never receive null.
 */
package unnamed;

import java.util.Vector;

import tv.mbit.j2me.MBitJava;

public final class WhatsHotController extends AppComponent {

    public WhatsHotController(MBitJava app) {
        super(app);
    }

    /**
     * On success the returned Vector is the parser's entries object itself.
     */
    public final Vector getWhatsHot() {
        Vector searchResultList = new Vector();
        try {
            WhatsHotRequest whatsHotConnect = (WhatsHotRequest) app.getMBitCSConnect((byte) 5);
            String result = whatsHotConnect.fetchWhatsHot();
            // Transport errors come back as a string starting with MBITCS_ERROR rather than as an
            // exception.
            if (result.startsWith("MBITCS_ERROR")) {
                logger.log("Error retrieving what's hot: " + result);
                UiCommands.showAlert(
                        "Error",
                        "There is a problem with your network connectivity. Please try again later.",
                        null, 2);
            } else {
                SearchXmlParser parser = (SearchXmlParser) app.getXMLParser((byte) 4);
                SearchResponse sr = parser.parse(result);
                if (sr != null) {
                    // The parser puts the result code in code; 1000 means success. A
                    // non-numeric title throws NumberFormatException, caught as
                    // IllegalArgumentException.
                    int resultCode = Integer.parseInt(sr.code);
                    if (resultCode == 1000) {
                        // A null or empty entries list is reported as no top downloads, with an
                        // alert that passes 3 instead of 2.
                        if (sr.entries != null && sr.entries.size() > 0) {
                            searchResultList = sr.entries;
                        } else {
                            UiCommands.showAlert("Sorry!",
                                    "There are no top downloads at the moment!",
                                    null, 3);
                            logger.log("WhatsHotController getWhatsHot: No match found");
                        }
                    } else {
                        UiCommands.showAlert(
                                "Error",
                                "An error was encountered while getting top downloads. Please try again later.",
                                null, 2);
                        logger.log("WhatsHotController getWhatsHot: "
                                + sr.message);
                    }
                } else {
                    UiCommands.showAlert(
                            "Error",
                            "An error was encountered while getting top downloads. Please try again later.",
                            null, 2);
                    logger.log("WhatsHotController getWhatsHot: Error with parser.");
                }
            }
        } catch (NullPointerException ne) {
            // All three catches show the same alert. The two specific exceptions must be listed
            // before Exception, because a broader catch placed first would make them unreachable,
            // which Java rejects at compile time.
            UiCommands.showAlert(
                    "Error",
                    "An error was encountered while getting top downloads. Please try again later.",
                    null, 2);
            logger.log("WhatsHotController getWhatsHot: " + ne.toString());
        } catch (IllegalArgumentException iae) {
            UiCommands.showAlert(
                    "Error",
                    "An error was encountered while getting top downloads. Please try again later.",
                    null, 2);
            logger.log("WhatsHotController getWhatsHot: " + iae.toString());
        } catch (Exception ex) {
            UiCommands.showAlert(
                    "Error",
                    "An error was encountered while getting top downloads. Please try again later.",
                    null, 2);
            logger.log("WhatsHotController getWhatsHot: " + ex.toString());
        }
        // Still the empty Vector created at the start, unless the success branch replaced it.
        return searchResultList;
    }

}
