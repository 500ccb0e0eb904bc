package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import tv.mbit.j2me.MBitJava;

/**
 * Allows the user to specify whether they are an existing user.
 */
public final class FirstTimeLoginForm
	extends BaseForm
{
	private ChoiceGroup existingUserChoice;

	/**
	 * Constructor with reference to the application.
	 *
	 * @param app the application instance
	 */
	public FirstTimeLoginForm(MBitJava app)
	{
		super(app, "First Time Login");

		// Create a choice group with Yes or No
		String[] choices = { "Yes", "No" };
		// The choice index matters: 0 means an existing user and 1 a new user, as commandAction
		// reads it.
		existingUserChoice =
			new ChoiceGroup("Existing User?", Choice.EXCLUSIVE, choices, null);
		// "Yes" is selected at first, so the select command always has a valid index.
		existingUserChoice.setSelectedIndex(0, true);

		// Append the choice group to the screen
		append(existingUserChoice);

		// Add select command
		addCommand(UiCommands.selectCommand);
		// Add an exit option
		addCommand(UiCommands.exitCommand);

		// Attach listener for commands
		setCommandListener(this);
	}

	/**
	 * Opens the login or the create account screen depending on
	 * the user's existing user status.
	 *
	 * @param command the command that was selected
	 */
	public void commandAction(Command command,
	                          Displayable displayable)
	{
		if (command == UiCommands.exitCommand)
		{
			app.endApp();
		}
		else if (command == List.SELECT_COMMAND
			   || command == UiCommands.selectCommand)
		{
			// With an exclusive group exactly one entry is selected, so only 0 and 1 can come back
			// here.
			int status = existingUserChoice.getSelectedIndex();
			if (status == 0)
			{
				// Existing user
				app.getDisplayManager().show(new RelogScreen(app, "Login", "", "", DeviceInfo.getDeviceId(app), "", ""));
			}
			else if (status == 1)
			{
				// New user
				app.getDisplayManager().show(new CreateAccountForm(app));
			}
		}
	}
}
