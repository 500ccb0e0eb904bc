/*
 * Keeps one podcast category string in the record store managed by the given context, with each
 * record holding a single writeUTF value. Reading walks every record and keeps the last string
 * read. Writing adds a first record when the store is empty and otherwise overwrites an existing
 * one.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;

public final class PodcastCategoryStore extends PodcastStoreBase {
	
	public PodcastCategoryStore(RecordStoreManager context) {
		super(context);
	}
	
	public final String readCategory() {
		String category = null;
		
		try {
			if (storeManager.getNumOfRecords() > 0) {
                RecordEnumeration re = storeManager.recordStore.enumerateRecords(null, null, false);
                
                // With a null comparator the enumeration order is implementation-defined, so when
                // there are several records the returned value depends on the device.
                while (re.hasNextElement()) {
                	byte[] data = re.nextRecord();
                	ByteArrayInputStream bais = new ByteArrayInputStream(data);
                	DataInputStream dis = new DataInputStream(bais);
                	category = dis.readUTF();
                	bais.close();dis.close();
                }
            }
		} catch(Exception ex){
			// A failure is only printed, and the method then returns the last string read before
			// it, or null.
			System.out.println("PodcastCatRSConnect getAllRecords "+ex.toString());
		}
		
		return category;
	}
	
	public final int addCategory(String category) {
		int result = -1;
		
		if (category != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    DataOutputStream dos = new DataOutputStream(baos);
		    byte[] data  = null;
		    
		    try {
		    	dos.writeUTF(category);
		    	dos.flush();
		    	data = baos.toByteArray();
		        baos.close();
		        dos.close();
		    } catch (Exception ex) {
		    	System.err.println("PodcastByCatRSConnect adding "+ex.toString());
		    }
		    
		    // The first write returns addRecord's result. An update overwrites the record just
		    // below the next id, such as record 4 when the next id is 5, and leaves the result at
		    // -1.
		    if (storeManager.getNumOfRecords() == 0)
		    	result = storeManager.addRecord(data, 0, data.length);
		    else
		    	storeManager.updateRecord(storeManager.getNextRecordId()-1, data, 0);
		}
		
		return result;
	}
	
}
