/*
 * Handles user actions on the downloads list: cancelling a download, unsharing a downloaded
 * library file, removing an entry and clearing every entry. Cancel, unshare and clear each run in
 * a new thread that first sends an unshare request through the share connection and parses the
 * reply, where code 1000 means success. Cancel and clear then pause the transfer thread and remove
 * the chunk files, chunk records, file download record, shared-chunk records and data-manager
 * entry. When a progress screen is wanted, showProgress shows the shared progress screen before
 * starting the thread, and the thread pops the top screen before putting its result alert over the
 * My Downloads list. removeFromList works on the caller's thread, sends no request and touches
 * only local records.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import tv.mbit.j2me.MBitJava;

/**
 * Holds no per-download state; every operation takes its DownloadInfo or reads the data manager's
 * list of current downloads.
 */
public final class CurrentDownloadsController extends AppComponent 
{

	/**
	 * Shared progress screen, reset and shown again by showProgress for each threaded operation.
	 */
	private ProgressScreen progressBarUI;

	
	// Constructors etc.
	public CurrentDownloadsController(MBitJava app)
	{
		super(app);
		// Fetched once here, so every progress display reuses the same screen object.
		progressBarUI = app.getProgressBarUI();
	
	}
	
	// Cancel a download and remove its related records
	public final void cancelDownload(final boolean isThreadWaitProgressScreen, final DownloadInfo downloadInfo, final boolean isFeedbackNeeded)
	{
		// All the work runs in this thread, so the network request and record-store calls do not
		// block the caller; the flags choose whether a progress screen is shown first and whether
		// an alert reports the outcome.
		Thread myThread = new Thread()
		{
			public void run() 
			{
				String infoMsgStr;
				
				AlertType alertType;
				
				// Received response string:
				String response;
				// Parser response container:
				SimpleResponse simpleResponse;
				
				final FileDownloadStore fileDownloadStore;
				final ChunkDownloadStore chunkDownloadStore;
				final SharedChunksStore sharedChunksStore;
				final ShareRequest shareRequest;
				
				ServiceThread serviceThread;
				FileDownload fileDownload;
				
				final long fileId;
				final long shareId;
				
				fileId = downloadInfo.fileId;
				shareId = downloadInfo.shareId;
				
				// The unshare request goes out before any local record is touched, and it sits
				// outside the try, so only parsing and cleanup failures reach the catch below.
				shareRequest = (ShareRequest)app.getMBitCSConnect((byte) 3); 
				
				response = shareRequest.unshareUrl(shareId, fileId);
				
				logger.showMessage("cancelDownload response: " + response);
				
				try 
				{
					// A null parse result gets its own error message; a code string that is not a
					// number makes parseInt throw, which ends in the catch with the generic
					// failure message.
					simpleResponse = ((ShareXmlParser)app.getXMLParser((byte) 5)).parseUnShare(response);
					
					if (simpleResponse != null)
					{
						// XML parsing ok, check simpleResponse.code error code
						if (Integer.parseInt(simpleResponse.code) == 1000)
						{
							// Parse succesful, no error in response string
							
							fileDownloadStore = (FileDownloadStore)app.getRS((byte) 3);
							chunkDownloadStore = (ChunkDownloadStore)app.getRS((byte) 4);
							sharedChunksStore = (SharedChunksStore)app.getRS((byte) 5);
							
							// Clean up downloads and related records:
							
							// 1. Download Thread
							serviceThread = app.getDataManager().findTransfer(fileId, shareId);
							// A transfer thread is found only while the download is still active;
							// it is paused before its chunk files and records are deleted.
							if (serviceThread != null)
							{
								serviceThread.pause();
							}
							// 2. Chunk Downloads Records [M]
							Vector chunkDownloads;
							// Each chunk record maps to one file named from its ids and position,
							// e.g. fileId 12, shareId 7, pos 3 gives F12_S7_P3.mbitdat under the
							// chunk downloads path; the file is deleted before the record that
							// names it.
							chunkDownloads = chunkDownloadStore.getChunkDownloads(fileId,shareId);
							if (chunkDownloads != null)
							{
								// Chunk Downloads related record(s) found, delete them:
								ChunkDownload chunkDownload = null;
								String filename = null;
								for (int i=0; i < chunkDownloads.size(); i++)
								{
									chunkDownload = (ChunkDownload)chunkDownloads.elementAt(i);
									// 2.1 Chunk file on device [M]
									filename = app.getChunkDownloadsPath() +
									"F" + chunkDownload.fileId + "_S" + chunkDownload.shareId + 
									"_P" + chunkDownload.pos + ".mbitdat";
									FileConnections.deleteFile(logger, filename);
									chunkDownloadStore.removeChunkDownload((int)chunkDownload.rsid);
								}
							}								
							// 3. File Download Records [M]
							fileDownload = fileDownloadStore.getFileDownload(fileId,shareId);
							// A missing file download record is skipped rather than treated as an
							// error.
							if (fileDownload != null)
							{
								// File Download related record found, delete it
								fileDownloadStore.deleteFileDownload((int)fileDownload.rsId);
							}
							// 4. SharedChunk records
							sharedChunksStore.removeChunkRecords(fileId, shareId);
							// 5. DownloadInfo (in MBitJava) entry
							app.getDataManager().removeCurrentDownload(fileId, shareId);
									
							// Reached only when all five cleanup steps ran without throwing.
							infoMsgStr = "Download has been cancelled. \n";
							alertType = AlertType.INFO;
						}
						else
						{
							infoMsgStr = "Error Cancelling Downloading the file! \n";
							alertType = AlertType.ERROR;
							// On a code other than 1000 nothing local is removed, and the server
							// message goes only to the log, not into the alert.
							logger.showMessage("CurrentDownloadsController Cancel Downloading: " + simpleResponse.message);
						}
					}
					else
					{
						infoMsgStr = "Cancel Downloading: Error with parser.";
						alertType = AlertType.ERROR;
					}
				}
				catch (Exception ex)
				{
					infoMsgStr = "Cancel download is not successful!";
					alertType = AlertType.ERROR;
					logger.showMessage("Cancel download: " + ex.toString());
				}				
								
				// With feedback off the thread ends without popping a screen or showing an alert.
				if (isFeedbackNeeded)
				{
					Alert alt = null;
					// Only the successful cancel sets INFO; every other path set ERROR, so the
					// title follows from the alert type.
					String titleStr = ((alertType == AlertType.INFO) ? "Info" : "Error");
					
					// Show the info/error mesage Alert on screen:
					app.getDisplayManager().pop();
					alt = new Alert(titleStr, infoMsgStr, null, alertType);
					app.getDisplay().setCurrent(alt, app.getMyDownloadsMainLs());
				}
								
			} // END run
		}; // END myThread definition
		
		// Without a progress screen the thread just starts; with one, showProgress shows the
		// screen before starting it.
		if (!isThreadWaitProgressScreen)
		{		
			// Run thread without progress screen
			myThread.start();
		}		
		else
		{
			showProgress(myThread, "Cancelling download ...", true);
		}		
	}
	
