/*
 * Builds a settings list whose entries depend on the brand flag and the diagnostic-logging
 * setting, and sends each choice to its own screen, text display or confirmation alert. The
 * constructor fills the items array, then populate appends every entry to the list and deletes the
 * ones that do not apply, shifting the array so that a list index still finds its label in items.
 * commandAction then matches the selected label's text, not its position, so the entry order can
 * change without breaking dispatch. The Reset Account alert sends its Yes and No commands back to
 * this same listener.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import tv.mbit.j2me.MBitJava;

/**
 * Settings menu listing the configurable options of the application.
 */
public final class SettingsMenu
extends BaseListScreen
{
	/**
	 * Yes and No are never added to the list itself; they exist only on the Reset Account alert,
	 * which uses this screen as its listener.
	 */
	private Command    yesCommand  = new Command("Yes", Command.OK, 1);
	private Command    noCommand   = new Command("No",  Command.CANCEL, 1);
	private Command    helpCommand = new Command("Help",  Command.OK, 2);
	/**
	 * Kept in step with the list contents, so items[getSelectedIndex()] is the label shown;
	 * entries past the list's end are left as "".
	 */
	private String[]   items;

	/**
	 * Constructor with reference to the application.
	 *
	 * @param app the application instance
	 * @param title the screen title
	 */
	public SettingsMenu(MBitJava app, String title)
	{
		super(app, title, List.IMPLICIT);
                
		// buildItems must run before populate, because populate reads items to append and delete
		// entries.
		buildItems();
		populate();
	}

	/**
	 * Builds the list of menu items.
	 * Call this in the constructor before you call populate().
	 */
	private void buildItems()
	{
		// Nine slots, in this order: Max Connections, Download Folders, My Details, Secure
		// Connection, Connectivity, Change Password, Diagnostic Logging, Sharing Mode and Reset
		// Account.
		items = new String[9];
		items[0] = "Max Connections";
		items[1] = "Download Folders";
		items[2] = "My Details";
		// A slot that does not apply is filled with "" rather than left null, so it can still be
		// appended and then deleted in populate.
		items[items.length - 6] = (NetworkConfig.isMainBrand? "" : "Secure Connection");
                items[items.length - 5] = "Connectivity";
                items[items.length - 4] = "Change Password";
		items[items.length - 3] = (app.getEnableDiagnosticLogging()? "Diagnostic Logging" : "");
                items[items.length - 2] = "Sharing Mode";
                items[items.length - 1] = "Reset Account";
                
	}

	/**
	 * Appends the items and listens for select events.
	 */
	public void populate()
	{
		// Populate the list
		for (int i = 0; i < items.length; ++i)
		{
			// Every slot is appended, the empty ones too, so list and array indices match before
			// any deletion.
			append(items[i], null);
		}

		//Remove Secure Connection item for mbit builds
		if(NetworkConfig.isMainBrand)
		{
			// Deletes list entry 3 and shifts array slots 4 to 8 down by one, so Connectivity
			// moves to index 3 and slot 8 becomes "".
			delete(items.length - 6);
                        int k;
			for (k =items.length - 6; k < items.length - 1; k++)
			{
				items[k] = items[k + 1];
			}
			items[items.length - 1] = "";
		}
		
		//Remove diagnostic logging item if it is disabled
		if(!app.getEnableDiagnosticLogging())
		{	
			// Diagnostic Logging sits at 6, or at 5 once Secure Connection was removed; for
			// example, with the main brand and logging off, entry 5 is deleted and Sharing Mode
			// and Reset Account shift to 5 and 6.
			int pos = (NetworkConfig.isMainBrand ? items.length - 4 : items.length - 3);
			delete(pos);
                        int m;
			for (m = pos; m < items.length - 1; m++)
			{
				items[m] = items[m + 1];
			}
			items[items.length - 1] = "";
		}
		
		// Add select and back commands, add listener
		addCommand(UiCommands.selectCommand);
		addCommand(UiCommands.backCommand);
		// Help is offered only outside the main brand.
		if(!NetworkConfig.isMainBrand)
		    addCommand(helpCommand);
		this.setCommandListener(this);
	}

	/**
	 * Handles the commands of the settings menu.
	 *
	 * @param command the command that was selected
	 */
	public void commandAction(Command command,
	                          Displayable displayable)
	{
		if (command == UiCommands.backCommand)
		{
			app.getDisplayManager().goBack();
		}
		else if(command == helpCommand)
		{
		    	 // tempItems is shared through UiCommands, so it is cleared before this screen's
		    	 // single help text is added.
		    	 UiCommands.tempItems.removeAllElements();
			 UiCommands.tempItems.addElement("1. Select \"Options > Settings\" from the main menu.\n"
			 				 +"2. Max Connections : We've set a default value, don't worry about it! :)\n"
			                                 +"3. My Channels folder : Manage your folder to store the downloaded content from your subscribed channels.\n" 
			                                 +"4. My Pictures folder : Manage your folder to store the downloaded pictures.\n" 
			                                 +"5. My Music folder : Manage your folder to store the downloaded music.\n" 
			                                 +"6. My Videos folder : Manage your folder to store the downloaded videos.\n"
			                                 +"7. My Details : Display the SignIn details\n"
			                                 +"8. Connectivity : This indicates your current connection status\n"
			                                 +"9. Change Password : You change your password to a new one here\n" 
			                                 +"10. Reset : This is to reset the account on the mobile client");
		     	 app.getTextDisplay().refresh("Settings Help", 
					    		null,
					    		UiCommands.tempItems,
					    		2);
		     	 app.getDisplayManager().show(app.getTextDisplay());
		}
		else if (command == yesCommand)
		{
			// Reached only from the confirmation alert's Yes command.
			app.resetMBit();
		}
		else if (command == noCommand)	
		{
			app.getDisplayManager().goBack();
		}
		else if (command == List.SELECT_COMMAND
			   || command == UiCommands.selectCommand)
		{
			// Dispatch compares the label text, so each branch works wherever its entry ended up
			// after the deletions in populate.
			int index = getSelectedIndex();
			if (items[index].equals("Max Connections"))
			{
				app.getDisplayManager().show(new ConnectionSettingsForm(app, "Max Connections"));
			}
			else if (items[index].equals("Download Folders"))
			{
				app.getDisplayManager().show(new DownloadFoldersForm(app, "Download Folders"));
			}
			else if (items[index].equals("My Details"))
			{
				LoginDetails login = app.getLoginDetails();
				
				if (login == null)
				{
                                        UiCommands.showAlert("Error", 
				                     "Sorry, your details could not be retrieved.",
				                     null,
                                                     2);
					return;
				}
				
				// The two shared vectors are filled in parallel: each label in selectedItems pairs
				// with the value at the same position in tempItems, with the SIP row added only
				// when SIP is in use.
				UiCommands.selectedItems.removeAllElements();
				UiCommands.tempItems.removeAllElements();
				
				UiCommands.selectedItems.addElement(new String("Username: "));
				UiCommands.tempItems.addElement(login.username);
				if (app.useSIP())
				{
					UiCommands.selectedItems.addElement(new String("Sip Address: "));
					UiCommands.tempItems.addElement(login.sipAddress);
				}
				
			    	app.getTextDisplay().refresh("My Details", 
			                UiCommands.selectedItems,
			                UiCommands.tempItems,
			                1);
			    	app.getDisplayManager().show(app.getTextDisplay());
			}
			else if (items[index].equals("Secure Connection"))
			{
				app.getDisplayManager().show(new SecureConnectionForm(app, "Secure Connection"));
			}
			else if (items[index].equals("Connectivity"))
			{
			        String loginStatus = "Not logged in.";
			        // A status of SUCCESS means logged in; any other value is reported as not logged in.
			        // The SIP status below follows the same rule.
			        if(app.getLoginStatus() == MBitJava.SUCCESS)
			                loginStatus = "Logged in.";
			        
			        String sipStatus = "Not registered.";
			        if(app.getSIPLoginStatus() == MBitJava.SUCCESS)
			                sipStatus = "Registered.";
			        
				app.getDisplayManager().show(new ConnectivityForm(app,
									       "Connectivity",
									       loginStatus,
									       sipStatus));
			}
			else if (items[index].equals("Change Password"))
			{
				app.getDisplayManager().show(new ChangePasswordScreen(app, "Change Password"));
			}
			else if (items[index].equals("Diagnostic Logging"))
			{
			    	if(app.getEnableDiagnosticLogging())
			    	{
				    	app.getDisplayManager().show(new LogSettingsScreen(app, "Diagnostic Logging"));
			    	}
			}
			else if (items[index].equals("Reset Account"))
			{
		    		Alert resetAlert = new Alert("Reset Account", "You are about to reset your account on this device. All info will be cleared except for Channel Subscription, Friends and files uploaded.\n" +
		    		                "You can still use the account to login. Confirm reset?",
								null, AlertType.ERROR);
					// With no timeout, the alert stays up until the user picks Yes or No, which
					// both arrive back in this method.
					resetAlert.setTimeout(Alert.FOREVER);
					resetAlert.addCommand(yesCommand);
					resetAlert.addCommand(noCommand);
					resetAlert.setCommandListener(this);
					app.getDisplay().setCurrent(resetAlert);
			}
			else if (items[index].equals("Sharing Mode"))
			{
				app.getDisplayManager().show(new SharingModeScreen(app, "Sharing Mode"));
			}

		}
	}
}
