/*
 * Builds password requests on the configured base URL, percent-encoding each parameter, and
 * returns whatever the inherited fetch call yields. Change, reset and authenticate each follow
 * this pattern, and authenticate always adds AutoCreateChannel=true.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class PasswordService extends RemoteConnection {
    private String baseUrl = "";

    public PasswordService(String url, long sessionId, Logger logger, String baseUrl) {
        super(url, sessionId, logger);
        this.baseUrl = baseUrl;
    }

//
// Public methods
//

    public final String changePassword(String username, String currentPassword, String newPassword) {
        String url = baseUrl + "/pwi/ChangePassword.do?" +
                     "Username=" + encode(username) +
                     "&CurrentPassword=" + encode(currentPassword) +
                     "&NewPassword=" + encode(newPassword);

        // The url variable is reused to hold the fetch result, and that result is what the caller
        // receives.
        url = fetch(url, false);
        return url;
    }

    public final String resetPassword(String username, String method) {
        String url = baseUrl + "/pwi/ResetPassword.do?" +
                     "Username=" + encode(username) +
                     "&NotifyBy=" + encode(method);

        url = fetch(url, false);
        return url;
    }

    public final String authenticateUser(String username, String password) {
        String url = baseUrl + "/pwi/AuthenticateUser.do?" +
                     "Username=" + encode(username) +
                     "&Password=" + encode(password) +
                     "&AutoCreateChannel=true";

        url = fetch(url, false);
        return url;
    }

//
// Private methods
//

    private static String encode(String value) {
        // A null value returns null, which the callers' string concatenation writes into the URL
        // as the text "null".
        if (value == null) {
            return null;
        }

        byte[] bytes;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // Falls back to the platform default encoding if UTF-8 is not supported.
            bytes = value.getBytes();
        }

        String hex = "0123456789ABCDEF";
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff maps signed bytes to 0 to 255, so c >> 4 and c & 0x0f each index
            // one of the 16 hex digits. Example: a space (32) becomes %20, and the UTF-8 bytes of
            // é, 0xC3 0xA9, become %C3%A9. Letters, digits and - _ . ~ pass through.
            int c = bytes[i] & 0xff;

            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') ||
                c == '-' || c == '_' || c == '.' || c == '~') {
                buf.append((char)c);
            } else {
                buf.append('%');
                buf.append(hex.charAt(c >> 4));
                buf.append(hex.charAt(c & 0x0f));
            }
        }

        return buf.toString();
    }

}
