/*
 * Mutable record of one download's ids, file name, mime type and chunk progress, with a percentage
 * derived from the chunk counts. The no-argument constructor sets both ids to -1 and leaves the
 * chunk count at 0, which getPercentageDownloaded reports as -1.
 */
package unnamed;

public final class DownloadInfo
{
	public long fileId;
	public long shareId;
	public String filename;
	public int numOfChunks;
	public int numOfChunksDownloaded;
	public String mimeType;
	public boolean finishedAssembling;

	public DownloadInfo()
	{
		this.fileId = -1;
		this.shareId = -1;
		this.filename = "";
		this.numOfChunks = 0;
		this.numOfChunksDownloaded = 0;
		this.mimeType = "";
		this.finishedAssembling = false;
	}

	public DownloadInfo(long fileId, long shareId, String filename, int numOfChunks, String mimeType)
	{
		this.fileId = fileId;
		this.shareId = shareId;
		this.filename = filename;
		this.numOfChunks = numOfChunks;
		this.numOfChunksDownloaded = 0;
		this.mimeType = mimeType;
		this.finishedAssembling = false;
	}

	public final void markChunkDownloaded()
	{
		numOfChunksDownloaded++;
	}

	public final int getPercentageDownloaded()
	{
		int percentage = -1;

		// Integer division truncates twice: 2 of 3 chunks gives 20000 / 3 = 6666, then 66; with
		// zero chunks the -1 default is returned.
		if (numOfChunks != 0)
		{
			// *** WARNING *** no rounding is done here
			percentage = ((numOfChunksDownloaded * 10000) / numOfChunks) / 100;
		}

		return percentage;
	}

	public final String toString()
	{
		return "[CurrentDownload : "
		+ fileId + ", shareId: "
		+ shareId + ", filename: "
		+ filename + ", numOfChunks: "
		+ numOfChunks + ", numOfChunksDownloaded: "
		+ numOfChunksDownloaded + ", getPercentageDownloaded: "
		+ getPercentageDownloaded() + "%"
		+ ", mimeType: "
		+ mimeType + ", finishedAssembling: "
		+ finishedAssembling
		+ "]";
	}
}
