/*
 * Password-change form with three masked fields of up to 20 characters each, a Back command that
 * returns to the previous screen, and a Change command. Change checks the input in a fixed order:
 * every field filled, then the new and confirm values equal, then the new value at least six
 * characters long. The first check that fails raises a warning alert through UiCommands.showAlert
 * with type 4, which maps to AlertType.WARNING. When all checks pass, the request goes to the
 * controller fetched with (byte) 2, cast to SettingsController.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import tv.mbit.j2me.MBitJava;

public final class ChangePasswordScreen extends BaseForm {
    private TextField currentPasswordField = new TextField ("Current Password: ", "", 20, TextField.PASSWORD);
    private TextField newPasswordField = new TextField ("New Password: ", "", 20, TextField.PASSWORD);
    private TextField confirmPasswordField = new TextField ("Confirm Password: ", "", 20, TextField.PASSWORD);

    private Command changeCommand = new Command ("Change", Command.OK, 1);

    public ChangePasswordScreen(final MBitJava p_mbitjava, final String title) {
        super(p_mbitjava, title);

        append (currentPasswordField);
        append (newPasswordField);
        append (confirmPasswordField);

        addCommand (UiCommands.backCommand);
        addCommand (changeCommand);
        // The form listens to its own commands, so commandAction below handles both Back and
        // Change.
        setCommandListener (this);
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == UiCommands.backCommand) {
            app.getDisplayManager().goBack ();
        }
        else if (command == changeCommand) {
            final Vector errors = validateFields ();
            // validateFields returns the shared UiCommands.validationErrors vector; a null or
            // empty result means every field held non-blank text.
            if (errors == null || errors.size() == 0) {
                if (newPasswordField.getString().equals (confirmPasswordField.getString())) {

                	// Length is counted on the untrimmed string, so a five-character password such
                	// as "abcde" passes validation and the match check but is stopped here.
                	if (newPasswordField.getString().length() >= 6) {
                		((SettingsController)app.getController((byte) 2)).changePassword
                      (true, currentPasswordField.getString(), newPasswordField.getString());
                	}
                    else {
                        UiCommands.showAlert("Warning", "Please enter a new password that is at least 6 characters long.", null, 4);
                    }
                }
                else {
                    UiCommands.showAlert ("Warning", "The new passwords you typed do not match. Please try again.", null, 4);
                }
            }
            else {
                // Joins the missing field names with ", " and ends with ".", so ["Current
                // Password", "Retype Password"] becomes "Current Password, Retype Password.".
                String str = "";
                for (int i = 0; i < errors.size(); i++) {
                    if (i == errors.size() -1) {
                        str += errors.elementAt (i) + ".";
                    }
                    else {
                        str += errors.elementAt (i) + ", ";
                    }
                }
                UiCommands.showAlert ("Warning", "Please fill up the following fields: \n" + str, null, 4);
            }
        }
    }

    private Vector validateFields() {

        // Clearing first keeps names from an earlier press from piling up in the shared vector.
        UiCommands.validationErrors.removeAllElements ();

        // A field holding only spaces trims to length 0 and is reported as missing.
        if (currentPasswordField.getString () == null || currentPasswordField.getString ().trim().length() == 0) {
            UiCommands.validationErrors.addElement (new String ("Current Password"));
        }

        if (newPasswordField.getString () == null || newPasswordField.getString ().trim().length() == 0) {
            UiCommands.validationErrors.addElement (new String ("New Password"));
        }

        if (confirmPasswordField.getString () == null || confirmPasswordField.getString ().trim().length() == 0) {
            UiCommands.validationErrors.addElement (new String ("Retype Password"));
        }

        // The caller must read the shared vector before any other code clears or fills it again.
        return UiCommands.validationErrors;

    }
}
