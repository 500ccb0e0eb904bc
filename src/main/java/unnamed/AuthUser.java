package unnamed;

/**
 * The AuthenticateUser answer: response code, error message and the user's channel id; empty
 * strings and -1 mean not set.
 */
public final class AuthUser {
	public String responseCode = "";

	public String errorMessage = "";

	public long channelId = -1;

	public AuthUser() {
		super();
	}

	public final String toString() {
		final StringBuffer aString = new StringBuffer();
		aString.append("[AuthUserXMLSchema : ");

		aString.append(this.responseCode);
		aString.append(", ");
		aString.append(this.errorMessage);
		aString.append(", ");
		aString.append(this.channelId);
		aString.append("]");

		return aString.toString();
	}
}
