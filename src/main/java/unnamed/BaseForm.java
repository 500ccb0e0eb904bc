/*
 * Abstract base for the app's forms: the constructor sets the form title and keeps the app, that
 * title and the app's logger in public fields for subclasses, each of which must supply
 * commandAction.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import tv.mbit.j2me.MBitJava;

public abstract class BaseForm extends Form implements CommandListener {
  public MBitJava app;
  public String title;
  public Logger logger;

  /**
   * Constructor, initial ui and stuff
   * @param newApp MBitJava
   * @param newTitle String
   */
  public BaseForm(final MBitJava newApp,  final String newTitle) {
    super(newTitle);
    title = newTitle;
    app = newApp;
    logger = app.getLogger();
  }

  public abstract void commandAction(final Command c, final Displayable d);
}
