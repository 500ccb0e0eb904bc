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
    private String password;
    private String sessionId;

    private ChoiceGroup retryChoice;
    private String domain;
    private String email;

    /**
     * The login details are kept only so that either choice can be passed on to the next screen.
     */
    public LoginRetryForm(MBitJava imxClient, String title, String loginName,
            String password, String domain, String email, String sessionID) {
        super(imxClient, title);
        this.loginName = loginName;
        this.password = password;
        this.domain = domain;
        this.email = email;
        this.sessionId = sessionID;
        String incorrectpass = "Password entered is not correct.\n";
        append(incorrectpass);

        String[] choices = {
                "Retry?", "Reset Password?"
        };
        retryChoice = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE, choices, null);
        append(retryChoice);

        addCommand(UiCommands.okCommand);
        addCommand(UiCommands.exitCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == UiCommands.okCommand) {
            // Index 0 and 1 follow the order of the choices array; reordering it swaps the
            // actions.
            int index = retryChoice.getSelectedIndex();
            switch (index) {
                //retry the login
                case 0:
                    app.getDisplayManager().show(
                            new RelogScreen(app, "Login", loginName,
                                    password, domain, email, sessionId));
                    break;
                //Reset the password
                case 1:
                    // Controller slot 2 is cast to SettingsController; the cast fails if that slot
                    // holds another type.
                    SettingsController pc = (SettingsController) app.getController((byte) 2);
                    pc.resetPassword(true, loginName, "email", password, domain, email);
                    break;
            }
        } else if (c == UiCommands.exitCommand) {
            app.endApp();
        }
    }

}
