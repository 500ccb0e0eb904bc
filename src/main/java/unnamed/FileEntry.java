/*
 * Holds a file's name, part number, status byte and directory, and joins the directory and name
 * into a full path.
 */
package unnamed;

public final class FileEntry {

    public String fileName;
    public int part;
    public byte status;
    public String directory;

    /**
     * Empty strings rather than null keep fullPath from producing the text null.
     */
    public FileEntry() {
        fileName = new String();
        part = 0;
        status = 0;
        directory = new String();
    }

    public FileEntry(String fileName, int part, byte status, String directory) {
        this.fileName = fileName;
        this.part = part;
        this.status = status;
        this.directory = directory;
    }

    public FileEntry(MediaLibraryFile mlfile) {
        this.fileName = mlfile.fileName;
        this.part = mlfile.rsid;
        this.status = mlfile.shareStatus;
        this.directory = mlfile.path;
    }

    /**
     * Joins with no separator, so directory must end with one: "/e/" and "a.mp3" give "/e/a.mp3".
     */
    public final String fullPath() {
        String fullpath = new StringBuffer().append(directory).append(fileName).toString();
        return fullpath;
    }
}
