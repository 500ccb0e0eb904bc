package unnamed;

/**
 * Media library store for images; all behaviour comes from MediaLibraryStoreBase.
 */
public final class ImageShareItem extends MediaLibraryStoreBase
{
	// Constructors etc.
	public ImageShareItem(String storeName, Logger logger)
	{
		super(storeName, logger);
	}	
}
