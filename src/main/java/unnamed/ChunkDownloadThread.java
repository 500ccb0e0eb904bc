package unnamed;

import tv.mbit.j2me.MBitJava;

/**
 * This is a Thread-class for downloading the chunk assigned to it.
 * Chunks of the HTTP download type are fetched by {@link ChunkDownloader}.
 */
public final class ChunkDownloadThread extends WorkerThread{

    /** logUI */
    private Logger logger;
    /** MBitJava instance */
    private MBitJava mbit;
    /** quit flag */
    private boolean quit = false;
    /** busy flag */
    private boolean busy = false;
    /** state */
    private byte state = -1;
    /** chunk */
    private ChunkDownload chunk = null;

    /**
     * @param mbit MBitJava instance
     * @param st service thread of the request
     * @param id id handed to the worker thread
     */
    public ChunkDownloadThread(MBitJava mbit, ServiceThread st, int id){
        super(mbit, st, id);
        this.mbit = mbit;
        this.logger = mbit.getLogger();
        this.quit = false;
        this.busy = false;
        this.state = -1;
        this.chunk = null;
    }

    private void reset(){
        this.busy = false;
        this.state = -1;
        this.chunk = null;
        logger.showMessage("CDLT["+threadId+"] resetted...");
    }

    public final void execute(){
        this.start();
    }        

    public final void run(){
    	this.logger.showMessage("ChunkDownloadThread started...");
        this.doWork();
    }
    
    /**
     * Work loop: waits for a chunk to be set, then downloads it,
     * as long as the fileDownloadThread still has progress left.
     */
    private void doWork(){
        try{
            // The loop runs while not paused and the fileDownloadThread still has progress left; a null
            // fileDownloadThread ends it at once.
            while(!quit && fileDownloadThread != null && fileDownloadThread.getProgress() > 0){
                if(busy){                	
                    // Spins without sleeping while busy; busy is cleared only by reset at the end
                    // of downloadChunk.
                    continue;
                }

                if(chunk == null){
                	// waiting for a chunk download
                	state = 1;
                    try{
                        // Waits up to 75 s for setChunkDownload; an interrupt is taken to mean a chunk
                        // has arrived and it is handled right away.
                        Thread.sleep(75000);
                    }catch(InterruptedException ex){
                        // Reached only on interrupt; with no chunk set (e.g. a stop) the loop
                        // checks again.
                        if(chunk != null){
                            setBusy();
                            downloadChunk();
                        }
                        logger.showMessage("[ChunkDownloadThread]["+threadId+"] SLEEP_WAIT_FOR_CDL interrupted");
                    }
                    // let's check again
                    state = 0;
                    continue;

                }else{
                    setBusy();
                    downloadChunk();                    	
                }
            }
        }catch(Exception ex){
            logger.showMessage("[ChunkDownloadThread]["+threadId+"] doWork(): "+ex.toString());
        }
    }

    /**
     * Handles the chunk according to its download type, then resets the thread.
     */
    private void downloadChunk(){
    	busy = true;
        state = 0;

        // Download types: 2 is logged only when SIP is in use, 3 downloads over HTTP, 4 only logs
        // the need to wait; other values fall through to reset.
        if(chunk.downloadBy == 2 && mbit.useSIP()){
        	logger.showMessage("CDLT["+threadId+"] download by SIP..");
        } else if(chunk.downloadBy == 3){
        	// download by http
            logger.showMessage("CDLT["+threadId+"] download by HTTP..");
            boolean finished = ChunkDownloader.downloadChunkByHttp(mbit, this, chunk);
            if(finished){
            	fileDownloadThread.decrementChunksLeft();
                fileDownloadThread.updateProgress(chunk.fileId, chunk.shareId, chunk.chunkId);
                // Wakes the fileDownloadThread when its state is 1, or when its state is 2 and no progress is
                // left.
                if(fileDownloadThread.getStatus() == 1){
                    fileDownloadThread.interrupt();
                }else if(fileDownloadThread.getProgress() == 0 && fileDownloadThread.getStatus() == 2){
                    fileDownloadThread.interrupt();
                }
            }
        } else if(chunk.downloadBy == 4){
        	// waiting for downloading chunk by http
            logger.showMessage("CDLT["+threadId+"]"+"download by HTTP but must wait..");                
        }
        // Clears busy and the chunk, so the thread waits for the next one whatever the outcome.
        this.reset();
    }

    /**
     * Set ChunkDownload
     * @param chunk chunk to be downloaded
     */
    public final void setChunkDownload(ChunkDownload chunk){
        this.chunk = chunk;
        logger.showMessage("(setChunkDownload) cdlt["+threadId+"], cid: "+chunk.chunkId);
    }

    /**
     * Finished flag
     * @return quit flag
     */
    public final boolean isStopped(){
        return this.quit;
    }

    /**
     * BusyFlag
     * @return busy
     */
    public final boolean isBusy() {
        return this.busy;
    }

    /**
     * Type
     * @return state
     */
    public final byte getStatus() {
        return this.state;
    }

    public final synchronized void setBusy(){
    	// Marks the thread busy so that the work loop does not pick up the chunk a second time.
    	this.state = 0;
        this.busy = true;
    }

    public final void pause(){
        this.quit = true;
        logger.showMessage("ChunkDownloadThread quitted...");
    }

    public final int getThreadId(){
        return this.threadId;
    }
}
