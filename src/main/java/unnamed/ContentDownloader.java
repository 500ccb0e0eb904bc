/*
 * Downloads a list of channel items one after another on the thread that runs it, and records each
 * result. For every item, connectAndGetItem streams the HTTP response into a file named after the
 * URL's last part, in a directory chosen by MIME type, and reports through GlobalState.statusCode
 * and GlobalState.lastResult. handleResponse then reads those fields to mark the item downloaded,
 * store it, refresh the model and tell the user. The static cancelRequested flag is shared by all
 * instances and stops a transfer between reads.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

import tv.mbit.j2me.MBitJava;

/*
 * Downloads channel items to local storage.
 */
public final class ContentDownloader implements Runnable {
	private Channel owner = null;
	private MBitJava app = null;
	private Logger logger = null;
	private FileConnection fileConnection = null;
	
	private HttpConnection httpConnection;

	private OutputStream outputStream;

	private InputStream inputStream;

	private Vector items;

	/**
	 * Static, so setting it cancels whichever download is reading. run clears it at the start, so
	 * a request made before a run does not stop that run.
	 */
	public static boolean cancelRequested = false;
	
	/**
	 * The constructor sets this to true; setting it to false before run sends failures to the log
	 * and shows success alerts through showOverAlerts instead of replacing the screen.
	 */
	public boolean interactive;
	
	/** The last alert a non-interactive run showed, and the screen it returns to. */
	private Alert lastAlert;
	/**
	 * Last non-alert screen seen by showOverAlerts; each alert it shows returns to this screen.
	 */
	private Displayable screenUnder;
	
	/**
	 * Holds the number of bytes written so far.
	 */
	private static class ProgressHolder	{
		/**
		 * Written by the download loop and read by the progress timer task on the timer thread.
		 */
		public long bytesWritten = 0L;
	}
	
	/**
	 * Constructor
	 */
	public ContentDownloader(Channel _owner, Vector _items, MBitJava _app) {
		owner = _owner;
		items = _items;
		app = _app;
		logger = app.getLogger();
		interactive = true;
	}

	
	/**
	 * Thread to do the download
	 */
	public void run() {		
		/** reset the state so there's no wreckage of previous operation */
		resetGetItemState();
		
		String url = "";
		String size = "";
		
		// Items are handled strictly in order, and each download finishes before its response is
		// handled; a failure that connectAndGetItem catches does not skip the remaining items.
		for (int i = 0; i < items.size(); i++) {
			ChannelItem item = (ChannelItem) items.elementAt(i);
			url = item.url;
			size = String.valueOf(item.itemSize);
			
			/** connect, send API call, and get item */
			connectAndGetItem(url, size);

			/** handle response */
			handleResponse(item);
		}
	}

	/**
	 * handles the response
	 */
	private void handleResponse(ChannelItem item) {
		Alert alert = null;
		Vector splittedPath;
		String path;
		String toParse;
		
		String fileName = (String) GlobalState.lastResult;
		
		// 20000 is the success code that connectAndGetItem sets, including when the file already
		// existed; 0 after a failure and -1 after a cancel both take the error branch.
		if (GlobalState.statusCode == 20000) 
		{
			/** add item to record store */
			toParse = "/" + app.getSettings().channelsDefaultFolder;
			splittedPath = CategoryParser.splitString(toParse,"/");
			path = "";
			for (int i=0;i<splittedPath.size();i++) {
				if (((String)splittedPath.elementAt(i)).toLowerCase().equals("phone memory")) {
					path = path + "/c:/Nokia";
				} else {
					path = path + splittedPath.elementAt(i);
				}
				path = path + "/";
			}
			
			// The item is marked and persisted, and the channel's whole episode list is re-read so
			// the model matches the store.
			item.downloaded = true;
			
			SubscriptionStore store = new SubscriptionStore(app.getMCastRSMgr("PodcastSubRSM"));
			store.updateEpisode(owner, item);
			Vector episodes = store.getEpisodes(owner.id);
			app.getModel().setChannelItems(owner.id, episodes);
			
			try {
				String mimetype = MimeTypes.getMimeType(fileName);
				String outPath = MimeTypes.getSaveDirectory(mimetype, app);
				
				alert = new Alert("Download complete", "The file has been saved as: " + outPath.substring(8, outPath.length()) + fileName , null, AlertType.CONFIRMATION);
				alert.setTimeout(Alert.FOREVER);
				
				if (this.interactive) {
					// Showing the item screen before the alert makes it the screen the alert
					// returns to.
					ChannelItemsScreen ch = new ChannelItemsScreen(app, "View Channel Items", episodes, owner);
					app.getDisplay().setCurrent(ch);
					app.getDisplay().setCurrent(alert, ch);
				} else {
					showOverAlerts(alert);
				}
			} catch (Exception er) {
				if (this.interactive) {
					Commands.errorAlert.setString("Cannot preview file, file type not supported");
					app.getDisplay().setCurrent(Commands.errorAlert);
				} else {
					logger.log("[MCastCSGetItem] HandleResponseGetItem exception:" + er.getMessage());
				}				
			}
			
		} else {
			if (this.interactive) {
				Commands.errorAlert
						.setString("Some problems were encountered during downloading. Please try again.");
				app.getDisplayManager().show(Commands.errorAlert);
			} else {
				logger.log("[MCastCSGetItem] HandleResponseGetItem response:" + GlobalState.statusCode);
			}

		}
	}

