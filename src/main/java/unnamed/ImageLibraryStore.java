/*
 * Image store type that only passes its name and logger to MediaLibraryStoreBase.
 */
package unnamed;

public final class ImageLibraryStore extends MediaLibraryStoreBase
{
	// Constructors etc.
	public ImageLibraryStore(String storeName, Logger logger)
	{
		super(storeName, logger);
	}	
}
