package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import tv.mbit.j2me.MBitJava;

/**
 * Static string helpers shared by the forms, parsers and logger; holds no state.
 */
public final class StringUtils {

	/**
	 * Current local time as "day Mon year, h:m:s:ms", with fields not zero-padded, e.g. "5 Mar
	 * 2024, 9:7:3:45".
	 */
	public static String getTimestamp() 
	{
		Calendar cal = null;

		cal = Calendar.getInstance();
		cal.setTime(new Date());

		// get date components
		int day   = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar months are zero-based, so this is 0 for January; getMonthName maps it.
		int month = cal.get(Calendar.MONTH);
		int year  = cal.get(Calendar.YEAR);

		// get time components
		int hour 	  = cal.get(Calendar.HOUR_OF_DAY);
		int minute 	  = cal.get(Calendar.MINUTE);
		int second 	  = cal.get(Calendar.SECOND);
		int millisecond = cal.get(Calendar.MILLISECOND);

		return day + " " + getMonthName(month) + " " + year + ", " + hour + ":" + minute + ":" + second + ":" + millisecond;
	}

	// three letter name of a Calendar month
	private static String getMonthName(int month) 
	{
		// Returned unchanged for any value outside the twelve Calendar month constants.
		String monthName = "unknown month";

		switch(month) 
		{
			case Calendar.JANUARY:
				monthName = "Jan";
				break;

			case Calendar.FEBRUARY:
				monthName = "Feb"; 
				break;

			case Calendar.MARCH:
				monthName = "Mar"; 
				break;

			case Calendar.APRIL:
				monthName = "Apr"; 
				break;

			case Calendar.MAY:
				monthName = "May"; 
				break;

			case Calendar.JUNE:
				monthName = "Jun";  
				break;

			case Calendar.JULY:
				monthName = "Jul"; 
				break;

			case Calendar.AUGUST:
				monthName = "Aug"; 
				break;

			case Calendar.SEPTEMBER:
				monthName = "Sep"; 
				break;

			case Calendar.OCTOBER:
				monthName = "Oct"; 
				break;

			case Calendar.NOVEMBER:
				monthName = "Nov"; 
				break;

			case Calendar.DECEMBER:
				monthName = "Dec";
				break;
		}

		return monthName;    
	}
	
	public static String toFileUrl(String file)
	{
		String url = null;
		
		if (file.startsWith("file:///"))
		{
			// string is already in fileUrl format
			url = file;
		}
		else
		{
			// append preamble to file name to make it a fileUrl 
			url = "file:///" + file;	
		}
		
		return url;
	}
	
	public static String fromFileUrl(String fileUrl)
	{
		String fileName = null;
		
		if (fileUrl.startsWith("file:///"))
		{
			// convert fileUrl to file format
			fileName = fileUrl.substring(8);
		}
		else
		{
			fileName = fileUrl;
		}		
		
		return fileName;
	}
	
	/**
	 * Percent-encodes every character outside the kept set; URL separators such as '/', '?', '&',
	 * '=' and ':' pass through, and so do escapes made by encodeParam, so a whole URL can be
	 * encoded without breaking its structure.
	 */
	public static final String urlEncode(String url) {
	    String result = "";
	    char ch;

	    for (int i = 0; i < url.length(); i++) {
	      ch = url.charAt(i);
	      
	      if (((ch >= 'a') && (ch <= 'z')) || ((ch >= 'A') && (ch <= 'Z')) ||  ((ch >= '0') && (ch <= '9')) || 
	    		  (ch == '.') || (ch == '-') || (ch == '*') || (ch == '_') || (ch == '/') || (ch == '~') || 
	    		  (ch == ':') || (ch == '?') || (ch == '&') || (ch == '@') || (ch == '=') || (ch == '%'))
	      {
	        result = result + ch;
	      }
	      else if (ch == ' ')
	      {
	        // Spaces and tabs are handled before the general case, although toPercentHex would
	        // give the same "%20" and "%09".
	        result = result + "%20";
	      }
	      else if (ch == '\t')
	      {
	        result = result + "%09";
	      }
	      else
	      {
	        result = result + toPercentHex(ch);
	      }
	    }

	    return result;
	  }	
	

