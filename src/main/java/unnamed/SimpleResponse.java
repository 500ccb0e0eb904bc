package unnamed;

/**
 * Code and message of a simple server response; code stays null until a code element is read.
 */
public final class SimpleResponse {
	/**
	 * toString prints "null" for a field that is still unset.
	 */
	public String code;
	public String message;

	public final String toString() {
		return "[SimpleResponse : " + code + ", " + message + "]";
	}
}
