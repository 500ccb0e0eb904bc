package unnamed;

import tv.mbit.j2me.MBitJava;

public abstract class KindedModule extends BaseListScreen {
  /**
   * Public and mutable; set once by the constructor.
   */
  public byte kind;

  public KindedModule( MBitJava midlet, String title, int ID, byte kind ) {
        super( midlet, title, ID );
        this.kind = kind;
    }
}
