package unnamed;

import java.util.Vector;

/**
 * An access management response: code, message, session and update details, and the chunks to
 * fetch from (getFromProxy) or put to (putToProxy) the proxy.
 */
public final class ApiResponse {
	public String code;
	public String message;
	public String ipAddress;
	public String softwareVersion;
	/**
	 * sessionId and releaseDate default to 0, and the two Vectors to null, until a parser sets
	 * them.
	 */
	public long sessionId;
	public long releaseDate;
	public Vector getFromProxy;
	public Vector putToProxy;
}
