package unnamed;

/**
 * A member of a friend list; name is the name shown for picking the friend (the username).
 */
public final class Friend {
	/**
	 * -1 and the empty strings mark unset values. toString leaves out name.
	 */
	public long id = -1;
	public String username = "";
	public String firstName = "";
	public String lastName = "";
	public String address = "";
	public String name = "";

	public final String toString() {
		return "[Friend : " + id + ", " + username + ", " + firstName + ", " + lastName + ", " + address + "]";
	}
}
