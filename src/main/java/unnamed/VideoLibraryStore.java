package unnamed;

/**
 * Media library store for videos; all behaviour comes from MediaLibraryStoreBase.
 */
public final class VideoLibraryStore extends MediaLibraryStoreBase {

  /**
	  * Constructs the MediaLibraryFile store for interaction with respect to given separate record stores, one for each proxy connectivity setting.
	  *
	  * @param storename the record storename of the particular media library store to be opened or created
	  * @param logger the logger that reports errors
	  */
	public VideoLibraryStore(String storename, Logger logger) {
		// Both arguments go straight to the base class; this class adds no state.
		super(storename, logger);
	}

}
