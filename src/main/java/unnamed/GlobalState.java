/*
 * Static fields holding the last message, result, status code and page data, shared across the
 * app.
 */
package unnamed;

public final class GlobalState {
    public static String lastMessage = null;
    public static Object lastResult = null;
    public static int statusCode = 0;
    public static Object pageInfo = null;
    public static String categoryXml = null;
}
