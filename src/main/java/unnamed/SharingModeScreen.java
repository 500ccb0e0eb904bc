package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import tv.mbit.j2me.MBitJava;

/**
 * Chooses the sharing mode and saves it only when the value changes. The choice index is the
 * stored value: 0 online, 1 offline (the default).
 */
public final class SharingModeScreen
        extends BaseForm {

    private ChoiceGroup modeChoice;

    public SharingModeScreen(
            MBitJava app,
            String title) {
        super(app, title);

        String[] modes = { "Online", "Offline" };
        modeChoice =
                new ChoiceGroup("Sharing Mode:", Choice.EXCLUSIVE, modes, null);
        // The stored mode is used directly as the choice index. It must be 0 or 1, or
        // setSelectedIndex throws IndexOutOfBoundsException.
        modeChoice.setSelectedIndex(app.getSettings().sharingMode, true);

        append(modeChoice);

        addCommand(UiCommands.backCommand);
        addCommand(UiCommands.saveCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == UiCommands.backCommand) {
            app.getDisplayManager().goBack();
        } else if (command == UiCommands.saveCommand) {
            // The index is 0 or 1, so the byte cast loses nothing.
            byte mode = (byte) modeChoice.getSelectedIndex();
            // Saving happens only on a real change; saving an unchanged mode shows the warning
            // instead.
            if (app.getSettings().sharingMode != mode) {
                app.getSettings().sharingMode = mode;
                ((SettingsController) app.getController((byte) 2)).saveSettings(app.getSettings());
            } else {
                UiCommands.showAlert("Warning!", "Please make a change before saving.", null, 3);
            }
        }
    }
}
