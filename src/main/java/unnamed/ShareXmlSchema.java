package unnamed;

/**
 * Holds a share reply's code and message and the share's file metadata; shareData always starts as
 * a new FileMetadata.
 */
public final class ShareXmlSchema 
{
	// declare variables
	public String code = "";
	public String message = "";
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
		valueBfr.append(code + ", ");
		valueBfr.append(message + ", ");
		valueBfr.append(shareData);
		valueBfr.append("]");
		
		return valueBfr.toString();
	}	
}
