/*
 * Stores one Settings object as a single record. It is written with DataOutputStream and read back
 * with DataInputStream in one fixed field order: two ints, four UTF strings, a long, two booleans,
 * a UTF string, a long, an int, a byte, a boolean and a byte. loadSettings reads that order from
 * the first record. saveSettings adds the record when the store is empty or overwrites record 1
 * when it holds exactly one, and updateSettings overwrites record 1 without checking the count.
 * Any field change must be made alike in the reader and all three writer blocks, or values are
 * read shifted.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;

/*
 * Record store that keeps the application settings in a single record.
 */
public final class SettingsStore extends RecordStoreBase {
    
	public Logger logger;
    
    public SettingsStore(String path, Logger logger){
        super(path);
        this.logger = logger;
    }
    
    /**
     * Returns a new Settings with its default field values when the store is empty or the read
     * fails.
     */
    public final Settings loadSettings(){
	
        Settings set = new Settings();
	
        try {
            if (this.getNumRecords() > 0) {
                RecordEnumeration re = null;
                // With a single record, nextRecord returns that record whatever the enumeration
                // order.
                re = recordStore.enumerateRecords(null, null, false);

                ByteArrayInputStream bais = new ByteArrayInputStream(re.nextRecord());
                DataInputStream dis = new DataInputStream(bais);

                // Fixed-width fields take 33 bytes, and each UTF string adds a 2-byte length plus
                // its encoded bytes, so a record whose five strings are all empty is 43 bytes
                // long.
                int maxDownloadConns = dis.readInt();
                int maxUploadConns = dis.readInt();
                String channelsDefaultFolder = dis.readUTF();
                String picturesDefaultFolder = dis.readUTF();
                String musicDefaultFolder = dis.readUTF();
                String videosDefaultFolder = dis.readUTF();
                long chanId = dis.readLong();
                boolean showLog = dis.readBoolean();
                boolean saveLog = dis.readBoolean();
                String softwareVersion = dis.readUTF();
                long releaseDate = dis.readLong();
                int numOfSoftwareUpdatePrompts = dis.readInt();
                byte isFirstStartUpOfApp = dis.readByte();
				boolean https = dis.readBoolean();
				byte sharingMode = dis.readByte();
				
                // Values are copied into set only after every read succeeds, so a record that ends
                // early leaves set with none of the read values rather than a partial mix.
                set.maxDownloadConns = maxDownloadConns;
                set.maxUploadConns = maxUploadConns;
                set.channelsDefaultFolder = channelsDefaultFolder;
                set.picturesDefaultFolder = picturesDefaultFolder;
                set.musicDefaultFolder = musicDefaultFolder;
                set.videosDefaultFolder = videosDefaultFolder;
                set.chanId = chanId;
                set.showLog = showLog;
                set.saveLog = saveLog;
                set.softwareVersion = softwareVersion;
                set.releaseDate = releaseDate;
                set.numOfSoftwareUpdatePrompts = numOfSoftwareUpdatePrompts;
                set.isFirstStartUpOfApp = isFirstStartUpOfApp;
				set.https = https;
				set.sharingMode = sharingMode;
				
                // Skipped when a read throws; both streams wrap an in-memory array, so nothing
                // external is held open.
                bais.close();
                dis.close();
            }
        } catch (Exception e) {
        	logger.log("SettingsRS getSettings " + e.toString());
        }
		
        return set;
    }
    
    /*
     * Adds the settings record if the store is empty, otherwise overwrites record 1.
     */
    public final int saveSettings(Settings set){
	
        // Stays -1 when set is null, when serialization fails on an empty store, or when the store
        // holds more than one record.
        int settingsRecId = -1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] data = null; // Data to be written into a Record Store.
	
