package unnamed;

/**
 * The media file store that contains all the files catalogued by the user
 * through all the proxy connectivity settings he/she might have specified at one point or another
 * or by browsing the device and adding files to his/her media library.
 * <p> MediaFiles are stored as records in a RecordStore.
 */
public final class MediaLibraryStore extends MediaLibraryStoreBase {

  /**
	  * Constructs the MediaLibraryFile store for interaction with respect to given separate record stores, one for each proxy connectivity setting.
	  *
	  * @param storename the record storename of the particular media library store to be opened or created
	  * @param context the context
	  */
	public MediaLibraryStore(String storename, Logger context) {
		super(storename, context);
	}

}
