package unnamed;

/**
 * Told by ChannelConnector when a request it ran has finished, with the type of the request; the
 * result is left in GlobalState.
 */
public interface ResultListener {
	/**
	 * Only the request type is passed; the result data has to be read from GlobalState.
	 */
	public void onTaskFinished(int requestType);
}