	// Unshare
	public final void unshare(DownloadInfo downloadInfo)
	{
		// Determine related MediaLibraryStore
		
		MediaLibraryStoreBase mediaLibraryStore = null;
		MediaLibraryFile mediaLibraryFile = null;
		
		// The mime type prefix picks the library store, 6 for image, 7 for audio and 8 for video;
		// any other type leaves mediaLibraryFile null and ends in the error alert below.
		if (downloadInfo.mimeType.startsWith("image"))
		{
			// Image => imageStore

			mediaLibraryStore = (ImageLibraryStore)app.getRS((byte) 6);
			mediaLibraryFile =  mediaLibraryStore.getMediaLibraryFile(downloadInfo.fileId);
		}
		else if (downloadInfo.mimeType.startsWith("audio"))
		{
			// Audio => audioStore
			mediaLibraryStore =  (MusicLibraryStore)app.getRS((byte) 7);
			mediaLibraryFile =  mediaLibraryStore.getMediaLibraryFile(downloadInfo.fileId);
		}
		else if(	downloadInfo.mimeType.startsWith("video"))
		{
			// Video => videoStore
			mediaLibraryStore = (VideoLibraryStore)app.getRS((byte) 8);
			mediaLibraryFile =  mediaLibraryStore.getMediaLibraryFile(downloadInfo.fileId);
		}
		

		// Share status 0 and 2 both count as not shared; any other status, such as 1, goes on to
		// the threaded unshare with a progress screen.
		if (mediaLibraryFile != null && !(mediaLibraryFile.shareStatus==0||mediaLibraryFile.shareStatus==2)) {
			unshareItem(true, mediaLibraryFile, mediaLibraryStore);
		} else {
			Alert alert = new Alert("","File cannot be unshared as it is not being shared to anyone", null, AlertType.ERROR);
			app.getDisplay().setCurrent(alert);
		}

	}
	
