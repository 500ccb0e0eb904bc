/*
 * Holds one file download's record: its store id, file and share ids, status, name, MIME type and
 * chunk count. Ids of -1 and empty strings mark unset values, and toString prints each field with
 * a label.
 */
package unnamed;

public final class FileDownload {
	public long rsId = -1;

	public long fileId = -1;

	public long shareId = -1;

	/**
	 * Status starts at 0 for a download built with the no-argument constructor.
	 */
	public byte downloadStatus = 0;

	public String fileName = "";

	public String mimeType = "";

	public int totalNumOfChunks = 0;

	/**
	 * Copies every field from the arguments, with no range or null checks.
	 */
	public FileDownload(final long inrsId, final long infileId, final long inshareId,
			final byte indownloadStatus, final String infileName, final String inmimeType,
			final int intotalNumOfChunks) {
		this.rsId = inrsId;
		this.fileId = infileId;
		this.shareId = inshareId;
		this.downloadStatus = indownloadStatus;
		this.fileName = infileName;
		this.mimeType = inmimeType;
		this.totalNumOfChunks = intotalNumOfChunks;
	}

	public FileDownload() {
		super();
	}

	/**
	 * Prints the fields as label:value pairs in declaration order, for logging.
	 */
	public final String toString() {
		final StringBuffer aString = new StringBuffer();
		aString.append("[File Download : ");
		aString.append("rsid:");
		aString.append(this.rsId);
		aString.append(", ");
		aString.append("fileId:");
		aString.append(this.fileId);
		aString.append(", ");
		aString.append("shareId:");
		aString.append(this.shareId);
		aString.append(", ");
		aString.append("downloadStatus:");
		aString.append(this.downloadStatus);
		aString.append(", ");
		aString.append("fileName:");
		aString.append(this.fileName);
		aString.append(", ");
		aString.append("mimeType:");
		aString.append(this.mimeType);
		aString.append(", ");
		aString.append("totalNumOfChunks:");
		aString.append(this.totalNumOfChunks);
		aString.append("]");

		return aString.toString();
	}
}
