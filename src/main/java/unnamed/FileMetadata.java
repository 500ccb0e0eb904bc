package unnamed;

import java.util.Vector;

/**
 * Contains information about a file and the chunks it consists of.
 */
public final class FileMetadata
{
	/**
	 * Id of the share.
	 */
	public long   shareId     = -1;

	/**
	 * The title of the share.
	 */
	public String title       = "";

	/**
	 * The keywords of the share.
	 */
	public String keywords    = "";

	/**
	 * Id of the file.
	 */
	public long   fileId      = -1;

	/**
	 * The name of the file.
	 */
	public String fileName    = "";

	/**
	 * The MIME type of the file.
	 */
	public String mimeType    = "";

	/**
	 * The length of the file.
	 */
	public long   length      = 0;

	/**
	 * Checksum of the file.
	 */
	public String checksum    = "";

	/**
	 * A collection of Chunk instances used for tracking all the chunks
	 * in the file.
	 */
	public Vector chunks      = new Vector();
	
	/**
	 * Default constructor.
	 */
	public FileMetadata()
	{

	}
	
	/**
	 * Returns the total number of chunks from the
	 * chunks Vector. 
	 */
	public final int chunkCount()
	{
		// chunks is public and can be set to null; in that case the count is 0 rather than an
		// exception.
		if (chunks != null)
		{
			return chunks.size();
		}
		
		return 0;
	}
	
	/**
	 * Add a chunk to the collection of chunks.
	 * 
	 * @param chunk a chunk that was created elsewhere
	 */
	public final void addChunk(Chunk chunk)
	{
		// Null chunks are dropped silently, so chunkCount only counts real entries.
		if ((chunks != null) && (chunk != null))
		{
			chunks.addElement(chunk);
		}
	}
	
	/**
	 * Returns a String representation of all the chunks in the
	 * file.
	 * 
	 * @return the chunks as a String
	 */
	private String joinChunks()
	{
		String joined = "";
		
		if (chunks != null)
		{
			for (int i = 0; i < chunks.size(); i++)
			{
				// Each chunk adds its own toString() with no separator, and repeated string
				// concatenation makes this quadratic in the number of chunks.
				joined = joined + chunks.elementAt(i);
			}
		}
		
		return joined;
	}
	
	/**
	 * Returns a String representation of the file.
	 * 
	 * @return the file details as a String
	 */
	public String toString()
	{
		// The label says "FileMetadata2" although the class is FileMetadata; any parsing of this
		// output has to match that label.
		return	"[FileMetadata2 : "
			  + shareId
			  + ", "
			  + title
			  + ", "
			  + keywords
			  + ", "
			  + fileId
			  + ", "
			  + fileName
			  + ", "
			  + mimeType
			  + ", "
			  + length
			  + ", "
			  + checksum
			  + ", "
			  + joinChunks()
			  + "]";
	}
}
