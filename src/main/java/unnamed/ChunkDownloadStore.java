/*
 * Stores chunk-download entries as binary records in a record store, so that per-file chunk lists
 * and progress can be rebuilt later. addChunkDownload and updateChunkDownload encode a
 * ChunkDownload's ten fields in one fixed order. getChunkDownloads, getIncompleteChunkDownloads,
 * getChunkDownloadRSIDs and getCurrentDownloads filter the records with a RecordMatcher on fileId
 * and shareId, then decode them with the same sequence of reads. The readers and writers share
 * only that byte layout and the logger, so a change to the field order must be made in all six
 * places at once.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;

/**
 * The storage calls (addRecord, deleteRecord, setRecord, getNumRecords and the recordStore field)
 * come from RecordStoreBase; this class adds only the record encoding and the filtered queries.
 */
public final class ChunkDownloadStore extends RecordStoreBase
{

    /**
     * This is the one sink for errors: each try block in this class reports its exception here and
     * returns a default or partial result instead of rethrowing.
     */
    public Logger logger;

    /**
     * The store name is passed straight to the base class, which opens or locates the store.
     */
    public ChunkDownloadStore(final String recordStoreName, final Logger logger) {
        super(recordStoreName);
        this.logger = logger;
    }

    /**
     * Returns the id that addRecord gives the new record, or -1 when chunkDownload is null, in
     * which case nothing is written.
     */
    public final int addChunkDownload(final ChunkDownload chunkDownload) {
        int recordId = -1;
        if (chunkDownload != null) {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            byte[] byteArray = null;
            try {
                // Encoded size is 57 fixed bytes (six longs, two ints, one byte) plus 2 bytes of
                // UTF length plus the checksum's encoded bytes; a 32-character ASCII checksum
                // gives 57 + 2 + 32 = 91 bytes per record.
                dataOutputStream.writeLong(chunkDownload.rsid);
                dataOutputStream.writeLong(chunkDownload.fileId);
                dataOutputStream.writeLong(chunkDownload.shareId);
                dataOutputStream.writeInt(chunkDownload.pos);
                // writeUTF prefixes a two-byte length, so the checksum's modified UTF-8 form must
                // fit in 65535 bytes or writeUTF throws UTFDataFormatException.
                dataOutputStream.writeUTF(chunkDownload.checksum);
                dataOutputStream.writeInt(chunkDownload.downloadStatus);
                dataOutputStream.writeLong(chunkDownload.chunkId);
                dataOutputStream.writeLong(chunkDownload.ticketId);
                dataOutputStream.writeLong(chunkDownload.deviceId);
                dataOutputStream.writeByte(chunkDownload.downloadBy);
                dataOutputStream.flush();
                // The array is taken only after flush so that no bytes are still held in the
                // DataOutputStream when it is copied.
                byteArray = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                dataOutputStream.close();
            }
            catch (Exception ex) {
                this.logger.showMessage("[ChunksDownloadingRS] addChunkDownload " + ex.toString());
            }
            finally {
                // The streams are closed again here so they are released even when a write throws;
                // closing a ByteArrayOutputStream has no effect, so the second close is harmless.
                try {
                    byteArrayOutputStream.close();
                    dataOutputStream.close();
                }
                catch (Exception ex) {
                    this.logger.showMessage("[ChunksDownloadingRS] f-clause addChunkDownload " + ex.toString());
                }
            }
            
            // The whole array from offset 0 becomes one record.
            recordId = this.addRecord(byteArray, 0, byteArray.length);
        }
        return recordId;
    }

    public final void removeChunkDownload(final int recordId) {
        this.deleteRecord(recordId);
    }

