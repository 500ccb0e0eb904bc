/*
 * Maps numeric API status codes to short English messages, and exposes three of those codes as
 * public fields for other code to compare against.
 */
package unnamed;

public final class ApiStatus {
    public static long successCode = 20000;
    public static long passwordErrorCode = 40102;
    public static long sessionExpiredCode = 2000;

    /**
     * Codes are tested in order and any unmatched code yields null; for example 40102 gives
     * "Password error". The last branch reads the mutable sessionExpiredCode field, 2000 by
     * default, so it follows any reassignment, unless the new value equals an earlier literal
     * code, which then wins.
     */
    public static String getStatusMessage(long statusCode) {
        String statusMessage = null;
        if (statusCode == 20000) {
            statusMessage = "Successful";
        } else if (statusCode == 40000) {
            statusMessage = "Bad request";
        } else if (statusCode == 40002) {
            statusMessage = "Required param missing";
        } else if (statusCode == 40003) {
            statusMessage = "Invalid param value";
        } else if (statusCode == 40100) {
            statusMessage = "Unauthorized";
        } else if (statusCode == 40101) {
            statusMessage = "Username not found";
        } else if (statusCode == 40102) {
            statusMessage = "Password error";
        } else if (statusCode == 50000) {
            statusMessage = "Internal server error";
        } else if (statusCode == sessionExpiredCode) {
            statusMessage = "Session Expired";
        }

        return statusMessage;
    }
}
