/*
 * Sends the what's-hot report request, built from the base url and the session id, through the
 * inherited fetch and returns its text.
 */
package unnamed;

public final class WhatsHotRequest extends RemoteConnection {

	public WhatsHotRequest(String url, long sessionId, Logger logger) {
		super(url, sessionId, logger);
	}

	// method = whatsHot
  public final String fetchWhatsHot() {
    return fetch(url + "reportMgmt.do?method=whatsHot&sessionId=" + sessionId, false);
  }
}
