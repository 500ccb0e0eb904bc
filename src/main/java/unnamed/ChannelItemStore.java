package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;

/**
 * Record store of the items published to the user's channel, keyed by the full path of the file.
 * The record starts like a media library record so that RecordMatcher mode 1 finds it by path:
 * UTF dir, UTF fileName, UTF title, UTF description, int 0, long itemId, long -1, long -1, byte 0,
 * UTF commentsUrl.
 */
public final class ChannelItemStore extends RecordStoreBase {

    public Logger logger;

    public ChannelItemStore(String name, Logger logger) {
        super(name);
        this.logger = logger;
    }

    /**
     * @return the id of the new record, or -1 on failure
     */
    public final int saveChannelItem(PublishedItem item) {
        // The field order must match getChannelItem and the media library layout that
        // RecordMatcher mode 1 reads. Change both or neither.
        int recordId = -1;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // A null field makes writeUTF throw. The failure is only logged and -1 is returned.
            dos.writeUTF(item.directory);
            dos.writeUTF(item.details.fileName);
            dos.writeUTF(item.details.title);
            dos.writeUTF(item.details.description);
            dos.writeInt(0);
            dos.writeLong(item.details.itemId);
            // These fixed values only keep the shape of a media library record; getChannelItem
            // reads and discards them.
            dos.writeLong(-1);
            dos.writeLong(-1);
            dos.writeByte(0);
            dos.writeUTF(item.details.commentsUrl);
            dos.flush();
            byte[] data = baos.toByteArray();
            dos.close();
            recordId = addRecord(data, 0, data.length);
        } catch (Exception e) {
            logger.showMessage("ChnItemRS saveChannelItem " + e.toString());
        }
        return recordId;
    }

    /**
     * @param key full path of the published file
     * @return the item, or null if none is stored under the key
     */
    public final PublishedItem getChannelItem(String key) {
        // Also returns null when reading fails, since the error is only logged.
        PublishedItem item = null;
        try {
            RecordMatcher matcher = new RecordMatcher(key, (byte) 1);
            RecordEnumeration renum = recordStore.enumerateRecords(matcher, null, false);
            // Only the first matching record is read. Further matches under the same key are
            // ignored.
            if (renum.numRecords() > 0) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(renum.nextRecord()));
                item = new PublishedItem();
                item.directory = dis.readUTF();
                item.details.fileName = dis.readUTF();
                item.details.title = dis.readUTF();
                item.details.description = dis.readUTF();
                dis.readInt();
                item.details.itemId = dis.readLong();
                dis.readLong();
                dis.readLong();
                dis.readByte();
                item.details.commentsUrl = dis.readUTF();
                dis.close();
            }
            matcher.close();
            renum.destroy();
        } catch (Exception e) {
            logger.showMessage("ChnItemRS getChannelItem " + e.toString());
        }
        return item;
    }

    /**
     * @param key full path of the published file
     */
    public final void removeChannelItem(String key) {
        try {
            RecordMatcher matcher = new RecordMatcher(key, (byte) 1);
            RecordEnumeration renum = recordStore.enumerateRecords(matcher, null, false);
            // saveChannelItem always adds, so one key can hold several records; every one of them
            // is deleted here.
            while (renum.hasNextElement())
                deleteRecord(renum.nextRecordId());
            matcher.close();
            renum.destroy();
        } catch (Exception e) {
            logger.showMessage("ChnItemRS removeChannelItem " + e.toString());
        }
    }
}
