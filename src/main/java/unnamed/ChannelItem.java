/*
 * Plain data holder for one podcast item: its ids, text, URLs, local file name, download flag and
 * size. Its fields are public and are set through one of three constructors.
 */
package unnamed;

/******************************************************************
 * Class to keep track of a single podcast item                   *
 ******************************************************************/
public final class ChannelItem {

    public long itemId;
    public String title;
    public String description;
    private String commentsUrl;
    public String url;
    public String fileName;
    public boolean downloaded;
    public long itemSize;
    /**
     * The "" default survives only with the no-argument constructor. The other two constructors
     * overwrite it with whatever the caller passes.
     */
    public String sourceUrl = "";

    /**
     * Includes commentsUrl, which none of the constructors set, so it prints as null unless
     * something in this class assigns it.
     */
    public String toString() {
        return "[MCastChnItem] itemId:" + itemId
                + " ; title:" + title
                + " ; desc:" + description
                + " ; commentsUrl:" + commentsUrl
                + " ; url:" + url
                + " ; fname:" + fileName
                + " ; status:" + downloaded
                + " ; itemSize:" + itemSize
                + " ; source_url:" + sourceUrl;
    }

    public ChannelItem(
            long itemId,
            String title,
            String description,
            String url,
            String fileName,
            boolean downloaded,
            long itemSize,
            String sourceUrl) {
        this.itemId = itemId;
        this.title = title;
        this.description = description;
        this.url = url;
        this.fileName = fileName;
        this.downloaded = downloaded;
        this.itemSize = itemSize;
        this.sourceUrl = sourceUrl;
    }

    /**
     * Same as the full constructor, except that itemId is left at 0.
     */
    public ChannelItem(
            String title,
            String description,
            String url,
            String fileName,
            boolean downloaded,
            long itemSize,
            String sourceUrl) {
        this.title = title;
        this.description = description;
        this.url = url;
        this.fileName = fileName;
        this.downloaded = downloaded;
        this.itemSize = itemSize;
        this.sourceUrl = sourceUrl;
    }

    /**
     * Leaves every field at its Java default, except sourceUrl, which starts as "".
     */
    public ChannelItem() {
    }
}
