/*
 * A music library record store that adds no behaviour to MediaLibraryStoreBase.
 */
package unnamed;

public final class MusicLibraryStore extends MediaLibraryStoreBase {

    public MusicLibraryStore(String rsName, Logger logger) {
        super(rsName, logger);
    }

}
