package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import tv.mbit.j2me.MBitJava;

/**
 * The login form, pre-filled with the saved user name (empty for a first login). OK leads on to
 * the save password choice, which logs in. The SIP address is asked for only when the app uses
 * SIP.
 */
public final class RelogScreen extends BaseForm {
    private TextField usernameField;
    /**
     * Input is capped at 20 characters and masked on screen.
     */
    private TextField passwordField = new TextField("Password: ", "", 20, TextField.PASSWORD);
    private TextField sipAddressField;

    private String sipAddress;
    private String deviceUid;
    private String email;
    private String msisdn;

    public RelogScreen(MBitJava app, String title, String username, String sipAddress,
            String deviceUid, String email, String msisdn) {
        super(app, title);
        this.sipAddress = sipAddress;
        this.deviceUid = deviceUid;
        this.email = email;
        this.msisdn = msisdn;

        usernameField = new TextField("Username: ", username, 50, TextField.ANY);
        append(usernameField);
        append(passwordField);
        if (app.useSIP()) {
            sipAddressField = new TextField("SIP Address: ", sipAddress, 50, TextField.ANY);
            append(sipAddressField);
        }

        addCommand(UiCommands.okCommand);
        addCommand(UiCommands.exitCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == UiCommands.exitCommand) {
            app.endApp();
        } else if (command == UiCommands.okCommand) {
            Vector errors = validateFields();
            if (errors.size() == 0) {
                if (sipAddressField != null) {
                    // The SIP address is read back only when its field was shown; otherwise the
                    // value given to the constructor is passed on unchanged.
                    sipAddress = sipAddressField.getString();
                }
                app.getDisplayManager().show(new SavePasswordList(app, "Save Password?",
                        usernameField.getString(), passwordField.getString(), sipAddress, deviceUid,
                        email, msisdn, false));
            } else {
                String list = "";
                for (int i = 0; i < errors.size(); i++) {
                    // The last name ends with a period and the others with a comma, e.g.
                    // "Username, Password.".
                    if (i == errors.size() - 1)
                        list += errors.elementAt(i) + ".";
                    else
                        list += errors.elementAt(i) + ", ";
                }
                UiCommands.showAlert("Warning", "Please fill up the following fields: \n" + list, null, 4);
            }
        }
    }

    /*
     * Collects the names of the fields that are still empty.
     */
    private Vector validateFields() {
        // This is a shared static vector in UiCommands, and it is also what gets returned. Each
        // call clears it, so the caller must use the result before validating again.
        UiCommands.validationErrors.removeAllElements();

        // trim() makes a field of spaces count as empty.
        if (usernameField.getString().trim().length() == 0)
            UiCommands.validationErrors.addElement("Username");

        if (passwordField.getString().trim().length() == 0)
            UiCommands.validationErrors.addElement("Password");

        if (sipAddressField != null && sipAddressField.getString().trim().length() == 0)
            UiCommands.validationErrors.addElement("SIP Address");

        return UiCommands.validationErrors;
    }
}
