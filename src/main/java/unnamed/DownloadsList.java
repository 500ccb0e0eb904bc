package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import tv.mbit.j2me.MBitJava;

/**
 * Methods for displaying the current downloads screen.
 */
public final class DownloadsList
    extends BaseListScreen
    implements CommandListener
{
    /**
     * Reference to the MBitJava instance.
     */
    private MBitJava midlet;
    
    /**
     * Contains a Vector of DownloadInfo instances.
     */
    public Vector downloads;

    // Command instances
    private Command openCommand                = new Command("Open",
                                                                Command.ITEM, 1);
    
    /**
     * This and the other commands are shown under Options.
     */
    private Command cancelCommand              = new Command("Cancel Download",
                                                                Command.ITEM, 1);
     private Command unshareCommand            = new Command("Unshare",
                                                                Command.ITEM, 1);
     private Command removeCommand              = new Command("Remove from List",
                                                                Command.ITEM, 1);
     private Command clearAllCommand            = new Command("Clear All",
                                                                Command.ITEM, 1);
                                                                
     private Command detailsCommand			= new Command("Details",
                                                                Command.ITEM, 1);

    /**
     * Constructor with reference to the application.
     *
     * @param midlet the application instance
     * @param title the screen title
     */
    public DownloadsList(MBitJava midlet,
                         String title)
    {
        super(midlet, title, List.IMPLICIT);
        this.midlet = midlet;
    }

    /**
     * Appends the downloading items and listens for select events.
     */
    public void populate()
    {
        // Build the downloads array
        buildItems();

        // Bind commands to this screen
        addCommand(openCommand);
        addCommand(cancelCommand);
        addCommand(unshareCommand);
        addCommand(removeCommand);
        addCommand(clearAllCommand);
        addCommand(detailsCommand);
        addCommand(UiCommands.helpCommand);
        addCommand(UiCommands.backCommand);
        

        // Show details when the list is selected
        setSelectCommand(detailsCommand);
        // Attach listener for commands
        setCommandListener(this);
    }

    /**
     * Appends the elements in the Vector downloads to
     * the current downloads list, newest first.
     */
    private void buildItems()
    {
        // Rows are shown newest first, so row i holds downloads element size - 1 - i. With 3
        // downloads, row 0 is element 2 and row 2 is element 0.
        String[] items = new String[0];
        Image[] images = null;

        if (downloads != null)
        {
            items = new String[downloads.size()];
            int n = items.length - 1;
            int percent = 0;
            for (int i = 0; i < items.length; i++)
            {
                // The list shows the current percentage only; a later progress change reaches the
                // screen through updateItem.
                percent = ((DownloadInfo)downloads.elementAt(n)).getPercentageDownloaded();
                // Filename
                items[i] = "[" + percent + "%] " + ((DownloadInfo)downloads.elementAt(n)).filename;
                n--;
            }

            // Show a download image for the downloads
            try
            {
                images = new Image[downloads.size()];
                int m = images.length - 1;
                for (int i = 0; i < images.length; i++)
                {
                    // A percentage of -1 leaves that row without an icon, and the row then shows
                    // no image. A green arrow needs both 100% and finished assembly.
                    if ((percent = ((DownloadInfo)downloads.elementAt(m)).getPercentageDownloaded()) != -1)
                    {
                        // Green arrow once fully downloaded and assembled, red arrow otherwise
                        if ((percent == 100) && ((DownloadInfo)downloads.elementAt(m)).finishedAssembling)
                        {
                            images[i] = Image.createImage(
                                    "/currentdownloads/download_green.gif");
                        }
                        else
                        {
                            images[i] = Image.createImage(
                                    "/currentdownloads/download_red.gif");
                        }
                    }
                    m--;
                }
            }
            catch (Exception e)
            {
                // A missing image resource turns into an unchecked exception while the list is
                // being built.
                throw new RuntimeException("Unable to load current downloads image: " + e);
            }
        }

        // Populate the list
        for (int i = 0; i < items.length; i++)
        {
            // If downloads is null there are no items, so images is never indexed here even though
            // it is null.
            append(items[i], images[i]);
        }
    }

    /**
     * Handles the commands of the downloads list.
     *
     * @param command the command that was selected
     */
    public void commandAction(Command command,
                                 Displayable displayable)
    {
        if (command == UiCommands.backCommand)
        {
            // Go back one screen
            midlet.getDisplayManager().goBack();
        }
        else if (command == detailsCommand)
        {
        	// Last selected item
            int i = getSelectedIndex();
            FileDetailsScreen file;
            
            // If nothing is selected (index -1), the command does nothing.
            if (i == -1)
            {
                ;
            }
            else
            {
            // This reverses the newest-first order used in buildItems. The mapping only holds
            // while the list rows and the vector stay the same length and order.
            int j = downloads.size() - 1 - i;
            DownloadInfo download = (DownloadInfo)downloads.elementAt(j);
		   int progress = download.getPercentageDownloaded();
		   // Details are only offered for finished downloads; anything below 100% gets a warning
		   // alert instead.
		   if(progress == 100){
					 file = new FileDetailsScreen(midlet, "", download);
					 midlet.getDisplayManager().show(file);
            }	
		   else{
	    			midlet.getDisplay().setCurrent(
	    			new Alert("Warning!",
	    			          "Sorry, the file details can only be viewed after the download is completed.",
	    			          null,
	    			          AlertType.ERROR));
		   }  
	    		

            }
        }
        else if (command == UiCommands.helpCommand)
        {
            UiCommands.tempItems.removeAllElements();
            
            if (NetworkConfig.isMainBrand)
            	UiCommands.tempItems.addElement("My Downloads lets you view your current / completed downloads.\n\n" 
            				+"If there is a green arrow next to a download, it is in progress. The percentage indicator (e.g. 20%) should slowly rise, becoming 100% over time. " +
            				"When the file is 100% downloaded, the green down-arrow will change to an orange up-arrow. This means your download is complete. " 
            				+"You can view completed downloads by clicking on them. You should be able to find the completed downloads in your library.\n\n" 
            				+"Even when you've completed a download, you'll still continue to share the file with other users. If you don't want to share the file anymore, highlight the file, " 
            				+"then click \"Unshare\" from the Options menu. The share will then be removed from mbit's internal database.");
	        else
            	UiCommands.tempItems.addElement("My Downloads shows you the status of the downloads of files from other users. The percentage indicator (e.g. 20%) shows the progress of " +
			    "each download. Once it reaches 100% (i.e. download completed), you can view the content.\n\nIf the downloads don't reach 100% immediately, " +
			    "that only means the users having those files may not be online. You can also exit the application and resume the downloads later.\n\n" +
			    "You can cancel the download anytime by \"Options\"->\"Cancel Download\", and use \"Options\"->\"Remove From List\" to clean up the " +
			    "My Downloads list.\n\nAll the content you downloaded is set for sharing with others. If you don't want to share this content, please " +
			    "select \"Options\"->\"Unshare\"");
                           
                         midlet.getTextDisplay().refresh("My Downloads Help", 
	                                null,
	                                UiCommands.tempItems,
	                                2);
		         midlet.getDisplayManager().show(midlet.getTextDisplay());
        }
        else if (command == List.SELECT_COMMAND
                   || command == openCommand)
        {
            // Last selected item
            int i = getSelectedIndex();
            if (i == -1)
            {
                ;
            }
            else
            {
                // Convert the index of the selected item to a
                // corresponding index in the downloads Vector
                int j = downloads.size() - 1 - i;
                DownloadInfo download = (DownloadInfo)downloads.elementAt(j);
		   int progress = download.getPercentageDownloaded();
                
                if(progress == 100)
		      {
			try
			{
				String fullPath = getFolderForType(download.mimeType) + download.filename;
				// Before opening a viewer, the file is checked at the folder chosen for its MIME
				// type, because the user may have moved the download folder since the download.
				FileConnection downloadedFile = (FileConnection)Connector.open(fullPath);
				boolean exists = downloadedFile.exists();
				downloadedFile.close();
				if(!exists)
				{
					midlet.getDisplay().setCurrent(
			    				new Alert("Warning!",
			    					          "File cannot be previewed. download filepath was changed.",
			    					          null,
			    	    		              AlertType.ERROR)
			    			              	);
					return;
				}
			Displayable viewerForm = StringUtils.createViewer(download.filename, getFolderForType(download.mimeType), midlet);
			if(viewerForm == null)
			{
	    					logger.log("[MyDownloadsMainLs] file preview player is null.");
	    				}
			
			// An alert is still shown if any viewer reports success, even when viewerForm is null;
			// in that case showAlert receives a null next screen.
			if(viewerForm != null || ImageViewer.previewOk || TextViewer.loaded || MediaPlayerForm.playable)
				{
		    				Alert al = new Alert("", "File may take some time to load or it may not be viewable here." +
		    						" If so, please go to Phone Gallery to view it.", null, AlertType.INFO);
			    				midlet.getDisplayManager().showAlert(al, viewerForm);
				}
			else
				{
		    			midlet.getDisplay().setCurrent(
		    				new Alert("Warning!",
		    					          "File cannot be previewed. file type is not supported.",
		    					          null,
		    	    		              AlertType.ERROR)
		    			              	);
				}
			}
			catch(IOException ioe)
			{
				// A failure to open the file connection is only printed; the screen stays as it
				// was.
				ioe.printStackTrace();
			}
                }
		else
		{
	    			midlet.getDisplay().setCurrent(
	    			new Alert("",
	    				"Please wait for file download to complete",
	    				null,
	    				AlertType.ERROR));
		}
            }
        }
        else if (command == cancelCommand)
        {
            // Last selected item
            int i = getSelectedIndex();
            if (i == -1)
            {
                ;
            }
            else
            {
                // Convert the index of the selected item to a
                // corresponding index in the downloads Vector
                int j = downloads.size() - 1 - i;
                DownloadInfo download = (DownloadInfo)downloads.elementAt(j);
		   int progress = download.getPercentageDownloaded();
		   // Only downloads that are not yet finished can be cancelled; for a finished file,
		   // remove or unshare apply.
		   if(progress != 100){
           	CurrentDownloadsController currentDownloadsController =
                      (CurrentDownloadsController)midlet.getController((byte) 3);
                      currentDownloadsController.cancelDownload(true,download, true);
                     
            }
		   else{
	    			midlet.getDisplay().setCurrent(
	    			new Alert("Error",
	    					  "File download cannot be cancelled as it has been completely downloaded",
	    					  null,
	    	    		      AlertType.ERROR));
		   }   
            }
        }
        else if (command == unshareCommand)
        {
        		   	
        	// Last selected item
            int i = getSelectedIndex();
            if (i == -1)
            {
                ;
            }
            else
            {
                // Convert the index of the selected item to a
                // corresponding index in the downloads Vector
                int j = downloads.size() - 1 - i;
                DownloadInfo download = (DownloadInfo)downloads.elementAt(j);
                
               int progress = download.getPercentageDownloaded();
		        if(progress != 100){
           		 midlet.getDisplay().setCurrent(
    			 new Alert("",
    				"File cannot be unshared as it is not completely downloaded",
    				null,
    				AlertType.ERROR));
                      
            }
		   else{
		   
		   	CurrentDownloadsController currentDownloadsController =
                      (CurrentDownloadsController)midlet.getController((byte) 3);
                      currentDownloadsController.unshare(download);
		    
		   }   
            }
        }
        else if (command == removeCommand)
        {
            // Last selected item
            int i = getSelectedIndex();
            if (i == -1)
            {
                ;
            }
            else
            {
                // Convert the index of the selected item to a
                // corresponding index in the downloads Vector
                int j = downloads.size() - 1 - i;
                DownloadInfo download = (DownloadInfo)downloads.elementAt(j);
		        int progress = download.getPercentageDownloaded();
		        // Only finished downloads can be removed from the list; cancel is the way to drop
		        // one still in progress.
		        if(progress == 100){
           			 CurrentDownloadsController currentDownloadsController =
                      (CurrentDownloadsController)midlet.getController((byte) 3);
                      currentDownloadsController.removeFromList(download);
            }
		   else{
	    			midlet.getDisplay().setCurrent(
	    			new Alert("",
	    				"File cannot be removed as it is not completely downloaded.",
	    				null,
	    				AlertType.ERROR));
		   }   
            }
        }
        
        else if(command == clearAllCommand)
        {
         try
         {
         	 // The notice is shown and clearing starts at once, with no confirmation; unfinished
         	 // downloads are cleared as well.
         	 midlet.getDisplay().setCurrent(
	    				      new Alert("",
	    						  		"Clearing all downloaded files including files which has not downloaded too.",
	    						  		null,
	    						  		AlertType.ERROR));
         	
         		CurrentDownloadsController currentDownloadsController =
                      (CurrentDownloadsController)midlet.getController((byte) 3);
                   currentDownloadsController.clearAll(true);
         }
         catch(Exception e)
         {
             logger.log("[MyDownloadsMainLs] clearAll: "+e.toString());
         }
            
        }		    
    }

    /**
     * Add a download item to the downloads screen.
     *
     * @param filename the file that is being downloaded
     * @param image the icon for the file
     */
    public void addItem(String filename,
                        Image image)
    {
        // Locked on this screen, like removeItem and updateItem, so changes from the download code
        // don't interleave. Inserting at 0 keeps the newest-first order.
        synchronized (this)
        {
            // Insert new download at the beginning of the list
            insert(0, filename, image);
        }
    }

    /**
     * Remove a download item from the downloads screen.
     *
     * @param index the index to be removed
     */
    public void removeItem(int index)
    {
        synchronized (this)
        {
            // An index of -1 means there is no row to remove, so the call does nothing. updateItem
            // treats -1 the same way.
            if (index != -1)
            {
                delete(index);
            }
        }
    }

    /**
     * Updates a download item to the download screen.
     *
     * @param itemIndex the index of the item to be updated
     * @param filename the file that is being downloaded
     * @param image the icon for the file
     */
    public void updateItem(int itemIndex,
                           String filename,
                           Image image)
    {
        synchronized (this)
        {
            if (itemIndex != -1)
            {
                set(itemIndex, filename, image);
            }
        }
    }
    
    /**
     * The folder is chosen from the part of the MIME type before '/'. For example, "audio/mpeg"
     * gives musicDefaultFolder. Types with no '/' or an unlisted type fall back to the platform photos
     * directory.
     */
    private String getFolderForType(String mimeType)
	{
		String folderPath = System.getProperty("fileconn.dir.photos");
		String type = "";
		// This throws if mimeType is null.
		int index = mimeType.indexOf('/');
		if(index != -1)
		{
		type = mimeType.substring(0, index);
		
			if (type.equalsIgnoreCase("audio"))
			{
				folderPath = midlet.getSettings().musicDefaultFolder;
			}
			else if (type.equalsIgnoreCase("image"))
				{
				folderPath = midlet.getSettings().picturesDefaultFolder;
			}
			else if (type.equalsIgnoreCase("video"))
			{
				folderPath = midlet.getSettings().videosDefaultFolder;
			}
		}
		return folderPath;
	}
}
