/*
 * Opens an HTTP connection and follows 301, 302, 303 and 307 responses by reopening the Location
 * header's target. A redirect closes the current connection and continues the loop, and any other
 * status ends it. The method returns the last connection opened.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpUtil {
    public static HttpConnection open(String url) throws IOException {
        return openFollowingRedirects(url, null);
    }

    private static HttpConnection openFollowingRedirects(String url, RedirectListener listener) throws IOException {
        int responseCode;
        HttpConnection conn = null;
        String location;

        while (url != null) {
            conn = (HttpConnection)Connector.open(url);
            // Reading the response code sends the request, so every hop costs a full round trip.
            responseCode = conn.getResponseCode();

            switch (responseCode) {
            case HttpConnection.HTTP_MOVED_TEMP:
            case HttpConnection.HTTP_MOVED_PERM:
            case HttpConnection.HTTP_SEE_OTHER:
            case HttpConnection.HTTP_TEMP_REDIRECT: {
                location = conn.getHeaderField("Location");
                System.out.println("New url is: " + location);
                
                // Relative location: prefix it with the current host and port
                if ((location != null) && (location.startsWith("/"))) {
                    StringBuffer buf = new StringBuffer();
                    buf.append("http://");
                    buf.append(conn.getHost());
                    buf.append(':');
                    buf.append(conn.getPort());
                    buf.append(location);
                    location = buf.toString();
                }

                url = location;
                conn.close();
                break;
            }

            default:
                url = null;
                break;
            }
        }

        return conn;
    }
}
