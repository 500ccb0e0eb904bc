/*
 * Runs the media library's operations for images, audio and video: adding local files, sharing
 * them with friend groups, publishing them to the user's channel, withdrawing either, searching
 * online and opening files. Each network operation builds an anonymous Thread that sends a
 * request, parses the reply, updates the per-type record store, the data manager's caches and the
 * chunk or channel stores, and then replaces the screen with an alert. runInProgress shows the
 * shared progress screen before such a thread starts. A file's status byte works as two flags:
 * sharing moves 0 to 1 and 2 to 3, publishing moves 0 to 2 and 1 to 3, and the withdrawals reverse
 * these moves. When a file turns out to be missing, its entry and type are kept in fields so that
 * commandAction can remove it after the user confirms.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import tv.mbit.j2me.MBitJava;

/**
 * Listens only to its own alerts: the missing-file alert from showMissingFileAlert and the
 * Alert.FOREVER alerts that the two search methods build with okCommand.
 */
public final class MediaLibController
  extends AppComponent
  implements CommandListener
{

  public MediaLibController(MBitJava mbitjava)
  {
    // The app and logger fields used throughout are not declared in this class, so they come from
    // AppComponent, which this constructor initialises first.
    super(mbitjava);
    // commandAction matches commands by identity, so every search alert must carry this same
    // okCommand instance.
    okCommand = new Command("OK", Command.OK, 1);
    mediaType = 0;
    selectedFile = null;
    // One progress screen is fetched here and reused by every runInProgress call, which resets its
    // text each time.
    progressBarUI = app.getProgressBarUI();
  }

  /**
   * Shares a library file with friends on a worker thread. When showProgress is set a progress
   * screen is pushed first, and the result replaces it with an alert.
   */
  public final void shareWithFriends(boolean showProgress, final long groupId, final FileEntry file, final String title, final String desc, final byte mediaType)
  {
    // The worker thread does the hashing, the network request, the store updates and all screen
    // changes. It reads only the final parameters it captures, so shareWithFriends returns as soon
    // as the thread has started.
    Thread shareThread = new Thread()
    {

      // Checks the reply in this order: the error prefix, then null, then the parsed code. Each
      // failure goes back one screen, waits, and shows an alert. The two early returns skip the
      // dismissProgress call at the end; every other path reaches it.
      private void processShareResponse(String shareResponse, FileEntry fileEntry, String shareMetaPath)
      {
        // The prefix test only runs when the reply is non-null, so a null reply falls through to
        // the next branch instead of throwing.
        if(shareResponse != null && shareResponse.startsWith("MBITCS_ERROR"))
        {
          logger.log((new StringBuffer()).append("Error sharing file: ").append(shareResponse).toString());
          app.getDisplayManager().goBack();

          try
          {
            // Half a second passes between leaving the current screen and showing the alert; an
            // interrupted sleep is ignored and the alert is still shown.
            Thread.sleep(500L);
          }
          catch(Exception ignored) { }
          UiCommands.showAlert("Error", "There is a problem with your network connectivity. Please try again later.", null, 2);
          return;
        }
        if(shareResponse == null)
        {
          logger.log("Error sharing file: response==null");
          app.getDisplayManager().goBack();

          try
          {
            Thread.sleep(500L);
          }
          catch(Exception ignored) { }
          UiCommands.showAlert("Error", "There is a problem with your network connectivity. Please try again later.", null, 2);
          return;
        }
        try
        {
          // The parser comes from the app as the object cast to ShareXmlParser. A null schema from
          // parseShare goes to the else branch further down, which shows the connectivity alert.
          ShareXmlParser sharexmlparser = (ShareXmlParser)app.getXMLParser((byte)5);
          ShareXmlSchema sharexmlschema = sharexmlparser.parseShare(shareResponse);
          // getRecordStore returns null for any mediaType other than 0, 1 or 2; updateRecord on
          // that null would throw into the catch below and show the connectivity alert.
          MediaLibraryStoreBase medialibrarystorebase = getRecordStore(mediaType);
          if(sharexmlschema != null)
          {
            // Code 1000 is treated as success. Any other code shows the server's message to the
            // user.
            if(Integer.parseInt(sharexmlschema.code) == 1000)
            {
              // Once the server accepts the share, the metadata file that createShareMetadata
              // wrote is deleted; it is deleted only on this success path.
              FileConnections.deleteFile(logger, shareMetaPath);
              // Adds the friend-share flag: status 0 becomes 1, and any other value becomes 3. run
              // only lets statuses 0 and 2 through, so in practice 2 becomes 3, meaning shared and
              // published.
              if(fileEntry.status == 0)
                fileEntry.status = 1;
              else
                fileEntry.status = 3;
              // The record is rebuilt from the entry plus the server's fileId and shareId;
              // updateRecord finds the stored record by the rebuilt object's rsid.
              MediaLibraryFile medialibraryfile = new MediaLibraryFile(fileEntry.directory, fileEntry.fileName, title, desc, fileEntry.part, sharexmlschema.shareData.fileId, sharexmlschema.shareData.shareId, groupId, fileEntry.status);
              // The chunk list from the reply is attached so that SharedChunksStore.addChunks
              // below can store one record per chunk for this share.
              medialibraryfile.entries = sharexmlschema.shareData.chunks;
              medialibraryfile.fileId = sharexmlschema.shareData.fileId;
              medialibraryfile.shareId = sharexmlschema.shareData.shareId;
              medialibrarystorebase.updateRecord(medialibraryfile.rsid, medialibraryfile);
              // The in-memory cache item for this media type is refreshed so that the list shows
              // the new status without reading the store again.
              app.getDataManager().updateCacheItem(fileEntry, mediaType);
              SharedChunksStore sharedchunksstore = (SharedChunksStore)app.getRS((byte)5);
              sharedchunksstore.addChunks(medialibraryfile);
              Alert alert = new Alert("Info", "File is shared.", null, AlertType.INFO);
              // getMyMediaList reloads the list before the alert shows; leaveFinishedForms then
              // trims the stack back below that list.
              app.getDisplayManager().showAlert(alert, getMyMediaList(mediaType));
              leaveFinishedForms();
              logger.log("Share added successfully!");
            } else
            {
              // Any code other than 1000 goes back one screen and shows the server's message
              // appended after a fixed prefix.
              System.out.println((new StringBuffer()).append("Error sharing file!").append(sharexmlschema.message).toString());
              app.getDisplayManager().goBack();

              try
              {
                Thread.sleep(500L);
              }
              catch(Exception ignored) { }
              UiCommands.showAlert("Error", (new StringBuffer()).append("Could not share file. ").append(sharexmlschema.message).toString(), null, 2);
              logger.log((new StringBuffer()).append("mediaLibController ShareWithFriends: ").append(sharexmlschema.message).toString());
            }
          } else
          {
            // A reply that parsed to null is reported as a network problem, the same text as an
            // error-prefixed reply.
            System.out.println("Share Files: Error parsing share() response.");
            app.getDisplayManager().goBack();

            try
            {
              Thread.sleep(500L);
            }
            catch(Exception ignored) { }
            UiCommands.showAlert("Error", "There is a problem with your network connectivity. Please try again later.", null, 2);
            logger.log("MediaLibsController ShareWithFriends: Error parsing share() response.");
          }
        }
        catch(Exception exception)
        {
          // This catch also receives NumberFormatException when the reply's code is not a number,
          // and reports it as a network problem.
          System.out.println((new StringBuffer()).append("MediaLibController ShareWithFriends: ").append(exception.toString()).toString());
          app.getDisplayManager().goBack();

          try
          {
            Thread.sleep(500L);
          }
          catch(Exception ignored) { }
          UiCommands.showAlert("Error", "There is a problem with your network connectivity. Please try again later.", null, 2);
          logger.log((new StringBuffer()).append("MediaLibController ShareWithFriends: ").append(exception.toString()).toString());
        }
        // Reached after every branch of the parse block, including the catch, so the progress
        // indicator is dismissed for all of them.
        app.getDisplayManager().dismissProgress();
      }

      // Only entries with status 0 or 2, which lack the friend-share flag, go ahead. A null entry
      // or one already shared pops two screens and shows an info alert.
      public final void run()
      {
        if(file != null)
        {
          if(file.status == 0 || file.status == 2)
          {
            // file.part is passed as the rsid argument, so the metadata file name contains the
            // part number.
            String shareMetaPath = createShareMetadata(file.directory, file.fileName, title, desc, file.part);
            String shareResponse;
            // createShareMetadata signals failure with text starting "ERROR". For "ERROR - Out Of
            // Memory", substring(6).trim() gives "- Out Of Memory" as the alert text.
            if(!shareMetaPath.startsWith("ERROR"))
            {
              // The sharing mode defaults to 1 and keeps that value whenever reading the setting
              // throws.
              byte shareOption = 1;
              try {
                shareOption = app.getSettings().sharingMode;
              } catch(Exception e) {}
              ShareRequest sharerequest = (ShareRequest)app.getMBitCSConnect((byte)3);
              // The third argument is fixed at false. The reply string, or null, goes straight to
              // processShareResponse with the metadata path, so that the metadata file can be
              // deleted on success.
              shareResponse = sharerequest.shareUrl(groupId, shareMetaPath, false, shareOption);
              processShareResponse(shareResponse, file, shareMetaPath);
            } else
            {
              // These paths pop two screens, while processShareResponse pops one before its
              // alerts.
              app.getDisplayManager().goBack();
              app.getDisplayManager().goBack();

              try
              {
                Thread.sleep(500L);
              }
              catch(Exception ignored) { }
              UiCommands.showAlert("Info", shareMetaPath.substring(6).trim(), null, 2);
            }
          } else
          {
            logger.log("Error sharing file: file has already been shared.");
            app.getDisplayManager().goBack();
            app.getDisplayManager().goBack();

            try
            {
              Thread.sleep(500L);
            }
            catch(Exception ignored) { }
            UiCommands.showAlert("Info", "File has already been shared. Please share another file.", null, 2);
          }
        } else
        {
          logger.log("Error sharing file: mediaLibFileCache is null.");
          app.getDisplayManager().goBack();
          app.getDisplayManager().goBack();

          try
          {
            Thread.sleep(500L);
          }
          catch(Exception ignored) { }
          UiCommands.showAlert("Info", "File cannot be shared. Please try again or share another file.", null, 2);
        }
      }
    };
    // Without a progress screen the thread starts directly, but its failure paths still call
    // goBack, so the caller's screen stack must allow those pops.
    if(showProgress)
      runInProgress(shareThread, "Sharing in progress. \nLarger files may take longer to be shared...", false);
    else
      shareThread.start();
  }


  /**
   * Removes a friend share on a worker thread. removeShare is tried first; if it answers code
   * 3006, unshare is tried with both the share id and the file id. On success the friend-share
   * flag is cleared (1 becomes 0, any other value 2), the record and chunk records are updated and
   * the cache item is moved. Every outcome dismisses the progress screen and shows an alert over
   * the reloaded library list.
   */
  public final void unshareWithFriends(boolean p_showProgress, final FileEntry p_fileEntry, final byte mediaType)
  {
      Thread shareRemovalThread = new Thread()
      {
          public final void run()
          {
              ShareRequest shareRequest = (ShareRequest)app.getMBitCSConnect((byte)3);
              MediaLibraryStoreBase recordStore = getRecordStore(mediaType);
              // The stored record found by full path supplies the shareId and fileId that both
              // requests need.
              MediaLibraryFile mediaLibFile = recordStore.getMediaLibraryFileByPath(p_fileEntry.fullPath());
              String removalResponse = shareRequest.removeShareUrl(mediaLibFile.shareId);

                  // An error-prefixed reply is reported as a connectivity problem without being
                  // parsed.
                  if(removalResponse.startsWith("MBITCS_ERROR"))
                  {
                    app.getDisplayManager().dismissProgress();
                    Alert alert = new Alert("Error", "There is a problem with your network connectivity. Please try again later.", null, AlertType.ERROR);
                    MediaLibraryList mediaLibList = getMyMediaList(mediaType);
                    // Display.setCurrent(alert, next) shows the alert and then switches to the
                    // library list once the alert is dismissed.
                    app.getDisplay().setCurrent(alert, mediaLibList);
                    logger.log((new StringBuffer()).append("ShareFilesMainFm removeshare: ").append(removalResponse).toString());
                  } else
                  {
                      try
                      {
                        SimpleResponse simpleResponse = null;
                        ShareXmlParser shareXmlParser = (ShareXmlParser)app.getXMLParser((byte)5);
                        simpleResponse = shareXmlParser.parseRemoveShare(removalResponse);

                        if(simpleResponse != null)
                        {
                          // Code 1000 from removeShare is success; 3006 leads to the second
                          // request below, and any other code shows the server's message.
                          if(Integer.parseInt(simpleResponse.code) == 1000)
                          {
                            logger.log("removeShare successful.");
                            // Clears the friend-share flag: 1 becomes 0, and anything else,
                            // expected to be 3, becomes 2, which keeps the publish flag.
                            if(p_fileEntry.status == 1)
                              p_fileEntry.status = 0;
                            else
                              p_fileEntry.status = 2;
                            // The record is overwritten with an empty title and description and
                            // -1L, keyed by the new object's rsid.
                            MediaLibraryFile mediaFile = new MediaLibraryFile(p_fileEntry.directory, p_fileEntry.fileName, "", "", p_fileEntry.part, -1L, p_fileEntry.status);
                            recordStore.updateRecord(mediaFile.rsid, mediaFile);
                            SharedChunksStore sharedchunksstore = (SharedChunksStore)app.getRS((byte)5);
                            // The chunk records are removed using fileId and shareId from
                            // mediaLibFile, which was read before the record was overwritten.
                            sharedchunksstore.removeChunkRecords(mediaLibFile.fileId, mediaLibFile.shareId);

                            // moveCacheItem, not removeCacheItem, is used here, so the entry stays
                            // in the cache for this type with its updated status.
                            app.getDataManager().moveCacheItem(p_fileEntry, mediaType);
                            app.getDisplayManager().dismissProgress();
                            Alert alert = new Alert("Info", "File is not shared anymore.\n", null, AlertType.INFO);
                            MediaLibraryList mediaLibList = getMyMediaList(mediaType);
                            app.getDisplay().setCurrent(alert, mediaLibList);
                          } else
                          if(Integer.parseInt(simpleResponse.code) == 3006)
                          {
                            // Only on code 3006 does a second request go out, unshareUrl with both
                            // ids. Only a parsed reply with code 1000 counts as success; the steps
                            // after it mirror the direct success branch above.
                            String unshareResponse = shareRequest.unshareUrl(mediaLibFile.shareId, mediaLibFile.fileId);
                            logger.log((new StringBuffer()).append("mediaLibFile.getFileId() = ").append(mediaLibFile.fileId).toString());
                            logger.log("Unshare file: ");
                            logger.log(unshareResponse);
                            try
                            {
                              SimpleResponse unshareResult = ((ShareXmlParser)app.getXMLParser((byte)5)).parseRemoveShare(unshareResponse);
                              if(unshareResult != null && Integer.parseInt(unshareResult.code) == 1000)
                              {
                                if(p_fileEntry.status == 1)
                                  p_fileEntry.status = 0;
                                else
                                  p_fileEntry.status = 2;
                                MediaLibraryFile mediaFile = new MediaLibraryFile(p_fileEntry.directory, p_fileEntry.fileName, "", "", p_fileEntry.part, -1L, p_fileEntry.status);
                                recordStore.updateRecord(mediaFile.rsid, mediaFile);
                                SharedChunksStore sharedchunksstore = (SharedChunksStore)app.getRS((byte)5);
                                sharedchunksstore.removeChunkRecords(mediaLibFile.fileId, mediaLibFile.shareId);

                                app.getDataManager().moveCacheItem(p_fileEntry, mediaType);
                                app.getDisplayManager().dismissProgress();
                                Alert alert = new Alert("Info", "File is not shared anymore.", null, AlertType.INFO);
                                MediaLibraryList mediaLibList = getMyMediaList(mediaType);
                                app.getDisplay().setCurrent(alert, mediaLibList);
                              } else
                              {
                                app.getDisplayManager().dismissProgress();
                                Alert alert = new Alert("Error", "Could not un-share file. Please try again.", null, AlertType.ERROR);
                                app.getDisplay().setCurrent(alert, getMyMediaList(mediaType));
                              }
                            }
                            catch(Exception e)
                            {
                              app.getDisplayManager().dismissProgress();
                              // In this catch, simpleResponse still holds the first reply, so its
                              // message, not the unshare reply's, is shown and logged.
                              Alert alert = new Alert("Error", (new StringBuffer()).append("Could not un-share file. ").append(simpleResponse.message).toString(), null, AlertType.ERROR);
                              MediaLibraryList mediaLibList = getMyMediaList(mediaType);
                              app.getDisplay().setCurrent(alert, mediaLibList);
                              logger.log((new StringBuffer()).append("MediaLibController unshareWithFriends: ").append(simpleResponse.message).toString());
                              return;
                            }
                            return;
                          } else
                          {
                            // Other codes show the server's message after a fixed prefix and leave
                            // the status and record unchanged.
                            System.out.println((new StringBuffer()).append("MediaLibController unshareWithFriends: Error removing shared file!").append(simpleResponse.message).toString());
                            app.getDisplayManager().dismissProgress();
                            Alert alert = new Alert("Error", (new StringBuffer()).append("Could not un-share file. ").append(simpleResponse.message).toString(), null, AlertType.ERROR);
                            MediaLibraryList mediaLibList = getMyMediaList(mediaType);
                            app.getDisplay().setCurrent(alert, mediaLibList);
                            logger.log((new StringBuffer()).append("MediaLibController unshareWithFriends: ").append(simpleResponse.message).toString());
                          }
                        } else
                        {
                          // A null parse result is logged and reported with a generic retry
                          // message.
                          System.out.println("MediaLibController unshareWithFriends: Error with parser.");
                          app.getDisplayManager().dismissProgress();
                          Alert alert = new Alert("Error", "Could not un-share file. Please try again.", null, AlertType.ERROR);
                          MediaLibraryList mediaLibList = getMyMediaList(mediaType);
                          app.getDisplay().setCurrent(alert, mediaLibList);
                          logger.log("MediaLibController unshareWithFriends: Error with parser.");
                        }
                      }
                      catch(Exception e)
                      {
                        // Exceptions from parsing the code or from the store and cache calls all
                        // end here with the generic retry message.
                        System.out.println((new StringBuffer()).append("MediaLibController unshareWithFriends: ").append(e.toString()).toString());
                        app.getDisplayManager().dismissProgress();
                        Alert alert = new Alert("Error", "Could not un-share file. Please try again.", null, AlertType.ERROR);
                        MediaLibraryList mediaLibList = getMyMediaList(mediaType);
                        app.getDisplay().setCurrent(alert, mediaLibList);
                        logger.log((new StringBuffer()).append("MediaLibController unshareWithFriends: ").append(e.toString()).toString());
                      }
                  }
          }
      };

      if(p_showProgress)
        runInProgress(shareRemovalThread, "Un-sharing the file ...", false);
      else
        shareRemovalThread.start();
  }


  /**
   * Withdraws the entry wherever its status shows it is active, and removes it from the library
   * only if every withdrawal succeeds. Before each step fail is set to true, and only that step's
   * success clears it; alertMsg carries the text for the final alert. Example: status 2 skips the
   * friend block, removes the channel item, and on errorCode 20000 deletes the library data and
   * shows "File is not shared anymore."
   */
  public final void simpleUnShareAndRemove(boolean p_showProgress, final BaseListScreen p_returnScreen, final FileEntry p_fileEntry, final byte mediaType)
  {

      Thread shareRemovalThread = new Thread()
      {
          public final void run()
          {
                  // fail starts false, so a status-0 entry, which needs no withdrawal, goes
                  // straight to removal with the default success message.
                  boolean fail = false;
                  String alertMsg = "File is not shared anymore.\n";

                  // shared with friends: remove the share first
                  if((p_fileEntry.status == 3) || (p_fileEntry.status == 1))
                  {
                        // The remaining steps of this block can only clear fail; if none does, the
                        // channel step below is skipped and nothing is removed.
                        fail = true;

                          MediaLibraryStoreBase recordStore = getRecordStore(mediaType);
                          MediaLibraryFile mediaLibFile = recordStore.getMediaLibraryFileByPath(p_fileEntry.fullPath());
                          ShareRequest shareRequest = (ShareRequest)app.getMBitCSConnect((byte)3);
                          String removalResponse = shareRequest.removeShareUrl(mediaLibFile.shareId);

                          System.out.println(removalResponse);

                      // An error-prefixed reply leaves fail true with the connectivity message, so
                      // neither the channel step nor the removal runs.
                      if(removalResponse.startsWith("MBITCS_ERROR"))
                      {
                        alertMsg = "There is a problem with your network connectivity. Please try again later.";
                      } else
                      {
                          try
                          {
                            SimpleResponse simpleResponse = null;

                            ShareXmlParser shareXmlParser = (ShareXmlParser)app.getXMLParser((byte)5);
                            simpleResponse = shareXmlParser.parseRemoveShare(removalResponse);

                            if(simpleResponse != null)
                            {
                              if(Integer.parseInt(simpleResponse.code) == 1000)
                              {
                                System.out.println("Un-sharing file stopped");
                                logger.log("Un-sharing file is successful.");
                                fail = false;
                              } else
                                  if(Integer.parseInt(simpleResponse.code) == 3006)
                                  {
                                      // Code 3006 from removeShare triggers unshareUrl with both
                                      // ids, as in unshareWithFriends; only code 1000 from this
                                      // second reply clears fail.
                                      String unshareResponse = shareRequest.unshareUrl(mediaLibFile.shareId, mediaLibFile.fileId);
                                      SimpleResponse unshareResult = ((ShareXmlParser)app.getXMLParser((byte)5)).parseRemoveShare(unshareResponse);
                                      if(unshareResult != null && Integer.parseInt(unshareResult.code) == 1000)
                                      {
                                        logger.log("unShare successful.");
                                        fail = false;
                                      } else
                                        alertMsg = "Could not un-share file. Please try again.";
                                  }
                                  else
                                  {
                                    alertMsg = (new StringBuffer()).append("Could not un-share file. ").append(simpleResponse.message).toString();
                                  }
                            } else
                            {
                              alertMsg = "Could not un-share file. Please try again.";
                            }
                          }
                          catch(Exception e1)
                          {
                            System.out.println((new StringBuffer()).append("MediaLibController simpleUnShareAndRemove: ").append(e1.toString()).toString());
                            // This catch shows an alert straight away; the final block below then
                            // pops the stack and shows a second error alert with the same text.
                            Alert alert = new Alert("Error", "Could not un-share file. Please try again.", null, AlertType.ERROR);
                              app.getDisplay().setCurrent(alert, p_returnScreen);
                              alertMsg = "Could not un-share file. Please try again.";
                          }
                      }
                  }

                  // published to the channel: remove the channel item
                  if((!fail) && ((p_fileEntry.status == 3 ) || (p_fileEntry.status == 2)))
                  {
                    // Runs only when the friend step, if there was one, succeeded; status 3
                    // therefore needs both withdrawals to succeed before removal.
                    fail = true;
                      PublishedItem channelItem = new PublishedItem();
                      ChannelItemStore channelItemStore = (ChannelItemStore)app.getRS((byte)9);
                      channelItem = channelItemStore.getChannelItem(p_fileEntry.fullPath());
                      ItemConnector itemConnector = (ItemConnector)app.getMBitCSConnect((byte)4);
                      // removeItem leaves its result in the connector's errorCode, and 20000 is
                      // taken as success.
                      itemConnector.removeItem(channelItem.details.itemId, app);

                      try
                      {
                        if(itemConnector.errorCode == 20000)
                          fail = false;
                        else
                        {
                          String errorMessage = itemConnector.getErrorMessage();
                          alertMsg = (new StringBuffer()).append("Could not un-share file. ").append(errorMessage).toString();
                        }
                      }catch(Exception e) {
                              System.out.println((new StringBuffer()).append("ShareFilesMain commandAction: ").append(e.toString()).toString());
                            Alert alert = new Alert("Error", "Could not un-share file. Please try again.", null, AlertType.ERROR);
                              app.getDisplay().setCurrent(alert, p_returnScreen);
                                logger.log((new StringBuffer()).append("ShareFilesMain commandAction: ").append(e.toString()).toString());
                                alertMsg = "Could not un-share file. Please try again.";
                        }
                  }
                  // Either way, the display stack is popped back down to p_returnScreen's class,
                  // and that screen is popped too, before the alert is shown over p_returnScreen.
                  if(!fail)
                  {
                      // Removal clears the record, the cache items and, for a published status,
                      // the stored channel item; the return screen is then reloaded to drop the
                      // entry.
                      removeFromLibrary(p_fileEntry, mediaType);
                      p_returnScreen.reload();

                      // Class names are compared, ignoring case, rather than instances, so popping
                      // stops at the first screen of p_returnScreen's class from the top.
                      while(!app.getDisplayManager().peek().getClass().getName().equalsIgnoreCase(p_returnScreen.getClass().getName()))
                          app.getDisplayManager().pop();

                    app.getDisplayManager().pop();
                    Alert alert = new Alert("Info", alertMsg, null, AlertType.INFO);
                      app.getDisplay().setCurrent(alert, p_returnScreen);
                  } else
                  {
                      // On failure the library is left untouched; the same stack unwinding runs,
                      // so the user still returns to p_returnScreen, with an error alert.
                      System.out.println(alertMsg);

                      while(!app.getDisplayManager().peek().getClass().getName().equalsIgnoreCase(p_returnScreen.getClass().getName()))
                          app.getDisplayManager().pop();
                    app.getDisplayManager().pop();

                    Alert alert = new Alert("Error", alertMsg, null, AlertType.ERROR);
                    app.getDisplay().setCurrent(alert, p_returnScreen);
                      logger.log(alertMsg);
                  }
          }
      };


      if(p_showProgress)
        runInProgress(shareRemovalThread, "Un-sharing the file ...", false);
      else
        shareRemovalThread.start();
  }


  /**
   * Publishes the prepared item to the channel whose id comes from settings, on a worker thread.
   * On errorCode 20000 the connector's pendingItem is saved locally, the library record gains the
   * publish flag and the cache gets the entry; other codes and exceptions show error alerts over
   * the library list.
   */
  public final void publishToMyChannel(boolean showProgress, PublishedItem p_channelItem, final byte mediaType)
  {
      // The item is copied into a final local so the anonymous thread below can capture it.
      final PublishedItem channelItem = p_channelItem;

      Thread publishToMyChannelThread = new Thread()
      {
          public final void run()
          {
              ItemConnector itemConnector = (ItemConnector)app.getMBitCSConnect((byte)4);
              itemConnector.addItem(app.getSettings().chanId, channelItem, app);

              try
            {
                if(itemConnector.errorCode == 20000)
                {
                    Alert alert;
                    // The saved item is the connector's pendingItem, not the channelItem passed
                    // in; its getKey() is then used as the path to find the library record.
                    PublishedItem publishedItem = (PublishedItem)itemConnector.pendingItem;
                    ChannelItemStore channelItemStore = (ChannelItemStore)app.getRS((byte)9);
                    channelItemStore.saveChannelItem(publishedItem);
                    MediaLibraryStoreBase recordStore = getRecordStore(mediaType);

                    MediaLibraryFile mediaLibFile = recordStore.getMediaLibraryFileByPath(publishedItem.getKey());

                    // Adds the publish flag: 0 becomes 2 and 1 becomes 3; a status already 2 or 3
                    // is stored unchanged.
                    if(mediaLibFile.shareStatus == 0)
                          mediaLibFile.shareStatus = 2;
                    else
                        if(mediaLibFile.shareStatus == 1)
                          mediaLibFile.shareStatus = 3;

                    recordStore.updateRecord(mediaLibFile.rsid, mediaLibFile);

                    // addCacheItemFromEntry builds the cache item from the updated record, so it
                    // carries the new status.
                    app.getDataManager().addCacheItemFromEntry(mediaLibFile, mediaType);
                    app.getDisplayManager().dismissProgress();
                    alert = new Alert("Info", "Thank you for publishing your content! We'll notify u via SMS once it is approved, and ur content will appear on ur personal channel!", null, AlertType.INFO);
                    MediaLibraryList mediaLibList = getMyMediaList(mediaType);
                    app.getDisplayManager().showAlert(alert, mediaLibList);
                    // After the alert is queued over the list, the forms above the list are
                    // trimmed from the stack.
                    leaveFinishedForms();

                    logger.log("File shared to My channel successfully!");

                } else
                {
                    // The connector's message is read for the log only; the alert text depends on
                    // the brand setting and on the error code.
                    String errorMessage = itemConnector.getErrorMessage();
                    Alert alert;
                    // The wording of the error depends on NetworkConfig.isMainBrand. Outside that
                    // configuration, code 9001 gets its own charging message.
                    if(NetworkConfig.isMainBrand)
                        alert = new Alert("Error", "Could not publish to channel. Please try again.", null, AlertType.ERROR);
                    else
                    {
                        if(itemConnector.errorCode == 9001)
                            alert = new Alert("Error", "Could not publish to channel. Sorry, we failed to charge to your account. Please contact Brightline Customer Service. Please try again.", null, AlertType.ERROR);
                        else
                            alert = new Alert("Error", "Sorry, the service is not available. Please try again later.", null, AlertType.ERROR);
                    }

                MediaLibraryList mediaLibList = getMyMediaList(mediaType);
                    app.getDisplay().setCurrent(alert, mediaLibList);
                    logger.log((new StringBuffer()).append("publishing to My Channel error: ").append(errorMessage).toString());
                    logger.log((new StringBuffer()).append("csconnect.getRspCode() = ").append(itemConnector.errorCode).toString());
                }
            }catch(Exception e)
              {
                Alert alert;
                System.out.println((new StringBuffer()).append("publish to My Channel error : ").append(e.toString()).toString());
                if(NetworkConfig.isMainBrand)
                    alert = new Alert("Error", "Could not publish to channel. Please try again.", null, AlertType.ERROR);
                else
                    alert = new Alert("Error", "Sorry, the service is not available. Please try again later.", null, AlertType.ERROR);

                MediaLibraryList mediaLibList = getMyMediaList(mediaType);
                app.getDisplay().setCurrent(alert, mediaLibList);
              logger.log((new StringBuffer()).append("publish to My Channel error : ").append(e.toString()).toString());
              }
              // Runs after the try in every path, including success, where dismissProgress was
              // already called once.
              app.getDisplayManager().dismissProgress();
            }
    };

    // Publishing passes true as the searchBar flag to the progress screen, as searchFiles does;
    // the other operations pass false.
    if(showProgress)
      runInProgress(publishToMyChannelThread, "Publishing to your channel ...", true);
    else
      publishToMyChannelThread.start();
  }


  /**
   * Removes the channel item for the entry on a worker thread. The item is found by full path and
   * removed on the server by its itemId; on errorCode 20000 it is removed from ChannelItemStore by
   * key and the record loses the publish flag (2 becomes 0, 3 becomes 1).
   */
  public final void unPublishFromChannel(boolean showProgress, final FileEntry p_fileEntry, final byte mediaType)
  {
    Thread unpublishThread = new Thread()
  {

    public final void run()
    {
        PublishedItem channelItem = new PublishedItem();
            ChannelItemStore channelItemStore = (ChannelItemStore)app.getRS((byte)9);
            channelItem = channelItemStore.getChannelItem(p_fileEntry.fullPath());
        ItemConnector itemConnector = (ItemConnector)app.getMBitCSConnect((byte)4);
        // The local lookup and the removal request sit before the try; only the handling of the
        // result is inside it.
        itemConnector.removeItem(channelItem.details.itemId, app);
        try
        {
        if(itemConnector.errorCode == 20000)
        {
        	// The local channel item is removed only after the server has confirmed the removal.
        	channelItemStore.removeChannelItem(channelItem.getKey());
            MediaLibraryStoreBase recordStore = getRecordStore(mediaType);
            // The record is found by the channel item's key, not by p_fileEntry's path.
            MediaLibraryFile mediaLibFile = recordStore.getMediaLibraryFileByPath(channelItem.getKey());
            if(mediaLibFile.shareStatus == 2)
                mediaLibFile.shareStatus = 0;
            else
            if(mediaLibFile.shareStatus == 3)
                mediaLibFile.shareStatus = 1;
            recordStore.updateRecord(mediaLibFile.rsid, mediaLibFile);
            // The FileEntry built from the updated record, not p_fileEntry, is what dropCacheItem
            // receives, so the cache sees the new status.
            FileEntry fileEntry = new FileEntry(mediaLibFile);
            app.getDataManager().dropCacheItem(fileEntry, mediaType);
            app.getDisplayManager().dismissProgress();
            Alert alert = new Alert("Info", "File is not published anymore.\n", null, AlertType.INFO);
            MediaLibraryList mediaLibList = getMyMediaList(mediaType);
            app.getDisplay().setCurrent(alert, mediaLibList);
        } else
        {
            // A failed removal leaves the local channel item and the status unchanged and shows
            // the connector's message.
            String errorMessage = itemConnector.getErrorMessage();
            System.out.println((new StringBuffer()).append("Error un-publishing from Channel.").append(errorMessage).toString());
            app.getDisplayManager().dismissProgress();
            Alert alert = new Alert("Error", (new StringBuffer()).append("Could not un-publish file from channel. ").append(errorMessage).toString(), null, AlertType.ERROR);
            MediaLibraryList mediaLibList = getMyMediaList(mediaType);
            app.getDisplay().setCurrent(alert, mediaLibList);
            logger.log((new StringBuffer()).append("MediaLibController unShareToMyChannel: ").append(errorMessage).toString());
        }
        }catch(Exception e)
        {
            System.out.println((new StringBuffer()).append("Un-publishing file from Channel error : ").append(e.toString()).toString());
            app.getDisplayManager().dismissProgress();
            Alert alert = new Alert("Error", "Could not un-publish file from channel. Please try again.", null, AlertType.ERROR);
            MediaLibraryList mediaLibList = getMyMediaList(mediaType);
            app.getDisplay().setCurrent(alert, mediaLibList);
            logger.log((new StringBuffer()).append("Un-publishing file from Channel error : ").append(e.toString()).toString());
        }
    }
  };
    if(showProgress)
      runInProgress(unpublishThread, "Un-publishing file from channel ...", false);
    else
      unpublishThread.start();
  }


  /**
   * Adds a file, or every matching file under a directory, to the library of the given type. A URL
   * ending in '/' is a directory: each listed subdirectory and matching file is added by
   * recursion. Returns the new FileEntry for a single file added, and null for a directory or for
   * a file already in the cache.
   */
  public final FileEntry addFile(String fileUrl, byte mediaType)
  {
      FileEntry fEntry = null;
      if(!fileUrl.endsWith("/"))
      {
        int lastSlashIndex = fileUrl.lastIndexOf(47);
        String directory = fileUrl.substring(0, lastSlashIndex + 1);
        String fileName = fileUrl.substring(lastSlashIndex + 1);
        // The store's next record id becomes the file's part number; it is read before the
        // duplicate check, even when nothing is then added.
        int part = getRecordStore(mediaType).getNextRecordId();
      MediaLibraryFile mediaLibraryFile = new MediaLibraryFile(directory, fileName, "", "", part, -1L, (byte) 0);
      // The duplicate check asks the cache for this URL with status 0; only when the URL is absent
      // are the store record and the cache item added, in that order.
      if(!app.getDataManager().containsCacheItem(fileUrl, mediaType, (byte) 0))
      {
              getRecordStore(mediaType).addRecord(mediaLibraryFile);
              fEntry = new FileEntry(fileName, part, (byte) 0, directory);
              app.getDataManager().addCacheItem(fEntry, mediaType);
        }
      }
      else
      {
			// a directory: add its entries recursively
			Vector subfiles = getSubMediaFiles(fileUrl, mediaType);
			// Listed names are relative, so appending them to the directory URL gives full URLs;
			// subdirectory names keep their '/' and recurse again.
			for (int i = 0; i < subfiles.size(); i++) {
				addFile(fileUrl
						+ (String) subfiles.elementAt(i), mediaType);
			}
      }
      // For a directory fEntry is never assigned, so the entries added by the recursive calls are
      // not returned.
      return fEntry;
  }

  /**
   * Returns the directory's subdirectories and the files whose MIME type starts with the type key;
   * for example, "image" matches "image/jpeg". For type 3 or any unknown value the key is "",
   * which every string starts with, so every file is kept.
   */
  public final Vector getSubMediaFiles(String directoryUrl, byte mediaType)
  {
    FileConnection fcon = null;
    Enumeration fileList = null;
      String  s = null;
    Vector vector = new Vector();
      try
      {
        // The connection is closed as soon as list() returns; the enumeration is walked
        // afterwards.
        fcon = (FileConnection)Connector.open(directoryUrl);
        fileList = fcon.list();
        fcon.close();
      }
      catch(SecurityException exp)
      {
        // A permission refusal shows an alert and leaves fileList null, so an empty vector is
        // returned.
        UiCommands.showAlert("Error", "Permission denied by user.", null, 2);
      }catch(Exception ex)
      {
          logger.log((new StringBuffer()).append("MediaLibController getAllSubMediaContent : ").append(ex).toString());
      }
      while(fileList != null && fileList.hasMoreElements()){
        s = (String)fileList.nextElement();
            // Subdirectory names end in '/' and are kept whatever the type, so addFile can descend
            // into them.
            if(s.endsWith("/"))
                vector.addElement(s);
            else
            if(MimeTypes.getMimeType(s).startsWith(getMediaTypeKey(mediaType)))
                vector.addElement(s);
      }


      return vector;
  }

  /**
   * Deletes the record by full path and the cache item. From the status, it also deletes the
   * active cache item for a friend share (1 or 3) and, for a publish (2 or 3), the done cache item
   * and the stored channel item. Status 3 triggers both.
   */
  public final void removeFromLibrary(FileEntry p_fileEntry, byte mediaType)
  {
      getRecordStore(mediaType).removeRecordByPath(p_fileEntry.fullPath());
    app.getDataManager().removeCacheItem(p_fileEntry, mediaType);
    if((p_fileEntry.status == 1) || (p_fileEntry.status == 3))
        app.getDataManager().removeActiveCacheItem(p_fileEntry, mediaType);
    if((p_fileEntry.status == 2) || (p_fileEntry.status == 3))
    {
    	app.getDataManager().removeDoneCacheItem(p_fileEntry, mediaType);

      	ChannelItemStore channelItemStore = (ChannelItemStore)app.getRS((byte)9);
        channelItemStore.removeChannelItem(p_fileEntry.fullPath());
    }
  }

  /**
   * Searches online on a worker thread for page pageNo, 20 results per page, in the friend group
   * groupId ("-1" for everyone); totalSize is the total an earlier page reported, -1 on a new
   * search. When showProgress is set, the new result screen is pushed and the screen under it is
   * popped.
   */
  public final void searchFiles(final boolean showProgress, final String keyword, final String groupId, final byte mediaType, final int pageNo, final int totalSize)
  {
      // The group id, page size "20", page number and total are all sent as strings; pageNo and
      // totalSize become decimal text through the StringBuffer appends.
      Thread searchThread = new Thread()
      {
            public final void run()
            {
                    ShareRequest shareRequest = (ShareRequest)app.getMBitCSConnect((byte)3);
                String searchOutput = shareRequest.advancedSearchUrl(keyword, groupId, mediaTypeName(mediaType), "20", (new StringBuffer()).append(pageNo).append("").toString(), (new StringBuffer()).append(totalSize).append("").toString());
                try
                {
                  	SearchXmlParser searchxmlparser = (SearchXmlParser)app.getXMLParser((byte)4);
                  	SearchResponse sresult = searchxmlparser.parse(searchOutput);
                    // A null reply string goes to the parser too; if it throws, the catch below
                    // shows the generic failure alert.
                    if(sresult != null)
                    {
                        if(Integer.parseInt(sresult.code) == 1000)
                        {
                            // A result screen needs more than one entry; a list with exactly one
                            // entry is treated as no match.
                            if((sresult.entries != null) && (sresult.entries.size() > 1))
                            {
                                SearchResultsScreen nextDisplayable = null;
                                // mediaType 3 gets a fixed title; the other types take the label
                                // at index 8 of the MenuLabels row for their type.
                                if(mediaType == 3)
									nextDisplayable = new SearchResultsScreen(
											app, "Search Files Online",
											sresult.entries, mediaType, pageNo,
											sresult.totalCount, keyword, groupId,
											true);
                                else
									nextDisplayable = new SearchResultsScreen(
											app, MenuLabels.menuLabels[mediaType][8],
											sresult.entries, mediaType, pageNo,
											sresult.totalCount, keyword, groupId,
											true);
                                app.getDisplayManager().show(nextDisplayable);
                                if(showProgress)
                                    app.getDisplayManager().pop();
                            } else
                            {
                                // Without a progress screen, the helper alert from UiCommands is
                                // used; with one, a modal alert is built whose OK command leads to
                                // commandAction.
                                if(!showProgress)
                                {
						UiCommands
								.showAlert("Search Results",
										"No match found. \n",
										null, 3);
                                } else
                                {
									Alert nothingFound = new Alert(
											"Search Results",
											"No match found. \n", null,
											AlertType.INFO);
                                    // With Alert.FOREVER the alert stays until OK, which
                                    // commandAction handles with back().
                                    nothingFound.setTimeout(Alert.FOREVER);
                                    nothingFound.addCommand(okCommand);
                                    nothingFound.setCommandListener(MediaLibController.this);
                                    app.getDisplay().setCurrent(nothingFound);
                                }
                                logger.log("MediaLibController getSearchResult: No match found");
                            }
                        } else
                        {
                            // A code other than 1000 shows the server's message below a fixed
                            // first line.
                            if(!showProgress)
								UiCommands.showAlert("Error",
										"Error searching for file! \n"
												+ sresult.message, null,
										2);
                            else
                            {
								Alert errorResult = new Alert(
										"Error",
										"Error searching for file! \n"
												+ sresult.message, null,
										AlertType.ERROR);
                                errorResult.setTimeout(Alert.FOREVER);
                                errorResult.addCommand(okCommand);
                                errorResult.setCommandListener(MediaLibController.this);
                                app.getDisplay().setCurrent(errorResult);
                            }
                            logger.log((new StringBuffer()).append("MediaLibController getSearchResult: ").append(sresult.message).toString());
                        }
                    } else
                    {
                        if(!showProgress)
                            UiCommands.showAlert("Error", "Search Files: Error with parser.", null, 2);
                        else
                        {
							Alert errorResult = new Alert("Error",
									"Search Files: Error with parser.",
									null, AlertType.ERROR);
                            errorResult.setTimeout(Alert.FOREVER);
                            errorResult.addCommand(okCommand);
                            errorResult.setCommandListener(MediaLibController.this);
                            app.getDisplay().setCurrent(errorResult);
                        }
                        logger.log("MediaLibController getSearchResult: Error with parser.");
                    }
                }catch(Exception e)
                {
                    // NumberFormatException from a non-numeric code also lands here and gets the
                    // generic failure text.
                    if(!showProgress)
                        UiCommands.showAlert("Error", "Search operation" + " is not " + "successful!", null, 2);
                    else
                    {
						Alert errorResult = new Alert("Error",
								"Search operation" + " is not "
										+ "successful!", null,
								AlertType.ERROR);
                      errorResult.setTimeout(Alert.FOREVER);
                      errorResult.addCommand(okCommand);
                      errorResult.setCommandListener(MediaLibController.this);
                      app.getDisplay().setCurrent(errorResult);
                    }
                      logger.log((new StringBuffer()).append("MediaLibController getSearchResult: ").append(e.toString()).toString());
                }
            }
      };

      // The true here sets the progress screen's searchBar flag; searchFilesByUsername passes
      // false.
      if(showProgress)
          runInProgress(searchThread, "Searching for file(s) ...", true);
      else
          searchThread.start();

  }


/**
 * Follows the same flow as searchFiles, but filters by username, passes false as the last
 * SearchResultsScreen argument, and shows the result through Display.setCurrent instead of
 * DisplayManager.show.
 */
public final void searchFilesByUsername(final boolean showProgress, final String keyword, final String username, final byte mediaType, final int pageNo, final int totalSize)
  {
      Thread searchThread = new Thread()
      {
            public final void run()
            {
                    ShareRequest shareRequest = (ShareRequest)app.getMBitCSConnect((byte)3);
            String searchOutput = shareRequest.advancedSearchByUsernameUrl(keyword, username, mediaTypeName(mediaType), "20", (new StringBuffer()).append(pageNo).append("").toString(), (new StringBuffer()).append(totalSize).append("").toString());
                try
                {
					SearchXmlParser searchxmlparser = (SearchXmlParser)app
							.getXMLParser((byte) 4);
					SearchResponse sresult = searchxmlparser.parse(searchOutput);
                    if(sresult != null)
                    {
                        if(Integer.parseInt(sresult.code) == 1000)
                        {
                            if((sresult.entries != null) && (sresult.entries.size() > 1))
                            {
                                SearchResultsScreen nextDisplayable = null;
                                if(mediaType == 3)
									nextDisplayable = new SearchResultsScreen(
											app, "Search Files Online",
											sresult.entries, mediaType, pageNo,
											sresult.totalCount, keyword, username,
											false);
                                else
									nextDisplayable = new SearchResultsScreen(
											app, MenuLabels.menuLabels[mediaType][8],
											sresult.entries, mediaType, pageNo,
											sresult.totalCount, keyword, username,
											false);
                                // Unlike searchFiles, the result screen is set on the Display
                                // directly; the pop after it still runs on the display manager.
                                app.getDisplay().setCurrent(nextDisplayable);
                                if(showProgress)
                                    app.getDisplayManager().pop();
                            } else
                            {
                                if(!showProgress)
                                {
						UiCommands
								.showAlert("Search Results",
										"No match found. \n",
										null, 3);
                                } else
                                {
									Alert nothingFound = new Alert(
											"Search Results",
											"No match found. \n", null,
											AlertType.INFO);
                                    nothingFound.setTimeout(Alert.FOREVER);
                                    nothingFound.addCommand(okCommand);
                                    nothingFound.setCommandListener(MediaLibController.this);
                                    app.getDisplay().setCurrent(nothingFound);
                                }
                                logger.log("MediaLibController getSearchResult: No match found!");
                            }
                        } else
                        {
                            if(!showProgress)
								UiCommands.showAlert("Error",
										"Error searching for file! \n"
												+ sresult.message, null,
										2);
                            else
                            {
								Alert errorResult = new Alert(
										"Error",
										"Error searching for file! \n"
												+ sresult.message, null,
										AlertType.ERROR);
                                errorResult.setTimeout(Alert.FOREVER);
                                errorResult.addCommand(okCommand);
                                errorResult.setCommandListener(MediaLibController.this);
                                app.getDisplay().setCurrent(errorResult);
                            }
                            logger.log((new StringBuffer()).append("MediaLibController getSearchResult: ").append(sresult.message).toString());
                        }
                    } else
                    {
                        if(!showProgress)
                            UiCommands.showAlert("Error", "Search Files: Error with parser.", null, 2);
                        else
                        {
							Alert errorResult = new Alert("Error",
									"Search Files: Error with parser.",
									null, AlertType.ERROR);
                            errorResult.setTimeout(Alert.FOREVER);
                            errorResult.addCommand(okCommand);
                            errorResult.setCommandListener(MediaLibController.this);
                            app.getDisplay().setCurrent(errorResult);
                        }
                        logger.log("MediaLibController getSearchResult: Error with parser.");
                    }
                }catch(Exception e)
                {
                    if(!showProgress)
                        UiCommands.showAlert("Error", "Search operation" + " is not " + "successful!", null, 2);
                    else
                    {
						Alert errorResult = new Alert("Error",
								"Search operation" + " is not "
										+ "successful!", null,
								AlertType.ERROR);
                      errorResult.setTimeout(Alert.FOREVER);
                      errorResult.addCommand(okCommand);
                      errorResult.setCommandListener(MediaLibController.this);
                      app.getDisplay().setCurrent(errorResult);
                    }
                      logger.log((new StringBuffer()).append("MediaLibController getSearchResult: ").append(e.toString()).toString());
                }
            }
      };

    if(showProgress)
      runInProgress(searchThread, "Searching for file(s) ...", false);
    else
      searchThread.start();

  }


  /**
   * Opens an existing file behind an informational alert: type 0 goes to ImageViewer, and every
   * other type to MediaPlayerForm with the MIME type taken from the file name. A missing file
   * instead leads to the removal prompt.
   */
  public final void openMediaFile(FileEntry file, byte mediaType)
  {
  	// fileExists answers true when the check itself fails, so a connection error still leads to an
  	// attempt to open the file.
  	boolean isExist = fileExists(file.fullPath());

      if(isExist)
      {
        logger.log((new StringBuffer()).append("Opening Media File: (type = ").append(mediaType).append(") : ").append(file.fileName).toString());

      Alert alert = new Alert("Info", "File may take some time to load or it may not be viewable here. If so, please go to Phone Gallery to view it.", null, AlertType.INFO);
      if(mediaType == 0)
           app.getDisplayManager().showAlert(alert, new ImageViewer(file.fileName, app, file.fullPath()));
      else
           app.getDisplayManager().showAlert(alert, new MediaPlayerForm(file.fileName, app, file.fullPath(), MimeTypes.getMimeType(file.fileName)));
      }
      else
      {
        // These fields keep the entry and its type until the user answers the alert; a later
        // missing-file alert overwrites them.
        this.mediaType = mediaType;
        selectedFile = file;
        showMissingFileAlert();
      }
  }

  /**
   * Opens the group picker only for statuses 0 and 2, which lack the friend-share flag; a shared
   * file gets an error alert over the library list.
   */
  public final void chooseShareGroup(FileEntry file, byte mediaType)
  {
    boolean isExist = fileExists(file.fullPath());
      if(isExist)
    {
        if((file.status == 0) || (file.status == 2))
        {
          GroupListScreen groupListScreen = new GroupListScreen(app, "Select Group", file, mediaType);
          // The screen returned by refresh() is what gets shown.
          app.getDisplayManager().show(groupListScreen.refresh());
        } else
        {
	        // The progress screen is dismissed first, in case one is showing, before the error
	        // alert replaces the display.
	        app.getDisplayManager().dismissProgress();
	        Alert alert = new Alert("Error", (new StringBuffer()).append("The file: ").append(file.fileName).append(" has already been shared.").toString(), null, AlertType.ERROR);
	        app.getDisplay().setCurrent(alert, getMyMediaList(mediaType));
        }
      }

     else
      {
        this.mediaType = mediaType;
        selectedFile = file;
        showMissingFileAlert();
      }
  }

  /**
   * Opens the publish form only for statuses 0 and 1, which lack the publish flag; a published
   * file gets an error alert, and a missing file the removal prompt.
   */
  public final void showPublishScreen(FileEntry file, byte mediaType, MediaLibraryFile mediaLibraryFile)
  {
    boolean isExist = fileExists(file.fullPath());
      if(isExist)
    {
        if((file.status == 0) || (file.status == 1))
        {
            PublishForm nextScreen = new PublishForm(app, "Publishing to Your Channel", file, mediaType, mediaLibraryFile);
          app.getDisplayManager().show(nextScreen);
        } else
        {
	        app.getDisplayManager().dismissProgress();
	        Alert alert = new Alert("Error", (new StringBuffer()).append("The file: ").append(file.fileName).append(" has already been published.").toString(), null, AlertType.ERROR);
	        app.getDisplay().setCurrent(alert, getMyMediaList(mediaType));
        }
      }

     else
      {
        this.mediaType = mediaType;
        selectedFile = file;
        showMissingFileAlert();
      }
  }


  /**
   * The confirm and blank commands both reach commandAction; only confirmCommand acts, removing
   * selectedFile and showing its reloaded list.
   */
  private void showMissingFileAlert()
  {
    Alert error = new Alert("", "The file does not exist. It will be removed from the library.", null, AlertType.ALARM);
    error.addCommand(UiCommands.confirmCommand);
    error.addCommand(UiCommands.blankCommand);
    error.setCommandListener(this);
    app.getDisplayManager().show(error);
  }

  /**
   * Answers false only when exists() returns false. A permission refusal, which also shows an
   * alert, or any other error keeps the default true. The connection is closed in finally whether
   * or not exists() ran.
   */
  private boolean fileExists(String fileUrl)
  {
        FileConnection fcon = null;
        boolean isExist = true;
          try
            {
                fcon = (FileConnection)Connector.open(fileUrl);
                isExist = fcon.exists();

            }
            catch(SecurityException exp)
            {
                UiCommands.showAlert("", "Permission denied by user.", null, 2);
            }catch(Exception ex)
            {
                logger.log((new StringBuffer()).append("MediaLibController checkFileExistence : ").append(ex).toString());
            }
            finally{
                try{
                  if(fcon != null)
                    fcon.close();
                }
                catch(IOException e){}
            }


        return isExist;
  }

  /**
   * Maps the type to the name that search requests send: 0 to 3 map to "image", "audio", "video"
   * and "alltype", and any other value gives an empty string.
   */
  public static String mediaTypeName(byte mediaType)
  {
    String type = new String();
    switch(mediaType)
    {
      case 0:
        type = "image";
        break;

      case 1:
        type = "audio";
        break;

      case 2:
        type = "video";
        break;

      case 3:
        type = "alltype";
        break;
    }
    return type;
  }

  /**
   * Builds the share metadata file (size, MIME type, per-chunk MD5s and a whole-file MD5) and
   * returns its path. It returns an "ERROR - ..." message on failure. Here rsid is used
   * only in the file name; callers pass the file's part number.
   */
  public final String createShareMetadata(String directory, String fileName, String title, String desc, int rsid)
  {
    // A collection is requested before the method allocates a 32768-byte buffer for every chunk
    // and, for small files, one buffer the size of the file.
    System.gc();
    String createFileOutput = null;
    InputStream is = null;
    OutputStream os = null;
    ByteArrayOutputStream bas = null;
    FileConnection fc = null;
    byte bytes[] = null;
    Hash md = null;
    long length = 0;
    Vector contents = new Vector();
      String cksum = null;

    try
    {
      fc = (FileConnection)Connector.open((new StringBuffer()).append(directory).append(fileName).toString());
      length = fc.fileSize();
      // Chunks are 65536/2 = 32768 bytes, and the count rounds up: a 70000-byte file has 2 full
      // chunks plus 4464 bytes, so numChunks is 3.
      bytes = new byte[65536/2];
      int numChunks = (int)(length / (65536/2));
      if(length % (65536/2) != 0L)
        numChunks++;
      is = null;

      // checksum of every chunk
      is = fc.openInputStream();
      // One MD5 digest per chunk, Base64-encoded and stored in file order; a zero-length file has
      // no chunks, so the vector stays empty.
      for(int i = 1; i <= numChunks; i++)
      {
        bas = new ByteArrayOutputStream();
        bytes = new byte[65536/2];
        int bytesRead;
        // One read per chunk into a fresh buffer; bytesRead limits what goes into bas, so a short
        // last chunk is hashed without the buffer's trailing zeros.
        if((bytesRead = is.read(bytes)) != -1)
          bas.write(bytes, 0, bytesRead);
        byte inStr[] = bas.toByteArray();
        md = new MD5Digest();
        byte outStr[] = new byte[md.getHashSize()];
        md.update(inStr, 0, inStr.length);
        md.doFinal(outStr, 0);
        contents.addElement(new String(Base64Util.encode(outStr)));
      }
      // The stream is reopened from the start, because the chunk loop has already consumed it.
      is.close();
      is = null;
      is = fc.openInputStream();
      // large files: the whole-file checksum covers only the first two and the last two chunks
      if(length > 512000L)
      {
        // Example: 600000 bytes gives numChunks 19; the first two chunks are kept, 15 are read and
        // discarded, and chunks 18 and 19 are kept, the last being 10176 bytes long.
        bas = new ByteArrayOutputStream();
        int j = 0;
        for(; j < 2; j++)
        {
          bytes = new byte[65536/2];
          int bytesRead;
          if((bytesRead = is.read(bytes)) != -1)
            bas.write(bytes, 0, bytesRead);
        }

        int k = 0;
        // The skip reads reuse the last buffer and discard its contents. Any file over 512000
        // bytes has at least 16 chunks, so this count is at least 12.
        for(; k < numChunks - 4; k++)
          is.read(bytes);

        int m = 0;
        for(; m < 2; m++)
        {
          bytes = new byte[65536/2];
          int bytesRead;
          if((bytesRead = is.read(bytes)) != -1)
            bas.write(bytes, 0, bytesRead);
        }

        bytes = bas.toByteArray();
      } else
      {
        bas = new ByteArrayOutputStream();
        // Here the length is at most 512000, so the int cast keeps it exact; one read of the whole
        // buffer feeds bas.
        bytes = new byte[(int)length];
        int bytesRead;
        if((bytesRead = is.read(bytes)) != -1)
          bas.write(bytes, 0, bytesRead);
        bytes = bas.toByteArray();
      }
      // Whichever branch ran, the bytes collected in bas are hashed once more into the file-level
      // checksum.
      md = new MD5Digest();
      byte digestBytes[] = new byte[md.getHashSize()];
      md.update(bytes, 0, bytes.length);
      md.doFinal(digestBytes, 0);
      cksum = new String(Base64Util.encode(digestBytes));
      if(is != null)
      {
        is.close();
        is = null;
      }
      // The source stream and connection are closed and nulled here, so finally only closes the
      // output stream and the metadata file's connection.
      bas.close();
      bas = null;
      if(fc != null)
      {
        fc.close();
        fc = null;
      }
      // For file name "a.jpg" and rsid 7, the path is the chunk-downloads directory followed by
      // "a.jpg_RSID_7" and the fixed extension; the same expression builds the returned path.
      fc = (FileConnection)Connector.open((new StringBuffer()).append(app.getChunkDownloadsPath()).append(fileName).append("_RSID_").append(rsid).append(".mbit").toString());
      // An existing metadata file is reused rather than recreated, emptied so that no bytes of a
      // longer earlier one are left after the new end.
      if(!fc.exists())
        fc.create();
      else
        fc.truncate(0L);
      os = fc.openOutputStream();
      // The XML is written in pieces with String.getBytes(), the platform's default encoding.
      // Name, title and description pass through xmlText; the MIME type, size and checksums are
      // written as they are.
      os.write("<mbit version=\"2\">".getBytes());

      os.write("<share>".getBytes());

      os.write("<file>".getBytes());
      os.write((new StringBuffer()).append("<name>").append(xmlText(fileName)).append("</name>").toString().getBytes());
      os.write((new StringBuffer()).append("<type>").append(MimeTypes.getMimeType(fileName)).append("</type>").toString().getBytes());
      os.write((new StringBuffer()).append("<size>").append(String.valueOf(length)).append("</size>").toString().getBytes());
      os.write((new StringBuffer()).append("<checksum>").append(cksum).append("</checksum>").toString().getBytes());
      os.write("<chunks>".getBytes());
      // Chunk elements follow the digest vector's order, which is the order of the chunks in the
      // file.
      for(int chunkIndex = 0; chunkIndex < contents.size(); chunkIndex++)
      {
        os.write("<chunk><checksum>".getBytes());
        os.write(((String)contents.elementAt(chunkIndex)).getBytes());
        os.write("</checksum></chunk>".getBytes());
      }

      os.write("</chunks></file>".getBytes());

      os.write((new StringBuffer()).append("<title>").append(xmlText(title)).append("</title>").toString().getBytes());
      os.write((new StringBuffer()).append("<description>").append(xmlText(desc)).append("</description>").append("</share></mbit>").toString().getBytes());
      // The path is assigned only after the last write; an exception at any earlier point replaces
      // it with an "ERROR - ..." message.
      createFileOutput = (new StringBuffer()).append(app.getChunkDownloadsPath()).append(fileName).append("_RSID_").append(rsid).append(".mbit").toString();
    }catch(NullPointerException e)
    {
      createFileOutput = "ERROR - Can't Create Metadata";
      logger.log((new StringBuffer()).append("MediaLibController createShareMeta ").append(e.toString()).toString());
    }
    catch(OutOfMemoryError e)
    {
      // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to get the "Out
      // Of Memory" text instead of escaping the method.
      createFileOutput = "ERROR - Out Of Memory";
      logger.log((new StringBuffer()).append("MediaLibController createShareMeta ").append(e.toString()).toString());
    }
    catch(Exception e)
    {
      createFileOutput = "ERROR - Can't Create Metadata";
      logger.log((new StringBuffer()).append("MediaLibController createShareMeta ").append(e.toString()).toString());
    }
    finally
    {
      // After a success, this block closes the output stream and the metadata file's connection;
      // after a failure, it closes whatever was still open.
      try
      {
        if(is != null)
          is.close();
        if(os != null)
          os.close();
        if(bas != null)
          bas.close();
        if(fc != null)
          fc.close();
      }
      catch(Exception ex)
      {
        logger.log((new StringBuffer()).append("[MediaLibController] createShareMeta f-clause: ").append(ex.toString()).toString());
      }
    }
    return createFileOutput;
  }

  /**
   * The text with its markup characters written as entities, so that it stays one text element of
   * the metadata XML.
   */
  private static String xmlText(String text)
  {
    // Example: "Tom & Jerry <1>" becomes "Tom &amp; Jerry &lt;1&gt;"; quotes are left as they are.
    // A null title or description throws NullPointerException, which createShareMetadata reports
    // as "Can't Create Metadata".
    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if(c == '&')
        sb.append("&amp;");
      else if(c == '<')
        sb.append("&lt;");
      else if(c == '>')
        sb.append("&gt;");
      else
        sb.append(c);
    }
    return sb.toString();
  }


  private void runInProgress(Thread thread, String progressMsg, boolean searchBar)
  {
    // The same screen object is reset for each operation with the configured site name, the
    // message and the searchBar flag.
    progressBarUI.reset(NetworkConfig.siteName, progressMsg, searchBar);
    app.getDisplayManager().show(progressBarUI);
    // The progress screen is pushed before the thread starts, so the worker's goBack, pop and
    // dismissProgress calls find it already on the stack.
    thread.start();
  }

  /**
   * Types 0, 1 and 2 map to the image, music and video stores; type 3 and any other value return
   * null.
   */
  private MediaLibraryStoreBase getRecordStore(byte mediaType)
  {
        switch(mediaType)
        {
        case 0:
            return (ImageLibraryStore)app.getRS((byte)6);

        case 1:
            return (MusicLibraryStore)app.getRS((byte)7);

        case 2:
            return (VideoLibraryStore)app.getRS((byte)8);
        }
        return null;

  }

  /**
   * Used as a MIME-type prefix in getSubMediaFiles; the empty string returned for other values
   * matches every MIME type.
   */
  private static String getMediaTypeKey(byte mediaType)
  {
        switch(mediaType)
        {
        case 0:
          return "image";

        case 1:
          return "audio";

        case 2:
          return "video";
        }
        return "";
  }

  /**
   * After a share or a publish the library list comes back: its entry on the stack and the forms
   * above it go, so Back from the list goes to the screen before it.
   */
  private void leaveFinishedForms()
  {
    DisplayStack stack = app.getDisplayManager();
    // Scans from the top, and setSize(i) keeps only the entries below the topmost
    // MediaLibraryList. Example: [Home, List, GroupList, Progress] becomes [Home]. If no list is
    // on the stack, nothing changes.
    for(int i = stack.size() - 1; i >= 0; i--)
      if(stack.elementAt(i) instanceof MediaLibraryList)
      {
        stack.setSize(i);
        return;
      }
  }

  /**
   * The list is reloaded before it is returned, so each caller shows fresh contents; any type
   * other than 0, 1 or 2 returns null.
   */
  private MediaLibraryList getMyMediaList(byte mediaType)
  {
    MediaLibraryList mediaLibList = null;
    if(mediaType == 0)
    {
        app.getMyPicturesLs().reload();
        mediaLibList = app.getMyPicturesLs();
    } else
    if(mediaType == 1)
    {
        app.getMyMusicLs().reload();
        mediaLibList = app.getMyMusicLs();
    } else
    if(mediaType == 2)
    {
        app.getMyVideosLs().reload();
        mediaLibList = app.getMyVideosLs();
    }
    return mediaLibList;
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    // Confirm removes the entry remembered by the last missing-file alert, through the
    // MediaLibController that the app returns, then leaves the alert and shows the reloaded list
    // for the remembered type.
    if(command == UiCommands.confirmCommand)
    {
        ((MediaLibController)app.getController((byte) 4)).removeFromLibrary(selectedFile, mediaType);

        app.getDisplayManager().goBack();
        MediaLibraryList mediaLibList = getMyMediaList(mediaType);

        app.getDisplayManager().show(mediaLibList);
    } else if(command == okCommand)
    {
      // OK only comes from the modal search alerts, and it simply goes back.
      app.getDisplayManager().goBack();
    }
  }

  private Command okCommand;
  /**
   * Set only on the missing-file path and read only in commandAction; the parameters named
   * mediaType in the other methods shadow this field.
   */
  private byte mediaType;
  private FileEntry selectedFile;
  private ProgressScreen progressBarUI;


}
