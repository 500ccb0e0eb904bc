/*
 * Holds a response code, message and list of DownloadTicket entries; toString joins each entry's
 * string form with no separator between them.
 */
package unnamed;

import java.util.Vector;

public final class GetChunksShareSchema {

	public String code = "";
	public String message = "";
	public Vector chunks;
	
	public GetChunksShareSchema(){
		chunks = new Vector();
	}
	
	public final void addChunk(DownloadTicket chunk){
		chunks.addElement(chunk);
	}
	
	public final String toString(){
		String chunkString = "";
		
		for(int i = 0; i < chunks.size(); i++){
			chunkString += chunks.elementAt(i);
		}
		
		return "[GetChunksShareXMLSchema : " + code + ", " + message + ", " + chunkString + "]";
	}
}
