package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

/**
 * Parses a search response into a SearchResponse holding the response code, the message and the
 * share or adv entries.
 */
public final class SearchXmlParser extends BaseXmlParser  {

	public SearchXmlParser(Logger parent) 
	{
		super(parent);
	}
	
	/***
	 * parse
	 * @param xmlData
	 * @return the parsed search result, or null on error
	 */
	public final SearchResponse parse(String xmlData) 
	{
		SearchResponse ret = null;
		InputStreamReader isReader = null;
		ByteArrayInputStream bIStream = null;
		byte[] xmlBytes = null;

		try 
		{
			// Uses the platform default encoding for both getBytes and the InputStreamReader, so
			// the two sides match.
			xmlBytes = xmlData.getBytes();
			
			bIStream = new ByteArrayInputStream(xmlBytes);
			
			isReader = new InputStreamReader(bIStream);

			// create XML reader instance
			XmlReader xmlReader = new XmlReader(isReader);

			ret = parseResponse(xmlReader);			
		}
		catch(Exception exc)// catch any exception
		{
			// Any parse failure, including a malformed number, ends up here and makes parse return
			// null.
			logger.log("[SearchXMLParser] parse: " + exc.toString());
		}
		finally
		{
			// try and close the streams
			try
			{
				// close the streams
				if (bIStream != null)
				{
					bIStream.close();
				}
				
				if(isReader != null)
				{
					isReader.close();
				}				
			}
			catch(Exception exc)// catch any exception during release of stream resources
			{
				logger.log("SearchXMLParser parse f-clause: " + exc.toString());
			}			
		}
		
		return ret;
	}
	
	/***
	 * parses a search response
	 * @param reader - XML reader
	 * @return the search result with its entries
	 * @throws Exception
	 */
	private static SearchResponse parseResponse (XmlReader reader) throws Exception
	{
		// declare variable
		SearchResponse response = new SearchResponse();
		SearchResult s = null;
		boolean share = true;		
		boolean done = false;
		ParseEvent e = null;		
		String code = "";

		do
		{
			e = reader.next();
			
			// event types: 64 = start tag, 16 = end tag, 8 = end of document
			switch (e.type)
			{
				case 16:
				    // close the current entry
				    if ("share".equals(e.getName()) || "adv".equals(e.getName())) 
				    {
				    	// Adds s as it is at the closing tag; the entry fields must therefore
				    	// already have been set by the tags inside it.
				    	response.addEntry(s);
				    }					    					
				    break;
				    
				case 64:
					if ("code".equals(e.getName()))
					{
						// move to code value
						e = reader.next();
						
						if (e.text != null)
						{
							// extract the code value
							code = e.text.trim(); 							
						}
						else
						{
							// A missing code value becomes "0", so the later Integer.parseInt
							// calls do not fail on an empty string.
							code = "0";
						}
						
						// set response code
						response.code = code;
					}
					else if("message".equals(e.getName()))
					{
					    // The message is only stored for codes other than 1000 and 1001; <message>
					    // must follow <code>, or parseInt("") throws.
					    if(Integer.parseInt(code) != 1000 && Integer.parseInt(code) != 1001) 
					    {
							// move to message value
							e = reader.next();
							
							if (e.text != null)
							{
								// extract message value
								response.message = e.text.trim();								 							
							}
							else
							{
								response.message = "";
							}							
					    }					    
					}					
				    else if("share".equals(e.getName())) 
				    {
				    	share = true;
				    	s = new SearchResult();
				    }
				    else if("file".equals(e.getName())) 
				    {
				    	share = false;
				    }					
				    else if("id".equals(e.getName())) 
				    {
				    	long id = -1;
				    	
						// move to id value
						e = reader.next();
						
						if (e.text != null)
						{
							// extract id value
							id = Long.parseLong(e.text.trim()); 							
						}

						// set appropriate id value
						if(share) 
						{
						    s.shareId = id;
						}
						else 
						{
						    s.fileId = id;
						}					
				    }
				    else if("title".equals(e.getName())) 
				    {
						// move to title value
						e = reader.next();
						
						if (e.text != null)
						{
							// extract title value
							s.title = e.text.trim(); 							
						}
						else
						{
							s.title = "";
						}				    	
				    }
				    else if("description".equals(e.getName())) 
				    {
						// move to description value
						e = reader.next();
						
						if (e.text != null)
						{
							// extract description value
							s.description = e.text.trim(); 							
						}
						else
						{
							s.description = "";
						}				    	
				    }				    
				    else if("name".equals(e.getName())) 
				    {
						// move to name value
						e = reader.next();
						
						if (e.text != null)
						{
							// extract name value
							s.fileName = e.text.trim(); 							
						}
						else
						{
							s.fileName = "";
						}				    	
				    }
				    else if("type".equals(e.getName())) 
				    {
						// move to type value
						e = reader.next();
						
						if (e.text != null)
						{
							// extract type value
							s.mimeType = e.text.trim(); 							
						}
						else
						{
							s.mimeType = "";
						}				    	
				    }				    
				    else if("size".equals(e.getName())) 
				    {
				    	String size = "";
				    	
						// move to size value
						e = reader.next();
						
						if (e.text != null)
						{
							// extract size value
							size = e.text.trim(); 							
						}
						
						// An empty size gives parseLong("") and aborts the whole parse.
						s.fileSize = Long.parseLong(size);
				    }					
				    else if("downloaderSize".equals(e.getName())) 
				    {
				    	long dSize = -1;
				    	
						// move to downloader size value
						e = reader.next();
						
						if (e.text != null)
						{
							// extract downloader size value
							dSize = Long.parseLong(e.text.trim()); 							
						}						
						
						s.downloaderSize = dSize;
				    }					
				    else if("seedSize".equals(e.getName())) 
				    {
				    	long seedSize = -1;
				    	
						// move to seed size value
						e = reader.next();
						
						if (e.text != null)
						{
							// extract seed size value
							seedSize = Long.parseLong(e.text.trim()); 							
						}
						
						s.seedSize = seedSize;				    	
				    }						    
				    else if("adv".equals(e.getName())) 
				    {
				    	s = new SearchResult();
				    }
				    else if("desc".equals(e.getName())) 
				    {
						// move to description value
						e = reader.next();
						
						if (e.text != null)
						{
							// extract description value
							s.advDesc = e.text.trim(); 							
						}
						else
						{
							s.advDesc = "";
						}				    	
				    }
				    else if("url".equals(e.getName())) 
				    {
						// move to url value
						e = reader.next();
						
						if (e.text != null)
						{
							// extract url value
							s.advUrl = e.text.trim(); 							
						}
						else
						{
							s.advUrl = "";
						}				    	
				    }
				    else if("totalSize".equals(e.getName())) 
				    {
				    	String totalSize = "";
				    	
				    	// move to total size
						e = reader.next();
						
						if (e.text != null)
						{
							// extract value
							totalSize = e.text.trim(); 							
						}
						
						// An empty totalSize gives parseInt("") and aborts the whole parse.
						response.totalCount = Integer.parseInt(totalSize);
				    }				    				    				    				    				    
				    else if("warning".equals(e.getName()) && Integer.parseInt(code)==1001) 
				    {
				    	// caution --> parse description
						e = reader.next();
						
						if (e.text != null)
						{
							// extract warning value
							response.message = e.text.trim(); 							
						}
						else
						{
							response.message = "";
						}				    
				    }					   					    					    				    					    				    				    				    				    				    				    				    				    					
				    break;
				    
				case 8:
					done = true;
					break;			
			}
		}
		while (!done);				
		
		return response;
	}	
}
