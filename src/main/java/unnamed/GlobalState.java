package unnamed;

public final class GlobalState {
    public static String lastMessage = null;
    public static Object lastResult = null;
    public static int retryCount = 0;
    public static Object pendingTask = null;
    public static String lastUrl = null;
}
