package unnamed;

/**
 * One chunk's entry in a getChunksShare or getChunks reply: its per-chunk code, ticket and source
 * device; -1 marks each field as not set.
 */
public final class DownloadTicket {
	public long chunkId = -1;

	public int code = -1;

	public long ticketId = -1;

	public long deviceId = -1;

	public DownloadTicket(final long inchunkId, final int incode,
			final long inticketId, final long indeviceId) {
		this.chunkId = inchunkId;
		this.code = incode;
		this.ticketId = inticketId;
		this.deviceId = indeviceId;
	}

	public DownloadTicket() {
		super();
	}

	/**
	 * Prints the fields in a fixed order: chunkId, code, ticketId, deviceId.
	 */
	public final String toString() {
		final StringBuffer aString = new StringBuffer();
		aString.append("[DownloadTicket2: ");

		aString.append(this.chunkId);
		aString.append(", ");
		aString.append(this.code);
		aString.append(", ");
		aString.append(this.ticketId);
		aString.append(", ");
		aString.append(this.deviceId);
		aString.append("]");

		return aString.toString();
	}
}
