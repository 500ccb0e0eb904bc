package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import tv.mbit.j2me.MBitJava;

public final class FileDownloadThread extends ServiceThread {

    private Logger logger;

    // the control thread status
    private boolean stopped = false;

    // indicate the status of this thread: -1 offline, 0 busy, 1 all chunk threads busy, 2 waiting for a ready chunk
    private byte status = -1;

    // current active file download session
    private FileDownload currentTask = null;

    // holds all the active chunk download session objects
    private Vector chunkDownloads = null;

    // holds incomplete chunk download entries from the record store
    private Vector chunkQueue = null;

    private Vector readyChunks = null;

    private int nextChunkIndex = 0;

    public int chunksLeft = 0;

    private boolean downloadStopped = false;

    public FileDownloadThread(MBitJava app, Vector queue) {
        super(app, queue);
        logger = app.getLogger();
        stopped = false;
        status = -1;
        currentTask = null;
        chunkDownloads = new Vector();
        chunkQueue = new Vector();
        readyChunks = new Vector();
        nextChunkIndex = 0;
        chunksLeft = 0;
    }

    /**
     * Reset per-file session state. stopped and downloadStopped are left as they are.
     */
    private void restart(Vector queue) {
        logger.showMessage("restart file download thread called....... " + StringUtils.getTimestamp());
        status = -1;
        currentTask = null;
        this.queue = queue;
        chunkDownloads = new Vector();
        chunkQueue = new Vector();
        readyChunks = new Vector();
        nextChunkIndex = 0;
        chunksLeft = 0;
    }

    public final void process() {
        this.start();
    }

    public final void run() {
        logger.showMessage("FileDownloadThread started...");
        downloadLoop();
    }

