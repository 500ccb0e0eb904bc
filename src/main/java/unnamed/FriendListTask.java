package unnamed;

/**
 * Adds nothing to StateHolder beyond passing the record store manager through.
 */
public final class FriendListTask extends StateHolder {
 
  public FriendListTask(final RecordStoreManager newRm)  {
    super(newRm);
  }
}