    /**
     * Builds ChunkDownload objects for every record that the matcher built with code 2 accepts for
     * this file and share, and returns them in a new Vector, empty when the store has no records.
     */
    public final Vector getChunkDownloads(final long fileId, final long shareId) {
        final Vector chunkDownloads = new Vector();
        RecordMatcher matcher = null;
        ByteArrayInputStream byteInputStream = null;
        DataInputStream dataInputStream = null;
        long firstChunkId = 0L;
        long lastChunkId = 0L;
        try {
            if (this.getNumRecords() > 0) {
                // Which records pass is decided inside RecordMatcher from the file id, the share
                // id and the byte code.
                matcher = new RecordMatcher(fileId, shareId, (byte)2);
                // With a null comparator, RMS leaves the enumeration order to the implementation,
                // which is why the chunk-id check after the loop is needed; false gives a snapshot
                // that does not track later store changes.
                final RecordEnumeration recordEnum = this.recordStore.enumerateRecords(matcher, null, false);
                if (recordEnum.numRecords() > 0) {
                    for (int i = 0; i < recordEnum.numRecords(); ++i) {
                        byteInputStream = new ByteArrayInputStream(recordEnum.nextRecord());
                        dataInputStream = new DataInputStream(byteInputStream);
                        // Java evaluates constructor arguments left to right, so these seven reads
                        // consume the fields in the order they were written; the last three fields
                        // are read separately below.
                        final ChunkDownload chunkDownload = new ChunkDownload(dataInputStream.readLong(), dataInputStream.readLong(), dataInputStream.readLong(), dataInputStream.readInt(), dataInputStream.readUTF(), dataInputStream.readInt(), dataInputStream.readLong());
                        chunkDownload.ticketId = dataInputStream.readLong();
                        chunkDownload.deviceId = dataInputStream.readLong();
                        chunkDownload.downloadBy = dataInputStream.readByte();
                        // Only the first and last chunk ids are kept; the ids between them are
                        // never compared.
                        if (i == 0) {
                            firstChunkId = chunkDownload.chunkId;
                        }
                        if (i == recordEnum.numRecords() - 1) {
                            lastChunkId = chunkDownload.chunkId;
                        }
                        chunkDownloads.addElement(chunkDownload);
                        byteInputStream.close();
                        dataInputStream.close();
                    }
                }
                // The matcher is also closed in the finally block so it is released when an
                // exception skips this line.
                matcher.close();
                recordEnum.destroy();
            }
        }
        catch (Exception ex) {
            // The Vector is still returned after an exception, holding the chunks decoded so far;
            // if the loop stopped early, lastChunkId stays 0, so a positive first id causes the
            // partial list to be reversed.
            this.logger.showMessage("[Exception ChunksDownloadingRS] getChunkDownloads " + ex.toString());
        }
        finally {
            try {
                if (matcher != null) {
                    matcher.close();
                }
                if (byteInputStream != null) {
                    byteInputStream.close();
                }
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            }
            catch (Exception ex) {
                this.logger.showMessage("[Exception ChunksDownloadingRS] f-clause getChunkDownloads " + ex.toString());
            }
        }
        // Return the chunks in ascending chunk id order
        if (firstChunkId > lastChunkId) {
            return reverseVector(chunkDownloads);
        }
        return chunkDownloads;
    }

