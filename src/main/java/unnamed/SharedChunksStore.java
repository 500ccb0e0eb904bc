/*
 * Serializes each chunk of a media library file into its own record and finds or removes those
 * records by linear scan. Every record holds these fields in order: checksum (UTF), file id
 * (long), share id (long), path joined with file name (UTF), position (long) and record id (int).
 * Both readers must read the fields in that same order to reach the later ones. removeChunkRecords
 * deletes by the id stored inside each record, and getChunkInfo reports the first record whose
 * checksum matches.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;

/**
 * Record store of shared chunks: one record per chunk with its checksum,
 * file id, share id, path and position.
 */
public final class SharedChunksStore extends RecordStoreBase{
    
    /** logUI */
    public Logger logger;

    public SharedChunksStore(String rsFileName, Logger logger){
        super(rsFileName);
        this.logger = logger;
    }


    /**
     * mlFile must be non-null and every element of its entries a Chunk; exceptions from either are
     * not caught here. Records are added in vector order.
     */
    public final void addChunks(MediaLibraryFile mlFile){
    	Vector vector = mlFile.entries;
    	Enumeration enumeration = vector.elements();
    	while(enumeration.hasMoreElements()) {
    		Chunk chunk = (Chunk)enumeration.nextElement();
    		addChunkRecord(mlFile, chunk);
    	}
    }
    
    /**
     * addRecord
     * @param mlFile file the chunk belongs to
     * @param entry chunk to store
     * @return id of the added record, or -1
     */
    private int addChunkRecord(MediaLibraryFile mlFile, Chunk entry){
        byte[] bytes = null;
        // Stays -1, and nothing is stored, when mlFile is null.
        int recordId = -1;
        ByteArrayOutputStream bostream = null;
        DataOutputStream dostream = null;
        if(mlFile != null){
            bostream = new ByteArrayOutputStream();
            dostream = new DataOutputStream(bostream);
            bytes = null;
            // The next id is fetched before adding and written into the record, because
            // removeChunkRecords deletes by this embedded id; it has to match the id addRecord
            // returns below.
            recordId = this.getNextRecordId();
            try{
                dostream.writeUTF(entry.checksum);
                dostream.writeLong(mlFile.fileId);
                dostream.writeLong(mlFile.shareId);
                // Path and file name are stored as one concatenated string, which getChunkInfo
                // returns unchanged.
                dostream.writeUTF(mlFile.path + mlFile.fileName);
                dostream.writeLong(entry.pos);
                dostream.writeInt(recordId);
                dostream.flush();

                bytes = bostream.toByteArray();
                bostream.close();
                dostream.close();

            }catch(Exception ex){
            	logger.showMessage("[SharedChunksRS] addChunkRecord "+ex.toString());
            }finally{
                try{
                	bostream.close();
                    dostream.close();
                }catch(Exception ex){
                	logger.showMessage("[SharedChunksRS] f-clause addChunkRecord "+ex.toString());
                }
            }
            recordId = this.addRecord(bytes, 0, bytes.length);
        }
        return recordId;
    }

    /**
     * delete SharedChunks record data for the given file and share
     * @param fileId fileid
     * @param shareId ShareId
     */
    public final void removeChunkRecords(long fileId, long shareId){
    	RecordEnumeration recordEnum = null;
        ByteArrayInputStream baInputStream = null;
        DataInputStream dataStream = null;
        try{
            if(this.getNumRecords() > 0){
                // With no filter or comparator, every record is visited in no set order. With
                // keepUpdated false, the enumeration does not track deletions made in the loop,
                // and each record is deleted only after it has been read.
                recordEnum = recordStore.enumerateRecords(null, null, false);
                int recordId = -1;
                long thisFileID = -1;
                long thisShareID = -1;
                String checksum = "";
                long pos = -1;
                while(recordEnum.hasNextElement()){
                    byte[] record = recordEnum.nextRecord();
                    baInputStream = new ByteArrayInputStream(record);
                    dataStream = new DataInputStream(baInputStream);
                    // All fields are read in write order, even unused ones, because the record id
                    // sits last.
                    checksum = dataStream.readUTF();
                    thisFileID = dataStream.readLong();
                    thisShareID = dataStream.readLong();
                    String path = dataStream.readUTF();
                    pos = dataStream.readLong();
                    recordId = dataStream.readInt();
                    // Both ids must match, so records of the same file under another share are
                    // kept; every matching record is deleted, not just the first.
                    if(thisFileID == fileId && thisShareID == shareId){
                    	deleteRecord(recordId);
                    }

                    baInputStream.close();
                    dataStream.close();
                    record = null;
                }
            }
        }catch(Exception ex){
        	// An error ends the scan, so records after the failing one are not checked.
        	logger.showMessage("[SharedChunksRS] removeChunkRecords "+ex.toString());
        }finally{
            try{
            	if(baInputStream != null){
                    baInputStream.close();
                }
                if(dataStream != null){
                    dataStream.close();
                }
            }catch(Exception ex){
            	logger.showMessage("[SharedChunksRS] f-clause removeChunkRecords "+ex.toString());
            }
        }
    }


    /**
     * Looks up a chunk by its checksum.
     * @param checksum checksum of the chunk
     * @param delimiter separator of the returned fields
     * @return path, file id, position and share id joined by the delimiter, or null if not found
     */
    public final synchronized String getChunkInfo(String checksum, String delimiter){
    	RecordEnumeration recordEnum = null;

        ByteArrayInputStream baInputStream = null;
        DataInputStream dataStream = null;
        String result = null;
        try{
            if(this.getNumRecords() > 0){
                recordEnum = recordStore.enumerateRecords(null, null, false);
                int recordId = -1;
                long thisFileID = -1;
                long thisShareID = -1;
                String _checksum = "";
                long pos = -1;
                while(recordEnum.hasNextElement()){
                    byte[] record = recordEnum.nextRecord();
                    baInputStream = new ByteArrayInputStream(record);
                    dataStream = new DataInputStream(baInputStream);
                    _checksum = dataStream.readUTF();
                    // Checksums are compared ignoring case, and only the first match is used; the
                    // rest of a record is read only on a match.
                    if(_checksum.equalsIgnoreCase(checksum)) {
                    	thisFileID = dataStream.readLong();
                    	thisShareID = dataStream.readLong();
                    	String path = dataStream.readUTF();
                    	pos = dataStream.readLong();
                    	recordId = dataStream.readInt();
                    	// The returned order differs from storage: path, file id, position, share
                    	// id. For example, path dir/a.jpg, file id 12, position 4096 and share id
                    	// 3 with delimiter | give dir/a.jpg|12|4096|3.
                    	result = path + delimiter + thisFileID + delimiter + pos + delimiter + thisShareID;
                    	baInputStream.close();
                    	dataStream.close();
                    	break;
                    } else {
                       baInputStream.close();
                       dataStream.close();
                       record = null;
                    }
                }
            }
        }catch(Exception ex){
        	logger.showMessage("[SharedChunksRS] getChunkInfo "+ex.toString());
        }finally{
            try{
            	if(baInputStream != null){
                    baInputStream.close();
                }
                if(dataStream != null){
                    dataStream.close();
                }
            }catch(Exception ex){
            	logger.showMessage("[SharedChunksRS] f-clause getChunkInfo "+ex.toString());
            }
        }
        // Null when the store is empty, no checksum matches or reading failed.
        return result;
    }
    

}