        if(set != null){
            // Only a count of zero or one is handled; any larger count falls through and nothing
            // is written.
            if (this.getNumRecords() == 0) {

                try {
                    dos.writeInt(set.maxDownloadConns);
                    dos.writeInt(set.maxUploadConns);
                    // writeUTF throws on a null string; the catch leaves data null, and then no
                    // record is added and -1 is returned.
                    dos.writeUTF(set.channelsDefaultFolder);
                    dos.writeUTF(set.picturesDefaultFolder);
                    dos.writeUTF(set.musicDefaultFolder);
                    dos.writeUTF(set.videosDefaultFolder);
                    dos.writeLong(set.chanId);
                    dos.writeBoolean(set.showLog);
                    dos.writeBoolean(set.saveLog);
                    dos.writeUTF(set.softwareVersion);
                    dos.writeLong(set.releaseDate);
                    dos.writeInt(set.numOfSoftwareUpdatePrompts);
                    dos.writeByte(set.isFirstStartUpOfApp);
					dos.writeBoolean(set.https);
					dos.writeByte(set.sharingMode);
					
                    dos.flush();

                    data = baos.toByteArray(); // Storing the data to the array of byte.
					
                    baos.close();
                    dos.close();
                    
                    System.out.println("New Setting 1: "+set);
                } catch (Exception e) {
                	logger.log("SettingsRS saveSettings " + e.toString());
                }
				
                // data is null only if serialization threw, so a failed serialization adds no
                // record.
                if (data != null) {
                    settingsRecId = this.addRecord(data, 0, data.length);
                }
            }
            else if(this.getNumRecords()==1){
                // Same field order as the branch above; the result overwrites record 1 instead of
                // adding a new one.
                try {
                    dos.writeInt(set.maxDownloadConns);
                    dos.writeInt(set.maxUploadConns);
                    dos.writeUTF(set.channelsDefaultFolder);
                    dos.writeUTF(set.picturesDefaultFolder);
                    dos.writeUTF(set.musicDefaultFolder);
                    dos.writeUTF(set.videosDefaultFolder);
                    dos.writeLong(set.chanId);
                    dos.writeBoolean(set.showLog);
                    dos.writeBoolean(set.saveLog);
                    dos.writeUTF(set.softwareVersion);
                    dos.writeLong(set.releaseDate);
                    dos.writeInt(set.numOfSoftwareUpdatePrompts);
                    dos.writeByte(set.isFirstStartUpOfApp);
					dos.writeBoolean(set.https);
					dos.writeByte(set.sharingMode);
					
					dos.flush();

                    data = baos.toByteArray(); // Storing the data to the array of byte.

                    baos.close();
                    dos.close();
                    
                    System.out.println("New Setting 2: "+set);
                } catch (Exception e) {
                	logger.log("SettingsRS saveSettings " + e.toString());
                }
				
                // If setRecord throws, the failure is logged on its own and the result stays -1.
                try{
                    settingsRecId = this.setRecord(1, data, 0);
                }
                catch(Exception ex){
                	logger.log("[SettingsRS] saveSettings " + ex.toString());
                }
            }
        }
        return settingsRecId;
    }
    
    /*
     * Overwrites record 1 with the given settings.
     */
    public final int updateSettings(Settings set){
        // No record count is checked here; it returns -1 when set is null or when the write to
        // record 1 throws.
        int settingsRecId = -1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] data = null; // Data to be written into a Record Store.

        if(set != null){
            try {
                dos.writeInt(set.maxDownloadConns);
                dos.writeInt(set.maxUploadConns);
                dos.writeUTF(set.channelsDefaultFolder);
                dos.writeUTF(set.picturesDefaultFolder);
                dos.writeUTF(set.musicDefaultFolder);
                dos.writeUTF(set.videosDefaultFolder);
                dos.writeLong(set.chanId);
                dos.writeBoolean(set.showLog);
                dos.writeBoolean(set.saveLog);
                dos.writeUTF(set.softwareVersion);
                dos.writeLong(set.releaseDate);
                dos.writeInt(set.numOfSoftwareUpdatePrompts);
                dos.writeByte(set.isFirstStartUpOfApp);
				dos.writeBoolean(set.https);
				dos.writeByte(set.sharingMode);
				
                dos.flush();

                data = baos.toByteArray(); // Storing the data to the array of byte.

                baos.close();
                dos.close();
            } catch (Exception e) {
            	logger.log("[SettingsRS] updateSettings " + e.toString());
            }
			
            try{
                settingsRecId = this.setRecord(1, data, 0);
            }
            catch(Exception ex){
            	logger.log("[SettingsRS] updateSettings " + ex.toString());
            }
        }
		
        return settingsRecId;
    }
}
