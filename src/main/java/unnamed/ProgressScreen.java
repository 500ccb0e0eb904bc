package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import tv.mbit.j2me.MBitJava;

/**
 * The one shared progress screen (app.getProgressBarUI()). Each task resets its title and message
 * and says whether it may be cancelled; Cancel goes back to the screen before it.
 */
public final class ProgressScreen extends ProgressForm implements CommandListener
{
	private MBitJava app;

	public ProgressScreen(MBitJava app)
	{
		super("");
		this.app = app;
		setCommandListener(this);
	}

	public final void reset(String title, String message, boolean cancellable)
	{
		// Item 0 must be a StringItem; any other first item makes the cast throw.
		setTitle(title);
		((StringItem) get(0)).setText(message);
		// Adding a command that is already present has no effect, so repeated resets leave one
		// Cancel.
		if (cancellable)
			addCommand(UiCommands.cancelCommand);
		else
			removeCommand(UiCommands.cancelCommand);
	}

	public final void commandAction(Command c, Displayable d)
	{
		if (c == UiCommands.cancelCommand)
			app.getDisplayManager().goBack();
	}
}
