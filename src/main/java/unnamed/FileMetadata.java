package unnamed;

import java.util.Vector;

/**
 * Contains information about a file and the chunks it consists of.
 */
public final class FileMetadata
{
	/**
	 * Id of the file.
	 */
	public long   id          = -1;

	/**
	 * The name of the file.
	 */
	public String name        = "";

	/**
	 * The path the file is stored on.
	 */
	public String path        = "";

	/**
	 * The timestamp of the file.
	 */
	public long   timestamp   = -1;

	/**
	 * The owner of the file.
	 */
	public String owner       = "";

	/**
	 * Hash of the file.
	 */
	public String hash        = "";

	/**
	 * The length of the file.
	 */
	public long   length      = 0;

	/**
	 * Description of the file.
	 */
	public String description = "";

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
				joined = joined + (Chunk)chunks.elementAt(i);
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
			  + id
			  + ", "
			  + name
			  + ", "
			  + path
			  + ", "
			  + timestamp
			  + ", "
			  + owner
			  + ", "
			  + hash
			  + ", "
			  + length
			  + ", "
			  + description
			  + ", "
			  + joinChunks()
			  + "]";
	}
}
