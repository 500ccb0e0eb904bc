package unnamed;

/**
 * Holds share name, description and file metadata; shareData always starts as a new FileMetadata.
 */
public final class ShareXmlSchema 
{
	// declare variables
	public String shareName = "";
	public String shareDesc = "";
	public FileMetadata shareData = null;
	
	public ShareXmlSchema() 
	{
		shareData = new FileMetadata();
	}
	
	/***
	 * toString()
	 */
	public final String toString() 
	{
		// create string buffer
		StringBuffer valueBfr = new StringBuffer();
		
		// append values
		valueBfr.append("[ShareXMLSchema : ");
		valueBfr.append(shareName + ", ");
		valueBfr.append(shareDesc + ", ");
		valueBfr.append(shareData);
		valueBfr.append("]");
		
		return valueBfr.toString();
	}	
}