    private void downloadLoop() {
        try {
            while (!stopped) {
                currentTask = null;
                // take the next file download from the queue or wait for one
                synchronized (queue) {
                	// Take the head of the queue, or wait until notified. After waking, the outer
                	// loop checks again for a task and for stopped.
                	if (queue.size() > 0) {
                        currentTask = (FileDownload) queue.elementAt(0);
                        queue.removeElementAt(0);
                	}
                	else {
                		try {
                			queue.wait();
                		} catch (InterruptedException e) {
                			System.out.println("[FileDownloadThread] fdl_queue interrupted");
                			logger.showMessage("[FileDownloadThread] fdl_queue interrupted");
						}
                	}
				}
                if (currentTask != null) {
                    status = 0;
                    chunkQueue = getChunkList(currentTask);
                    if (chunkQueue != null && chunkQueue.size() != 0) {
                        ChunkDownload cdl = null;
                        // create chunk download threads
                        int maxSize = 0;
                        // Start at most the allowed number of workers per file, and fewer when
                        // fewer chunks remain.
                        int allowedNumOfConcurrentChunkDownloadsPerFile = app.getAllowedNumOfConcurrentChunkDownloadsPerFile();
                        chunksLeft = chunkQueue.size();
                        if (chunkQueue.size() < allowedNumOfConcurrentChunkDownloadsPerFile) {
                            maxSize = chunkQueue.size();
                        }
                        else {
                            maxSize = allowedNumOfConcurrentChunkDownloadsPerFile;
                        }

                        for (int i = 0; i < maxSize; i++) {
                            ChunkDownloadThread worker = new ChunkDownloadThread(app, this, i);
                            worker.execute();
                            chunkDownloads.addElement(worker);
                        }

                        WorkerThread cdlt = null;
                        boolean gotCdl = false;
                        int index = 0;
                        int deadCount = 0;
                        // Round-robin over the worker threads until every chunk is accounted for.
                        // chunksLeft only goes down through decrementChunksLeft(), so this loop ends only when
                        // workers report every chunk done.
                        while (chunksLeft > 0) {
                        	cdlt = (WorkerThread) chunkDownloads.elementAt(index);
                            // check to see if cdlt is alive
                            if (!cdlt.isStopped() && !cdlt.isBusy()) {
                                // This call may block for up to 75 s waiting for a ready chunk. It
                                // may also reset the whole session through restart() when too many
                                // chunks lack a source.
                                cdl = nextChunkDownload();
                                if (cdl != null) {
                                    // we have a chunk that can be downloaded, set the specific chunk download to this new one
                                    gotCdl = requestDownloadTicket(cdl);
                                    if (gotCdl) {
                                        cdlt.setChunkDownload(cdl);
                                        // A worker reporting type 1 is interrupted and cancelled
                                        // right after its listener is set. Keep this order so the
                                        // new listener is in place first.
                                        if (cdlt.getStatus() == 1) {
                                        	cdlt.interrupt();
                                        	cdlt.setBusy();
                                        }
                                    }
                                }
                                else {
                                    logger.showMessage("FDL: cdl is null...");
                                }
                            }
                            else {
                                deadCount++;
                            }

                            index++;
                            if (index == chunkDownloads.size()) {
                                index = 0;
                                // check if entire batch is dead
                                if (deadCount == chunkDownloads.size()) {
                                    status = 1;
                                    try {
                                        sleep(75000L);
                                    } catch (InterruptedException e1) {
                                        logger.showMessage("[FileDownloadThread] SLEEP_ALL_CDLT_BUSY interrupted.");
                                    }
                                    status = 0;
                                }
                                deadCount = 0;
                            }
                        } // end of while chunks left

                        logger.showMessage("Time to assemble chunks...");
                        // pause() from another thread clears currentTask: nothing is left to assemble.
                        if (chunksLeft == 0 && !this.downloadStopped && currentTask != null) {
                            DownloadInfo currentDownload = app.getDataManager().findCurrentDownload(currentTask.fileId, currentTask.shareId);
                            if (currentDownload != null) {
                                // Assemble only when the data manager reports 100 percent. A zero
                                // chunk count alone is not enough.
                                if (currentDownload.getPercentageDownloaded() == 100) {

                                    logger.showMessage("{Timestamp @BEGIN} " + StringUtils.getTimestamp());

                                    // mark the file download as completed
                                    currentTask.downloadStatus = 1;
                                    FileDownloadStore store = (FileDownloadStore) app.getRS((byte) 3);
                                    store.updateFileDownload((int) currentTask.rsId, currentTask);
                                    logger.showMessage("setting filedownload status = completed");
                                    // assemble and store file in mobile filesystem
                                    if (saveFile()) {
                                        // share file here
                                        shareFile();
                                        // update data manager
                                        currentDownload = app.getDataManager().findCurrentDownload(currentTask.fileId, currentTask.shareId);
                                        currentDownload.finishedAssembling = true;
                                        app.getDataManager().updateMyDownloadsDisplay(currentTask.fileId, currentTask.shareId);
                                        logger.showMessage("{Timestamp @END} " + StringUtils.getTimestamp());
                                    }
                                }
                                else {
                                    logger.showMessage("[FileDownloadThread] Unable to assemble file. Not all chunks are downloaded completely.");
                                }
                            }
                        }
                        // Clear the flag so the next file download is not skipped.
                        downloadStopped = false;
                    }
                    // clean up for the next active file download session
                    restart(app.getDataManager().pendingTasks);
                }
            } // end of while stop
        }
        catch (Exception e) {
            logger.showMessage("[FileDownloadThread] doWork() " + e.toString());
            // One download's failure drops that download; the loop goes on with the queue.
            if (!stopped) {
                restart(app.getDataManager().pendingTasks);
                downloadStopped = false;
                downloadLoop();
            }
        }
    }

