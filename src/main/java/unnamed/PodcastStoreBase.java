package unnamed;

/**
 * Base of the mCast podcast stores: holds the RecordStoreManager they read and write.
 */
public class PodcastStoreBase {

    /**
     * Public and set only by the constructor. It is null if null was passed.
     */
    public RecordStoreManager storeManager;

    public PodcastStoreBase(RecordStoreManager storeManager) {
        this.storeManager = storeManager;
    }
}
