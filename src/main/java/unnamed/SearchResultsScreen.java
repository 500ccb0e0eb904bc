/*
 * Shows one page of search results as an implicit list: an advertisement row first, then the
 * result titles, then "Next>>" when more pages exist. Row numbers map into the results vector as
 * row minus one, because row 0 is the ad, whose data sits in the vector's last element. Selecting
 * the ad opens its URL, and selecting "Next>>" asks the media library controller for the following
 * page with the same keyword, type and search mode. Other rows and the item commands open details
 * or start a download once storage checks pass.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import tv.mbit.j2me.MBitJava;

public final class SearchResultsScreen extends BaseListScreen {
	/**
	 * These three item commands are added only when the results vector is not empty.
	 */
	private Command detailsCommand, downloadCommand, mainMenuCommand;

	private Vector results;
	private int pageIndex = 0, totalCount = 0;
	private String keyword, groupOrUsername;
	/**
	 * groupSearch picks which controller search fetches the next page. hasNextPage is set by
	 * populate and tells commandAction that the row after the results is "Next>>".
	 */
	private boolean groupSearch = true, hasNextPage = false;
	private byte type;

	public SearchResultsScreen(MBitJava app, String title,
							   Vector results, byte type, int pageIndex, int totalCount,
							   String keyword, String groupOrUsername, boolean groupSearch) {
		super(app, title, List.IMPLICIT);
		this.results = results;
		this.type = type;
		this.pageIndex = pageIndex;
		this.totalCount = totalCount;
		this.keyword = keyword;
		this.groupOrUsername = groupOrUsername;
		this.groupSearch = groupSearch;
		detailsCommand = new Command("Details", Command.ITEM, 1);
		downloadCommand = new Command("Download", Command.ITEM, 1);
		mainMenuCommand = new Command("Main Menu", Command.ITEM, 1);
		populate();
	}

	public final void populate() {
		// the last element holds the advertisement
		if (results.size() != 0)
			append("<Ad> " + ((SearchResult)results.elementAt(results.size() - 1)).advDesc, null);
		// The bound stops before the last element so the ad record is not listed as a result: a
		// vector of 21 elements gives 20 result rows, rows 1 to 20.
		for (int i = 0; i < results.size()-1; i++)
			append(((SearchResult)results.elementAt(i)).title, null);

		// With 20 results per page, "Next>>" is shown while results lie beyond this page (pages
		// count from 1): a total of 45 shows it on pages 1 and 2, a total of 40 on page 1 only.
		if (pageIndex * 20 < totalCount) {
			append("Next>>", null);
			hasNextPage = true;
		}
		addCommand(UiCommands.backCommand);
		if (results.size() != 0) {
			addCommand(downloadCommand);
			addCommand(detailsCommand);
			addCommand(mainMenuCommand);
		}
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		// With an empty vector, idx stays 0, and the details and download branches return on row 0
		// without reading the vector.
		int idx = 0;
		if (results.size() != 0)
			idx = this.getSelectedIndex();
		if (c == UiCommands.backCommand) {
			app.getDisplayManager().goBack();
		}
		else if (c == mainMenuCommand) {
			app.getDisplayManager().resetToHome();
			app.getDisplayManager().goBack();
		}
		else if (c == detailsCommand) {
			// "Next>>" follows the advertisement row and the results, at the row numbered like the
			// vector's size. Row -1 means nothing is selected.
			if (idx == -1 || idx == 0 || (hasNextPage && idx == results.size()))
				return;
			FileDetailsForm detailsForm = new FileDetailsForm(app, "", (SearchResult)results.elementAt(idx-1));
			app.getDisplayManager().show(detailsForm);
		}
		else if (c == downloadCommand) {
			if (idx == -1 || idx == 0 || (hasNextPage && idx == results.size()))
				return;
			SearchResult selectedMedia = (SearchResult)results.elementAt(idx-1);

			// The folder set for the top-level MIME type; any other type goes to the photos folder.
			String path = MimeTypes.getSaveDirectory(selectedMedia.mimeType, app);

			// A download starts only when getLoginStatus returns 0. Any other status makes the
			// command do nothing.
			if (app.getLoginStatus() == 0) {
				if (FileConnections.fileExists(logger, path + selectedMedia.fileName)) {
					logger.log("[SearchResultsOnline] File already exists in the download folder.");
					UiCommands.showAlert("Warning!", "You already have this file in the download folder at your Gallery.", null, 3);
				}
				else {
					// Free space is checked twice, first in the destination folder and then in the
					// chunk download path. Each shortfall has its own log line and alert.
					if (selectedMedia.fileSize <= FileConnections.checkAvailableSize(app, path)) {
						if (selectedMedia.fileSize <= FileConnections.checkAvailableSize(app, app.getChunkDownloadsPath())) {
							// With isMainBrand set, the download starts at once. Otherwise a
							// confirmation form is shown first.
							if (NetworkConfig.isMainBrand)
								FileDownloadPreprocessing.startDownload(app, selectedMedia);
							else {
								ConfirmDownloadForm cdf = new ConfirmDownloadForm(app, selectedMedia);
								app.getDisplayManager().show(cdf);
							}
						}
						else {
							logger.log("[SearchResultsOnline] Insufficient memory to store the CHUNKS.");
							UiCommands.showAlert("Warning!", "Insufficient memory to store the file.", null, 3);
						}
					}
					else {
						logger.log("[SearchResultsOnline] Insufficient memory to store the file in DOWNLOAD FOLDER.");
						UiCommands.showAlert("Warning!", "Insufficient memory. Free up space in your download folder or select a download folder from Memory Card at Main Menu, Settings.", null, 3);
					}
				}
			}
		}		
		else if (c == List.SELECT_COMMAND) {
			// Row 0 is the ad. Its URL comes from the last vector element, and a failed platform
			// request is only logged.
			if (idx == 0) {
				// show ad url
				logger.log("loading advertisement url...");
				try {
					app.platformRequest(((SearchResult)results.elementAt(results.size() - 1)).advUrl);
				}
				catch (Exception e) {
					logger.log("[SearchFilesOnline] Could not connect to adv url: " + e.toString());
				}
			}
			else if (hasNextPage && idx == results.size()) {
				// The next page is requested with pageIndex+1 and the same totalCount, so the page
				// check in populate carries over to that page.
				if (groupSearch)
					((MediaLibController)app.getController((byte) 4)).searchFiles(true, keyword, groupOrUsername, type, pageIndex+1, totalCount);
				else
					((MediaLibController)app.getController((byte) 4)).searchFilesByUsername(true, keyword, groupOrUsername, type, pageIndex+1, totalCount);
			}
			else {
				FileDetailsForm detailsForm = new FileDetailsForm(app, "", (SearchResult)results.elementAt(idx-1));
				app.getDisplayManager().show(detailsForm);
			}
		}
	}
}