    private boolean saveFile() {
        logger.showMessage("{Timestamp @start of saveFile()} " + StringUtils.getTimestamp());

        String storageDir = null;
        String filepathToStoreDownloadedFile = null;
        FileConnection fconn = null;
        OutputStream os = null;

        boolean ok = false;
        int numOfChunks = 0;

        try {
            storageDir = getStoragePath(currentTask.mimeType);
            filepathToStoreDownloadedFile = storageDir;
            logger.showMessage("*** filepathToStoreDownloadedFile = " + filepathToStoreDownloadedFile);

            numOfChunks = currentTask.totalNumOfChunks;
            byte[] chunkData = null;
            String chunkPathname = null;

            // if the file already exist, it will be overwritten !!
            fconn = null;
            String url = null;
            // Reject names containing path separators, "." or "..", so the write stays inside the
            // storage directory.
            if (!isPlainFileName(currentTask.fileName)) {
                logger.showMessage("[FileDownloadThread] saveFile: invalid file name " + currentTask.fileName);
                ok = false;
                return ok;
            }
            url = StringUtils.toFileUrl(filepathToStoreDownloadedFile + currentTask.fileName);
            fconn = (FileConnection) Connector.open(url, Connector.READ_WRITE);
            // An existing directory at the target path is left alone. An existing file is
            // overwritten from its start and cut to the new length.
            if (fconn.isDirectory()) {
                ok = false;
                fconn.close();
                return ok;
            }
            if (!fconn.exists()) {
            	fconn.create();
            }
            else {
            	fconn.truncate(0);
            }

            os = fconn.openOutputStream();
            for (int i = 1; i <= numOfChunks; i++) {
                // Chunk files are named F<fileId>_S<shareId>_P<n>.mbitdat, with n running from 1
                // to totalNumOfChunks. They are concatenated in that order.
                chunkPathname = app.getChunkDownloadsPath() + "F" + currentTask.fileId + "_S" + currentTask.shareId + "_P" + i + ".mbitdat";
                // assemble the chunk by writing to the stream
                chunkData = null;
                // reading large sized chunks into memory here may lead to out of memory exception error
                chunkData = FileConnections.readFile(logger, chunkPathname);
                if (chunkData != null) {
                    os.write(chunkData);
                }
                else {
                    // Any missing chunk aborts the assembly. The chunk files are kept because
                    // deletion happens only after every chunk has been written.
                    ok = false;
                    return ok;
                }
            }

            if (fconn != null) {
                fconn.close();
                fconn = null;
            }
            if (os != null) {
                os.close();
                os = null;
            }

            logger.showMessage("Downloaded file " + currentTask.fileName + " has been stored into memory: " + filepathToStoreDownloadedFile + currentTask.fileName);

            // Cached chunks are deleted only once the whole file has been written and closed.
            for (int i = 1; i <= numOfChunks; i++) {
                chunkPathname = app.getChunkDownloadsPath() + "F" + currentTask.fileId + "_S" + currentTask.shareId + "_P" + i + ".mbitdat";
                // the chunk was filed successfully so we can delete it from the chunk cache dir
                // delete the file to save space
                FileConnections.deleteFile(logger, chunkPathname);
            }

            // clean up the chunk download records from CDL_RS
            ChunkDownloadStore chunkStore = null;
            long[] recordIds = null;
            // Chunk records for this file and share are removed last, after the file is assembled.
            chunkStore = (ChunkDownloadStore) app.getRS((byte) 4);
            recordIds = chunkStore.getChunkDownloadRSIDs(currentTask.fileId, currentTask.shareId);
            if (recordIds != null) {
                for (int i = 0; i < recordIds.length; i++) {
                    chunkStore.removeChunkDownload((int) recordIds[i]);
                }
            }

            ok = true;
        }
        catch (Exception e) {
            logger.showMessage("[FileDownloadThread] saveFile: " + e.toString());
        }
        finally {
            try {
                if (fconn != null) {
                    fconn.close();
                }
                if (os != null) {
                    os.close();
                }
            }
            catch (Exception e) {
                logger.showMessage("[FileDownloadThread] f-clause saveFile(): " + e.toString());
            }
        }
        logger.showMessage("{Timestamp @end of saveFile()} " + StringUtils.getTimestamp());
        return ok;
    }

    private static boolean isPlainFileName(String name) {
        if (name == null || name.length() == 0 || name.equals(".") || name.equals("..")) {
            return false;
        }
        return name.indexOf('/') == -1 && name.indexOf('\\') == -1;
    }

    private String getStoragePath(String mimeType) {
        // Mime types other than audio, image or video, or with no slash, fall back to the photos
        // directory property.
        String defaultStoragePath = System.getProperty("fileconn.dir.photos");
        String mimeTypeClass = null;
        int indexOfSlash = mimeType.indexOf('/');
        if (indexOfSlash != -1) {
            mimeTypeClass = mimeType.substring(0, indexOfSlash);
            if (mimeTypeClass.equalsIgnoreCase("audio")) {
                defaultStoragePath = app.getSettings().musicDefaultFolder;
            }
            else if (mimeTypeClass.equalsIgnoreCase("image")) {
                defaultStoragePath = app.getSettings().picturesDefaultFolder;
            }
            else if (mimeTypeClass.equalsIgnoreCase("video")) {
                defaultStoragePath = app.getSettings().videosDefaultFolder;
            }
        }

        return defaultStoragePath;
    }

