package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Wraps one named RMS record store. Most methods catch every exception, log it and return -1 or
 * null, so callers must check the return value rather than expect an exception.
 */
public class RecordStoreBase {

    /**
     * The record store.
     */
    public RecordStore recordStore;

    /**
     * The name of the record store.
     */
    private String storeName;

    /**
     * Opens the named record store.
     * @param name The name of the record store to open.
     */
    public RecordStoreBase(String name) {
        // The name chosen here is the store's identity: RecordStore.deleteRecordStore and every
        // reopen use it.
        storeName = name;
        recordStore = null;

        // If opening fails recordStore stays null, and the count print below then throws a
        // NullPointerException that the empty catch swallows.
        openRecordStore();

        try {
            System.out.println(storeName + " RS Num of records: " + recordStore.getNumRecords());
        } catch (Exception e) {
        }
    }

    /**
     * Get number of records in this record store.
     * @return The number of records in the record store.
     */
    public final int getNumRecords() {
        // -1 is returned when the store is not open or the call fails, so it cannot be mistaken
        // for an empty store (0).
        int numRecords = -1;

        try {
            numRecords = recordStore.getNumRecords();
        } catch (Exception e) {
            System.out.println("RecordStoreManager getNumOfRecords " + e.toString());
        }
        return numRecords;
    }

    /**
     * Get the next record's ID for this record store.
     * @return The ID of the next record.
     */
    public final int getNextRecordId() {
        // -1 signals failure; record IDs handed out by RMS start at 1.
        int nextRecordId = -1;

        try {
            // Not synchronized with addRecord, so by the time the returned ID is used another add
            // may already have taken it.
            nextRecordId = recordStore.getNextRecordID();
        } catch (Exception e) {
            System.out.println("RecordStoreManager getNextRecordID " + e.toString());
        }
        return nextRecordId;
    }

    /**
     * Open the record store.
     */
    public final void openRecordStore() {
        try {
            // Passing true creates the store if it does not yet exist, so this call also makes a
            // new store.
            recordStore = RecordStore.openRecordStore(storeName, true);
        } catch (Exception e) {
            System.out.println("RecordStoreManager openRecStore " + e.toString());
            // An explicit null makes a failed reopen drop any store that an earlier open had set.
            recordStore = null;
        }
    }

    /**
     * Close the record store.
     */
    public final void closeRecordStore() {
        try {
            // If this fails, the failure is only logged and recordStore still refers to the same
            // object. Calls on a closed store then fail and return -1 or null.
            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("RecordStoreManager closeRecStore " + e.toString());
        }
    }

    /**
     * Delete the record store.
     */
    public final void deleteRecordStore() {
        try {
            // RMS refuses to delete a store that is still open, so closeRecordStore must be called
            // first; a refusal is only logged.
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception e) {
            System.out.println("RecordStoreManager deleteRecStore " + e.toString());
        }
    }

    /**
     * Add a record to the record store.
     * @param data The byte array containing the data.
     * @param offset The offset within the array of where the record starts.
     * @param numBytes The number of bytes for the record.
     * @return The ID of the new record.
     */
    public final synchronized int addRecord(byte[] data, int offset, int numBytes) {
        // -1 is returned on any failure, including a full store or a null store.
        int recordId = -1;
        try {
            // synchronized together with deleteRecord and setRecord, so writes through this
            // wrapper do not interleave. Reads are not synchronized.
            recordId = recordStore.addRecord(data, offset, numBytes);
        } catch (Exception e) {
            System.out.println("RecordStoreManager addRecord " + e.toString());
        }
        return recordId;
    }

    /**
     * Delete a record.
     * @param recId The ID of the record to delete.
     */
    public final synchronized void deleteRecord(int recId) {
        try {
            // Deleting a missing ID is only logged; callers cannot tell that it failed.
            recordStore.deleteRecord(recId);
        } catch (Exception e) {
            System.out.println("RecordStoreManager deleteRecord " + e.toString());
        }
    }

    /**
     * Set the contents of an existing record.
     * @param recordId The ID of the record to set the contents for.
     * @param data The byte array to write.
     * @param offset The offset within the array of where the data starts.
     * @return The ID of the record that was set.
     * @throws Exception thrown by recStore.setRecord internal code.
     */
    public final synchronized int setRecord(int recordId, byte[] data, int offset) throws Exception {
        // recordId is returned unchanged on success, and failures throw, so the initial 0 is never
        // returned. An offset past the array end gives a negative length and makes the call throw.
        int rId = 0;
        // Writes from offset to the end of the array. Unlike the other methods, failures
        // propagate to the caller.
        recordStore.setRecord(recordId, data, offset, data.length - offset);
        rId = recordId;

        return rId;
    }

    /**
     * Get the contents of a record.
     * @param recordId The ID of the record to retrieve.
     * @return A byte array containing the record, or null if the record does not exist.
     */
    public final byte[] getRecord(int recordId) {
        byte[] data = null;
        try {
            // Returns null both for a missing record and for a store that is not open; callers
            // cannot tell them apart.
            data = recordStore.getRecord(recordId);
        } catch (Exception e) {
            System.out.println("RecordStoreManager getRecord " + e.toString());
        }

        return data;
    }
}
