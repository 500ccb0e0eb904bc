/*
 * Builds the main feature list with one icon per entry, adds the soft-key commands, and turns each
 * command or selection into a screen shown through the display manager. Exit first asks how many
 * upload chunks are still waiting; if any are, it pushes a Yes/No form that reports back to this
 * same listener. What's Hot puts a refreshing alert straight on the display and fills the list on
 * a separate thread, and the Cancel handler and that thread share refreshState to decide whether
 * the list appears. About and Help both refill the shared UiCommands.tempItems before handing it
 * to the shared text screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import tv.mbit.j2me.MBitJava;

/**
 * <ul>
 *  <li> The mobile application's MainMenu
 * </ul>
 */
public final class MainMenu extends BaseListScreen implements CommandListener {
	
	/**
	 * Added in populate only when the app settings have showLog turned on.
	 */
	private static final Command showLogCommand 
		= new Command("Show Log", Command .SCREEN, 1) ;
	/**
	 * Added in populate only when NetworkConfig.isMainBrand is false.
	 */
	private static final Command upgradeCommand = new Command("Upgrade to monthly plan", Command.SCREEN, 1);
	private static final Command settingsCommand = new Command("Settings", Command.SCREEN, 2);
	private static final Command aboutCommand = new Command("About " + NetworkConfig.siteName, Command.SCREEN, 1);
	private static final Command yesCommand = new Command("Yes", Command.OK, 0);
	private static final Command noCommand = new Command("No", Command.CANCEL, 1);
	
	// 0: refreshing, 1: refresh canceled
	private byte refreshState = 0;
	
	/**
	 * <ul> Constructor. Invokes the parent class constructors </ul>
	 */
	public MainMenu(MBitJava app, String title) {
		// As an IMPLICIT list, picking an entry fires List.SELECT_COMMAND, which commandAction
		// treats the same as UiCommands.selectCommand.
		super(app,title,Choice.IMPLICIT);

		// Runs once per instance here; each further call would append six more entries.
		populate();
	}

	/**
	 * <ul> Populates the Main Menu </ul>
	 */
	public final void populate() {
		
		// Labels and icons pair by position: entry i gets the i-th loaded image, so both lists
		// must keep the same order.
		String lblMessage[] = getMenuLabels();
		Vector iconsVec = loadMenuIcons();
		if (lblMessage != null) {
			for (int i = 0; i < lblMessage.length; i++) {
				this.append(lblMessage[i], (Image) iconsVec.elementAt(i));
			}
		}
		// Kept for commandAction, which logs the pending chunk count and invalid choices through
		// it.
		this.logger = app.getLogger();

		this.addCommand(UiCommands.selectCommand);
		if (!NetworkConfig.isMainBrand) {
			this.addCommand(upgradeCommand);
		}
		this.addCommand(settingsCommand);
		this.addCommand(UiCommands.helpCommand);
		this.addCommand(aboutCommand);

		// Read once at construction, so changing the setting later does not add or remove the
		// command on this instance.
		if (app.getSettings().showLog) {
			this.addCommand(showLogCommand);
		}

		this.addCommand(UiCommands.exitCommand);

		// The same listener also serves the Confirm Exit form, whose Yes and No commands are
		// handled below.
		this.setCommandListener(this);
	}

	/**
	 * The order here fixes the indexes used by the switch in commandAction: 0 Search, 1 What's
	 * Hot, 2 My Fav Files, 3 My Channels, 4 My Friends, 5 My Downloads.
	 */
	private static String[] getMenuLabels() {

		String[] menuLabels = new String[6];
		menuLabels[0] = "Search";
		menuLabels[1] = "What's Hot?";
		menuLabels[2] = "My Fav Files";
		menuLabels[3] = "My Channels";
		menuLabels[4] = "My Friends";
		menuLabels[5] = "My Downloads";

		return menuLabels;
	}