	/**
	 * Runs the unshare request in a thread and on success updates the library record's share
	 * status, drops its shared-chunk records and moves its cache entry in the data manager; every
	 * outcome pops the top screen and shows an alert over the My Downloads list.
	 */
	private void unshareItem(boolean isBusyDialogNeeded, final MediaLibraryFile share, final MediaLibraryStoreBase mediaLibraryStore)
	{
		Thread myThread = new Thread()
		{
			public void run() 
			{
				logger.showMessage("unsharing Download...");
				ShareRequest shareRequest = (ShareRequest)app.getMBitCSConnect((byte) 3); 

				String response = shareRequest.unshareUrl(share.shareId, share.fileId);

				try
				{
					SimpleResponse simpleResponse = ((ShareXmlParser)app.getXMLParser((byte) 5)).parseUnShare(response);
					if (simpleResponse != null)
					{ 
						// Code 1000 is the only success value; any other code puts the server
						// message into the error alert.
						if (Integer.parseInt(simpleResponse.code) == 1000)
						{
								// removeShare						
								logger.showMessage("removeShare successful.");

								// Update the share status
								if (share.shareStatus == 1) {
									share.shareStatus = 0;
								} else {
									share.shareStatus = 2;
								}
								// The record is rebuilt from the path, file name, rsid and new
								// status, with empty strings and -1 in the other slots, and
								// written back over the same record id.
								MediaLibraryFile newShare = new MediaLibraryFile(share.path, share.fileName, "", "", share.rsid, -1, share.shareStatus);
								mediaLibraryStore.updateRecord(newShare.rsid, newShare);
								
								final SharedChunksStore sharedChunksStore;
								// Remove chunk records
								sharedChunksStore = (SharedChunksStore) app.getRS((byte) 5);
								// The cache move that follows passes 0 for an image store, 1 for a
								// music store and 2 for any other store.
								sharedChunksStore.removeChunkRecords(share.fileId, share.shareId);

								// Remove the entry from the data manager
								app.getDataManager().moveCacheItem(new FileEntry(share), (byte) (mediaLibraryStore instanceof ImageLibraryStore ? 0 : mediaLibraryStore instanceof MusicLibraryStore ? 1 : 2));
									
								String title = "Info";
								String message = "File is not shared anymore.\n";
								AlertType alertType = AlertType.INFO;
								app.getDisplayManager().pop();
								Alert alt = new Alert(title, message, null, alertType);
								app.getDisplay().setCurrent(alt, app.getMyDownloadsMainLs());
						} else {
							System.out.println("Error unsharing the file!"+simpleResponse.message);
							String title = "Error";
							String message = "Could not unshare the file.\n" + simpleResponse.message;
							AlertType alertType = AlertType.ERROR;
							app.getDisplayManager().pop();
							Alert alt = new Alert(title, message, null, alertType);
							app.getDisplay().setCurrent(alt, app.getMyDownloadsMainLs());
							logger.showMessage("ShareFilesMainFm commandAction ushare: " + simpleResponse.message);
						}
					} else {
						System.out.println("Unshare: Error with parser.");
						String title = "Error";
						String message = "Unshare: Error with parser.";
						AlertType alertType = AlertType.ERROR;
						app.getDisplayManager().pop();
						Alert alt = new Alert(title, message, null, alertType);
						app.getDisplay().setCurrent(alt, app.getMyDownloadsMainLs());
						logger.showMessage("ShareFilesMainFm commandAction ushare: Error with parser.");
					}
				}
				catch (Exception ex)
				{
					// Thrown failures, including a non-numeric code, show a fixed message and log
					// the exception text.
					String title = "Error";
					String message = "Unsharing of download file is not successful!";
					AlertType alertType = AlertType.ERROR;
					app.getDisplayManager().pop();
					Alert alt = new Alert(title, message, null, alertType);
					app.getDisplay().setCurrent(alt, app.getMyDownloadsMainLs());
					logger.showMessage("ShareFilesMain commandAction ushare: " + ex.toString());
				}
			}
		};
		
		if (isBusyDialogNeeded)
		{
			showProgress(myThread, "Unsharing downloaded file ...", true); 
		}
		else
		{
			myThread.start();
		}
	}
	
