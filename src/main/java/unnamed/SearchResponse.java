/*
 * Holds one search reply, its total count, code, message and result entries, with addEntry
 * appending entries in order and toString joining them for logging.
 */
package unnamed;

import java.util.Vector;

public final class SearchResponse {

	public int totalCount = 0;
	public String code = "";
	public String message = "";
	public Vector entries = new Vector();

	public final void addEntry(SearchResult entry) {
		if (entries != null) {
			entries.addElement(entry);
		}
	}

	/**
	 * Each entry is followed by " | ", so two entries give "a | b | " after code and message.
	 */
	public final String toString() {
		String result = "";
		if (entries != null) {
			for (int i = 0; i < entries.size(); i++) {
				result += ((SearchResult) entries.elementAt(i)) + " | ";
			}
		}
		return "[SearchResultXMLSchema : " + this.code + ", "
				+ this.message + ", " + result + "]";
	}

}