	/**
	 * Percent-encodes one query parameter's value, URL separators included, as urlEncode encodes
	 * the rest; null stays null.
	 */
	public static final String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (((ch >= 'a') && (ch <= 'z')) || ((ch >= 'A') && (ch <= 'Z')) || ((ch >= '0') && (ch <= '9')) ||
					(ch == '.') || (ch == '-') || (ch == '*') || (ch == '_') || (ch == '~')) {
				result.append(ch);
			} else {
				result.append(toPercentHex(ch));
			}
		}
		return result.toString();
	}

	 /**
	  * Uses only the low byte of the char: two uppercase hex digits, e.g. ',' (44) gives "%2C".
	  * Chars above 255 lose their high bits.
	  */
	 private static String toPercentHex(char ch) {
	    String result = "";
	    result = result + "%" + Integer.toHexString((ch / 16) % 16).toUpperCase();
	    result = result + Integer.toHexString(ch % 16).toUpperCase();

	    return result;
    }		  

	 /**
	  * Splits on a literal delimiter string and trims each piece. Empty pieces between delimiters
	  * are dropped, but the last piece is always added, even when it is empty after trimming; ""
	  * gives an empty Vector.
	  */
	 public static Vector split(String originalString, String delimeter) {
		    Vector words = new Vector();
		    int offset = 0;
		    StringBuffer stringBuffer = new StringBuffer(originalString);

		    while (stringBuffer != null && !stringBuffer.toString().equals("")) {
		      offset = stringBuffer.toString().indexOf(delimeter);

		      if (offset == -1) {
		    	  words.addElement(stringBuffer.toString().trim());

		    	  stringBuffer = null;
		      }
		      else {
		    	  String word = stringBuffer.toString().substring(0, offset).trim();

		    	  if (!word.equals("")) {
		    	 		words.addElement(stringBuffer.toString().substring(0, offset).trim());
					}

		    	  // Removes the word together with its delimiter, i.e. offset + delimeter.length()
		    	  // characters.
		    	  stringBuffer.delete(0, offset + (delimeter.length() - 1) + 1);
		      }
		    }

		    return words;
		  }  
	 
	/**
	 * True only for a non-empty string that contains '@'; null gives false.
	 */
	private static boolean containsAt(String str) 
	{
		boolean ret = false;

		if(str == null || str.length() == 0) 
		{
		    ret = false;
		} 
		else 
		{
		    if(str.indexOf('@') != -1) 
		    {
		    	ret = true;
		    }
		}
		
		return ret;
	}
	
	// true for a "sip:" prefix or any string containing '@'
	public static boolean isSipAddress(String uri) 
	{
		boolean ret = false;
		int pos = -1;

		if(uri != null && uri.length() != 0) 
		{
			pos = uri.indexOf('@');
		}

		if(uri != null && (uri.startsWith("sip:") || uri.startsWith("Sip:"))) 
		{
		    ret = true;
		}
		else if(pos != -1) 
		{
			ret = true;
		}
		
		return ret;
	}
	
	public static boolean isEmailAddress(String strEmail) 
	{
		boolean ret = false;
		int posAt = -1;
		int posDot = -1;

		if(strEmail != null && strEmail.length() != 0) 
		{
			posAt = strEmail.indexOf('@');
			// The search starts at posAt, so posDot >= posAt always holds; posAt < posDot only
			// rules out the case where both are -1.
			posDot = strEmail.indexOf('.', posAt);
		}

		if(posAt != -1 && posDot != -1 && posAt < posDot) 
		{
			ret = true;
		}
		
		return ret;
	}

	// true for a "sip:" prefixed string containing '@'
	public static boolean isSipUri(String uri) 
	{
		boolean ret = false;
		int pos = -1;

		if(uri != null && uri.length() != 0) 
		{
			pos = uri.indexOf('@');

			if((uri.startsWith("sip:") || uri.startsWith("Sip:")) && pos != -1) 
			{
			    ret = true;
			}
		}
		
		return ret;
	}

	// user part of a sip uri or of an address containing '@'
	public static String getSipUser(String uri) 
	{
		String sipUser = null;

		if(isSipUri(uri)) 
		{
			int ind = uri.trim().indexOf('@');
			
			// check index position
			if (ind != -1)
			{
				// extract the sip name
				sipUser = uri.trim().substring(4, ind);
			}			
		}
		else if(containsAt(uri)) 
		{
			// extract the sip name
			int ind = uri.trim().indexOf('@');
			
			// check index position
			if (ind != -1)
			{
				// extract the sip name
				sipUser = uri.trim().substring(0, ind);
			}			
		}
		else 
		{
		    sipUser = "";
		}
		
		return sipUser;
	}
	
	/**
	 * Each element of v must be a TextField, or the cast throws; the labels are returned in input
	 * order.
	 */
	public static Vector getEmptyFieldLabels(Vector v) 
	{
		Vector emptyFlds = new Vector();
		
		for(int i = 0; i < v.size(); i++) 
		{
			if(((TextField)v.elementAt(i)).getString().trim().length() == 0) 
			{
				emptyFlds.addElement(((TextField)v.elementAt(i)).getLabel());
			}
		}
		
		return emptyFlds;
	}	
	
	/**
	 * Moves the reader to just after the next start tag named tagName, comparing
	 * case-insensitively. It stops early at end of document or at a closing rss, response or
	 * responsevalue tag, so the search never leaves the current response. Errors are printed and
	 * swallowed.
	 */
	public static void seekXmlTag(XmlReader reader, String tagName) 
	{
		ParseEvent parseEvent = null;

		try 
		{			
			parseEvent = reader.peek();
			
			// event types: 64 = start tag, 16 = end tag, 8 = end of document
			while (parseEvent.type != 64 || (!parseEvent.getName().toLowerCase().equals(tagName.toLowerCase()) && 
					parseEvent.type != 8)) 
			{
				// Stopping on these closing tags leaves the reader positioned on them instead of
				// reading past the response.
				if(parseEvent.type == 8 || (parseEvent.type == 16 && parseEvent.getName().toLowerCase().equals("rss")) || (parseEvent.type == 16 && (parseEvent.getName().toLowerCase().equals("responsevalue") || parseEvent.getName().toLowerCase().equals("response")))) 
				{
					break;
				}
				
				reader.next();
				parseEvent = reader.peek();				
			}
			
			// consume the start tag
			if (parseEvent.type == 64)
			{
				// consume the parse event
				parseEvent = reader.next();
			}
		}
		catch(Exception exc) 
		{		
			System.out.println("seekXmlTag error: " + exc);
		}
	}

	/**
	 * Below 1 KB gives bytes, below 1024 KB gives whole KB (truncated), otherwise MB with two
	 * decimals, e.g. 1572864 bytes gives "1.50 MB".
	 */
	public static String formatSize(long size) 
	{
		long kb = 0;
		long mb = 0;
		String retSize = "";
		
		// convert size in bytes to KB		
		kb = size / 1024;
		
		if (kb < 1)
		{
		    retSize = size + " B";
		}
		else if (kb < 1024) 
		{
		    retSize = kb + " KB";
		}
		else
		{
			// convert size in bytes to MB
			mb = ((size * 100) / 1024) / 1024;
			
			String strValue = String.valueOf(mb);
			            	
			StringBuffer value = new StringBuffer();
			
			// add beginning
			value.append(strValue.substring(0, strValue.length() - 2));
			
			// add float position
			value.append("." + strValue.substring(strValue.length() - 2, strValue.length()));
			
			// convert to string buffer to string and add MB
			retSize = value.toString() + " MB";
		}
		
		return retSize;	    		
	}
	
	/**
	 * Builds a viewer chosen from the MIME type of the file extension, or returns null when the
	 * extension is unknown or the type is not image, text, audio or video.
	 */
	public static Displayable createViewer(String filename, String extpath, MBitJava parent)
	{
		String mime = null;
		String fullpath = null;
		Displayable retval = null;
		
		// get extension
		String ext = filename.substring(filename.lastIndexOf('.') + 1);	
		
		// lowercase
		ext = ext.toLowerCase();
		
		parent.getLogger().log("filename: " + filename);
		
		// get the mime type for this file
		mime = (String)MimeTypes.getMimeTypes().get(ext);
		
		parent.getLogger().log("Mime: " + mime);
		
		if (mime != null)
		{
			// extpath is expected to end with a separator, because filename is appended directly.
			fullpath = toFileUrl(extpath);
			
			parent.getLogger().log("FullPath: " + fullpath + filename);			
			
			// supported viewers are :
			// image viewer
			// document viewer
			// media player (audio/video)
			if (mime.startsWith("image"))
			{
				parent.getLogger().log("ImageViewer Create");					
				retval = new ImageViewer(filename, parent, fullpath + filename);
			}
			else if (mime.startsWith("text"))
			{
				parent.getLogger().log("TextViewer Create");	

				retval = new TextViewer(filename, parent, fullpath + filename);
			}
			else if (mime.startsWith("audio") || mime.startsWith("video"))
			{
				parent.getLogger().log("MediaPlayer Create");	
				retval = new MediaPlayerForm(filename, parent, fullpath + filename, mime);
			}			
			
		}	
		
		return retval;
	}	
}
