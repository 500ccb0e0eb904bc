/*
 * Runs one background download worker that takes file downloads from a shared queue, gets server
 * tickets for each file's unfinished chunks, hands ready chunks to a small pool of chunk worker
 * threads, and joins the chunk data files into one saved file once every chunk is reported.
 * downloadLoop drives each pass. fetchChunks runs on its own thread and feeds chunks back through
 * handleEvent into readyQueue, and getNextChunkDownload pops them for the round-robin in
 * downloadLoop. The round-robin ends when pendingChunkCount, lowered through decrementChunksLeft,
 * reaches zero or a reset sets it to zero. After a full download, saveFile writes the file,
 * shareFile records it in a media library with per-chunk MD5 hashes, and resetWithQueue clears the
 * per-file state before the next download.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import tv.mbit.j2me.MBitJava;

/**
 * Three locks are in play: the queue's monitor guards taking work and shutdown; this object's
 * monitor guards pendingChunkCount, getStatus and the ready-chunk wait; readyQueue's monitor
 * guards its contents. handleEvent and popReadyChunk take this object's lock first and
 * readyQueue's second, and updateProgress takes readyQueue's lock alone.
 */
public final class NonP2PFileDownloadThread extends ServiceThread {
    private Logger logger;
    /**
     * Set only by shutdown under the queue lock, and checked at the top of each pass and in the
     * exception handler to decide whether the loop goes on.
     */
    private boolean quit = false;
    /**
     * -1 after construction or a reset, 0 while working, 1 while the loop sleeps because all chunk
     * workers are busy, 2 while getNextChunkDownload waits for a ready chunk; handleEvent
     * interrupts this thread only in state 2.
     */
    public byte status = -1;
    /**
     * The download being worked on, also returned by getSession; cleared at the start of each pass
     * and by resetWithQueue, so it can become null while its chunks are still in flight.
     */
    public FileDownload currentFileDownload = null;
    /**
     * Second reference to the same queued download that resetWithQueue does not clear, so the
     * assembly step after the round-robin still knows which file it handles.
     */
    private FileDownload tempFileDownload = null;
    /**
     * Chunk workers started for the current file; pause and shutdown walk this list to pause each
     * of them.
     */
    private Vector chunkDownloadThreads = null;
    /**
     * Incomplete chunk records loaded from the chunk store for the current file; also used as a
     * lock while the ticket state is read.
     */
    private Vector chunkDownloads = null;
    /**
     * First-in first-out list of chunks whose tickets are ready, filled by handleEvent, drained by
     * popReadyChunk and pruned by updateProgress.
     */
    private Vector readyQueue = null;
    //This variable marks how many chunk downloads haven't been started
    public int pendingChunkCount = 0;
    /**
     * Set true when getNextChunkDownload resets the thread because the remaining count met
     * resetMarker; it is logged at assembly time and set back to false only after a full download.
     */
    private boolean threadRestartedDueToLackOfSource = false;
    /**
     * Used only to tell threads apart in log messages.
     */
    public int threadId;
    /**
     * Chunks the server answered with code 3010 in the last fetchChunks reply; null until the
     * first fetch or reset, and its size feeds resetMarker.
     */
    private Vector noSourceChunks = null;
    //number of no sources downloads to restart
    private int resetMarker = 0;

    /**
     * Leaves noSourceChunks null and resetMarker at 0; both are set later by fetchChunks or
     * resetWithQueue.
     */
    public NonP2PFileDownloadThread(MBitJava app, Vector queue, int id) {
        super(app, queue);
        threadId = id;
        this.app = app;
        logger = this.app.getLogger();
        quit = false;
        status = -1;
        currentFileDownload = null;
        tempFileDownload = null;
        chunkDownloadThreads = new Vector();
        chunkDownloads = new Vector();
        readyQueue = new Vector();
        pendingChunkCount = 0;
    }

    /**
     * Drops all per-file state and points the thread at the given queue, while tempFileDownload,
     * quit and threadRestartedDueToLackOfSource keep their values. Setting pendingChunkCount to 0
     * makes the round-robin in downloadLoop end at its next check, which is how a reset from
     * getNextChunkDownload or pause stops work on the current file. Workers in the old list are
     * not touched here; pause stops them before it calls this.
     */
    private void resetWithQueue(Vector queue) {
        status = -1;
        currentFileDownload = null;
        this.queue = queue;
        chunkDownloadThreads = new Vector();
        chunkDownloads = new Vector();
        readyQueue = new Vector();
        pendingChunkCount = 0;
        resetMarker = 0;
        noSourceChunks = new Vector();
    }

    /**
     * Starts this service's thread; the work itself happens in run.
     */
    public final void process() {
        start();
    }

    public final void run() {
        downloadLoop();
    }

