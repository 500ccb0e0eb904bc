/*
 * Holds one file search result: share and file identifiers, text, size, MIME type, peer counts,
 * and advertisement text and link. Fields keep their defaults of -1, empty strings, zero or
 * "application/unknown" until they are assigned.
 */
package unnamed;

public final class SearchResult {
    public long shareId = -1;
    public String title = "";
    public String description = "";
    public long fileId = -1;
    public String fileName = "";
    public long fileSize = 0;
    public String mimeType = "application/unknown";
    
    public long downloaderSize = 0;
    public long seedSize = 0;
    
    public String advDesc = "";
    public String advUrl = "";
    
    public final String toString() {
        return "[Search result]" + 
        " shareid: " + shareId + ", title: " + title + ", " +
        "description: " + description + ", " +
        "fid: " + fileId + ", " +
        "fname: " + fileName + ", " +
        "mimeType: " + mimeType + ", fsize: " + fileSize + ", "
        + "downloaderSize: " + downloaderSize + ", " +
        "seedSize: " + seedSize + ", " +
        "advDesc: " + advDesc + ", " +
        "advURL: " + advUrl + "";
    }
}
