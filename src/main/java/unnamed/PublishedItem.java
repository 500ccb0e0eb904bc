package unnamed;

/**
 * An item published to the user's own channel: the channel item and the directory of its file.
 */
public final class PublishedItem {

    public PublishedItemDetails details = new PublishedItemDetails();
    public String directory = "";	// directory of the published file

    /**
     * @return the full path of the published file, the key of the item in the channel item store
     */
    public final String getKey() {
        // No separator is added, so directory must end with one: "/a/" + "b.jpg" gives "/a/b.jpg".
        return directory + details.fileName;
    }
}
