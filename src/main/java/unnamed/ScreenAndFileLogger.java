package unnamed;

import java.io.OutputStream;
import java.util.Calendar;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import tv.mbit.j2me.MBitJava;

/**
 * Form that shows log lines on screen and also appends them to a log file when that file could be
 * opened.
 */
public final class ScreenAndFileLogger extends Logger 
{
	// declare variables
	private StringItem logView = null;
	/**
	 * Stays null when no log file is open.
	 */
	private FileConnection logFile = null;
	/**
	 * Non-null only once the file was opened and its header written; showMessage writes to the
	 * file only then.
	 */
	private OutputStream logStream = null;

	public ScreenAndFileLogger(MBitJava app, String title) 
	{
	    super(app, title);

	    logView = new StringItem("", "");	   
	    
	    // add string item to the displayable form
	    append(logView);
	    
	    addCommand(UiCommands.backCommand);
	    
	    // open the log file
	    openLogFile();
	    
	    // set the command listener
	    setCommandListener(this);	    
	}

	/***
	 * shows the message and appends it to the log file
	 * @param message
	 */
	public final void showMessage(String message) 
	{
		
	    // The fields are not zero-padded, so 09:05:03.007 prints as "9:5:3:7".
	    Calendar cal = Calendar.getInstance();
	    
	    String timeStamp = "";
	    
	    // get hour component
	    timeStamp += String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + ":";
	    timeStamp += String.valueOf(cal.get(Calendar.MINUTE)) + ":";
	    timeStamp += String.valueOf(cal.get(Calendar.SECOND)) + ":";	    	    
	    timeStamp += String.valueOf(cal.get(Calendar.MILLISECOND));
		
		StringBuffer text = new StringBuffer(logView.getText());
		text.append("\n" + timeStamp + " => " + message);		
		logView.setText(text.toString());		
		
		// logStream stays null if openLogFile failed, in which case the message is shown on
		// screen only.
		if(this.logStream != null) 
		{
		    // A failed write is printed and dropped; the line is still shown on screen.
		    try 
		    {
		    	// write the contents
		    	logStream.write(("\n" + timeStamp + " => " + message).getBytes());
		    }
		    catch(Exception e) 
		    {
		    	System.out.println("[Logger] addLog(): " + e.toString());
		    }
		}		
	}
	
	// opens the log file in append mode and writes a header line
	private boolean openLogFile() 
	{
		boolean ret = false;
		String logDirUrl = "";
		String fileName = "mbit_tv_j2me.log";
		// 0 for a new file. For an existing file it becomes the file size, so the stream appends
		// rather than overwriting.
		long offset = 0;
		
		try 
		{
		    // Default directory is the device photos folder given by the fileconn system property;
		    // two handset models are redirected to a fixed path.
		    String logsDir = System.getProperty("fileconn.dir.photos");
		    
		    // check if platform is k800i
		    if(app.getPlatform().startsWith("SonyEricssonK800i") || 
		       app.getPlatform().startsWith("SonyEricssonW880i")) 
		    {
		    	// For these two platforms this path replaces the value of the system property.
		    	logsDir = "e:/picture/";
		    }
		    
		    // convert to file url
		    logDirUrl = StringUtils.toFileUrl(logsDir);
		    
			// open the log file in append mode
			logFile = (FileConnection)Connector.open(logDirUrl + fileName, Connector.READ_WRITE);
			
			// check if the file exists
			if(!logFile.isDirectory()) 
			{
			    // Only a regular file is logged to; a directory at this path leaves logStream
			    // null.
			    if(!logFile.exists())
			    {
			    	// create the file
			    	logFile.create();				    	
			    }
			    else
			    {
			    	// seek to the end of the file in append mode
			    	offset = logFile.fileSize();
			    }
	
			    // open log file for writing
			    logStream = logFile.openOutputStream(offset);
			    
			    // build the message
			    String msg = "\n[-------- mbit.tv j2me (" + StringUtils.getTimestamp() + ") --------]";
			    
			    // write the file contents
			    logStream.write(msg.getBytes());
				
			    // The constructor ignores this result. A non-null logStream is what tells
			    // showMessage the file is usable.
			    ret = true;
			}
			else 
			{
			    logFile.close();
			}			
		}
		catch(Exception ex) 
		{
		    // Any failure is printed and leaves logging to the screen only.
		    System.out.println("[Logger] prepareFile(): " + ex.toString());
		}
		
		return ret;
	}
	
	// closes the log file
	public final void closeLog() 
	{
		try 
		{
		    // Each reference is nulled after closing, so calling closeLog again does nothing.
		    if(logFile != null) 
		    {
				// close the file connection
		    	logFile.close();
				
		    	// assign to null
		    	logFile = null;
		    }
		    
		    if(logStream != null) 
		    {
		    	// flush the logger
		    	logStream.flush();
		    
		    	// close the stream
		    	logStream.close();
		    	
		    	// assign to null
		    	logStream = null;
		    }			
		}
		catch(Exception exc) 
		{
		    System.out.println("[LoggerA] tearDown(): " + exc.toString());
		}
	}	
	
	public final void commandAction(Command command, Displayable displayable) 
	{
		if (command == UiCommands.backCommand)
		{
			// Back does not close the log file; closeLog has to be called separately.
			app.getDisplayManager().goBack();
		}
	}	
}