    /**
     * Each pass takes one queued download and carries it from ticket request to assembly, then
     * resets to the data manager's pending task list. The loop runs until quit is set, and an
     * exception anywhere in a pass ends that pass.
     */
    private void downloadLoop() {
        try {
            while (!quit) {
                currentFileDownload = null;
                tempFileDownload = null;
                // The queue's monitor is shared with shutdown, which notifies it; the wait has no
                // timeout, so an idle loop wakes only on a notify or an interrupt.
                synchronized (queue) {
                    if (queue.size() > 0) {
                        // Reading and removing the head under the same lock keeps any other thread
                        // working on this queue from taking the same entry.
                        currentFileDownload = (FileDownload) queue.elementAt(0);
                        tempFileDownload = (FileDownload) queue.elementAt(0);
                        queue.removeElementAt(0);
                    } else {
                        try {
                            queue.wait();
                        } catch (InterruptedException ie) {
                            logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " FDL, " + threadId
                                    + " fdl_queue interrupted");
                        }
                    }
                }
                // After a wait, currentFileDownload is still null, so the pass only logs and loops
                // back to check quit and the queue again.
                if (currentFileDownload != null) {
                    status = 0;
                    // Only chunks that the store lists as incomplete are loaded, so a resumed
                    // download fetches just the parts that are missing.
                    chunkDownloads = getChunkDownloads(currentFileDownload);
                    if (chunkDownloads == null || chunkDownloads.size() == 0) {
                        // With nothing left to fetch, the thread resets to the pending task list
                        // and goes on to its next download without assembling anything.
                        resetWithQueue(app.getDataManager().pendingTasks);
                        continue;
                    }

                    boolean haveNoSource = false;
                    boolean haveTicket;

                    //check whether this chunk have source or not
                    synchronized (chunkDownloads) {
                        ChunkDownload cdl = null;

                        // Only the first chunk is inspected, and its state stands for the whole
                        // file when choosing between asking for tickets and reusing the stored
                        // ones.
                        cdl = (ChunkDownload) chunkDownloads.elementAt(0);
                        logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " "
                                + cdl.toString());
                        try {
                            // A downloadBy of 0 is what fetchChunks stores for chunks the server
                            // answered 3010.
                            if (cdl.downloadBy == 0) {
                                haveNoSource = true;
                            }
                        } catch (Exception ex) {
                        }

                        // A ticketId of -1 marks a chunk for which no ticket has been stored yet.
                        if (cdl.ticketId == -1) {
                            haveTicket = false;
                        } else {
                            haveTicket = true;
                        }
                        logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " "
                                + "haveNoSource:" + haveNoSource
                                + ",haveTicket:" + haveTicket);
                    }
                    // Without a ticket, fetchChunks asks the server on its own thread and this
                    // pass does not wait for the answer; chunks with code 1002 arrive later
                    // through handleEvent.
                    if (!haveTicket) {//belum dapat ticket
                        // 0 requests getChunksShare, 1 requests getChunks
                        byte type = 0;
                        if (haveNoSource)//tiada source
                        {
                            type = 1;
                        }

                        fetchChunks(currentFileDownload.shareId, currentFileDownload.fileId, type, chunkDownloads);
                    } else {//sudah ada ticket
                        synchronized (chunkDownloads) {
                            logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " "
                                    + currentFileDownload.fileId + " Have a ticket");
                            // With stored tickets, each chunk whose downloadStatus is not 1 is
                            // queued again by its stored downloadBy: 4 goes to the data manager's
                            // waiting list, 3 goes to readyQueue through handleEvent, and any
                            // other value is left alone.
                            int length = chunkDownloads.size();
                            logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " "
                                    + "cdl_queue.size()=" + chunkDownloads.size());
                            ChunkDownload cdl;
                            for (int i = 0; i < length; i++) {
                                cdl = (ChunkDownload) chunkDownloads.elementAt(i);
                                if (cdl.downloadStatus != 1) {
                                    if (cdl.downloadBy == 4) {
                                        app.getDataManager().addWaitingChunkDownload(cdl);
                                    } else if (cdl.downloadBy == 3) {
                                        handleEvent(cdl);
                                    }
                                }
                            }
                        }
                    }

                    //This variable marks how many chunk downloads haven't been started
                    pendingChunkCount = chunkDownloads.size();
                    //allowed number of concurrent chunk download threads for a file
                    int no = app.getAllowedNumOfConcurrentChunkDownloadsPerFile();
                    //if number of chunk downloads is less than the allowed
                    //number, override allowed number with number of chunk downloads
                    no = chunkDownloads.size() < no ? chunkDownloads.size() : no;

                    // Starts the smaller of the allowed count and the chunk count, with ids from 0
                    // upward. Example: an allowed count of 3 and 2 incomplete chunks gives workers
                    // 0 and 1.
                    for (int i = 0; i < no; i++) {
                        ChunkDownloadThreadNonP2P cdlt = new ChunkDownloadThreadNonP2P(app, this, i);
                        cdlt.execute();
                        chunkDownloadThreads.addElement(cdlt);
                    }

                    try {
                        // Gives the new workers and the ticket request five seconds before chunks
                        // are handed out.
                        Thread.sleep(5000);
                    } catch (InterruptedException ex) {
                        logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "Error Berikempatan ChunkDownloadThread");
                    }

                    ChunkDownload cdl;
                    WorkerThread cdlt;
                    int j = 0;
                    int no_of_busy = 0;

                    // This is a round-robin over the workers. The loop runs until the workers have
                    // reported every chunk through decrementChunksLeft(), or until a reset sets
                    // pendingChunkCount to 0.
                    while (pendingChunkCount > 0) {
                        // j walks the worker list in a circle, and no_of_busy counts the workers
                        // found stopped or busy during the current sweep.
                        cdlt = (WorkerThread) chunkDownloadThreads.elementAt(j);
                        if (cdlt.isStopped() || cdlt.isBusy()) {
                            no_of_busy += 1;
                        } else if ((cdl = getNextChunkDownload()) != null) {
                            cdlt.setChunkDownload(cdl);
                            // 1: the chunk download thread is sleeping while waiting for a chunk download
                            if (cdlt.getStatus() == 1) {
                                // Interrupting wakes the waiting worker so it takes the chunk now;
                                // a worker in another state still has the chunk set but is not
                                // woken.
                                cdlt.interrupt();
                                cdlt.setBusy();
                            } else {
                                logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "cdlt.getStatus() != ChunkDownloadThread.SLEEP_WAIT_FOR_CDL ; status is " + cdlt.getStatus());
                            }
                        } else {
                            logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "getNextChunkDownload() null");
                        }
                        j += 1;
                        // At the end of each full sweep, if every worker was stopped or busy,
                        // status becomes 1 and the loop sleeps for 75 seconds before sweeping
                        // again; the count starts over either way.
                        if (j == chunkDownloadThreads.size()) {
                            j = 0;
                            if (no_of_busy == chunkDownloadThreads.size()) {
                                logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "FDL SLEEP_ALL_CDLT_BUSY");
                                status = 1;
                                try {
                                    logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "FDL A");
                                    Thread.sleep(75000);
                                    logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "FDL B");
                                } catch (InterruptedException ex) {
                                    logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "FDL C");
                                }
                                logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "FDL D");
                                status = 0;
                            }
                            no_of_busy = 0;
                        }
                        try {
                            // A short pause after each worker keeps the loop from spinning while
                            // chunks download.
                            Thread.sleep(680);
                        } catch (InterruptedException ex) {
                        }
                    }

                    if (tempFileDownload == null) {
                        logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "fdl_temp is null");
                    } else {
                        logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "fdl_temp: " + tempFileDownload);
                    }
                    logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "Time to assemble chunks, " + pendingChunkCount + " ; " + threadRestartedDueToLackOfSource);
                    // tempFileDownload still holds the file when a reset in getNextChunkDownload
                    // has already cleared currentFileDownload. A cancelled download is no longer
                    // listed: it counts as unfinished, so this thread goes on to the next one.
                    DownloadInfo currentDownload = app.getDataManager().findCurrentDownload(tempFileDownload.fileId, tempFileDownload.shareId);
                    // A missing entry gives -1, so assembly needs both every chunk reported and
                    // the download listed at exactly 100 percent.
                    int download = currentDownload == null ? -1 : currentDownload.getPercentageDownloaded();

                    // pendingChunkCount is 0 both after all chunks are reported and after a reset;
                    // only the 100 percent check tells these cases apart.
                    if (pendingChunkCount == 0 && download == 100) {
                        System.out.println("[FileDownloadThread_NonP2P] " + threadId + " " + "%download = 100");
                        int rCode = -1;
                        // The server is told of the download only when NetworkConfig.isMainBrand
                        // is false, and then only a result of 1000 lets assembly go ahead. When
                        // isMainBrand is true, rCode stays -1 and assembly goes ahead without the
                        // call.
                        if (NetworkConfig.isMainBrand == false) {
                            System.out.println("[FileDownloadThread_NonP2P] " + threadId + " " + "call notifyDownload");
                            rCode = notifyDownload(app.getSessionId(), tempFileDownload.shareId);
                        }

                        if ((rCode == 1000 && NetworkConfig.isMainBrand == false) || NetworkConfig.isMainBrand == true) {
                            try {
                                logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "fdl.getFileId(): " + tempFileDownload.fileId + ", fdl.getShareId(): " + tempFileDownload.shareId);

                                // The entry is looked up again because the download may have been
                                // removed since the percentage was first read.
                                DownloadInfo cd = app.getDataManager().findCurrentDownload(tempFileDownload.fileId, tempFileDownload.shareId);

                                if (cd != null) {
                                    logger.showMessage("" + app.getDataManager().findCurrentDownload(
                                            tempFileDownload.fileId,
                                            tempFileDownload.shareId).getPercentageDownloaded() + "% Downloaded");

                                    if (app.getDataManager().findCurrentDownload(
                                            tempFileDownload.fileId,
                                            tempFileDownload.shareId).getPercentageDownloaded() == 100) {
                                        // The file download record is marked with downloadStatus 1
                                        // and written to store 3 before saveFile runs; the
                                        // finished flag, the display update and the end timestamp
                                        // follow only when saveFile returns true.
                                        logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "{Timestamp @BEGIN} " + StringUtils.getTimestamp());

                                        //update filedownload
                                        tempFileDownload.downloadStatus = 1;
                                        ((FileDownloadStore) app.getRS((byte) 3)).updateFileDownload((int) tempFileDownload.rsId, tempFileDownload);

                                        logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "setting filedownload status = completed");

                                        //Save File
                                        if (saveFile()) {
                                            //create media library entry for shared file
                                            shareFile();
                                            //update download info
                                            app.getDataManager().findCurrentDownload(
                                                    tempFileDownload.fileId,
                                                    tempFileDownload.shareId).finishedAssembling = true;
                                            //broadcast download finished
                                            app.getDataManager().updateMyDownloadsDisplay(tempFileDownload.fileId, tempFileDownload.shareId);
                                            logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "{Timestamp @END} " + StringUtils.getTimestamp());
                                        }

                                    } else {
                                        logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "Unable to assemble file. Not all chunks are downloaded completely.");
                                    }
                                } else {
                                    logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "Get Current download failed.");
                                }

                            } catch (Exception ex) {
                                logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "assembly ERROR: " + ex.getMessage());
                            }
                        } else {
                            // Reached when notifyDownload returns anything other than 1000: the
                            // download is cancelled through controller 3, and an alert that stays
                            // until the user dismisses it says that billing failed.
                            logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "do cancel download.");
                            System.out.println("[FileDownloadThread_NonP2P] " + threadId + " " + "do cancel download.");

                            //view download
                            DownloadInfo cd = app.getDataManager().findCurrentDownload(tempFileDownload.fileId, tempFileDownload.shareId);
                            //cancel the download
                            ((CurrentDownloadsController) app.getController((byte) 3)).cancelDownload(false, cd, false);
                            //notify user
                            Alert alrt = new Alert("Error", "Sorry, the billing has failed. The download of " + tempFileDownload.fileName + " is cancelled. Please try again later", null, AlertType.ERROR);
                            alrt.setTimeout(Alert.FOREVER);
                            app.getDisplay().setCurrent(alrt);
                        }
                        // Cleared before the reset below; only this path sets
                        // threadRestartedDueToLackOfSource back to false.
                        tempFileDownload = null;
                        threadRestartedDueToLackOfSource = false;
                        logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "END Time to assemble chunks");
                    } else {
                        // An unfinished file, whether dropped by a reset or cancelled elsewhere,
                        // only leads to setFileThreadFinished(true) before the reset below.
                        tempFileDownload = null;
                        logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "threadRestartedDueToLackOfSource is " + threadRestartedDueToLackOfSource);
                        app.setFileThreadFinished(true);
                    }
                    //reset bagi ensure yang bagai refresh list, ianya fresh
                    resetWithQueue(app.getDataManager().pendingTasks);
                } else {
                    logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "fdl is null");
                }
            }//end while

        } //end try
        catch (Exception ex) {
            logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "doWork() exception : " + ex.getMessage());
            // One download's failure drops that download; the loop goes on with the queue.
            if (!quit) {
                // The reset drops the file that failed and points the thread back at the pending
                // task list before the loop starts again.
                resetWithQueue(app.getDataManager().pendingTasks);
                downloadLoop();
            }
        }
    }

    /**
     * Concatenates the chunk data files for positions 1 to totalNumOfChunks, in that order, into
     * the folder for the file's media type, then deletes those chunk files and their chunk
     * download records. Returns false, with the chunk files left in place, if the name is not a
     * plain file name, the target is a directory, any chunk file cannot be read, or an exception
     * is thrown.
     */
    private boolean saveFile() {
        logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "{Timestamp @start of saveFile()} "
                + StringUtils.getTimestamp());

        boolean result = false;
        FileConnection fc = null;
        OutputStream os = null;
        try {
            byte[] data = null;
            String filepathToStoreDownloadedFile = getSavePath(tempFileDownload.mimeType);
            logger.showMessage("*** filepathToStoreDownloadedFile = " + filepathToStoreDownloadedFile);
            //get total number of chunks
            int totalNumOfChunks = tempFileDownload.totalNumOfChunks;
            //create output stream for saving downloaded file

            if (!isPlainFileName(tempFileDownload.fileName)) {
                // The name was checked above to be a single entry without separators, so the URL
                // built below points inside the chosen folder.
                logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "invalid file name: " + tempFileDownload.fileName);
                return false;
            }
            fc = (FileConnection) Connector.open(StringUtils.toFileUrl(filepathToStoreDownloadedFile + tempFileDownload.fileName), Connector.READ_WRITE);
            // If a directory already has the target name, the file is not saved. An existing
            // file is overwritten from its start and cut to the new length.
            if (fc.isDirectory()) {
                fc.close();
                return false;
            }
            // The existing comment above applies: an existing file is cut to length 0 before new
            // data is written.
            if (!fc.exists()) {
                fc.create();
            } else {
                fc.truncate(0);
            }
            os = fc.openOutputStream();

            String filePathName;
            for (int i = 1; i <= totalNumOfChunks; i++) {
                //get and load file path name
                filePathName = app.getChunkDownloadsPath() + "F" + tempFileDownload.fileId + "_S" + tempFileDownload.shareId + "_P" + i + ".mbitdat";
                if (((data = FileConnections.readFile(logger, filePathName)) == null)) {
                    return false;
                } else {
                    os.write(data);
                }
            }

            // Closing here and setting the references to null lets the finally block skip a second
            // close.
            if (fc != null) {
                fc.close();
                fc = null;
            }
            if (os != null) {
                os.close();
                os = null;
            }

            logger.showMessage("Downloaded file " + tempFileDownload.fileName + " has been stored into memory: " + filepathToStoreDownloadedFile + tempFileDownload.fileName);

            //delete physically the mbitdat files
            for (int i = 1; i <= totalNumOfChunks; i++) {
                // Deletion runs only after every chunk file was read and written, so a failed save
                // keeps them for another attempt.
                filePathName = app.getChunkDownloadsPath() + "F" + tempFileDownload.fileId + "_S" + tempFileDownload.shareId + "_P" + i + ".mbitdat";
                FileConnections.deleteFile(logger, filePathName);
            }

            //delete ChunkDownloads records
            ChunkDownloadStore cdlStore = null;
            long[] rsids = null;
            cdlStore = (ChunkDownloadStore) app.getRS((byte) 4);
            // A null array from the store means there are no records to remove.
            rsids = cdlStore.getChunkDownloadRSIDs(tempFileDownload.fileId, tempFileDownload.shareId);
            if (rsids != null) {
                for (int i = 0; i < rsids.length; i++) {
                    cdlStore.removeChunkDownload((int) rsids[i]);
                }
            }
            result = true;
        } catch (Exception ex) {
            logger.showMessage("[FileDownloadThread] saveFile: " + ex.toString());
            result = false;
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                logger.showMessage("[FileDownloadThread] f-clause saveFile(): " + e.toString());
            }
        }
        logger.showMessage("[FileDownloadThread_NonP2P] {Timestamp @end of saveFile()} " + StringUtils.getTimestamp());
        return result;
    }

    /**
     * returns true if the name denotes a single entry within its folder
     */
    private static boolean isPlainFileName(String name) {
        // Example: "song.mp3" passes, while "..", "a/b.mp3" and a name holding a backslash fail.
        if (name == null || name.length() == 0 || name.equals(".") || name.equals("..")) {
            return false;
        }
        return name.indexOf('/') == -1 && name.indexOf('\\') == -1;
    }

    /**
     * returns file path name to store file
     */
    private String getSavePath(String mediaTypeStr) {
        // Picks the folder from the part of the MIME type before the first slash, compared without
        // regard to case: audio, image and video map to the default folders in settings, and any
        // other type, or a type without a slash, uses the platform's fileconn.dir.photos property.
        // Example: "video/3gpp" gives the videos folder, "application/pdf" the photos property. A
        // null argument throws.
        String path;
        int index = mediaTypeStr.indexOf('/');
        // default
        path = System.getProperty("fileconn.dir.photos");
        if (index != -1) {
            String mediaType = mediaTypeStr.substring(0, index);
            if (mediaType.equalsIgnoreCase("audio")) {
                path = app.getSettings().musicDefaultFolder;
            } else if (mediaType.equalsIgnoreCase("image")) {
                path = app.getSettings().picturesDefaultFolder;
            } else if (mediaType.equalsIgnoreCase("video")) {
                path = app.getSettings().videosDefaultFolder;
            }
        }
        return path;
    }

    /**
     * *************************
     * share the fdl
     **************************
     */
    private void shareFile() {
        // Registers the saved file: gets a record id from the library store for its media type,
        // builds a library record, adds its per-chunk hashes to the shared chunks store, then adds
        // the record to the media store and to the data manager's cache. Nothing is recorded when
        // the folder or name is empty or the id is below 1.
        logger.showMessage("[FileDownloadThread_NonP2P] {Timestamp @start of shareFile} " + StringUtils.getTimestamp());
        FileConnection fc = null;
        InputStream is = null;
        String mimeType = tempFileDownload.mimeType;
        String fileName = tempFileDownload.fileName;
        String filePathName = getSavePath(mimeType);
        MediaLibraryFile si;
        FileEntry fileEntry = null;
        int rsid = 0;
        // getMediaType always returns 0, 1 or 2, so the switch below picks store 6, 7 or 8.
        byte type = getMediaType(mimeType);

        switch (type) {
            case 0:
                rsid = app.getRS((byte) 6).getNextRecordId();
                break;
            case 1:
                rsid = app.getRS((byte) 7).getNextRecordId();
                break;
            case 2:
                rsid = app.getRS((byte) 8).getNextRecordId();
                break;
        }

        // A store that reports a next record id below 1 causes nothing at all to be recorded.
        if (filePathName != null && filePathName.length() > 0 && fileName != null && fileName.length() > 0 && rsid >= 1) {
            logger.showMessage("FileDownloadThread pathname of shared file: " + filePathName);
            si = new MediaLibraryFile(filePathName,
                    fileName, "", "", rsid,
                    tempFileDownload.fileId, tempFileDownload.shareId, -1, (byte) 1);
            fileEntry = new FileEntry(fileName, rsid, (byte) 1, filePathName);

            // The hashes are read from the file just written, so this needs saveFile to have
            // finished writing it.
            si = getChunksInfo(si);

            //Save shareItem to the shared chunk store
            SharedChunksStore chunkStore = (SharedChunksStore) app.getRS((byte) 5);
            chunkStore.addChunks(si);

            logger.showMessage("Sharing of downloaded file done!");

            // The same type chooses the library store, is passed to addCacheItem, and matches the
            // constant given to updateCacheItem.
            if (type == 0) {
                ImageLibraryStore imageItems = (ImageLibraryStore) app.getRS((byte) 6);
                imageItems.addRecord(si);
                //separate entry ad add entry in media library
                app.getDataManager().addCacheItem(fileEntry, type);
                //got media changes
                app.getDataManager().updateCacheItem(fileEntry, (byte) 0);

            } else if (type == 1) {
                MusicLibraryStore audioItems = (MusicLibraryStore) app.getRS((byte) 7);
                audioItems.addRecord(si);
                //separate entry and add entry in media library
                app.getDataManager().addCacheItem(fileEntry, type);
                //set media changes
                app.getDataManager().updateCacheItem(fileEntry, (byte) 1);
            } else if (type == 2) {
                VideoLibraryStore mediaLibraryItems = (VideoLibraryStore) app.getRS((byte) 8);
                mediaLibraryItems.addRecord(si);
                //separate entry and add in media lib
                app.getDataManager().addCacheItem(fileEntry, type);
                app.getDataManager().updateCacheItem(fileEntry, (byte) 2);
            }

        }
        logger.showMessage("{Timestamp @end of shareFile} " + StringUtils.getTimestamp());
    }

    /**
     * Maps the MIME prefix to 0 for image, 1 for audio and 2 for video, the order of stores 6, 7
     * and 8 in shareFile; an unknown prefix or a type without a slash counts as image. Example:
     * "audio/mpeg" gives 1.
     */
    private static byte getMediaType(String mimeType) {
        byte type = 0;  //default image
        //get the type of the new file
        int index = mimeType.indexOf('/');
        if (index != -1) {
            String typeFile = mimeType.substring(0, index);
            if (typeFile.equalsIgnoreCase("audio")) {
                type = 1;
            } else if (typeFile.equalsIgnoreCase("image")) {
                type = 0;
            } else if (typeFile.equalsIgnoreCase("video")) {
                type = 2;
            }
        }

        return type;

    }

    /**
     * return ShareItem with populated all chunks information required.
     * @param si share item describing the file to be shared.
     */
    private MediaLibraryFile getChunksInfo(MediaLibraryFile si) {
        // Reads the saved file in 32768-byte chunks, hashes each with MD5 and adds the hex hash
        // under the chunk's 1-based number, passed as both of addEntry's first two arguments. An
        // error is logged and the item is still returned, holding the entries added before the
        // error.
        FileConnection fc = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        String filepathname = si.path + si.fileName;
        byte[] data = null;
        long moreThanChunkSize = 0;
        int startIndex = 0;

        try {
            // in fileconn form
            if (filepathname.startsWith("file://")) {
                fc = (FileConnection) Connector.open(filepathname);
            } else {
                fc = (FileConnection) Connector.open("file://" + filepathname);
            }

            is = null;
            is = fc.openInputStream();

            baos = new ByteArrayOutputStream();
            long fsize = fc.fileSize();
            logger.showMessage(threadId + " [FileDownloadThread] getChunksInfo fsize: " + fsize);

            // The chunk count rounds up: 70000 bytes is two full chunks plus 4464 bytes, so 3
            // chunks; an empty file gives 0 chunks and no entries.
            long no_of_chunks = fsize / 32768L;
            if (fsize % 32768L != 0) {
                no_of_chunks += 1;
            }

            MD5Digest digest;
            byte[] hash;
            String stringHash = null;

            logger.showMessage(threadId + " [FileDownloadThread] Num of chunks of newly downloaded file: " + no_of_chunks);
            for (int i = 1; i <= no_of_chunks; i++) {
                data = new byte[32768];
                baos = new ByteArrayOutputStream();

                // A single read may return fewer than 32768 bytes, so reads go on until the chunk
                // is full or the stream ends. At end of stream an empty array is hashed.
                int destCount = 0;
                for (int n = 0; destCount < 32768 && (n = is.read(data, destCount, 32768 - destCount)) != -1; ) {
                    destCount += n;
                }

                baos.write(data, 0, destCount);

                data = null;
                data = baos.toByteArray();
                // calculate MD5 hash for this chunk
                hash = new byte[(digest = new MD5Digest()).getHashSize()];
                digest.update(data, 0, data.length);
                digest.doFinal(hash, 0);
                stringHash = new String(HexEncoder.encode(hash));

                //add entry to si
                si.addEntry(i, i, stringHash);
            } //end of for
        } catch (Exception ex) {
            logger.showMessage(threadId + " FileDownloadThread getChunksInfo exception: " + ex.toString());
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
                if (is != null) {
                    is.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {
                logger.showMessage(threadId + " [FileDownloadThread] f-clause getChunksInfo: " + e.toString());
            }
        }

        return si;
    }

    /**
     * Returns the store's incomplete chunk downloads for the file; the empty vector made first is
     * replaced by the store's result, which downloadLoop checks for null.
     */
    private Vector getChunkDownloads(FileDownload fd) {
        Vector collection = new Vector();
        ChunkDownloadStore chunkDownloadStore = (ChunkDownloadStore) app.getRS((byte) 4);
        collection = chunkDownloadStore.getIncompleteChunkDownloads(fd.fileId, fd.shareId);
        return collection;
    }

    /**
     * Runs under this object's lock, the same one handleEvent, popReadyChunk, decrementChunksLeft
     * and getProgress use. Returns the next ready chunk, or null after a wait of up to 75 seconds
     * or after a reset.
     */
    private synchronized ChunkDownload getNextChunkDownload() {
        ChunkDownload cdl = null;

        //check if the thread has reached reachedMarker
        if (resetMarker == pendingChunkCount) {
            logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "resetThread");

            resetWithQueue(app.getDataManager().pendingTasks);
            threadRestartedDueToLackOfSource = true;
            return null;
        }

        try {
            logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "ready_queue.size() --> " + readyQueue.size());
            if (readyQueue != null && readyQueue.size() != 0) {
                //pop the current cdl at index 0
                cdl = popReadyChunk();
            } else {
                // A ready chunk that arrives during the wait is not popped in the same call, since
                // cdl stays null; a later call picks it up.
                if (pendingChunkCount != 0) {//kalau masih ada lagi chunk yang bleum download
                    //Sleep the thread.
                    status = 2;
                    logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "STATUS: SLEEP_WAIT_FOR_READY_CHUNK");
                    try {
                        // wait, not sleep: the lock must be free for handleEvent and the workers'
                        // decrementChunksLeft(), which interrupt this wait
                        wait(75000);
                    } catch (InterruptedException e) {
                        logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "SLEEP_WAIT_FOR_READY_CHUNK interrupted.");
                    }
                }

                // Status returns to 0 whether the wait timed out, was interrupted or was skipped.
                status = 0;
                logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "Status == BUSY");
            }
        } catch (Exception e) {
            logger.showMessage(threadId + " [FileDownloadThread_NonP2P] getNextChunkDownload(): " + e.toString());
        }
        return cdl;
    }

    /**
     * Removes all stored traces of one download: pauses the transfer the data manager finds for
     * it, drops its current download entry, deletes its file download record, each chunk data file
     * and chunk record, and its shared chunk records. Returns true only if no step threw; a step
     * that throws skips the steps after it.
     */
    public final boolean removeFileDownloadRs(long shareId, long fileId) {
        logger.showMessage("[FileDownloadTherad_NonP2P] removeFileDownloadRs shareId:" + shareId + " ; fileId:" + fileId);
        boolean bSuccess = false;
        try {
            FileDownloadStore fds = (FileDownloadStore) app.getRS((byte) 3);
            ChunkDownloadStore cds = (ChunkDownloadStore) app.getRS((byte) 4);
            SharedChunksStore ss = (SharedChunksStore) app.getRS((byte) 5);
            //stop the filedownloadthread
            logger.showMessage("[FileDownloadTherad_NonP2P] Stop the FileDownloadThread");
            ServiceThread st = app.getDataManager().findTransfer(fileId, shareId);
            if (st != null) {
                st.pause();
            }
            //remove current download
            logger.showMessage("[FileDownloadTherad_NonP2P] Remove Current Download");
            app.getDataManager().removeCurrentDownload(fileId, shareId);
            //remove the filedownloadrs
            logger.showMessage("Remove FileDownloadRS");
            FileDownload fd;
            if ((fd = fds.getFileDownload(fileId, shareId)) != null) {
                //remove filedownload record
                fds.deleteFileDownload((int) fd.rsId);
            }
            //remove the mbit data files
            logger.showMessage("[FileDownloadTherad_NonP2P] Delete all mbit file");
            //get and remove its chunk downloads entry
            Vector vcdl;
            if ((vcdl = cds.getChunkDownloads(fileId, shareId)) != null) {
                String filePathName = null;
                byte[] data = null;
                ChunkDownload ccdl;
                for (int i = 0; i < vcdl.size(); i++) {
                    ccdl = (ChunkDownload) vcdl.elementAt(i);
                    // Chunk files are named by each record's pos field here, matching the position
                    // numbers saveFile uses.
                    filePathName = app.getChunkDownloadsPath() + "F" + ccdl.fileId + "_S" + ccdl.shareId + "_P" + ccdl.pos + ".mbitdat";
                    FileConnections.deleteFile(logger, filePathName);
                    //remove the the chunk download itself.
                    cds.removeChunkDownload((int) ccdl.rsid);
                }
            }
            //remove its shared chunk records
            logger.showMessage("[FileDownloadTherad_NonP2P] Remove ChunkDownloadRS");
            ss.removeChunkRecords(fileId, shareId);
            bSuccess = true;
            logger.showMessage("[FileDownloadTherad_NonP2P] Success removeFileDownloadRs: ");
        } catch (Exception e) {
            logger.showMessage("[FileDownloadTherad_NonP2P] [Error] removeFileDownloadRs: " + e.toString());
        }
        return bSuccess;
    }

    /**
     * Sends one ticket request on a new thread and returns at once. Type 0 asks by share id and
     * any other type sends the chunk list. On code 1000 each chunk in the list is matched by
     * chunkId to a returned ticket, which sets its downloadBy, ticket and device and routes it by
     * the ticket's code.
     */
    private void fetchChunks(
            final long shareId,
            final long fileId,
            final byte type,
            final Vector chunks) {
        new Thread() {

            public final void run() {
                String func = null;
                String xml = null;
                if (type == 0) {
                    xml = ((ShareRequest) app.getMBitCSConnect((byte) 3)).getChunksShareUrl(shareId);
                    func = "getChunksShare";
                } else {
                    xml = ((ShareRequest) app.getMBitCSConnect((byte) 3)).getChunksUrl(chunks);
                    func = "getChunks";
                }
                // An error string is only logged; it is still handed to the parser, and a null
                // parse result shows the download failed alert.
                if (xml.startsWith("MBITCS_ERROR")) {
                    logger.showMessage("[FileDownloadTherad_NonP2P] " + threadId + " " + "[" + func + "] Exception : " + xml);
                }
                try {
                    GetChunksShareSchema gcss = null;
                    if ((gcss = ((ShareXmlParser) app.getXMLParser(
                            (byte) 5)).parseGetChunksShare(xml)) != null) {
                        // A result code of 1000 means success.
                        int serverCode = Integer.parseInt(gcss.code);
                        if (serverCode == 1000) {
                            //get chunks share

                            gcss = ((ShareXmlParser) app.getXMLParser((byte) 5)).parseGetChunksShare(xml);

                            //get chunks from gcss
                            Vector vChunks = gcss.chunks;
                            //access rms

                            ChunkDownloadStore cds = (ChunkDownloadStore) app.getRS((byte) 4);

                            ChunkDownload chunkDownload = null;
                            DownloadTicket dt = null;
                            Vector storedChunkDownloads = null;

                            // Rebuilt for each reply, so it holds only chunks answered 3010 this
                            // time.
                            noSourceChunks = new Vector();
                            //check for no source chunks again
                            for (int i = 0; i < chunks.size(); i++) {
                                chunkDownload = (ChunkDownload) chunks.elementAt(i);

                                //access rms chunkdownloads by filedownload
                                storedChunkDownloads = cds.getChunkDownloads(chunkDownload.fileId,
                                        chunkDownload.shareId);

                                //find the chunk download by id matching
                                for (int x = 0; x < vChunks.size(); x++) {
                                    dt = (DownloadTicket) vChunks.elementAt(x);
                                    if (dt.chunkId == chunkDownload.chunkId) {
                                        logger.showMessage("[FileDownloadTherad_NonP2P] " + threadId + " " + "[" + func + "] ChunkId: " + dt.chunkId + " Ticket: " + dt.ticketId + " DownloadBy: " + dt.code);
                                        // Code 1002 marks the chunk with downloadBy 3, and once
                                        // its record is updated it goes straight to readyQueue
                                        // through handleEvent.
                                        if (dt.code == 1002) {
                                            chunkDownload.downloadBy = 3;

                                            //check for any duplication and update rms
                                            chunkDownload.ticketId = dt.ticketId;
                                            chunkDownload.deviceId = dt.deviceId;

                                            // The record is updated only if the stored list holds
                                            // the same chunkId; otherwise the chunk keeps its new
                                            // fields in memory alone.
                                            for (int j = 0; j < storedChunkDownloads.size(); j++) {
                                                if (((ChunkDownload) storedChunkDownloads.elementAt(j)).chunkId == chunkDownload.chunkId) {
                                                    cds.updateChunkDownload((int) chunkDownload.rsid, chunkDownload);
                                                    handleEvent(chunkDownload);
                                                    break;
                                                }
                                            }
                                        } else if (dt.code == 1003) {
                                            // Code 1003 marks the chunk with downloadBy 4 and
                                            // hands it to the data manager's waiting list.
                                            chunkDownload.downloadBy = 4;

                                            chunkDownload.ticketId = dt.ticketId;
                                            chunkDownload.deviceId = dt.deviceId;

                                            for (int j = 0; j < storedChunkDownloads.size(); j++) {
                                                if (((ChunkDownload) storedChunkDownloads.elementAt(j)).chunkId == chunkDownload.chunkId) {
                                                    cds.updateChunkDownload((int) chunkDownload.rsid, chunkDownload);
                                                    app.getDataManager().addWaitingChunkDownload(chunkDownload);
                                                    break;
                                                }
                                            }
                                        } else if (dt.code == 3010) {
                                            // Code 3010 means no source: the chunk is counted and
                                            // marked with downloadBy 0, and the store is written
                                            // only if the stored copy was not already 0. A ticket
                                            // with any other code leaves the chunk unchanged.
                                            noSourceChunks.addElement(chunkDownload);
                                            chunkDownload.downloadBy = 0;
                                            chunkDownload.ticketId = dt.ticketId;
                                            chunkDownload.deviceId = dt.deviceId;

                                            for (int j = 0; j < storedChunkDownloads.size(); j++) {
                                                if (((ChunkDownload) storedChunkDownloads.elementAt(j)).chunkId == chunkDownload.chunkId) {

                                                    if (((ChunkDownload) storedChunkDownloads.elementAt(j)).downloadBy != 0) {
                                                        cds.updateChunkDownload((int) chunkDownload.rsid, chunkDownload);
                                                        logger.showMessage("[FileDownloadTherad_NonP2P] " + threadId + " " + "[" + func + "] update rms to no source");
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                        //end of else if
                                        break;
                                        //end of if for condition dt.chunkId == chunkDownload.chunkId
                                    }
                                } //end of for for every chunks in chunkDownloads of the file download

                            }//end of for
                            // Sets resetMarker from this reply. For getChunksShare it is the
                            // no-source count. For getChunks it is the chunks sent minus the
                            // returned tickets that had a source: 6 sent and 4 tickets, 1 of them
                            // 3010, gives 6 - (4 - 1) = 3.
                            if (func.equals("getChunksShare")) {
                                resetMarker = noSourceChunks.size();
                            } else {
                                logger.showMessage("[FileDownloadTherad_NonP2P] " + threadId + " " + "[" + func + "] vChunks.size()=" + chunks.size()
                                        + ", vNoSource.size()=" + noSourceChunks.size());
                                resetMarker = chunks.size() - (vChunks.size() - noSourceChunks.size());
                            }
                        } else if (serverCode == 3007) {
                            // Overall codes 3007, 3008 and 3010 remove every stored record of the
                            // download; 3010 also leaves the current screen and shows an alert
                            // over the downloads list.
                            logger.showMessage("[FileDownloadThread_NonP2P] Err " + func + ": " + gcss.code + " " + gcss.message);
                            removeFileDownloadRs(shareId, fileId);

                        } else if (serverCode == 3008) {
                            logger.showMessage("[FileDownloadThread_NonP2P] Err " + func + ": " + gcss.code + " " + gcss.message);
                            removeFileDownloadRs(shareId, fileId);
                        } else if (serverCode == 3010) {
                            logger.showMessage("[FileDownloadThread_NonP2P] Err " + func + ": " + gcss.code + " " + gcss.message);
                            removeFileDownloadRs(shareId, fileId);
                            app.getDisplayManager().pop();
                            Alert alertEmpty = new Alert("Error", "Sorry that there is a File problem, please try again later", null, AlertType.ERROR);
                            app.getDisplay().setCurrent(alertEmpty, app.getMyDownloadsMainLs());
                        } else {
                            // Any other overall code is only logged and leaves the chunks as they
                            // were.
                            logger.showMessage("[FileDownloadThread_NonP2P] Err " + func + ": " + gcss.code + " " + gcss.message);
                        }
                    } else {
                        app.getDisplayManager().pop();
                        Alert alert = new Alert("Error", "Download failed. Please try again later.", null, AlertType.ERROR);
                        app.getDisplay().setCurrent(alert, app.getMyDownloadsMainLs());

                        logger.showMessage("[FileDownloadThread_NonP2P] " + func + " null: Err with parser");
                    }
                    logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "end of " + func);
                } catch (Exception e) {
                    logger.showMessage("[FileDownloadThread_NonP2P] " + threadId + " " + "[" + func + "] Exception : " + e.toString());
                }
            }
        }.start();
    }

    public final synchronized int getProgress() {
        // Returns the count of chunks not yet reported, read under the same lock that
        // decrementChunksLeft uses.
        return pendingChunkCount;
    }

    /**
     * Lowers the count that the round-robin in downloadLoop loops on; no method of this class
     * calls it.
     */
    public final synchronized void decrementChunksLeft() {
        pendingChunkCount--;
    }

    //Queue a chunk download that is ready to be fetched
    public final synchronized void handleEvent(ChunkDownload cdl) {
        //push the ready chunk to the queue
        synchronized (readyQueue) {
            // Called from downloadLoop and from fetchChunks' thread. Interrupting only in status 2
            // wakes getNextChunkDownload's wait; at other times the chunk stays in the queue until
            // the next call.
            if (readyQueue != null) {
                readyQueue.addElement(cdl);
                logger.showMessage("push CDL:" + cdl.chunkId + " Tct:" + cdl.ticketId + " DLBy:" + cdl.downloadBy);
                //interrupt the downloadThread to notify the chunk is ready.
                if (status == 2) {
                    interrupt();
                }
            }
        }

    }

    /**
     * pops the first ready chunk download, or null if there is none
     */
    private synchronized ChunkDownload popReadyChunk() {
        ChunkDownload ready_cdl = null;
        synchronized (readyQueue) {
            // Removes and returns the oldest ready chunk, or null when the queue is empty.
            if (readyQueue != null && readyQueue.size() != 0) {
                ready_cdl = (ChunkDownload) readyQueue.elementAt(0);
                readyQueue.removeElementAt(0);
            }
        }
        return ready_cdl;
    }

    /**
     * Removes the first readyQueue entry that matches file id, share id and chunk id; only
     * readyQueue's lock is taken, and when nothing matches the queue is left as it is.
     */
    public final void updateProgress(long fileId, long shareId, long cdlId) {
        synchronized (readyQueue) {
            //remove the ready cdl entry once it's finished
            ChunkDownload ccdl = null;
            if (readyQueue != null && readyQueue.size() != 0) {
                for (int i = 0; i < readyQueue.size(); i++) {
                    ccdl = (ChunkDownload) readyQueue.elementAt(i);
                    if (ccdl.fileId == fileId
                            && ccdl.shareId == shareId
                            && ccdl.chunkId == cdlId) {
                        readyQueue.removeElementAt(i);
                        break;
                    }
                }
            }
        }
    }

    public final synchronized byte getStatus() {
        // Returns -1, 0, 1 or 2, as set by resetWithQueue, downloadLoop and getNextChunkDownload.
        return status;
    }

    public final FileDownload getSession() {
        // May return null between files or after a reset, even while the last file is still being
        // assembled from tempFileDownload.
        return currentFileDownload;
    }

    /**
     * Pauses each worker, then resets, which sets pendingChunkCount to 0 so the round-robin ends;
     * quit stays false, so the loop goes on to the pending task list.
     */
    public final void pause() {
        //pause chunkdownloadthreads
        if (chunkDownloadThreads != null && chunkDownloadThreads.size() > 0) {
            for (int i = 0; i < chunkDownloadThreads.size(); i++) {
                ((WorkerThread) chunkDownloadThreads.elementAt(i)).pause();
            }
        }
        //reset
        resetWithQueue(app.getDataManager().pendingTasks);

    }

    private int notifyDownload(long sessionId, long shareId) {
        // Asks access controller 0; downloadLoop cancels the download on any result other than
        // 1000 and tells the user that billing failed.
        int rCode = ((AccessMgmtController) app.getController((byte) 0)).notifyDownload(sessionId, shareId);
        logger.showMessage("[FileDownloadThread_NonP2P] sessionId:" + sessionId
                + " shareId:" + shareId + " rCode:" + rCode);
        return rCode;
    }

    public final void shutdown() {
        // Setting quit and notifying under the queue lock wakes a loop waiting on an empty queue,
        // which then sees quit and ends; a loop busy with a file stops only at its next check of
        // quit. Each started chunk worker is paused.
        synchronized (queue) {
            quit = true;
            queue.notify();
            //pause all the thread
            if (chunkDownloadThreads != null && chunkDownloadThreads.size() > 0) {
                for (int i = 0; i < chunkDownloadThreads.size(); i++) {
                    ((WorkerThread) chunkDownloadThreads.elementAt(i)).pause();
                }
            }
            logger.showMessage("[FileDownloadThread_NonP2P] FDL, " + threadId + " quit");
        }
    }
}
