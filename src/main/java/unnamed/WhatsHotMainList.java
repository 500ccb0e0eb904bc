package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import tv.mbit.j2me.MBitJava;

public final class WhatsHotMainList extends BaseListScreen {
	private Vector results = null;
	private Command detailsCommand = new Command("Details", Command.ITEM, 1);
	private Command downloadCommand = new Command("Download", Command.ITEM, 1);

	public WhatsHotMainList(MBitJava app, String title) {
		super(app, title, List.IMPLICIT);	//Call BaseListScreen constructor
	}

	/**
     * Retrieve the what's hot results from the controller and populate them
     */
	public final void populate() {
		deleteAll();
		addCommand(UiCommands.backCommand);
		if (!NetworkConfig.isMainBrand)
			addCommand(UiCommands.helpCommand);
		setCommandListener(this);

		// Refresh contents here.
		WhatsHotController hotCtrl = (WhatsHotController) app.getController((byte) 5);
		// The last element of the result is read as the advertisement, so the list shows the ad at
		// index 0 and result i at index i+1.
		results = hotCtrl.getWhatsHot();
		// Put the advertisement first; an empty result (every failure) shows an empty list
		if (results.size() != 0)
			append("<Ad>" + " " + ((SearchResult) results.elementAt(results.size()-1)).advDesc, null);
		
		for (int i = 0; i < results.size()-1; i++) //-1 because the last is advertisement
			append(((SearchResult) results.elementAt(i)).title, null);
		
		// Download and Details are added even when only the ad exists.
		if(results.size() != 0) {
			addCommand(downloadCommand);
			addCommand(detailsCommand);
		}
	}

	/**
     * Handles user selection of menu items
     */
	public final void commandAction(Command c, Displayable bl) {
		
		int selectedIndex = 0;
		
		// An empty list would return -1 from getSelectedIndex, so 0 is kept instead.
		if (results.size() != 0)
			selectedIndex = getSelectedIndex();
		
		System.out.println(c.getLabel());
		
		if (c == UiCommands.backCommand) {
			app.getDisplayManager().goBack();
		} else if (c == UiCommands.helpCommand) {
			UiCommands.tempItems.removeAllElements();
			UiCommands.tempItems.addElement("Whats Hot shows you the hottest content shared in the U-n-I spaces!\n\nYou can click to view the details and confirm to download. Once you confirm to download, you can view the download status under My Downloads.");
			app.getTextDisplay().refresh("What's Hot Help", null, UiCommands.tempItems, 2);
			app.getDisplayManager().show(app.getTextDisplay());
			return;
		} else if (c == detailsCommand || c == List.SELECT_COMMAND) {
			// Only a direct select opens the ad link; Details on the ad row does nothing.
			if (selectedIndex == 0 && c == List.SELECT_COMMAND) { // Advertisement link
				try {
					app.platformRequest(((SearchResult) results.elementAt(results.size()-1)).advUrl); // The last element is always the advertisement
				} catch (Exception e) {
					logger.log("[SearchFilesOnline] Could not connect to adv url: " + e.toString());
				}
			} else if (selectedIndex != 0) {
				FileDetailsForm detailsForm;
				detailsForm = new FileDetailsForm(app, "", (SearchResult) results
						.elementAt(selectedIndex-1));	// -1 because the advertisement is the first element
				app.getDisplayManager().show(detailsForm);
			}
		} else if (c == downloadCommand) {
			// Index 0 is the ad and -1 means nothing is selected; neither can be downloaded.
			if (selectedIndex != 0 && selectedIndex != -1) {
				
				SearchResult result = (SearchResult)results.elementAt(selectedIndex-1);

				// 2. Check if the file already exists in the download folder
				// before continuing the download request and request for the ticket
				String dlPath = "";
				String mimeType = result.mimeType;
				int slashPos;
				String tmpDir;
				
				// The top-level MIME type picks the download folder, e.g. "audio/mpeg" gives
				// "audio"; any other type leaves the path empty.
				if ((slashPos = mimeType.indexOf('/')) != -1) {
					tmpDir = mimeType.substring(0, slashPos);
					if (tmpDir.equalsIgnoreCase("audio")) {
						dlPath = app.getSettings().musicDefaultFolder;
					} else if (tmpDir.equalsIgnoreCase("image")) {
						dlPath = app.getSettings().picturesDefaultFolder;
					} else if (tmpDir.equalsIgnoreCase("video")) {
						dlPath = app.getSettings().videosDefaultFolder;
					}
				}
				
				// Any login status other than 0 drops the request silently.
				if (app.getLoginStatus() != 0
						) {
					return;
				}
				if (FileConnections.fileExists(logger, (dlPath + result.fileName))) {
					logger.log("[WhatsHotMainLs] File already exists in the download folder.");
					UiCommands.showAlert("Warning!", 
							"You already have this file in the download folder at your Gallery.", null, 3);
					return;
				}
				
				// 3. Check available size for the FILE. If it can't be stored, disallow
				if (result.fileSize <= FileConnections.checkAvailableSize(app, dlPath)) {
				} else {
					logger.log("[WhatsHotMainLs] Insufficient memory to store " +
									"the file in DOWNLOAD FOLDER.");
					UiCommands.showAlert("Warning!", 
							"Insufficient memory. Free up space in your download folder or select a download folder from Memory Card at Main Menu, Settings.", null, 3);
					return;
				}
				
				// 4. Check available size for the CHUNKS folder. If it can't be stored, disallow
				if (result.fileSize <= FileConnections.checkAvailableSize(app, app.getChunkDownloadsPath())) {
				} else {
					logger.log("[WhatsHotMainLs] Insufficient memory to store " +
									"the CHUNKS.");
					UiCommands.showAlert("Warning!", 
							"Insufficient memory to store the file.", null, 3);
					return;
				}
				
				// No confirmation prompt in the simplified UI
				if (NetworkConfig.isMainBrand) {
					FileDownloadPreprocessing.startDownload(app, result);
				} else {
					ConfirmDownloadForm item = new ConfirmDownloadForm(app, result);
					app.getDisplayManager().show(item);
				}
			}
		}
	}
}
