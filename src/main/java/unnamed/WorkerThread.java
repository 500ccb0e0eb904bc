package unnamed;

import tv.mbit.j2me.MBitJava;

/**
 * Base for background jobs tied to one ServiceThread request and a request id, -1 when none is
 * set.
 */
public abstract class WorkerThread extends Thread {

  public MBitJava app;
  public ServiceThread request = null;
  public int requestId = -1;

  public WorkerThread(MBitJava newApp, ServiceThread newRequest, int newRequestId) {
    app = newApp;
    request = newRequest;
    requestId = newRequestId;
  }


  public abstract void execute();

  public abstract boolean isFinished();

  public abstract boolean isCancelled();

  public abstract void cancel();

  public abstract void pause();

  public abstract int getProgress();

  /**
   * Progress listener is a ChunkDownload.
   */
  public abstract void setListener(ChunkDownload l);

  public abstract byte getType();
}
