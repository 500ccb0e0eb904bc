/*
 * Offers a retry or a password reset after a wrong password. The constructor keeps the login
 * details it was given and shows a message with an exclusive choice. OK either opens a new login
 * screen pre-filled with those details or asks the settings controller to reset the password; Exit
 * ends the application.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import tv.mbit.j2me.MBitJava;

/**
 * This form will be shown to the user when he/she keys in wrong password during
 * login.
 */
public final class LoginRetryForm extends BaseForm {

    private String loginName;
    private String sipAddress;
    private String msisdn;

    private ChoiceGroup retryChoice;
    private String deviceId;
    private String email;

    public LoginRetryForm(MBitJava app, String title, String loginName,
            String sipAddress, String deviceId, String email, String msisdn) {
        super(app, title);
        this.loginName = loginName;
        this.sipAddress = sipAddress;
        this.deviceId = deviceId;
        this.email = email;
        this.msisdn = msisdn;
        String incorrectpass = "Password entered is not correct.\n";
        append(incorrectpass);

        String[] choices = {
                "Retry?", "Reset Password?"
        };
        // An exclusive group always keeps one option selected, so Retry at index 0 is chosen
        // unless the user changes it.
        retryChoice = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE, choices, null);
        append(retryChoice);

        addCommand(UiCommands.okCommand);
        addCommand(UiCommands.exitCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == UiCommands.okCommand) {
            int index = retryChoice.getSelectedIndex();
            switch (index) {
                //retry the login
                case 0:
                    app.getDisplayManager().show(
                            new RelogScreen(app, "Login", loginName,
                                    sipAddress, deviceId, email, msisdn));
                    break;
                //Reset the password
                case 1:
                    // The reset goes through controller slot 2 with the literal "email" argument;
                    // msisdn is not passed on.
                    SettingsController pc = (SettingsController) app.getController((byte) 2);
                    pc.resetPassword(true, loginName, "email", sipAddress, deviceId, email);
                    break;
            }
        } else if (c == UiCommands.exitCommand) {
            // Exit ends the whole application, not just this form.
            app.endApp();
        }
    }

}
