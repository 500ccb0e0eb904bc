/*
 * Holds one published item's id, title, description, links, file name and two flags as public
 * fields, defaulting to -1, empty strings and false until the eight-argument constructor sets
 * them; toString renders every field for logging.
 */
package unnamed;

public final class PublishedItemDetails 
{
	// declare variables
	public long itemId = -1;
	public String title = "";
	public String description = "";
	public String commentsUrl = "";
	public String url = "";
	public String fileName = "";
	public boolean encStatus = false;
	public boolean status = false;
	
	public PublishedItemDetails() 
	{
		
	}
	
	/**
	 * Arguments arrive in a different order from the field declarations: commentsUrl comes last,
	 * after the two flags.
	 */
	public PublishedItemDetails(long itemId, String title, String description, 
						String url, String fileName, 
						boolean encStatus, boolean status, String commentsUrl ) 
	{
		this.itemId = itemId;
		this.title = title;
		this.description = description;
		this.url = url;
		this.fileName = fileName;
		this.encStatus = encStatus;
		this.status = status;
		this.commentsUrl = commentsUrl;
	}	
	
	public final String toString() 
	{
		StringBuffer buff = new StringBuffer();
		
		buff.append("[Chn");
		buff.append("Item");
		buff.append("itemId:" + itemId + "; ");
		buff.append("title:" + title + "; ");
		buff.append("desc:" + description + "; ");
		buff.append("commentsUrl:" + commentsUrl + " ");
		buff.append("url:" + url + " ");
		buff.append("fname:" + fileName + " ");
		buff.append("encStatus:" + encStatus + " ");
		buff.append("status:" + status + " ");		
		buff.append("]");
		
		return buff.toString();
	}
}
