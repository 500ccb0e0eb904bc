/*
 * Stores FileDownload objects as records in a record store, one record per download, and reads
 * them back. Every writer serialises the same seven fields in one fixed order: rsId, fileId and
 * shareId as longs, downloadStatus as a byte, fileName and mimeType as UTF strings,
 * totalNumOfChunks as an int. Every reader decodes them in that same order, so a change to one
 * must be made to all. Filtered lookups hand a RecordMatcher to the store's enumeration, and
 * errors are logged through the shared logger rather than thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;

public final class FileDownloadStore extends RecordStoreBase {

    /**
     * Receives the error messages from every method below.
     */
    public Logger logger;

    public FileDownloadStore(String store, Logger logger) {
        super(store);
        this.logger = logger;
    }

    /**
     * Walks all records with no comparator, so RMS leaves the order undefined and callers must not
     * rely on insertion order. The result is never null: it is empty when the store is empty. If a
     * record fails to decode, the loop ends and the Vector holds only the downloads read before
     * it.
     */
    public final Vector getAllFileDownloads() {
        Vector downloads = new Vector();
        RecordEnumeration enumFileDownloads = null;
        ByteArrayInputStream baInputStream = null;
        DataInputStream dInputStream = null;
        FileDownload fDownload = null;
        try {
            // Checking the count first lets an empty store return without opening an enumeration.
            if (this.getNumRecords() > 0) {
                enumFileDownloads = recordStore.enumerateRecords(null, null, false);
                while (enumFileDownloads.hasNextElement()) {
                    byte[] record = enumFileDownloads.nextRecord();
                    baInputStream = new ByteArrayInputStream(record);
                    dInputStream = new DataInputStream(baInputStream);

                    long rsid = dInputStream.readLong();
                    long fileid = dInputStream.readLong();
                    long shareid = dInputStream.readLong();
                    byte dlStatus = dInputStream.readByte();
                    String fileName = dInputStream.readUTF();
                    String mime = dInputStream.readUTF();
                    int totalnumc = dInputStream.readInt();
                    fDownload = new FileDownload(rsid, fileid, shareid, dlStatus, fileName, mime, totalnumc);
                    downloads.addElement(fDownload);
                    dInputStream.close();
                    baInputStream.close();
                }
            }
        } catch (Exception e) {
            logger.showMessage("[FilesDownloadingRS] getAllRecords " + e.toString());
        } finally {
            // Each pair of streams was already closed in the loop; closing these in-memory streams
            // again has no effect.
            try {
                if (baInputStream != null) {
                    baInputStream.close();
                }
                if (dInputStream != null) {
                    dInputStream.close();
                }
            } catch (Exception e) {
                logger.showMessage("[FilesDownloadingRS] f-clause getAllRecords " + e.toString());
            }
        }
        return downloads;
    }

    /**
     * Serialises fd in the shared layout and appends it, returning the value addRecord gives back.
     * writeUTF throws on a null fileName or mimeType, and on strings longer than 65535 encoded
     * bytes.
     */
    public final int addFileDownload(FileDownload fd) {
        ByteArrayOutputStream bAOS = new ByteArrayOutputStream();
        DataOutputStream dAOS = new DataOutputStream(bAOS);
        byte[] record = null;
        try {
            // The stored rsId is whatever fd carries. The id the store assigns is only returned,
            // never written into the record.
            dAOS.writeLong(fd.rsId);
            dAOS.writeLong(fd.fileId);
            dAOS.writeLong(fd.shareId);
            dAOS.writeByte(fd.downloadStatus);
            dAOS.writeUTF(fd.fileName);
            dAOS.writeUTF(fd.mimeType);
            dAOS.writeInt(fd.totalNumOfChunks);
            dAOS.flush();
            record = bAOS.toByteArray();
            bAOS.close();
            dAOS.close();
        } catch (Exception e) {
            logger.showMessage("[FilesDownloadingRS] addFileDownload " + e.toString());
        } finally {
            try {
                bAOS.close();
                dAOS.close();
            } catch (Exception ex) {
                logger.showMessage("[FilesDownloadingRS] f-clause addFileDownload " + ex.toString());
            }
        }
        int ret = this.addRecord(record, 0, record.length);
        return ret;
    }

    /**
     * Returns the download whose record the RecordMatcher built from rsid, fileid and mode 4
     * accepts. It returns null when the store is empty, nothing matches or decoding fails. If
     * several records match, each is decoded in turn and the last one read is returned.
     */
    public final FileDownload getFileDownload(long rsid, long fileid) {
        FileDownload fileDown = null;
        RecordEnumeration recordsEnum = null;
        RecordMatcher recordMatch = null;
        ByteArrayInputStream baInputStream = null;
        DataInputStream dInputStream = null;
        try {
            if (this.getNumRecords() > 0) {
                recordMatch = new RecordMatcher(rsid, fileid, (byte) 4);

                recordsEnum = recordStore.enumerateRecords(recordMatch, null, false);
                if (recordsEnum.numRecords() > 0) {
                    for (int i = 0; i < recordsEnum.numRecords(); i++) {
                        byte[] record = recordsEnum.nextRecord();
                        baInputStream = new ByteArrayInputStream(record);
                        dInputStream = new DataInputStream(baInputStream);

                        // The parameters are overwritten with the decoded ids, so the result
                        // carries the record's own values. Reading stops after the final int.
                        rsid = dInputStream.readLong();
                        fileid = dInputStream.readLong();
                        long shareid = dInputStream.readLong();
                        byte dlStatus = dInputStream.readByte();
                        String fName = dInputStream.readUTF();
                        String mimes = dInputStream.readUTF();
                        int noc = dInputStream.readInt();

                        fileDown = new FileDownload(rsid, fileid, shareid, dlStatus, fName, mimes, noc);

                        dInputStream.close();
                        baInputStream.close();
                    }
                }
                recordMatch.close();
                recordsEnum.destroy();
            }
        } catch (Exception e) {
            logger.showMessage("[FilesDownloadingRS] getFileDownload: " + e.toString());
        } finally {
            try {
                if (recordMatch != null) {
                    recordMatch.close();
                }
                if (baInputStream != null) {
                    baInputStream.close();
                }
                if (dInputStream != null) {
                    dInputStream.close();
                }
            } catch (Exception ex) {
                logger.showMessage("[FilesDownloadingRS] f-clause getFileDownload " + ex.toString());
            }
        }
        return fileDown;
    }

    /**
     * Re-serialises file in the same layout and overwrites record id with it, returning
     * setRecord's result. It returns -1 when file is null or setRecord throws. id is the store's
     * record id and is passed separately from file.rsId.
     */
    public final int updateFileDownload(int id, FileDownload file) {
        ByteArrayOutputStream bAOS = null;
        DataOutputStream dAOS = null;
        byte[] out = null;
        int i = -1;
        if (file != null) {
            bAOS = new ByteArrayOutputStream();
            dAOS = new DataOutputStream(bAOS);
            try {
                dAOS.writeLong(file.rsId);
                dAOS.writeLong(file.fileId);
                dAOS.writeLong(file.shareId);
                dAOS.writeByte(file.downloadStatus);
                dAOS.writeUTF(file.fileName);
                dAOS.writeUTF(file.mimeType);
                dAOS.writeInt(file.totalNumOfChunks);
                dAOS.flush();
                out = bAOS.toByteArray();
                bAOS.close();
                dAOS.close();
            } catch (Exception e) {
                logger.showMessage("[FilesDownloadingRS] updateFileDownload " + e.toString());
            } finally {
                try {
                    bAOS.close();
                    dAOS.close();
                } catch (Exception ex) {
                    logger.showMessage("[FilesDownloadingRS] f-clause updateFileDownload " + ex.toString());
                }
            }
            try {
                i = this.setRecord(id, out, 0);
            } catch (Exception e) {
                logger.showMessage("[FilesDownloadingRS] updateFileDownload " + e.toString());
            }
        }
        return i;
    }

    /**
     * Collects every download the RecordMatcher in mode 5 accepts; it is given -1 for both ids,
     * and the matcher alone decides which records qualify. The result is an empty Vector when
     * nothing matches. On a decoding error it keeps the downloads added before the failure.
     */
    public final Vector getIncompleteFileDownloads() {
        Vector fileDownloads = new Vector();
        FileDownload tmpFileDown = null;
        RecordEnumeration recordsEnum = null;
        RecordMatcher recordMatch = null;
        ByteArrayInputStream baInputStream = null;
        DataInputStream dInputStream = null;

        try {
            if (this.getNumRecords() > 0) {

                recordMatch = new RecordMatcher(-1L, -1L, (byte) 5);
                recordsEnum = recordStore.enumerateRecords(recordMatch, null, false);
                if (recordsEnum.numRecords() > 0) {
                    for (int i = 0; i < recordsEnum.numRecords(); i++) {
                        byte[] record = recordsEnum.nextRecord();
                        baInputStream = new ByteArrayInputStream(record);
                        dInputStream = new DataInputStream(baInputStream);

                        long resId = dInputStream.readLong();
                        long fileid = dInputStream.readLong();
                        long shareid = dInputStream.readLong();
                        byte dlStatus = dInputStream.readByte();
                        String fName = dInputStream.readUTF();
                        String mimes = dInputStream.readUTF();
                        int noc = dInputStream.readInt();

                        tmpFileDown = new FileDownload(resId, fileid, shareid, dlStatus, fName, mimes, noc);
                        dInputStream.close();
                        baInputStream.close();
                        fileDownloads.addElement(tmpFileDown);
                    }
                }
                recordMatch.close();
                recordsEnum.destroy();
            }
        } catch (Exception e) {
            logger.showMessage("[FilesDownloadingRS] getIncompleteFileDownloads: " + e.toString());
        } finally {
            try {
                if (recordMatch != null) {
                    recordMatch.close();
                }
                if (baInputStream != null) {
                    baInputStream.close();
                }
                if (dInputStream != null) {
                    dInputStream.close();
                }
            } catch (Exception ex) {
                logger.showMessage("[FilesDownloadingRS] f-clause getIncompleteFileDownloads " + ex.toString());
            }
        }
        return fileDownloads;
    }

    /**
     * Takes the store's record id, not the FileDownload's rsId field.
     */
    public final void deleteFileDownload(int id) {
        this.deleteRecord(id);
    }

}
