package unnamed;

/**
 * Holds member name, email and details for an add-member request; toString is for logging.
 */
public final class AddMemberXmlSchema 
{
	// declare variables
	public String memberName = "";
	public String memberEmail = "";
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
		valueBfr.append(memberName + ", ");
		valueBfr.append(memberEmail + ", ");
		valueBfr.append(memberInfo);
		valueBfr.append("]");
		
		return valueBfr.toString();
	}	
}
