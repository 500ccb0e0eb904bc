package unnamed;

/**
 * Told by ChannelConnector when a request it ran has finished, with the request's result.
 */
public interface ResultListener {
	public void onTaskFinished(int result);
}
