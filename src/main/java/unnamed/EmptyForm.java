package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import tv.mbit.j2me.MBitJava;

/**
 * Logger with every hook empty, so messages sent to it are dropped.
 */
public final class EmptyForm extends Logger {

  /**
   * Constructor, initial ui and stuff
   * @param newApp MBitJava
   * @param newTitle String
   */
  public EmptyForm(final MBitJava newApp,  final String newTitle) {
    super(newApp,  newTitle);
    this.setCommandListener(this);
  }

  public final void showMessage(final String msg) {
  }

  public final void commandAction(final Command c, final Displayable d) {}

  public final void closeLog() {}
}
