/*
 * Saves SMS messages as records in a named record store, each as one UTF string, and logs every
 * save.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class SmsInboxStore extends RecordStoreBase {
    public Logger logger;

    public SmsInboxStore(String rsName, Logger logger) {
        super(rsName);
        
        this.logger = logger;
    }

    /**
     * Returns -1 for a null message and otherwise returns the new record id. writeUTF puts a
     * two-byte length before the modified-UTF-8 bytes, so reading a record back needs readUTF.
     */
    public final int addRecord(String message) {
        int recordId = -1;
        if (message == null) {
            return recordId;
        }
      
         ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
         DataOutputStream dataStream = new DataOutputStream(byteStream);
         byte[] bytes = null;

         try {
            dataStream.writeUTF(message);
            dataStream.flush();
            bytes = byteStream.toByteArray();
            byteStream.close();
            dataStream.close();
            this.logger.log("[SMSInboxRS] addRecord : " + message);
         } catch (Exception e) {
            this.logger.log("[SMSInboxRS] addRecord exception:" + e.toString());
         }

         recordId = this.addRecord(bytes, 0, bytes.length);
      

      return recordId;
   }
}
