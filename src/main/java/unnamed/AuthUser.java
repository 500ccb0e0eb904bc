package unnamed;

/**
 * Login data; empty strings and -1 mean not set.
 */
public final class AuthUser {
	public String userId = "";

	public String token = "";

	public long expiry = -1;

	public AuthUser() {
		super();
	}

	/**
	 * Output includes the token, so it is written out in full wherever this text is logged.
	 */
	public final String toString() {
		final StringBuffer aString = new StringBuffer();
		aString.append("[AuthUserXMLSchema : ");

		aString.append(this.userId);
		aString.append(", ");
		aString.append(this.token);
		aString.append(", ");
		aString.append(this.expiry);
		aString.append("]");

		return aString.toString();
	}
}
