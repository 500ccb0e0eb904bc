package unnamed;

import tv.mbit.j2me.MBitJava;

/**
 * Base for the chunk download workers of one file download thread (a ServiceThread); each has a
 * thread id, -1 when none is set.
 */
public abstract class WorkerThread extends Thread {

  public MBitJava app;
  public ServiceThread fileDownloadThread = null;
  public int threadId = -1;

  public WorkerThread(MBitJava newApp, ServiceThread newFileDownloadThread, int newThreadId) {
    app = newApp;
    fileDownloadThread = newFileDownloadThread;
    threadId = newThreadId;
  }


  public abstract void execute();

  public abstract boolean isStopped();

  public abstract boolean isBusy();

  public abstract void setBusy();

  public abstract void pause();

  public abstract int getThreadId();

  /**
   * Sets the chunk download this worker fetches next.
   */
  public abstract void setChunkDownload(ChunkDownload chunkDownload);

  public abstract byte getStatus();
}