	// Remove from downloaded files (M) list
	public final void removeFromList(final DownloadInfo downloadInfo)
	{
		// Runs on the caller's thread with no server request, deleting only the file download
		// record and the data-manager entry; chunk and shared-chunk records are left as they are.
		try
		{
			// Remove it from the implementation file (M)
			// 1. Delete DownloadRecord:
			FileDownloadStore fileDownloadStore;
			FileDownload fileDownload;
			
			fileDownloadStore = (FileDownloadStore)app.getRS((byte) 3);
			fileDownload = fileDownloadStore.getFileDownload(downloadInfo.fileId, downloadInfo.shareId);
			// If getFileDownload gives null, reading rsId throws and the catch shows the failure
			// alert with the exception text.
			int recordId = (int)fileDownload.rsId;
			fileDownloadStore.deleteFileDownload(recordId);
			app.getDataManager().removeCurrentDownload(downloadInfo.fileId, downloadInfo.shareId);		
			
			// All delete operations are successful, show dialog to notify user			
			Alert alt = new Alert("", "Removing from list is successful!", null, AlertType.ERROR);
			app.getDisplay().setCurrent(alt, app.getMyDownloadsMainLs());
		}
		catch (Exception ex)
		{
			Alert alt = new Alert("Error", "Removing from list is not successful!\n"+ex, null, AlertType.ERROR);
			app.getDisplay().setCurrent(alt, app.getMyDownloadsMainLs());
			logger.showMessage(
			"ShareFilesMain commandAction ushare: " + ex.toString());			
		}		
	}
	
