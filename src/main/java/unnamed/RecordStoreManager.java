/*
 * Wraps one named MIDP RecordStore. The constructor opens the store or creates it, and each
 * operation catches exceptions and prints them, returning -1 where a value is expected. The store
 * stays open until closeRecordStore is called.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class RecordStoreManager {

	private String storeName;

	public RecordStore recordStore;

	public RecordStoreManager(final String in_storeName) throws Exception {
		this.storeName = in_storeName;
		this.recordStore = null;
		// If opening fails, recordStore stays null, so this getNumRecords call throws and the
		// constructor fails instead of returning an unusable manager.
		openRecordStore();
		System.out.println(in_storeName + " RS Num of records: "
				+ this.recordStore.getNumRecords());
	}

	/*
	 * returns num of records in record store if error returns -1
	 */
	public final int getNumOfRecords() {
		int aResult = -1;
		try {
			aResult = this.recordStore.getNumRecords();
		} catch (Exception aEx) {
			System.out.println("RecordStoreManager getNumOfRecords " + aEx.toString());
		}

		return aResult;
	}

	/*
	 * returns next available record id if error returns -1
	 */
	public final int getNextRecordId() {
		int aResult = -1;
		try {
			aResult = this.recordStore.getNextRecordID();
		} catch (Exception aEx) {
			System.out.println("RecordStoreManager getNextRecordID " + aEx.toString());
		}

		return aResult;
	}

	// open record store
	private void openRecordStore() {
		try {
			// The true argument creates the store when it does not exist.
			this.recordStore = RecordStore.openRecordStore(this.storeName, true);
		} catch (Exception recStore) {
			System.out.println("RecordStoreManager openRecStore " + recStore.toString());
			this.recordStore = null;
		}
	}

	// close record store
	public final void closeRecordStore() {
		try {
			this.recordStore.closeRecordStore();
		} catch (Exception recStore) {
			System.out.println("RecordStoreManager closeRecStore " + recStore.toString());
		}
	}

	public final void deleteRecordStore() {
		try {
			// RecordStore.deleteRecordStore fails while the store is still open, so
			// closeRecordStore must run first; a failure here is only printed.
			RecordStore.deleteRecordStore(this.storeName);
		} catch (Exception aEx) {
			System.out.println("RecordStoreManager deleteRecStore " + aEx.toString());
		}
	}

	/*
	 * returns id of new record if error return -1
	 */
	public final int addRecord(final byte[] in_recordData, final int in_offset,
			final int in_numBytes) {
		int aResult = -1;

		try {
			// RecordStore ids start at 1, so a result of -1 unambiguously signals failure to
			// callers.
			aResult = this.recordStore.addRecord(in_recordData, in_offset,
					in_numBytes);
		} catch (Exception aEx) {
			System.out.println("RecordStoreManager addRecord " + aEx.toString());
		}

		return aResult;
	}

	public final void deleteRecord(long in_recordId) {
		try {
			// The long id is cast to int because RecordStore record ids are ints.
			recordStore.deleteRecord((int) in_recordId);
		} catch (Exception aEx) {
			System.out.println("RecordStoreManager deleteRecord "
					+ aEx.toString());
		}
	}

	public final void updateRecord(int in_recordId, final byte[] in_recordData,
			final int in_offset) {
		try {
			// Writes from in_offset to the end of the array.
			this.recordStore.setRecord(in_recordId, in_recordData, in_offset,
					in_recordData.length - in_offset);
		} catch (Exception aEx) {
			System.out.println("RecordStoreManager updateRecord "
					+ aEx.toString());
		}
	}

}