    private void shareFile() {
        logger.showMessage("{Timestamp @start of shareFile} " + StringUtils.getTimestamp());

        MediaLibraryFile mlf = null;
        FileEntry fe = null;

        SharedChunksStore store = null;
        byte mediaType;
        int rsId = 0;
        String mimeType = currentTask.mimeType;
        String filename = currentTask.fileName;
        String pathname = getStoragePath(currentTask.mimeType);

        mediaType = getMediaType(mimeType);

        // check mediatype to see which media rs to use: 0 image, 1 audio, 2 video
        switch (mediaType) {
            case 0:
                rsId = app.getRS((byte) 6).getNextRecordId();
                break;
            case 1:
                rsId = app.getRS((byte) 7).getNextRecordId();
                break;
            case 2:
                rsId = app.getRS((byte) 8).getNextRecordId();
                break;
        }

        // A file is only shared when it has a path, a name and a record id of at least 1 from the
        // matching media store.
        if (pathname != null && pathname.length() > 0 && filename != null && filename.length() > 0 && rsId >= 1) {
            logger.showMessage("FileDownloadThread pathname of shared file: " + pathname);
            mlf = new MediaLibraryFile(pathname, filename, "", "", rsId, currentTask.fileId, currentTask.shareId, -1L, (byte) 1);
            fe = new FileEntry(filename, rsId, (byte) 1, pathname);
            // compute the chunks info for this file
            mlf = computeChunks(mlf);
            // add the chunks datastructure to the shared chunks record store
            store = (SharedChunksStore) app.getRS((byte) 5);
            store.addChunks(mlf);
            logger.showMessage("Sharing of downloaded file done!");

            if (mediaType == 0) {
                ImageLibraryStore image = (ImageLibraryStore) app.getRS((byte) 6);
                image.addRecord(mlf);
                app.getDataManager().addCacheItem(fe, mediaType);
                app.getDataManager().updateCacheItem(fe, (byte) 0);
            }
            else if (mediaType == 1) {
                MusicLibraryStore audio = (MusicLibraryStore) app.getRS((byte) 7);
                audio.addRecord(mlf);
                app.getDataManager().addCacheItem(fe, mediaType);
                app.getDataManager().updateCacheItem(fe, (byte) 1);
            }
            else if (mediaType == 2) {
                VideoLibraryStore video = (VideoLibraryStore) app.getRS((byte) 8);
                video.addRecord(mlf);
                app.getDataManager().addCacheItem(fe, mediaType);
                app.getDataManager().updateCacheItem(fe, (byte) 2);
            }
        }
        logger.showMessage("{Timestamp @end of shareFile} " + StringUtils.getTimestamp());
    }

    /**
     * Returns 0 (image) for any mime type that is not audio or video, including one with no slash.
     */
    private static byte getMediaType(String mimeType) {
        int indexOfSlash = 0;
        int mediaType = 0;
        String mimeTypeClass = null;

        // check the mime type to see which rs/file type we should store in
        indexOfSlash = mimeType.indexOf('/');
        if (indexOfSlash != -1) {
            mimeTypeClass = mimeType.substring(0, indexOfSlash);
            if (mimeTypeClass.equalsIgnoreCase("audio")) {
                mediaType = 1;
            }
            else if (mimeTypeClass.equalsIgnoreCase("image")) {
                mediaType = 0;
            }
            else if (mimeTypeClass.equalsIgnoreCase("video")) {
                mediaType = 2;
            }
        }
        return (byte) mediaType;
    }

