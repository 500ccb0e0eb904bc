package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;

/**
 * The media file store that contains all the files catalogued by the user
 * through all the proxy connectivity settings he/she might have specified at one point or another
 * or by browsing the device and adding files to his/her media library.
 * <p> MediaFiles are stored as records in a RecordStore.
 */
public abstract class MediaLibraryStoreBase extends RecordStoreBase {
  /**
   * Used only to report errors; the store methods never throw to the caller.
   */
  public Logger logger;

  /**
   * Constructs the MediaLibraryFile store for interaction with respect to given separate record stores, one for each proxy connectivity setting.
   *
   * @param storename the record storename of the particular media library store to be opened or created
   * @param logger the logger that reports errors
   */
  public MediaLibraryStoreBase(String storename, Logger logger) {
    super(storename);
    this.logger = logger;
  }

  /**
   * Retrieves all the records of the file store.
   * @return the 'media-file' records vector
   */
  public final Vector getAllRecords() {
	Vector mediaVector = new Vector();
    MediaLibraryFile f = null;
    try {
      if (getNumRecords() > 0) {
        RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
        while (enumeration.hasNextElement()) {
          // Field order and types must match exactly what addRecord and updateRecord write: four
          // UTF strings, an int, three longs, a byte.
          ByteArrayInputStream byteStream = new ByteArrayInputStream(enumeration.nextRecord());
          DataInputStream dataStream = new DataInputStream(byteStream);
          String path = dataStream.readUTF();
          String fileName = dataStream.readUTF();
          String title = dataStream.readUTF();
          String description = dataStream.readUTF();
          int rsid = dataStream.readInt();
          long fileId = dataStream.readLong();
          long shareId = dataStream.readLong();
          long groupId = dataStream.readLong();
          byte shareStatus = dataStream.readByte();
          f = new MediaLibraryFile(path, fileName, title, description, rsid, fileId, shareId, groupId, shareStatus);
          mediaVector.addElement(f);
          byteStream.close();
          dataStream.close();
        }
      }
    } catch (Exception e) {
      logger.showMessage("MediaLibraryRS getAllRecords " + e.toString());
    }
    return mediaVector;
  }
    
  /**
   * Marshalls/writes MediaLibraryFile to file store RecordStore, returning the
   * RecordStore ID of the file to be persisted.
   * @param f the MediaLibraryFile to be persisted to storage as a record in the MediaLibraryFile RecordStore
   * @return the RecordStore ID integer of the MediaLibraryFile record
   */
  public final int addRecord(MediaLibraryFile f) {
    int result = -1;
    if (f != null) {
    	ByteArrayOutputStream store = new ByteArrayOutputStream();
        DataOutputStream writeStream = new DataOutputStream(store);
        byte[] buffer = null;
        try {
          /* Write the file info to the output stream */
          writeStream.writeUTF(f.path);
          writeStream.writeUTF(f.fileName);
          writeStream.writeUTF(f.title);
          writeStream.writeUTF(f.description);
          // The rsid stored inside the record is whatever the caller set, not the id the store
          // assigns on this add.
          writeStream.writeInt(f.rsid);
          writeStream.writeLong(f.fileId);
          writeStream.writeLong(f.shareId);
          writeStream.writeLong(f.groupId);
          writeStream.writeByte(f.shareStatus);
          writeStream.flush();
          buffer = store.toByteArray();
          store.close();
          writeStream.close();
          // Delegates to the inherited byte-array overload, which supplies the returned record id.
          result = addRecord(buffer, 0, buffer.length);
        } catch (Exception e) {
          logger.showMessage("MediaLibraryRS addRecord " + e.toString());
        }
    }
    return result;
  }
    
  /**
   * As name implies.
   * @param rsid the RecordStore ID of the MediaLibraryFile to be removed
   */
  public final void removeRecord(int rsid) {
    deleteRecord(rsid);
  }
    
  /**
    * Removes a MediaLibraryFile record indicated by its unique absolute and absolutely unique full path.
    * @param filepath the full filepath of the MediaLibraryFile to be removed
    */
  public final void removeRecordByPath(String filepath) {
    String searchTerm = filepath;
    MediaLibraryFile mediaFile = getMediaLibraryFileByPath(searchTerm);
    if (mediaFile != null) {
      removeRecord(mediaFile.rsid);
    } else {
      logger.showMessage("[MediaLibraryRS] removeMediaLibraryFile (by filepath): unsuccessful. Could not retrieve file to be removed.");
    }
  }
  
  /**
   * Retrieves stored MediaLibraryFile by its unique id.
   * @param wantedFileId the fileId of the MediaLibraryFile to retrieve
   * @return the MediaLibraryFile retrieved
   */
  public final MediaLibraryFile getMediaLibraryFile(long wantedFileId) {
    MediaLibraryFile f = null;
    try {
      if (getNumRecords() > 0) {
        // The byte selects the field compared by the matcher: 0 matches on fileId here, 1 on the
        // path below.
        RecordMatcher matcher = new RecordMatcher(wantedFileId, (byte) 0);
        RecordEnumeration renum = recordStore.enumerateRecords(matcher, null, false);
        // Only the first match in enumeration order is returned; the enumeration is not ordered.
        if (renum.numRecords() > 0) {
          ByteArrayInputStream byteStream = new ByteArrayInputStream(renum.nextRecord());
          DataInputStream dataStream = new DataInputStream(byteStream);
          String path = dataStream.readUTF();
          String fileName = dataStream.readUTF();
          String title = dataStream.readUTF();
          String description = dataStream.readUTF();
          int rsid = dataStream.readInt();
          long fileId = dataStream.readLong();
          long shareId = dataStream.readLong();
          long groupId = dataStream.readLong();
          byte shareStatus = dataStream.readByte();
          byteStream.close();
          dataStream.close();
          f = new MediaLibraryFile(path, fileName, title, description, rsid, fileId, shareId, groupId, shareStatus);
        }
        // The matcher and enumeration are released only on success; an exception skips both.
        matcher.close();
        renum.destroy();
      }
    } catch (Exception e) {
      logger.showMessage("MediaLibraryRS getMediaLibraryFile " + e.toString());
    }
    return f;
  }

