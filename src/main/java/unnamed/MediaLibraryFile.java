/*
 * Data record for one media library file, holding its identifiers, share status and a vector of
 * Chunk entries appended through addEntry. toString prints every field except entries.
 */
package unnamed;

public final class MediaLibraryFile {
    public MediaLibraryFile(String path, String fileName, String title,
            String description, int rsid, long fileId, long shareId, long groupId, byte shareStatus) {
        this.path = path;
        this.fileName = fileName;
        this.title = title;
        this.description = description;
        this.fileId = fileId;
        this.rsid = rsid;
        this.shareId = shareId;
        this.groupId = groupId;
        this.shareStatus = shareStatus;
        this.entries = new java.util.Vector();
    }

    /**
     * Shorter constructor for a file given without its own file id or group id: fileId is set to
     * -1 and groupId to -2.
     */
    public MediaLibraryFile(String path, String fileName, String title,
            String description, int rsid, long shareId,
            byte shareStatus) {
        this.path = path;
        this.fileName = fileName;
        this.title = title;
        this.description = description;
        this.fileId = -1;
        this.rsid = rsid;
        this.shareId = shareId;
        this.groupId = -2;
        this.shareStatus = shareStatus;
        // Both constructors start entries empty, so addEntry never sees a null vector.
        this.entries = new java.util.Vector();
    }

    /**
     * Entries are appended in call order; index and md5Sum are stored as given, with no check for
     * duplicates or ordering.
     */
    public final void addEntry(long entryId, int index, String md5Sum) {
        entries.addElement(new Chunk(entryId, index, md5Sum));
    }

    public final String toString() {
        return "[MediaLibraryFile fileid: "+fileId+" fileName: "+fileName+" title: "+title+" "+
               " description: "+description+" groupId: "+groupId+" path: "+path+" rsid: "+
               rsid+" shareStatus: "+shareStatus+" shareId: "+shareId+"]";
    }

    public java.util.Vector entries;
    public String path;
    public String fileName;
    public String title;
    public String description;
    public long fileId;
    public int rsid;
    public long shareId;
    public long groupId;
    public byte shareStatus;
}
