/*
 * Abstract Thread base for download workers, holding the app and a Vector queue supplied by the
 * creator. Subclasses provide the work loop, shutdown and pause control, status and progress
 * reporting, chunk-count bookkeeping and handling of chunk download events.
 */
package unnamed;

import java.util.Vector;

import tv.mbit.j2me.MBitJava;

public abstract class ServiceThread extends Thread {
    public MBitJava app;
    public Vector queue;

    public ServiceThread(MBitJava app, Vector queue) {
        this.app = app;
        this.queue = queue;
    }

    public abstract void process();

    public abstract void shutdown();

    public abstract void pause();

    public abstract FileDownload getSession();

    public abstract byte getStatus();

    public abstract int getProgress();

    public abstract void decrementChunksLeft();

    public abstract void handleEvent(ChunkDownload chunkDownload);

    public abstract void updateProgress(long fileId, long shareId, long chunkId);
}
