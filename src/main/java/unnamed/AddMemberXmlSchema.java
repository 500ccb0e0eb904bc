package unnamed;

/**
 * The reply to an add-member request: status code, error message and the added friend; toString is
 * for logging.
 */
public final class AddMemberXmlSchema 
{
	// declare variables
	public String code = "";
	public String message = "";
	public Friend memberInfo = null;
	
	/***
	 * toString()
	 */
	public final String toString() 
	{
		// create string buffer
		StringBuffer valueBfr = new StringBuffer();
		
		// append values
		valueBfr.append("[AddMemberXMLSchema : ");
		valueBfr.append(code + ", ");
		valueBfr.append(message + ", ");
		valueBfr.append(memberInfo);
		valueBfr.append("]");
		
		return valueBfr.toString();
	}	
}
