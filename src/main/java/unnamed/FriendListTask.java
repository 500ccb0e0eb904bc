package unnamed;

/**
 * Adds nothing to PodcastStoreBase beyond passing the record store manager through.
 */
public final class FriendListTask extends PodcastStoreBase {
 
  public FriendListTask(final RecordStoreManager newRm)  {
    super(newRm);
  }
}
