package unnamed;

/**
 * Plain holder for one download entry; -1 marks each field as not set.
 */
public final class DownloadTicket {
	public long rsId = -1;

	public int downloadStatus = -1;

	public long fileId = -1;

	public long shareId = -1;

	public DownloadTicket(final long inrsId, final int indownloadStatus,
			final long infileId, final long inshareId) {
		this.rsId = inrsId;
		this.downloadStatus = indownloadStatus;
		this.fileId = infileId;
		this.shareId = inshareId;
	}

	public DownloadTicket() {
		super();
	}

	/**
	 * Prints the fields in a fixed order: rsId, downloadStatus, fileId, shareId.
	 */
	public final String toString() {
		final StringBuffer aString = new StringBuffer();
		aString.append("[DownloadTicket2: ");

		aString.append(this.rsId);
		aString.append(", ");
		aString.append(this.downloadStatus);
		aString.append(", ");
		aString.append(this.fileId);
		aString.append(", ");
		aString.append(this.shareId);
		aString.append("]");

		return aString.toString();
	}
}
