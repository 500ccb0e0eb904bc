/*
 * Asks the user to confirm a charged download of one search result, then starts it and turns the
 * form into a notice that offers only Back. Confirm is the only command that does anything besides
 * going back.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import tv.mbit.j2me.MBitJava;

public final class ConfirmDownloadForm extends BaseForm {
	private Command confirmCommand = new Command("Confirm", Command.OK, 1);
	private Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
	private Command backCommand = new Command("Back", Command.BACK, 1);
	public SearchResult item;
	
	public ConfirmDownloadForm(MBitJava app, SearchResult item) {
		super(app, "Confirm to Download");
		this.app = app;
		// item is the result passed to the download when Confirm is chosen.
		this.item = item;
		
		append(new StringItem("Please note that you'll be charged RM 0.50 per download if you are not subscribed to unlimited access", null));
		addCommand(confirmCommand);
		addCommand(cancelCommand);
		
		setCommandListener(this);
	}
	
	/**
     * Starts the download and replaces the form content with a notice to go back
     *
     */
	private void startDownload() {
		// The download is started before the screen changes.
		FileDownloadPreprocessing.startDownload(app, item);
		
		// Swapping Confirm and Cancel for Back stops the same result from being confirmed again
		// from this form.
		deleteAll();
		removeCommand(confirmCommand);
		removeCommand(cancelCommand);
		append(new StringItem("To go back to list result, click Back.", null));
		addCommand(backCommand);
		setCommandListener(this);
	}
	
	/**
     * Handles commands generated in this screen
     */
	public final void commandAction(Command c, Displayable bl) {
		if (c == confirmCommand) { 
			startDownload();
			return;
		}
		// Cancel and Back both end here and return to the previous screen.
		app.getDisplayManager().goBack();
	}
}
