package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import tv.mbit.j2me.MBitJava;

/**
 * The splash screen shown at start-up. Continue leads on to the permission reminder, whose
 * Continue routes to the login screens.
 */
public final class WelcomeScreen extends BaseForm {

  /**
   * The splash image is null when it could not be loaded; the screen then shows only its title.
   */
  public WelcomeScreen(final MBitJava app, final String title, final Image splash) {
    super(app, title);
    if (splash != null) {
      append(splash);
    }
    addCommand(UiCommands.continueCommand);
    addCommand(UiCommands.exitCommand);
    setCommandListener(this);
  }

  public final void commandAction(final Command c, final Displayable d) {
    // Exit ends the app at once, with no confirmation.
    if (c == UiCommands.exitCommand) {
      app.endApp();
    }
    else if (c == UiCommands.continueCommand) {
      // A new reminder form is built on each Continue, titled with NetworkConfig.siteName.
      app.getDisplayManager().show(new PermissionReminderForm(app, NetworkConfig.siteName));
    }
  }
}
