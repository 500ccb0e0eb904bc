package unnamed;

/**
 * Adds nothing to StateHolder beyond passing the record store manager through.
 */
public final class PodcastStore extends StateHolder {
 
  public PodcastStore(final RecordStoreManager newRm)  {
    super(newRm);
  }
}