  /**
   * Retrieves stored MediaLibraryFile by its unique absolute and unique full path.
   * @param filepath the full filepath of the MediaLibraryFile to retrieve
   * @return the MediaLibraryFile retrieved
   */
  public final MediaLibraryFile getMediaLibraryFileByPath(String filepath) {
    MediaLibraryFile f = null;
    String searchTerm = filepath;
    try {
      if (getNumRecords() > 0) {
        RecordMatcher matcher = new RecordMatcher(searchTerm, (byte) 1);
        RecordEnumeration renum = recordStore.enumerateRecords(matcher, null, false);
        if (renum.numRecords() > 0) {
          ByteArrayInputStream byteStream = new ByteArrayInputStream(renum.nextRecord());
          DataInputStream dataStream = new DataInputStream(byteStream);
          String path = dataStream.readUTF();
          String fileName = dataStream.readUTF();
          String title = dataStream.readUTF();
          String description = dataStream.readUTF();
          int rsid = dataStream.readInt();
          long fileId = dataStream.readLong();
          long shareId = dataStream.readLong();
          long groupId = dataStream.readLong();
          byte shareStatus = dataStream.readByte();
          byteStream.close();
          dataStream.close();
          f = new MediaLibraryFile(path, fileName, title, description, rsid, fileId, shareId, groupId, shareStatus);
        }
        matcher.close();
        renum.destroy();
      }
    } catch (Exception e) {
      logger.showMessage("MediaLibraryRS getMediaLibraryFile (by full filepath)" + e.toString());
    }
    return f;
  }
  
  /**
   * Retrieves stored MediaLibraryFile by its unique RecordStore ID.
   * @param rsid the RecordStore ID of the MediaLibraryFile record to retrieve
   * @return the MediaLibraryFile retrieved
   */
  public final MediaLibraryFile getMediaLibraryFileByRsid(int rsid) {
	MediaLibraryFile f = null;
    try {
      if (getNumRecords() > 0) {
        // Reads the store by record id directly, without a matcher; returns null when the store is
        // empty or the record is absent.
        byte[] rec = getRecord(rsid);
        if (rec != null) {
          ByteArrayInputStream byteStream = new ByteArrayInputStream(rec);
          DataInputStream dataStream = new DataInputStream(byteStream);
          String path = dataStream.readUTF();
          String fileName = dataStream.readUTF();
          String title = dataStream.readUTF();
          String description = dataStream.readUTF();
          int rs_id = dataStream.readInt();
          long fileId = dataStream.readLong();
          long shareId = dataStream.readLong();
          long groupId = dataStream.readLong();
          byte shareStatus = dataStream.readByte();
          byteStream.close();
          dataStream.close();
          f = new MediaLibraryFile(path, fileName, title, description, rs_id, fileId, shareId, groupId, shareStatus);
        }
      }
    } catch (Exception e) {
      logger.showMessage("MediaLibraryRS getMediaLibraryFile (by rsid)" + e.toString());
    }
    return f;
  }

    /**
     * Update MediaLibraryFile record in RecordStore with the information contained in new MediaLibraryFile instance.
     * @param rsid the RecordStore ID of the MediaLibraryFile record to update
     * @param f the MediaLibraryFile to update with
     * @return the RecordStore ID of the record
     */
    public final int updateRecord(int rsid, MediaLibraryFile f) {
    	ByteArrayOutputStream store = null;
        DataOutputStream writeStream = null;
        int result = -1;
        if (f != null) {
          byte[] buffer = null;
          try {
            store = new ByteArrayOutputStream();
            writeStream = new DataOutputStream(store);
            writeStream.writeUTF(f.path);
            writeStream.writeUTF(f.fileName);
            writeStream.writeUTF(f.title);
            writeStream.writeUTF(f.description);
            writeStream.writeInt(f.rsid);
            writeStream.writeLong(f.fileId);
            writeStream.writeLong(f.shareId);
            writeStream.writeLong(f.groupId);
            writeStream.writeByte(f.shareStatus);
            writeStream.flush();
            buffer = store.toByteArray();
            store.close();
            writeStream.close();
          } catch (Exception e) {
            logger.showMessage("[MediaLibraryRS] updateRecord " + e.toString());
          } finally {
            try {
              // Closing again after a successful close in the try is harmless for these in-memory
              // streams.
              store.close();
              writeStream.close();
            } catch (Exception e) {
              logger.showMessage("[MediaLibraryRS] f-clause updateRecord " + e.toString());
            }
          }
          try {
            // If serialising failed, buffer is null and the setRecord failure is reported here;
            // the result then stays -1.
            result = setRecord(rsid, buffer, 0);
          } catch (Exception e) {
            logger.showMessage("[MediaLibraryRS] updateRecord " + e.toString());
          }
        }
        return result;
      }

}