    private MediaLibraryFile computeChunks(MediaLibraryFile mlf) {
        FileConnection fconn = null;
        InputStream bis = null;
        ByteArrayOutputStream baos = null;

        int bytesRead = 0;

        long fsize = 0;
        long numberOfChunks = 0;

        String filename = null;
        String md5Chksum = null;

        try {
            filename = mlf.path + mlf.fileName;
            if (filename.startsWith("file://")) {
                fconn = (FileConnection) Connector.open(filename);
            }
            else {
            	fconn = (FileConnection) Connector.open("file://" + filename);
            }
            bis = null;
            bis = fconn.openInputStream();
            baos = new ByteArrayOutputStream();
            fsize = fconn.fileSize();
            logger.showMessage("[FileDownloadThread] getChunksInfo fsize: " + fsize);
            // The file is cut into 32768-byte chunks, rounded up. For example, 70000 bytes gives 2
            // full chunks plus a 4464-byte remainder, so 3 chunks.
            numberOfChunks = fsize / 32768L;
            int modulo = (int) (fsize % 32768L);
            if (modulo != 0) {
                numberOfChunks = numberOfChunks + 1;
            }
            logger.showMessage("[FileDownloadThread] Num of chunks of newly downloaded file: " + numberOfChunks);
            for (int i = 1; i <= numberOfChunks; i++) {
                // read the next chunk of the file
                byte[] data = new byte[32768];
                baos = new ByteArrayOutputStream();
                // A single read() may return fewer bytes than requested, so reads go on until the
                // chunk is full or the stream ends. At end of stream the hash covers an empty array.
                bytesRead = 0;
                for (int n = 0; bytesRead < 32768 && (n = bis.read(data, bytesRead, 32768 - bytesRead)) != -1; ) {
                    bytesRead += n;
                }
                baos.write(data, 0, bytesRead);
                data = baos.toByteArray();
                // calculate the checksum of the chunk contents
                Hash hf = new MD5Digest();
                byte[] hash = new byte[hf.getHashSize()];
                hf.update(data, 0, data.length);
                hf.doFinal(hash, 0);
                md5Chksum = null;
                md5Chksum = new String(HexEncoder.encode(hash));

                // Chunk numbers are 1-based, matching the _P<i> part of the chunk file names used
                // in saveFile().
                mlf.addEntry(i, i, md5Chksum);
                logger.showMessage("#11");
            }
        }
        catch (Exception e) {
            logger.showMessage("FileDownloadThread getChunksInfo exception: " + e.toString());
        }
        finally {
            try {
                if (fconn != null) {
                    fconn.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (baos != null) {
                    baos.close();
                }
            }
            catch (Exception e) {
                logger.showMessage("[FileDownloadThread] f-clause getChunksInfo: " + e.toString());
            }
        }
        return mlf;
    }

    /**
     * Returns the incomplete chunk downloads of the given file download from the
     * chunk download record store.
     */
    private Vector getChunkList(FileDownload task) {

        Vector chunkEntries = new Vector();
        ChunkDownloadStore cdlStore = null;

        chunkEntries = null;
        cdlStore = (ChunkDownloadStore) app.getRS((byte) 4);
        chunkEntries = cdlStore.getIncompleteChunkDownloads(task.fileId, task.shareId);

        return chunkEntries;
    }

    private ChunkDownload nextChunkDownload() {
        ChunkDownload ret = null;

        // check if too many chunks do not have sources
        if (countChunksWithoutSource() > (chunkQueue.size() / 3)) {
            logger.showMessage("[FileDownloadThread] too many chunks do not have source to download from, download stopped.");
            // stop current file download here.. all alive threads should terminate
            restart(app.getDataManager().pendingTasks);
            downloadStopped = true;
            return ret;
        }

        try {
            // Chunks handed back through handleEvent() take priority over untouched queue entries.
            if (readyChunks != null && readyChunks.size() != 0) {
                ret = pollReadyChunk();
                return ret;
            }
            else {
                ret = getFromChunkQueue();
                if (ret != null) {
                    return ret;
                }
                else {
					// all chunks are busy or wait for sources
					if (chunksLeft != 0) {
						// wait for ready chunks
						status = 2;
						try {
							sleep(75000L);
						} catch (InterruptedException e2) {
							logger.showMessage("[FileDownloadThread] SLEEP_WAIT_FOR_READY_CHUNK interrupted.");
						}
					}
					status = 0;
					return ret;
                }
			}
        }
        catch (Exception e) {
            logger.showMessage("[FileDownloadThread] getNextChunkDownload(): " + e.toString());
        }

        return ret;
    }

    private ChunkDownload getFromChunkQueue() {
        ChunkDownload cdl = null;

        try {
            // Scan from nextChunkIndex with wrap-around. zeroCount stops the scan after one full
            // lap of skipped entries, so the loop ends even when nothing is eligible.
            if (chunkQueue != null && chunkQueue.size() > 0) {
                int zeroCount = 0;
                while (nextChunkIndex < chunkQueue.size()) {
                    cdl = (ChunkDownload) chunkQueue.elementAt(nextChunkIndex);
                    // skip chunks which are completed or already have a ticket
                    if (cdl.downloadStatus == 1 ||
                        cdl.downloadBy == 2 ||
                        cdl.downloadBy == 4 ||
                        cdl.downloadBy == 3) {
                        zeroCount++;
                        // check if the whole queue has been checked
                        if (zeroCount == chunkQueue.size()) {
                            cdl = null;
                            break;
                        }
                        else {

                            nextChunkIndex++;
                            // wrap around at the end of the queue
                            if (nextChunkIndex == chunkQueue.size()) {

                                nextChunkIndex = 0;
                            }
                        }
                    }
                    else {

                        // Advance past the chosen entry so the next call resumes after it rather
                        // than returning it again, wrapping at the end of the queue.
                        nextChunkIndex++;
                        if (nextChunkIndex == chunkQueue.size()) {
                            nextChunkIndex = 0;
                        }
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            logger.showMessage("[FileDownloadThread] getFromChunkDownloadQueue(): " + e.toString());
        }

        return cdl;
    }

    private int countChunksWithoutSource() {
        int count = 0;
        for (int i = 0; i < chunkQueue.size(); i++) {
            if (((ChunkDownload) chunkQueue.elementAt(i)).sourceAvailability == 0) {
                count++;
            }
        }
        return count;
    }

    private boolean requestDownloadTicket(ChunkDownload cdl) {
        String commandResult = null;
        GetChunkSchema reply = null;
        boolean found = false;
        // get ticket
        logger.showMessage("before getChunk id:" + cdl.chunkId);
        commandResult = ((ShareRequest) app.getMBitCSConnect((byte) 3)).getChunkUrl(cdl.chunkId);

        // check if a connection or communication error was returned
        if (commandResult.startsWith("MBITCS_ERROR")) {
            found = false;
            return found;
        }
        else {
            // try to get the ticket
            try {
                reply = ((ShareXmlParser) app.getXMLParser((byte) 5)).parseGetChunk(commandResult);
                if (reply != null) {
                    // A non-numeric reply code throws NumberFormatException, which the catch
                    // below turns into a false result.
                    if (Integer.parseInt(reply.code) == 1000) {
                        logger.showMessage("[FileDownloadThread] Cid: " + cdl.chunkId + " P2P: 1000.");
                        TicketInfo ticket = reply.ticket;
                        // here we have a ticket for p2p dl !!
                        cdl.downloadBy = 2;
                        cdl.ticketId = ticket.ticketId;
                        cdl.deviceId = ticket.deviceId;
                        cdl.addr = ticket.address;
                        found = true;
                    }
                    else if (Integer.parseInt(reply.code) == 1002) {
                        logger.showMessage("[FileDownloadThread] Cid: " + cdl.chunkId + " Non-P2P: 1002.");
                        TicketInfo ticket = reply.ticket;
                        cdl.downloadBy = 3;
                        cdl.ticketId = ticket.ticketId;
                        cdl.deviceId = ticket.deviceId;
                        found = true;
                    }
                    else if (Integer.parseInt(reply.code) == 1003) {
                        logger.showMessage("[FileDownloadThread] Cid: " + cdl.chunkId + " Non-P2P: 1003.");
                        TicketInfo ticket = reply.ticket;
                        cdl.downloadBy = 4;
                        cdl.ticketId = ticket.ticketId;
                        cdl.deviceId = ticket.deviceId;

                        // Only 1003 tickets are also registered with the data manager.
                        app.getDataManager().addWaitingChunkDownload(cdl);

                        found = true;
                    }
                    else if (Integer.parseInt(reply.code) == 3010) {
                        logger.showMessage("[FileDownloadThread] getDownloadTicket: code " + reply.code + ", " + reply.message);
                        // no sources are available for this chunk; getFromChunkQueue has already
                        // moved the index on to the next one
                        cdl.sourceAvailability = 0;
                    }
                    else {
                        logger.showMessage("[FileDownloadThread] getDownloadTicket: " + reply.message);
                    }
                }
                else {
                    logger.showMessage("[FileDownloadThread] Error getting download ticket.");
                }
            }
            catch (Exception e) {
                logger.showMessage("[FileDownloadThread] getDownloadTicket() Error with parsing.");
            }
        }

        logger.showMessage("[FileDownloadThread] getDownloadTicket for cid: " + cdl.chunkId + " done");
        return found;
    }

    /**
     * this is used if someone from the outside would like to know how much left till the dl is finished
     */
    public final synchronized int getProgress() {
        return chunksLeft;
    }

    /**
     * Decrements the number of chunk downloads left.
     */
    public final synchronized void decrementChunksLeft() {
        // Called by chunk workers to count a chunk off. It is synchronized with getProgress() so
        // the two do not interleave.
        chunksLeft--;
        System.out.println("[$$$$$$$$$$] decrementNumOfChunkDownloadsLeft");
    }

    public final void handleEvent(ChunkDownload cd) {
        // Producer side of the ready-chunk handoff. pollReadyChunk() and updateProgress() lock the
        // same vector.
        synchronized (readyChunks) {
            if (readyChunks != null) {
                readyChunks.addElement(cd);
                // wake up the thread if it waits for a ready chunk
                if (status == 2) {
                    this.interrupt();
                }
            }
        }
    }

    /**
     * Takes the first ready chunk download off the ready chunks vector.
     @return ChunkDownload
     */
    private ChunkDownload pollReadyChunk() {
        ChunkDownload cdl = null;
        synchronized (readyChunks) {
            if (readyChunks != null && readyChunks.size() != 0) {
                cdl = (ChunkDownload) readyChunks.elementAt(0);
                readyChunks.removeElementAt(0);
            }
        }
        return cdl;
    }

    /**
     * Drops the first ready entry matching the given file, share and chunk ids, if there is one.
     */
    public final void updateProgress(long fileId, long shareId, long chunkId) {
        synchronized (readyChunks) {
            ChunkDownload cdl = null;
            if (readyChunks != null && readyChunks.size() != 0) {
                for (int i = 0; i < readyChunks.size(); i++) {
                    cdl = (ChunkDownload) readyChunks.elementAt(i);
                    if (cdl.fileId == fileId && cdl.shareId == shareId && cdl.chunkId == chunkId) {
                        readyChunks.removeElementAt(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * returns the status of this thread
     */
    public final byte getStatus() {
        return status;
    }

    /**
     * returns the current file download session
     @return FileDownload
     */
    public final FileDownload getSession() {
        return currentTask;
    }

    /**
     * stops the current task (if any) and re-initializes the thread
     * pauses the current task
     */
    public final void pause() {
        WorkerThread wt = null;
        if (chunkDownloads != null && chunkDownloads.size() > 0) {
            for (int i = 0; i < chunkDownloads.size(); i++) {
                wt = (WorkerThread) chunkDownloads.elementAt(i);
                wt.pause();
            }
        }
        // The stopped flag is not touched, so the loop keeps running and picks up the next queued
        // download.
        restart(app.getDataManager().pendingTasks);
    }

    /**
     * stops the current task (if any) and permanently kills the thread
     */
    public final void shutdown() {
        WorkerThread wt = null;
        // stopped is set while holding the queue lock so that notify() reaches a thread parked in
        // queue.wait() in downloadLoop().
        synchronized (queue) {
            stopped = true;
            queue.notify();
            if (chunkDownloads != null && chunkDownloads.size() > 0) {
                for (int i = 0; i < chunkDownloads.size(); i++) {
                    wt = (WorkerThread) chunkDownloads.elementAt(i);
                    wt.pause();
                }
            }
            logger.showMessage("FileDownloadThread quitted...");
        }

    }

}
