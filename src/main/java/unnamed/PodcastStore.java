package unnamed;

/**
 * Adds nothing to PodcastStoreBase beyond passing the record store manager through.
 */
public final class PodcastStore extends PodcastStoreBase {
 
  /**
   * The base class keeps newRm as storeManager.
   */
  public PodcastStore(final RecordStoreManager newRm)  {
    super(newRm);
  }
}