    /**
     * Returns null rather than an empty array when the store has no records or nothing matches, so
     * callers must check for null.
     */
    public final long[] getChunkDownloadRSIDs(final long fileId, final long shareId) {
        long[] rsids = null;
        RecordMatcher matcher = null;
        ByteArrayInputStream byteInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            if (this.getNumRecords() > 0) {
                matcher = new RecordMatcher(fileId, shareId, (byte)2);
                final RecordEnumeration recordEnum = this.recordStore.enumerateRecords(matcher, null, false);
                if (recordEnum.numRecords() > 0) {
                    // The array length equals the match count, so each slot is filled once by the
                    // loop.
                    rsids = new long[recordEnum.numRecords()];
                    for (int i = 0; i < recordEnum.numRecords(); ++i) {
                        byteInputStream = new ByteArrayInputStream(recordEnum.nextRecord());
                        dataInputStream = new DataInputStream(byteInputStream);
                        // Only the leading rsid long is decoded; the rest of each record is left
                        // unread.
                        rsids[i] = dataInputStream.readLong();
                        byteInputStream.close();
                        dataInputStream.close();
                    }
                }
                matcher.close();
                recordEnum.destroy();
            }
        }
        catch (Exception ex) {
            this.logger.showMessage("[Exception ChunksDownloadingRS] getChunkDownloadRSIDs " + ex.toString());
        }
        finally {
            try {
                if (matcher != null) {
                    matcher.close();
                }
                if (byteInputStream != null) {
                    byteInputStream.close();
                }
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            }
            catch (Exception ex) {
                this.logger.showMessage("[Exception ChunksDownloadingRS] f-clause getChunkDownloadRSIDs " + ex.toString());
            }
        }
        return rsids;
    }

    /**
     * Same decoding and ordering as getChunkDownloads, but the matcher is built with code 3, so a
     * different subset of this file's records is returned.
     */
    public final Vector getIncompleteChunkDownloads(final long fileId, final long shareId) {
        final Vector chunkDownloads = new Vector();
        RecordMatcher matcher = null;
        ByteArrayInputStream byteInputStream = null;
        DataInputStream dataInputStream = null;
        long firstChunkId = 0L;
        long lastChunkId = 0L;
        try {
            if (this.getNumRecords() > 0) {
                matcher = new RecordMatcher(fileId, shareId, (byte)3);
                final RecordEnumeration recordEnum = this.recordStore.enumerateRecords(matcher, null, false);
                if (recordEnum.numRecords() > 0) {
                    for (int i = 0; i < recordEnum.numRecords(); ++i) {
                        byteInputStream = new ByteArrayInputStream(recordEnum.nextRecord());
                        dataInputStream = new DataInputStream(byteInputStream);
                        final ChunkDownload chunkDownload = new ChunkDownload(dataInputStream.readLong(), dataInputStream.readLong(), dataInputStream.readLong(), dataInputStream.readInt(), dataInputStream.readUTF(), dataInputStream.readInt(), dataInputStream.readLong());
                        chunkDownload.ticketId = dataInputStream.readLong();
                        chunkDownload.deviceId = dataInputStream.readLong();
                        chunkDownload.downloadBy = dataInputStream.readByte();
                        if (i == 0) {
                            firstChunkId = chunkDownload.chunkId;
                        }
                        if (i == recordEnum.numRecords() - 1) {
                            lastChunkId = chunkDownload.chunkId;
                        }
                        chunkDownloads.addElement(chunkDownload);
                        byteInputStream.close();
                        dataInputStream.close();
                    }
                }
                matcher.close();
                recordEnum.destroy();
            }
        }
        catch (Exception ex) {
            this.logger.showMessage("[Exception ChunksDownloadingRS] getIncompleteChunkDownloads: " + ex.toString());
        }
        finally {
            try {
                if (matcher != null) {
                    matcher.close();
                }
                if (byteInputStream != null) {
                    byteInputStream.close();
                }
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            }
            catch (Exception ex) {
                this.logger.showMessage("[Exception ChunksDownloadingRS] f-clause getIncompleteChunkDownloads " + ex.toString());
            }
        }
        // Return the chunks in ascending chunk id order
        if (firstChunkId > lastChunkId) {
            return reverseVector(chunkDownloads);
        }
        return chunkDownloads;
    }

    /**
     * Produces one DownloadInfo per FileDownload that either has status 1 or has at least one
     * record matched with code 2; other files add no entry.
     */
    public final Vector getCurrentDownloads(final Vector fileDownloads) {
        final Vector downloadInfos = new Vector();
        RecordMatcher matcher = null;
        ByteArrayInputStream byteInputStream = null;
        DataInputStream dataInputStream = null;
        if (fileDownloads != null) {
            for (int i = 0; i < fileDownloads.size(); ++i) {
                final FileDownload fileDownload = (FileDownload)fileDownloads.elementAt(i);
                final long fileId = fileDownload.fileId;
                final long shareId = fileDownload.shareId;
                // Status 1 skips the store entirely and reports a single chunk, already downloaded
                // and assembled, without reading any records.
                if (fileDownload.downloadStatus == 1) {
                    final DownloadInfo downloadInfo = new DownloadInfo();
                    downloadInfo.fileId = fileId;
                    downloadInfo.shareId = shareId;
                    downloadInfo.numOfChunks = 1;
                    downloadInfo.numOfChunksDownloaded = 1;
                    downloadInfo.finishedAssembling = true;
                    downloadInfo.filename = fileDownload.fileName;
                    downloadInfo.mimeType = fileDownload.mimeType;
                    downloadInfos.addElement(downloadInfo);
                }
                else {
                    // Each file has its own try block, so an exception for one file is logged and
                    // the loop continues with the next.
                    try {
                        if (this.getNumRecords() > 0) {
                            matcher = new RecordMatcher(fileId, shareId, (byte)2);
                            final RecordEnumeration recordEnum = this.recordStore.enumerateRecords(matcher, null, false);
                            if (recordEnum.numRecords() > 0) {
                                final DownloadInfo downloadInfo = new DownloadInfo();
                                downloadInfo.fileId = fileId;
                                downloadInfo.shareId = shareId;
                                // The chunk total is the number of matching records, not a value
                                // stored in them.
                                downloadInfo.numOfChunks = recordEnum.numRecords();
                                if (((FileDownload)fileDownloads.elementAt(i)).downloadStatus == 1) {
                                    downloadInfo.finishedAssembling = true;
                                }
                                for (int j = 0; j < recordEnum.numRecords(); ++j) {
                                    byteInputStream = new ByteArrayInputStream(recordEnum.nextRecord());
                                    dataInputStream = new DataInputStream(byteInputStream);
                                    // The fields before and after downloadStatus are read and
                                    // discarded only to move through the record in its written
                                    // order.
                                    dataInputStream.readLong();
                                    dataInputStream.readLong();
                                    dataInputStream.readLong();
                                    dataInputStream.readInt();
                                    dataInputStream.readUTF();
                                    final int downloadStatus = dataInputStream.readInt();
                                    dataInputStream.readLong();
                                    dataInputStream.readLong();
                                    dataInputStream.readLong();
                                    dataInputStream.readByte();
                                    downloadInfo.filename = fileDownload.fileName;
                                    downloadInfo.mimeType = fileDownload.mimeType;
                                    // Each record with status 1 raises the downloaded count once,
                                    // so three matches with two at status 1 give 2 of 3.
                                    if (downloadStatus == 1) {
                                        downloadInfo.markChunkDownloaded();
                                    }
                                    byteInputStream.close();
                                    dataInputStream.close();
                                }
                                downloadInfos.addElement(downloadInfo);
                            }
                            matcher.close();
                            recordEnum.destroy();
                        }
                    }
                    catch (Exception ex) {
                        this.logger.showMessage("[Exception ChunksDownloadingRS] getCurrentDownloads: " + ex.toString());
                    }
                    finally {
                        try {
                            if (matcher != null) {
                                matcher.close();
                                // Resetting to null stops the next file's finally block from
                                // closing these objects a second time.
                                matcher = null;
                            }
                            if (byteInputStream != null) {
                                byteInputStream.close();
                                byteInputStream = null;
                            }
                            if (dataInputStream != null) {
                                dataInputStream.close();
                                dataInputStream = null;
                            }
                        }
                        catch (Exception ex) {
                            this.logger.showMessage("[Exception ChunksDownloadingRS] f-clause getCurrentDownloads " + ex.toString());
                        }
                    }
                }
            }
        }
        return downloadInfos;
    }

    /**
     * Overwrites record recordId with the same layout that addChunkDownload uses. Returns the value from
     * setRecord, or -1 when chunkDownload is null or setRecord throws; a failed serialisation also
     * reaches setRecord with a null array and is logged there.
     */
    public final int updateChunkDownload(final int recordId, final ChunkDownload chunkDownload) {
        int record = -1;
        if (chunkDownload != null) {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            byte[] byteArray = null;
            try {
                // This field order matches addChunkDownload byte for byte, because the readers
                // decode records from both methods with the same sequence.
                dataOutputStream.writeLong(chunkDownload.rsid);
                dataOutputStream.writeLong(chunkDownload.fileId);
                dataOutputStream.writeLong(chunkDownload.shareId);
                dataOutputStream.writeInt(chunkDownload.pos);
                dataOutputStream.writeUTF(chunkDownload.checksum);
                dataOutputStream.writeInt(chunkDownload.downloadStatus);
                dataOutputStream.writeLong(chunkDownload.chunkId);
                dataOutputStream.writeLong(chunkDownload.ticketId);
                dataOutputStream.writeLong(chunkDownload.deviceId);
                dataOutputStream.writeByte(chunkDownload.downloadBy);
                dataOutputStream.flush();
                byteArray = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                dataOutputStream.close();
            }
            catch (Exception ex) {
                this.logger.showMessage("[ChunksDownloadingRS] updateChunkDownload Exception:" + ex.toString());
            }
            finally {
                try {
                    byteArrayOutputStream.close();
                    dataOutputStream.close();
                }
                catch (Exception ex) {
                    this.logger.showMessage("[Exception ChunksDownloadingRS] f-clause updateChunkDownload " + ex.toString());
                }
            }
            try {
                // setRecord is given the array and offset 0; the number of bytes to store is
                // decided inside the base class.
                record = this.setRecord(recordId, byteArray, 0);
            }
            catch (Exception ex) {
                this.logger.showMessage("[ChunksDownloadingRS] updateChunkDownload Exception:" + ex.toString());
            }
        }
        return record;
    }

    /**
     * Reverses the vector in place and returns the same instance. Each pass swaps position i with
     * size-1-i by remove and insert, which keeps the size unchanged between steps. For size 5, half=2
     * and the middle element at index 2 stays put. Sizes 0 and 1 are returned untouched. Every
     * element must be a ChunkDownload or the cast fails.
     */
    private static Vector reverseVector(final Vector vector) {
        final int size = vector.size();
        if (size > 1) {
            final int half = size / 2;
            // Trace for [a, b, c, d]: i=0 gives [d, b, c, a], then i=1 swaps b and c to give [d,
            // c, b, a].
            for (int i = 0; i < half; ++i) {
                final ChunkDownload front = (ChunkDownload)vector.elementAt(i);
                final ChunkDownload back = (ChunkDownload)vector.elementAt(size - 1 - i);
                // Each removal is followed at once by an insertion at the same index, so size - 1
                // - i still points at the element from the back when it is used.
                vector.removeElementAt(i);
                vector.insertElementAt(back, i);
                vector.removeElementAt(size - 1 - i);
                vector.insertElementAt(front, size - 1 - i);
            }
        }
        return vector;
    }
}