	// clearAllDownloads
	public final void clearAll(boolean isThreadWaitProgressScreen) throws Exception
	{
		// The thread walks the data manager's current downloads vector directly rather than a copy
		// of it.
		Thread myThread = new Thread()
		{
			public void run() 
			{
				final FileDownloadStore fileDownloadStore = (FileDownloadStore)app.getRS((byte) 3);
				final ChunkDownloadStore chunkDownloadStore = (ChunkDownloadStore)app.getRS((byte) 4);
				final SharedChunksStore sharedChunksStore = (SharedChunksStore)app.getRS((byte) 5);
				final ShareRequest shareRequest = (ShareRequest)app.getMBitCSConnect((byte) 3); 

				final Vector downloadsVector = app.getDataManager().currentDownloads;
				
				// Loop through all downloads to remove them from list
				for (int j = 0; j < downloadsVector.size(); j++)
				{
					DownloadInfo downloadInfo = (DownloadInfo) downloadsVector.elementAt(j);
				
					// Only exactly 100 percent counts as finished; an entry with zero chunks
					// reports -1 and takes the server cancel path like any partial download.
					int percentage = downloadInfo.getPercentageDownloaded();
					// Fully downloaded: only remove the records
					if (percentage == 100)
					{
						FileDownload fileDownload;
					
						// Remove it from the implementation file (M)
						// 1) Delete DownloadRecord:
						fileDownload = fileDownloadStore.getFileDownload(downloadInfo.fileId, downloadInfo.shareId);
						if (fileDownload != null) {
							int recordId = (int)fileDownload.rsId;
							fileDownloadStore.deleteFileDownload(recordId);
						}
						
						app.getDataManager().removeCurrentDownload(downloadInfo.fileId, downloadInfo.shareId);
						// The loop steps back one index so that, once removeCurrentDownload has
						// taken the entry out of downloadsVector, the element now at j is visited
						// next.
						j--;
					}
					// Otherwise cancel the download on the server first
					else
					{
						String response;
						SimpleResponse simpleResponse;
						final long shareId;
						final long fileId;
						ServiceThread serviceThread;
						
						fileId = downloadInfo.fileId;
						shareId = downloadInfo.shareId;

					
						// M: 1. Send unshare request:		
						response = shareRequest.unshareUrl(shareId, fileId);
							
						System.out.println("*****cancelDownload response = " + response);
							
						try {
							simpleResponse = ((ShareXmlParser)app.getXMLParser((byte) 5)).parseUnShare(response);
							if (simpleResponse != null)	{
								// XML parsing ok, check simpleResponse.code error code
								if (Integer.parseInt(simpleResponse.code) == 1000) {
									System.out.println("Sharing stopped");
									logger.showMessage("removeShare successful.");
									// Clean up downloads and related records:
									// 1. Stop Download Thread
									serviceThread = app.getDataManager().findTransfer(fileId, shareId);
									if (serviceThread != null) {
										serviceThread.pause();
									}

									// 2 remove storage downloadinfo, chunk, filedownload, sharedchunks
									app.getDataManager().removeCurrentDownload(fileId, shareId);
										
									// 3. Chunk Downloads Records [M]
									Vector chunkDownloadVector;
									// Here the data-manager entry is removed before the chunk,
									// file download and shared-chunk records, which are found
									// through the fileId and shareId locals.
									chunkDownloadVector = chunkDownloadStore.getChunkDownloads(fileId,shareId);
									if (chunkDownloadVector != null) {
										// Chunk Downloads related record(s) found, delete them:
										
										ChunkDownload chunkDownload = null;
										int i;
										for (i=0; i < chunkDownloadVector.size(); i++) {
											chunkDownload = (ChunkDownload)chunkDownloadVector.elementAt(i);
											// the chunk file on the device, then its record
											FileConnections.deleteFile(logger, app.getChunkDownloadsPath() +
												"F" + chunkDownload.fileId + "_S" + chunkDownload.shareId + "_P" + chunkDownload.pos + ".mbitdat");
											chunkDownloadStore.removeChunkDownload((int)chunkDownload.rsid);
										}
									}
									
									// 4. File Download Records [M]
									FileDownload fileDownload;
									fileDownload = fileDownloadStore.getFileDownload(fileId,shareId);
									if (fileDownload != null) {
										// File Download related record found, delete it
										fileDownloadStore.deleteFileDownload((int)fileDownload.rsId);
									}
										
									// 5. SharedChunk records
									sharedChunksStore.removeChunkRecords(fileId, shareId);
									// Only a successful server cancel steps j back; on an error
									// code, a parse failure or an exception the entry stays in the
									// list, the loop moves past it, and the failure is only
									// logged.
									j--;
								} else {
									// Error code returned from the server
									logger.showMessage("[CurrentDownloadsController] Error Cancelling a downloading file!" + simpleResponse.message);
								}
							} else {
								// XML parsing problem, simpleResponse is null
								logger.showMessage("[CurrentDownloadsController] Cancel Downloading: Error with parser.");
							}
						} catch (Exception ex) {
							logger.showMessage("[CurrentDownloadsController] Unsharing download : " + ex.toString());
						}
					}
				}
								
				// Show dialog to notify user
				app.getDisplayManager().pop();
				// The closing alert text is the same whether or not individual cancellations
				// failed; those failures appear only in the log.
				Alert alt = new Alert("", "Clear all downloads is successful!", null, AlertType.ERROR);
				app.getDisplay().setCurrent(alt, app.getMyDownloadsMainLs());
			}
		};
		
		if (isThreadWaitProgressScreen)
		{
			showProgress(myThread, "Clearing all downloaded files ...", true);	
		}
		else
		{
			myThread.start();
		}	
	}	
	
	// ==========================================================================
	// Private utility methods

	private void showProgress(Thread myThread, String msgStr, boolean isCancellable)
	{
		// The screen is reset with the site name, message and cancellable flag and shown, and only
		// then is the thread started, so it is on display before the thread's own pop and alert.
		progressBarUI.reset(NetworkConfig.siteName, msgStr, isCancellable);
		app.getDisplayManager().show(progressBarUI);
		// Start the associated thread; show progress screen
		myThread.start();
	}
	
}
