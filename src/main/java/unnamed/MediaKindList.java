package unnamed;

import tv.mbit.j2me.MBitJava;

/**
 * Base for list screens that are tied to one media kind, which is held in kind.
 */
public abstract class MediaKindList extends BaseListScreen {
  /**
   * Public and mutable; set once by the constructor.
   */
  public byte kind;

  public MediaKindList( MBitJava midlet, String title, int listType, byte kind ) {
        super( midlet, title, listType );
        this.kind = kind;
    }
}