	/**
	 * Shows a non-interactive run's alert. The host has one return screen for all alerts, so an
	 * alert put up over another would return to it: as on a MIDP phone, this one replaces the run's
	 * own alert and returns to the screen under it, and waits while another part's alert is up.
	 */
	private void showOverAlerts(final Alert alert) {
		// Runs on the display's event thread, so the check of the current screen and the switch
		// happen in order with other UI events. If a non-alert screen is showing, it becomes the
		// return screen. If an alert from elsewhere is showing, this alert is retried after 500 ms
		// on a new thread. If this run's previous alert is showing, the new alert replaces it and
		// keeps the same return screen.
		app.getDisplay().callSerially(new Runnable() {
			public void run() {
				Displayable current = app.getDisplay().getCurrent();
				if (!(current instanceof Alert)) {
					screenUnder = current;
				} else if (current != lastAlert) {
					new Thread() {
						public void run() {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
							}
							showOverAlerts(alert);
						}
					}.start();
					return;
				}
				lastAlert = alert;
				app.getDisplay().setCurrent(alert, screenUnder);
			}
		});
	}

	/**
	 * Helper to reset the state of download
	 */
	private static void resetGetItemState() {
		// Cleared before the first item so that a result or cancel left by an earlier run does not
		// carry over.
		GlobalState.statusCode = 0;
		GlobalState.lastMessage = null;
		cancelRequested = false;
	}

	/**
	 * Helper to encode file names
	 */
	private static String urlEncode(String aStr) {
		// Escapes only %, double quote and space. A literal % becomes %25, so "my song.mp3" gives
		// "my%20song.mp3" and "a%20b" gives "a%2520b".
		StringBuffer tmpBuf = new StringBuffer("");

		for (int i = 0; i < aStr.length(); i++) {
			switch (aStr.charAt(i)) {
			case '%':
				tmpBuf.append("%25");
				break;
			case '"':
				tmpBuf.append("%22");
				break;
			case ' ':
				tmpBuf.append("%20");
				break;
			default:
				tmpBuf.append(aStr.charAt(i));
			}
		}

		return (tmpBuf.toString());
	}

	/**
	 * Logs a rejected read and/or write
	 */
	private void rejectReadWrite() {
		logMessage("rejectRdWrite");
	}

	/**
	 * Simple logging
	 * 
	 * @param message
	 *            the msg to log
	 */
	private static void logMessage(String message) {
		/** print to stdout.. */
		System.out.println(message);
	}
	
	/**
	 * Checks that a file name names a single entry in the download directory
	 */
	private static boolean isPlainFileName(String name) {
		// Rejects names containing either kind of slash, as well as "." and "..", so the name
		// taken from the URL is a single entry inside the save directory.
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& !name.equals(".") && !name.equals("..");
	}
	
	private String resolveDownloadDirectory(String url) {
		String mimeType = MimeTypes.getMimeType(url);
		logger.log("Mime Type: " + mimeType);
		
		String mimeDirectory = MimeTypes.getSaveDirectory(mimeType, app);
		logger.log("mimeDirectory: " + mimeDirectory);
		
		return mimeDirectory;
	}
	

	/**
	 * connectAndGetItem()
	 */
	private void connectAndGetItem(String fileURL,String fileSize) 
	{
		logger.log("connectAndGetItem fileURL: " + fileURL + ", size: " + fileSize);

		final ProgressHolder progressHolder = new ProgressHolder();
		TimerTask timerTask;
		// Parsed before the try, so a size string that is not a whole number throws out of this
		// method and ends run.
		final long totalBytes = Long.parseLong(fileSize);
		{
			timerTask = new TimerTask() {
				public ProgressHolder progress = null;
				public long expectedSize = 0;
				{
					progress = progressHolder;
					expectedSize = totalBytes;
				}

				public final void run() {
					// The task cancels itself once the file's written size equals the expected
					// size exactly; it has no other effect.
					if (progress.bytesWritten == expectedSize) {
						/** stop once the whole file has been written */
						cancel();
					}
				}
			};
		}

		Timer timer = new Timer();
		byte[] buffer = new byte[32768]; // buffer size

		outputStream = null;
		// each item starts with no result, so a failure is not read as the last item's success
		GlobalState.statusCode = 0;

		String fileName = null;
		int ch;
		try {

			// 47 is '/', so for the main brand the name is everything after the last slash;
			// otherwise it is everything after the last '='. For example, a URL ending "?f=a.mp3"
			// gives "a.mp3" for other brands.
			if (NetworkConfig.isMainBrand) {
				ch = 47;
			} else {
				ch = '=';
			}

			fileName = fileURL
					.substring(fileURL.lastIndexOf(ch) + 1, fileURL.length());
			if (!isPlainFileName(fileName)) {
				throw new IOException("connectAndGetItem, invalid file name: "
						+ fileName);
			}
			StringBuffer downloadPath = new StringBuffer("");
			
			app.getSettings();
			
			String saveDirectory = null;
			saveDirectory = resolveDownloadDirectory(fileName);
			
			logger.log("toBeChanged: " + saveDirectory);
			
			// Backslashes become forward slashes one for one, so indexing the buffer with
			// saveDirectory's length checks its last character. An empty directory makes
			// charAt(-1) throw, and the Throwable handler catches it.
			for (int i = 0; i < saveDirectory.length(); i++) {
				if(saveDirectory.charAt(i)=='\\') {
					downloadPath.append('/');
	            } else {
	            	downloadPath.append(saveDirectory.charAt(i));
	            }
			}
			
			if (downloadPath.charAt(saveDirectory.length() - 1) != '/') {
				downloadPath.append('/');
			}
			
			downloadPath.append(urlEncode(fileName));

			logger.log("connectAndGetItem downloadPath: " + downloadPath + "");

			fileConnection = (FileConnection) Connector.open(downloadPath.toString());

			// An existing file counts as a success without any network request. The return skips
			// the final lastResult write, so lastResult is set here instead.
			if (fileConnection.exists() == true) {
				GlobalState.lastResult = fileName;
				GlobalState.statusCode = 20000;
				logger.log("connectAndGetItem item already exists.");
				logMessage((String) GlobalState.lastResult);
				return;
			} else {
				logger
						.log("connectAndGetItem: file no exist, downloading");
			}

			// Only the part after the last '/' is escaped: for ".../dir/my song.mp3", the request
			// goes to ".../dir" plus "/my%20song.mp3".
			String downloadURL = fileURL.substring(0,
					fileURL.lastIndexOf('/'));

			// The file is created before the HTTP request, so after a bad response code or a read
			// failure the handlers below delete it.
			fileConnection.create();
			outputStream = fileConnection.openOutputStream();

			httpConnection = null;
			inputStream = null;
			int rc;

			httpConnection = HttpUtil
					.open(downloadURL
							+ urlEncode(fileURL.substring(fileURL
									.lastIndexOf('/'), fileURL.length())));

			if ((rc = httpConnection.getResponseCode()) != HttpConnection.HTTP_OK) {
				logMessage("rc = " + rc);
				throw new Exception("connectAndGetItem, http not ok, rc: "
						+ rc);
			} else {
				logger.log("connectAndGetItem, http ok");
			}

			inputStream = httpConnection.openInputStream();

			ch = 1;
			timer.scheduleAtFixedRate(timerTask, 0L, 1000L);

			// Each pass reads up to 32768 bytes. The timer sees the file's size on disk rather
			// than a running count. A cancel takes effect between reads.
			while (ch != -1 && !cancelRequested) {
				if ((ch = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, ch);
					progressHolder.bytesWritten = fileConnection.fileSize();

				}
			}

			logger.log("connectAndGetItem: finish writing");

			outputStream.close();

			/** Request garbage collection */
			System.gc();

			// A cancel is reported as -1; failures leave statusCode at 0, as reset at the start of
			// this method.
			if (!cancelRequested) {
				GlobalState.statusCode = 20000;

				logger.log("connectAndGetItem debug 2...");
			} else {
				GlobalState.statusCode = -1;

				logger.log("connectAndGetItem debug 3...");
			}

		} catch (IOException e) {
			logger.log("connectAndGetItem IOE: " + e.toString());
			// After an IO, security or any other failure, the created file is deleted;
			// fileConnection can still be null if Connector.open failed.
			if (cancelRequested) {
				logMessage("Cancel by user");
			}

			try {
				if (fileConnection != null) {
					fileConnection.delete();
				}
			} catch (IOException ex) {
				logger.log("Deleting file error");
				ex.printStackTrace();
			}
		} catch (SecurityException e) {
			logger.log("connectAndGetItem SE: " + e.toString());
			rejectReadWrite();

			try {
				if (fileConnection != null) {
					fileConnection.delete();
				}
			} catch (IOException ex) {
				logger.log("Deleting file error");
				ex.printStackTrace();
			}

		} catch (Throwable throwable) {
			logger.log("connectAndGetItem Th: " + throwable.toString());

			try {
				if (fileConnection != null) {
					fileConnection.delete();
				}
			} catch (IOException ex) {
				logger.log("Deleting file error");
				ex.printStackTrace();
			}

		} finally {

			logger.log("connectAndGetItem finally-clause");
			// Each resource is closed in turn, and the fields are cleared so the next item starts
			// fresh; after a normal finish, outputStream is closed a second time here.
			try {
				if (outputStream != null) {
					outputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (httpConnection != null) {
					httpConnection.close();
				}
				if (fileConnection != null) {
					fileConnection.close();
				}
				outputStream = null;
				inputStream = null;
				httpConnection = null;
				fileConnection = null;

			} catch (Exception e) {
				logger.log("connectAndGetItem finally: " + e);
			}
		}

		// Null when the method failed before the name was taken from the URL; handleResponse uses
		// this name only on success.
		GlobalState.lastResult = fileName;
	}
}
