/*
 * Asks whether to save the password and then starts a login. The three choices map to a stored
 * save setting: Yes saves and turns on auto-login, No keeps asking, and Never stops asking. On OK
 * or selection, the setting goes into LoginDetails handed to the app and is also saved through the
 * access controller. The savePassword flag then decides which login call is made.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import tv.mbit.j2me.MBitJava;

/**
 * Save Password Screen
 */
public final class SavePasswordList extends BaseListScreen {

    private String username;
    private String password;
    private String sipAddress;
    private String deviceId;
    private String email;
    private String msisdn;
    private String[] options;
    private boolean savePassword;

    /**
     * These indices must match the order of options, because populate appends in array order and
     * the list position is compared against them.
     */
    private static int YES_INDEX = 0;
    private static int NO_INDEX = 1;
    private static int NEVER_INDEX = 2;

    /**
     * Presents save password options to user for login.
     */
    public SavePasswordList(MBitJava app, String label, String username,
            String password, String sipAddress, String deviceId, String email,
            String msisdn, boolean savePassword) {
        super(app, label, List.EXCLUSIVE);
        this.username = username;
        this.password = password;
        this.sipAddress = sipAddress;
        this.deviceId = deviceId;
        this.email = email;
        this.msisdn = msisdn;
        this.savePassword = savePassword;

        buildOptions();
        populate();
    }

    private void buildOptions() {
        options = new String[3];
        options[YES_INDEX] = "Yes";
        options[NO_INDEX] = "No";
        options[NEVER_INDEX] = "Never";

    }

    public final void populate() {
        for (int i = 0; i < options.length; i++) {
            this.append(options[i], null);
        }
        addCommand(UiCommands.okCommand);
        addCommand(UiCommands.cancelCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == UiCommands.cancelCommand) {
            app.getDisplayManager().goBack();
        } else if (cmd == List.SELECT_COMMAND
                || cmd == UiCommands.okCommand) {
            int choice = this.getSelectedIndex();
            // Example: picking Never (index 2) gives saveUserPassLogin 2 with autologin false;
            // only Yes turns auto-login on, and any other index gives 1.
            int saveUserPassLogin = 1; //0-save, 1-Ask, 2-never
            boolean autologin = false;
            if (choice == YES_INDEX) {
                saveUserPassLogin = 0;
                autologin = true;
            } else if (choice == NEVER_INDEX) {
                saveUserPassLogin = 2;
            } else {
                saveUserPassLogin = 1;
            }
            // Built from the same values that saveLoginDetails stores below, so the app's copy and
            // the saved copy agree.
            LoginDetails logindetails = new LoginDetails(username, password,
                    sipAddress, deviceId, (byte) saveUserPassLogin, StringUtils.getSipUser(sipAddress),
                    "SIP_PASSWORD", this.email, msisdn);

            AccessMgmtController c = ((AccessMgmtController) app.getController((byte) 0));

            c.saveLoginDetails(username, password, sipAddress, deviceId,
                    (byte) saveUserPassLogin, StringUtils.getSipUser(sipAddress),
                    "SIP_PASSWORD", this.email, msisdn);

            app.setLoginDetails(logindetails);

            // With savePassword false, loginAndShowMenu runs and its exceptions are only logged.
            // Otherwise the main menu is fetched first and login is called without a catch, so its
            // exceptions propagate out of commandAction.
            if (!savePassword) {
                logger.log("[SavePasswordLs] saveUsername=" + savePassword);
                try {
                    //do a login imediately
                    c.loginAndShowMenu(true, username, password, deviceId, autologin, msisdn);
                } catch (Exception ex) {
                    logger.log("[SavePasswordLs] exception:" + ex.getMessage());
                }
            } else {
                app.getMainMenu();
                //will then return to mainMenu after login success
                c.login(true, username, password, deviceId, autologin, msisdn);
            }
        }
    }

}
