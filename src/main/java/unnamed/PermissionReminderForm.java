package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import tv.mbit.j2me.MBitJava;

public final class PermissionReminderForm  extends BaseForm  implements CommandListener {

  public PermissionReminderForm(final MBitJava app,  final String title) {
    super(app,  title);

    this.append("Please remember to set the permission using App Manager->Open for Nokia or More->Permissions for SonyEricsson phones.\n\nPlease set it to Always Allow or Never Ask. For more info, you can read the Help file in the application.\n\nYou can also configure the folders to use memory card for the downloads under Settings.");
    this.addCommand(UiCommands.exitCommand);
    this.addCommand(UiCommands.continueCommand);
    this.setCommandListener(this);
  }


  public final void commandAction(final Command c, final Displayable d) {
    if(c == UiCommands.exitCommand) {
    	app.endApp();
    }
    else if(c == UiCommands.continueCommand) {
      // jump to next screen, should be login screen or welcome screen

        // if zero records, the user has never logged in yet
        if ( (app.getRS((byte) 2).getNumRecords() == 0)) {
          logger.showMessage("[PermissionReminder] Access mgmt has zero records.");
          FirstTimeLoginForm firstLoginForm = new FirstTimeLoginForm(app);
          app.getDisplayManager().show(firstLoginForm);
        }
        else {
          logger.showMessage("[PermissionReminder] login details have been saved before..");
          LoginDetails ld = ((LoginDetailsStore)app.getRS((byte) 2)).getLoginDetails();
          app.setLoginDetails(ld);
          // Login type 0 logs in straight away with saved details; 1 and 2 go to the relogin
          // screen; any other value leaves the screen unchanged.
          if (ld.type == 0) {
            // call access mgmt controller to login
            AccessMgmtController amCtrl = (AccessMgmtController)app.getController((byte) 0);
            // Main menu is fetched before login starts.
            app.getMainMenu();
            amCtrl.login(true, ld.username, ld.password, ld.deviceId, false, "");
          }
          else if (ld.type == 1 ||
                   ld.type == 2) {
            // show relogin screen
            RelogScreen relogScreen = new RelogScreen(app, "Login", ld.username, ld.sipAddress, ld.deviceId, ld.sipPassword, "");
            app.getDisplayManager().show(relogScreen);
          }
        }

    }
  }
}
