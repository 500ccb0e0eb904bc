/*
 * Form with one Yes/No choice for whether the app uses https. The choice is preselected from the
 * current settings. Save writes the value and persists the settings through SettingsController
 * only when it differs from the stored one; otherwise it shows a warning. Back returns without
 * changing anything.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import tv.mbit.j2me.MBitJava;

public final class SecureConnectionForm
        extends BaseForm {

    private ChoiceGroup secureChoice;

    public SecureConnectionForm(
            MBitJava app,
            String title) {
        super(app, title);

        // Index 0, "Yes", stands for https on and index 1, "No", for https off. Both the
        // preselection and the save rely on this order.
        String[] ans = new String[2];
        ans[0] = "Yes";
        ans[1] = "No";

        secureChoice =
                new ChoiceGroup("Use Secure Connection?", Choice.EXCLUSIVE, ans, null);

        if (app.getSettings().https) {
            secureChoice.setSelectedIndex(0, true);
        } else {
            secureChoice.setSelectedIndex(1, true);
        }

        append(secureChoice);

        addCommand(UiCommands.backCommand);
        addCommand(UiCommands.saveCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        int change = 0;
        boolean secureSetting = false;

        if (command == UiCommands.backCommand) {
            app.getDisplayManager().goBack();

            return;
        } else {
            if (command == UiCommands.saveCommand) {

                try {
                    int i = secureChoice.getSelectedIndex();

                    if (i == 0) {
                        secureSetting = true;
                    } else {
                        secureSetting = false;
                    }

                    // Example: if https is already true and "Yes" is still selected, change stays
                    // 0 and the warning is shown instead of a save.
                    if (app.getSettings().https
                            != secureSetting) {
                        change = 1;
                    }

                    if (change == 1) {
                        app.getSettings().https = secureSetting;

                        SettingsController sc
                                = (SettingsController) app.getController((byte) 2);

                        sc.saveSettings(app.getSettings());

                        // After saving, the form stays on screen, since this method does not
                        // navigate.
                        return;

                    }

                    UiCommands.showAlert("Warning!", "Please make a change before saving.",
                            null, 3);

                } catch (Exception e) {
                    // logger comes from BaseForm and is checked for null before use.
                    if (logger != null) {
                        logger.showMessage("[HttpsFm] save: " + e.toString());
                    }
                }

            }
        }
    }
}