	/**
	 * Loaded in the same order as the labels; if an image fails, the vector holds only the images
	 * created before it.
	 */
	private static Vector loadMenuIcons() {

		Vector icons = new Vector();
		
		try {
			icons.addElement(Image.createImage("/mainmenu/Search.gif"));
			icons.addElement(Image.createImage("/mainmenu/WhatsHot.gif"));
			icons.addElement(Image.createImage("/mainmenu/MyFiles.gif"));
			icons.addElement(Image.createImage("/mainmenu/MyChannels.gif"));
			icons.addElement(Image.createImage("/mainmenu/MyFriends.gif"));
			icons.addElement(Image.createImage("/mainmenu/MyDownloads.gif"));
		} catch (Exception ex) {
			System.out.println("Create icons Exception = " + ex);
		}

		return icons;
	}

	/**
	 * <ul> implements the event handler for the main menu </ul>
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == UiCommands.exitCommand) {
			// The count decides the exit path: 0 or less ends the app at once, any positive value
			// asks first.
			int leftChunks = app.getNumChunksToBePutToProxy();
			logger.log("# of left chunks to upload : " + leftChunks);

			if (leftChunks <= 0) {
				app.endApp();
			} else {
				// Ask for confirmation while chunks are still waiting to be uploaded
				Form a = new Form("Confirm Exit");
				a.append("The files shared have not completed its transfers. Do you want to exit now?");
				a.addCommand(yesCommand);
				a.addCommand(noCommand);
				// Yes and No on this form come back to this listener, so the noCommand and
				// yesCommand branches only fire from here.
				a.setCommandListener(this);
				app.getDisplayManager().show(a);
			}
		} else if (c == noCommand) {
			// Leaves the confirmation form and returns to the screen the display manager pushed
			// when the form was shown.
			app.getDisplayManager().goBack();
			return;
		} else if (c == yesCommand) {
			app.endApp() ;
		} else if (c == showLogCommand) {
			if (logger != null) {
				app.getDisplayManager().show(logger);
			}
		} else if (c == aboutCommand) {
			// tempItems is shared with the Help branch, so it is emptied first to hold only this
			// text.
			UiCommands.tempItems.removeAllElements();
			
			if (NetworkConfig.isMainBrand) {
				UiCommands.tempItems.addElement("Welcome to mediashare.example!" +
						"\n\nMy Broadcast in Transmission" +
						"\n\nIt is a service provided by Sample Media Pte Ltd based in Singapore." +
						"\n\nThis unique service enables the users to create interesting and professional videos by mixing their photos, music with other videos with the selection of styles." +
						"\n\nThese videos can then be shared with private groups through Sample Media Network for File Sharing or uploaded to mediashare.example portal whereby the user operates their own TV channel with their own dedicated URL on Web and WAP portals." +
						"\n\nYour friends and the rest of the world can view or search for your innovative creations and the videos you like to share." +
						"\n\nYou don't have to worry about the downloads in your File Sharing session as the system can help resume the transfer. You can even use WiFi to access the service." +
						"\n\nWe will have periodical updates to our service and we welcome any feedback you might have to help improve our service." +
						"\n\nHaving issues? Read the help files, and if your problem isn't solved, please email to info@mediashare.example.");
			} else {
				UiCommands.tempItems
						.addElement("Welcome to the Media Hub."
								+ "\n\nThis mobile client lets you share, search, upload and download content from the mobile phone anytime, anywhere you want! "
								+ "You can also share more content Peer-to-Peer with other friends in the Media Hub and get to know more friends!"
								+ "\n\nPlease check out Help if you need more assistance."
								+ "\n\nIf you have any problem, please contact us at http://www.carrier.example/personal/general/enquiry_main.asp."
								+ "\n\nThanks and have fun!");
			}
			
			// The text screen is refilled before it is shown, so it opens with the About text
			// rather than what it held last.
			app.getTextDisplay().refresh(MenuLabels.aboutTitle, null, UiCommands.tempItems, 2);
			app.getDisplayManager().show(app.getTextDisplay());

		} else if (c == UiCommands.helpCommand) {
			UiCommands.tempItems.removeAllElements();
			if(NetworkConfig.isMainBrand){
				UiCommands.tempItems.addElement(AboutInfo.aboutText);
			} else {
				UiCommands.tempItems
					.addElement("Here we give you a guideline on each feature in the mobile client"
							+ "\n\nSearch - use this to find and discover more fun content to download"
							+ "\n\nWhat's Hot - shows you the most popular downloaded content"
							+ "\n\nShoot & Share - take a photo and share it instantly"
							+ "\n\nMy Fav Files - manage your photos, music and videos for sharing"
							+ "\n\nMy Channels - explore what other users have published in their channels. Subscribe to channels and get more download."
							+ "\n\nMy Friends - manage friend groups for private group sharing, and invite new friend to join the sharing community"
							+ "\n\nMy Downloads - show the progress of all your content download"
							+ "\n\nYou can find more help inside each feature. Have fun ya! :)");

			}


			app.getTextDisplay().refresh("Help", null, UiCommands.tempItems, 2);
			app.getDisplayManager().show(app.getTextDisplay());

		} else if (c == upgradeCommand) {
			app.getDisplayManager().show(new UpgradePlanScreen(app));
		} else if (c == settingsCommand) {
			app.getDisplayManager().show(app.getSettingsMainLs());
		} else if (c == List.SELECT_COMMAND || c == UiCommands.selectCommand) {

			// Indexes follow the order of getMenuLabels.
			switch (this.getSelectedIndex()) {
			case 0:
				app.getDisplayManager().show(new SearchOnlineForm(app, "Search Files Online"));
				break;
			case 1:
				// Reset on each open so a Cancel from an earlier refresh does not hide this one's
				// list.
				refreshState = 0;
				Gauge g = new Gauge(null, false, Gauge.INDEFINITE,
						Gauge.CONTINUOUS_RUNNING);

				Alert a = new Alert("What's Hot");
				a.setString("Refreshing List");
				try {
					a.setIndicator(g);
				} catch (IllegalArgumentException e) {
					// MicroEmulator 2.0.4 refuses every gauge here (its Gauge never sets the
					// preferred size the check reads); the alert then shows without it.
				}
				a.setTimeout(Alert.FOREVER);
				
				a.addCommand(new Command("Cancel", Command.SCREEN, 0));
				a.setCommandListener(new CommandListener() {

					public void commandAction(Command c, Displayable d) {
						
						//abort the flow and go back
						app.getDisplayManager().goBack();
						refreshState = 1;
					}
				});

				// Set directly on the display, so the alert is not pushed on the display manager's
				// stack; Cancel leaves it through goBack.
				app.getDisplay().setCurrent(a);
				
				// Populating on its own thread lets commandAction return, so the alert is drawn
				// and its Cancel can arrive while the list loads.
				Thread refreshListThread = new Thread() {

					public void run() {

						app.getWhatsHotMainLs().populate();
						

						// populate still runs after a Cancel; the flag only stops the finished
						// list from being shown.
						if(refreshState != 1 ){
							app.getDisplayManager().show(app.getWhatsHotMainLs());
						}
					}
				};

				refreshListThread.start();

				break;
			case 2:
				app.getDisplayManager().show(new MyFilesMainScreen(app, "My Files"));
				break;

			case 3:
				app.getDisplayManager().show(new SubscriptionsScreen(app, "My Channels"));
				break;

			case 4:
				// My Friends is shown through the data manager rather than the display manager
				// like the other entries.
				app.getDataManager().showOnController(true, app.getUserGroupsMainFm());
				break;

			case 5:
				app.getDisplayManager().show(app.getMyDownloadsMainLs());
				break;

			default:
				logger.log("[MainMenu] Invalid choice.");
			}
		}

	}
}
