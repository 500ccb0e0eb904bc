/*
 * Lets the user turn log display and log saving on or off through two Yes/No groups that start at
 * the current settings. Save writes the choices back only when at least one differs, stores the
 * settings through a controller, and then replaces the application's logger with one built from
 * the new flags.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import tv.mbit.j2me.MBitJava;

public final class LogSettingsScreen extends BaseForm {
	private ChoiceGroup showLogChoice, saveLogChoice;

	public LogSettingsScreen(MBitJava app, String title) {
		super(app, title);
		// Index 0 is "Yes" and index 1 is "No" in both groups. The preset below and the save
		// handler both rely on this order.
		String[] items = { "Yes", "No" };
		showLogChoice = new ChoiceGroup("Show log?", Choice.EXCLUSIVE, items, null);
		saveLogChoice = new ChoiceGroup("Save log?", Choice.EXCLUSIVE, items, null);
		if (app.getSettings().showLog)
			showLogChoice.setSelectedIndex(0, true);
		else
			showLogChoice.setSelectedIndex(1, true);
		if (app.getSettings().saveLog)
			saveLogChoice.setSelectedIndex(0, true);
		else
			saveLogChoice.setSelectedIndex(1, true);
		append(showLogChoice);
		append(saveLogChoice);
		addCommand(UiCommands.backCommand);
		addCommand(UiCommands.saveCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == UiCommands.backCommand) {
			app.getDisplayManager().goBack();
		}
		else if (c == UiCommands.saveCommand) {
			try {
				int showLogIndex = showLogChoice.getSelectedIndex();
				int saveLogIndex = saveLogChoice.getSelectedIndex();
				boolean showLog = false, saveLog = false;
				if (showLogIndex == 0)
					showLog = true;
				if (saveLogIndex == 0)
					saveLog = true;
				// Saving with nothing changed only shows a warning, so the settings are not
				// rewritten and the logger is not rebuilt.
				if (app.getSettings().showLog != showLog || app.getSettings().saveLog != saveLog) {
					app.getSettings().showLog = showLog;
					app.getSettings().saveLog = saveLog;
					// save preferences
					SettingsController settingsCtrl = (SettingsController)app.getController((byte) 2);
					settingsCtrl.saveSettings(app.getSettings());
					// The current logger is closed before its replacement is created and made
					// current with the flags just stored.
					app.getLogger().close();
					app.setLogger(Logger.create(app, " Log", showLog, saveLog));
				}
				else
					UiCommands.showAlert("Warning!", "Please make a change before saving.", null, 3);
			}
			catch (Exception e) {
				// Because of the null check, the catch still completes when the inherited logger
				// field is unset.
				if (logger != null) logger.log("[DiagnosticLogging] save: " + e.toString());
			}
		}
	}
}
