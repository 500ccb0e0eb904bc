/*
 * Maps numeric server status codes to the text shown in error alerts. Callers append ": " and the
 * server message to it. -1 means cancelled and 20000 means OK. 4xxxx codes are request, lookup and
 * authorization errors, and 5xxxx codes are service errors.
 */
package unnamed;

import java.util.Hashtable;

public final class ResponseCodes {

    static {
        String[][] contentTypeFilters = {
            {},
            {/* Images */"jpg", "gif", "png", "bmp"},
            {/* Audio */"mp3", "aac", "wma", "m4a"},
            {/* Video */"mpg", "avi", "3gp"},
            {/* Documents */"doc", "txt", "xls"},
            {/* Applications */"jad", "jar", "sis"}
        };

        Hashtable httpCodes = new Hashtable();
    }

    public static String describeStatus(
            int status) {

        String def = "";

        // Any code not listed falls through with def still "". For example, 40400 produces an
        // alert that starts with ": " followed by the server message.
        switch (status) {
            case -1:
                def = "Operation cancelled";
                break;

            case 20000:
                def = "OK";
                break;

            case 40000:
                // Texts that end in ": " are written to read on into the detail the caller
                // appends.
                def = "Bad request: ";
                break;

            case 40001:
                def = "Invalid Method Request.";
                break;

            case 40002:
                def = "Required parameter missing: ";
                break;

            case 40003:
                def = "Invalid parameter value: ";
                break;

            case 40031:
                def = "Category not found.";
                break;

            case 40032:
                def = "Subscriber not found.";
                break;

            case 40033:
                def = "Channel not found.";
                break;

            case 40034:
                def = "Content not found.";
                break;

            case 40035:
                def = "Provider exists.";
                break;

            case 40036:
                def = "Item not found.";
                break;

            case 40037:
                def = "Not owner: ";
                break;

            case 40038:
                def = "Already subscribed: ";
                break;

            case 40039:
                def = "Not subscribed: ";
                break;

            case 40100:
                def = "Invalid authorization.";
                break;

            case 40101:
                def = "Username not found.";
                break;

            case 40102:
                def = "Password error.";
                break;

            case 40103:
                def = "Already authorized.";
                break;

            case 50000:
                def = "Sorry, service is not available due to network problem, please try again later.";
                break;

            case 50001:
                def = "External Resource Error. Resource unavailable.";
                break;
        }
        return def;
    }
}
