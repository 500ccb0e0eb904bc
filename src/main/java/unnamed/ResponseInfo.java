package unnamed;

/**
 * ResponseCode and ErrorMessage of an MCast response.
 */
public final class ResponseInfo {
	/**
	 * Both fields stay null until the parser sets them.
	 */
	public String responseCode;
	public String errorMessage;
}
