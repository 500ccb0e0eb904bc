/*
 * Runs one worker thread that downloads file chunks over HTTP for the inherited file download
 * thread. A chunk is handed over through setChunkDownload. The loop either finds that chunk at
 * once or, when none is set, sleeps up to 75 seconds and treats an interrupt of that sleep as the
 * signal to process the chunk. processChunkDownload reports the result back to the file download
 * thread and then clears the chunk, so the loop waits again. The loop ends when pause sets
 * stopped, the file download thread is null, or its progress is no longer above zero.
 */
package unnamed;

import tv.mbit.j2me.MBitJava;

public final class ChunkDownloadThreadNonP2P extends WorkerThread{
	private Logger logger;
	private boolean stopped = false;
	private boolean busy = false;
	/**
	 * Set to -1 when reset, 1 while waiting in the sleep, and 0 while a chunk is processed or just
	 * after the wait ends.
	 */
	private byte status = -1;
	private ChunkDownload chunkDownload = null;
	
	public ChunkDownloadThreadNonP2P(MBitJava app, ServiceThread request, int id) {
		super(app, request, id);
		
		logger = this.app.getLogger();
		stopped = false;
		busy = false;
		status = -1;
		chunkDownload = null;
	}
	
	/**
	 * Clears the chunk so the next loop pass goes back to waiting; it runs after each chunk and
	 * after an error.
	 */
	private void resetState(){
		busy = false;
		status = -1;
		chunkDownload = null;
	}
	
	public final void execute(){
		this.start();
	}
	
	public final void run(){
		runDownloadLoop();
	}
	
	/**
	 * Keeps processing assigned chunks while the file download still has work left.
	 */
	private void runDownloadLoop(){
		try {
			logger.log("[ChunkDownloadThread_NonP2P] " + threadId + " Start Thrad");

			while (!stopped && fileDownloadThread != null && fileDownloadThread.getProgress() > 0) {
				if (busy) {
					continue;
				}

				logger.log("[ChunkDownloadThread_NonP2P] " + threadId + " not busy");

				if (chunkDownload == null) {
					logger.log("[ChunkDownloadThread_NonP2P] " + threadId + " chunkDownload is null");
			
					status = 1;
					
					try {
						logger.log("[ChunkDownloadThread_NonP2P] " + threadId + " A");
						sleep(75000);
						logger.log("[ChunkDownloadThread_NonP2P] " + threadId + " B");
					} catch (InterruptedException ie) {
						logger.log("[ChunkDownloadThread_NonP2P] " + threadId + " InterruptedException");
						// An interrupted sleep assumes setChunkDownload has already supplied a
						// chunk, and processing uses whatever chunkDownload holds at that moment.
						setBusy();
						processChunkDownload();
					}
					logger.log( threadId + " C");
					status = 0;
				}
				else {
					logger.log("[ChunkDownloadThread_NonP2P] " + threadId + " chunkDownload ready");
					setBusy();
					processChunkDownload();
				}
			}
		} catch (Exception ex) {
			logger.log("[ChunkDownloadThread_NonP2P] " + threadId + " CDL," + threadId + "," + (chunkDownload == null ? -1 : chunkDownload.chunkId) + " doWork: " + ex.toString());
			// On error the state is reset and the loop runs again on this thread to resume work.
			if (!stopped) {
				resetState();
				runDownloadLoop();
			}
		}
		logger.log("[ChunkDownloadThread_NonP2P] " + threadId + " End Thread");
	}
	
	/*
	 * Downloads the assigned chunk over HTTP and reports the result to the file download.
	 */
	private void processChunkDownload(){
		busy = true;
		status = 0;

		logger.log("[ChunkDownloadThread_NonP2P] " + threadId + " processChunkDownload()"
				+ " busy:true"
				+ " status:" + 0);

		// Only chunks whose downloadBy equals 3 are fetched; any other value is logged, and
		// resetState then drops the chunk.
		if (chunkDownload.downloadBy == 3) {

			boolean bResult = ChunkDownloader.downloadChunkByHttp(app,
					ChunkDownloadThreadNonP2P.this,
					chunkDownload);

			if (bResult) {
				// The remaining-chunk count and progress are updated before the status checks
				// below, so those checks already see this chunk counted.
				fileDownloadThread.decrementChunksLeft();

				fileDownloadThread.updateProgress(chunkDownload.fileId, chunkDownload.shareId, chunkDownload.chunkId);

				// The file download thread is interrupted when its status is 1, or when its status
				// is 2 and its progress has reached 0.
				if (fileDownloadThread.getStatus() == 1) {
					logger.log("[ChunkDownloadThread_NonP2P] " + threadId + " fileDownloadThread.getStatus() " + fileDownloadThread.getStatus());
					fileDownloadThread.interrupt();
				}
				else if (fileDownloadThread.getProgress() == 0 && fileDownloadThread.getStatus() == 2) {
					logger.log("[ChunkDownloadThread_NonP2P] " + threadId + " fileDownloadThread.getStatus() " + fileDownloadThread.getStatus());
					fileDownloadThread.interrupt();
				}
			}
			else {
				// A failed fetch hands the chunk back to the file download thread through
				// handleEvent.
				fileDownloadThread.handleEvent(chunkDownload);
				logger.log("[ChunkDownloadThread_NonP2P] CDL," + threadId + "," + chunkDownload.chunkId + " Failed, pushToReadyQueue");
			}
		} 
		else {
			logger.log("[ChunkDownloadThread_NonP2P] CDL," + threadId + "," + chunkDownload.chunkId + " ! HTTP");
		}

		resetState();
	}
		
	/*
	 * Sets the chunk download this thread processes next.
	 */
	public synchronized final void setChunkDownload(ChunkDownload chunkDownload){
		
		// The argument must not be null, since the log line reads its fields before the
		// assignment.
		logger.log("[ChunkDownloadThread_NonP2P] " + "[setChunkDownload] cdlt[" + threadId + "]" 
				+ ", ChunkId: " + chunkDownload.chunkId
				+ " Ticket: " + chunkDownload.ticketId
				+ " Post: "  + chunkDownload.pos);

		this.chunkDownload = chunkDownload;
	}
	
	public synchronized final boolean isStopped(){
		return stopped;
	}
	
	public synchronized final boolean isBusy(){
		return busy;
	}
	
	public synchronized final byte getStatus() {
		logger.log(threadId + " getStatus(): " + status);
		return status;
	}
	
	public synchronized final void setBusy(){
		logger.log("[ChunkDownloadThread_NonP2P] " + threadId + " setBusy() status: " + 0 + " busy: true");
		status = 0;
		busy = true;
	}
	
	/**
	 * Only sets the flag; the loop notices it at its next condition check, which for a thread in
	 * its sleep comes after that sleep ends.
	 */
	public synchronized final void pause() {
		stopped = true;
		logger.log("[ChunkDownloadThread_NonP2P] CDL," + threadId + " quit");
	}
	
	public final int getThreadId(){
		return threadId;
	}
}
