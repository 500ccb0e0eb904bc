/*
 * Holds a chunk's id, position and checksum as public fields, defaulting to -1, -1 and an empty
 * string until the three-argument constructor sets them; toString renders all three for logging.
 */
package unnamed;

public final class Chunk 
{
	// declare variables
	public long chunkId = -1;
	public int pos = -1;
	public String checksum = "";
	
	public Chunk() 
	{
	}
	
	public Chunk(long chunkId, int pos, String checksum) 
	{
		// set values
		this.chunkId = chunkId;
		this.pos = pos;
		this.checksum = checksum;
	}
	
	public final String toString() 
	{
		StringBuffer chunkBfr = null;

		chunkBfr = new StringBuffer();

		// append chunk values
		chunkBfr.append("[Chunk : chunkId->" + chunkId);
		chunkBfr.append(", pos->" + pos); 
		chunkBfr.append(", checksum->" + checksum); 		 
		chunkBfr.append("]"); 

		return chunkBfr.toString();
	}	
}
