/*
 * Runs the subscribed-channels screen: it lists the channels held in the application model and,
 * from its options, starts server tasks that unsubscribe, re-fetch the subscription list, fetch
 * one channel's items or fetch the newest channels. Each task is a ChannelConnector that becomes
 * the current screen while it runs on its own thread. It leaves its status, message and result in
 * GlobalState for onTaskFinished. The same listener also serves the forms and lists this class
 * builds, such as the details form, the empty-channel prompts, the browse menu and the keyword
 * search, so shared commands are told apart by which displayable sent them. Channel and episode
 * records are kept in a SubscriptionStore and synced with the server's replies.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import tv.mbit.j2me.MBitJava;

/**
 * Lists the user's subscribed channels and starts network tasks on a background thread. Results
 * come back through onTaskFinished, keyed by the numeric task id passed to ChannelConnector.
 */
public final class SubscriptionsScreen extends SelectionList implements CommandListener, ResultListener {
	private MBitJava app;

	/**
	 * Normally the model's channel vector. While a keyword search is shown, it holds only the
	 * matches, and backFromSearchCommand restores it. When rows are channels, row i is element i.
	 */
	private Vector channels;
	/**
	 * Set whenever a command picks a row. It is read later by the Commands.refreshCommand branch
	 * and by onTaskFinished for tasks 15 and 7, so those rely on an earlier selection.
	 */
	private Channel selectedChannel;
	private SubscriptionStore subscriptionStore;
	/**
	 * Holds the most recently started task. Each new request overwrites it.
	 */
	private ChannelConnector activeTask;
	private Command selectCommand = new Command("Select", Command.OK, 1),
	                browseCommand = new Command("Browse...", Command.OK, 2),
	                detailsCommand = new Command("Details", Command.OK, 3),
	                refreshCommand = new Command("Refresh List", Command.OK, 4),
	                unsubscribeCommand = new Command("Unsubscribe", Command.OK, 5),
	                helpCommand = new Command("Help", Command.OK, 6);
	/**
	 * Rebuilt each time Browse is chosen. The select branch compares the sender against it to tell
	 * browse picks from channel picks.
	 */
	public List browseList;
	private Command backCommand = new Command("Back", Command.BACK, 1),
	                browseHelpCommand = new Command("Help", Command.OK, 1),
	                searchCommand = new Command("Search", Command.OK, 1);
	private TextField searchField;
	private Command backFromSearchCommand = new Command("Back", Command.BACK, 1);
	/**
	 * Set to this class's runtime name on every construction.
	 */
	public static String className;

	/**
	 * Guards the channel-select branch, so a tap on a placeholder row such as "No subscribed
	 * channels." never indexes into channels.
	 */
	private boolean hasChannels = false;

	public SubscriptionsScreen(MBitJava midlet, String title) {
		super(title);

		this.app = midlet;
		// initialize local db
		subscriptionStore = new SubscriptionStore(this.app.getMCastRSMgr("PodcastSubRSM"));

		SubscriptionsScreen.className = this.getClass().getName();
		channels = this.app.getModel().channels;
		// if channels are loaded
		if (channels.size() > 0) {
			// add the channel list to display
			this.hasChannels = true;
			int c = channels.size();
			for (int i = 0; i < c; i++) {
				// Each row is given its channel index i, and addItem shows only the entry's title
				// and icon.
				this.addItem(new ListItemEntry(((Channel)channels.elementAt(i)).title, ((Channel)channels.elementAt(i)).description, ((Channel)channels.elementAt(i)).getImage(), i, app, this.getWidth(), this.getHeight(), this));
			}
			// These commands act on a selected channel, so they are offered only when the rows are
			// channels.
			addCommand(Commands.selectCommand);
			addCommand(detailsCommand);
			addCommand(unsubscribeCommand);
			addCommand(searchCommand);
		}
		else {
			this.append("No subscribed channels.", null);
			hasChannels = false;
		}
		addCommand(refreshCommand);
		addCommand(browseCommand);
		addCommand(helpCommand);
		addCommand(Commands.backCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		// Login details are read on every command because several requests send them.
		String username = app.getLoginDetails().username, password = app.getLoginDetails().password;
		// DISMISS_COMMAND also goes back, which covers the error alerts whose listener is set to
		// this screen.
		if (c == Commands.backCommand || c == Alert.DISMISS_COMMAND)
			this.app.getDisplayManager().goBack();
		else if (c == this.unsubscribeCommand) {
			int idx = this.getSelectedIndex();
			// Assumes a real channel row is selected: the command is only offered while the rows
			// are channels.
			selectedChannel = (Channel)channels.elementAt(idx);
			Object[] reqData = new Object[3];
			reqData[0] = username;
			reqData[1] = password;
			reqData[2] = new Long(selectedChannel.id);
			// unsubscribe request
			activeTask = new ChannelConnector(15, reqData, this, this.app);
			activeTask.setStatus("Connecting to server...");
			this.app.getDisplayManager().show(activeTask);

			Thread t = new Thread(activeTask);
			t.start();
		}
		else if (c == detailsCommand) {
			int idx = this.getSelectedIndex();
			selectedChannel = (Channel)channels.elementAt(idx);
			StringBuffer msg = new StringBuffer();
			msg.append("Channel Id: ");
			msg.append(selectedChannel.id + "\n");
			msg.append("Title: ");
			msg.append(selectedChannel.title);
			msg.append("\nDescription: ");
			msg.append(selectedChannel.description);
			Form f = new Form("");
			f.append(msg.toString());
			f.addCommand(Commands.backCommand);
			// With this class as listener, the form's Back command reaches the goBack branch
			// above.
			f.setCommandListener(this);
			app.getDisplayManager().show(f);
		}
		else if (c == refreshCommand) {
			// This screen's own Refresh re-fetches the whole subscription list.
			// Commands.refreshCommand, offered on the empty-channel forms, fetches one channel's
			// items instead.
			fetchSubscriptions(username, password);
		}
		else if (c == Commands.refreshCommand) {
			Object[] reqData = new Object[4];
			reqData[0] = username;
			reqData[1] = password;
			// Uses the channel stored by the select or OK branch that showed the empty-channel
			// form.
			reqData[2] = selectedChannel;
			reqData[3] = Boolean.FALSE;

			// retrieve the channel's item list
			activeTask = new ChannelConnector(7, reqData, this, this.app);
			activeTask.setStatus("Connecting to server...");
			this.app.getDisplayManager().show(activeTask);
			this.app.getDisplayManager().pop();

			Thread t = new Thread(activeTask);
			t.start();
		}
		else if ((c == Commands.selectCommand || c == List.SELECT_COMMAND) && hasChannels && d == this) {
			int idx = this.getSelectedIndex();
			selectedChannel = (Channel)channels.elementAt(idx);

			// Episodes come from the local store, not the server. An empty result offers to fetch
			// them with OK.
			Vector items = subscriptionStore.getEpisodes(selectedChannel.id);
			if (items.size() == 0) {
				Form f = new Form("");
				f.append("No items in channel.\n\n");
				f.append("Retrieve list of items?");
				f.addCommand(Commands.okCommand);
				f.addCommand(Commands.backCommand);
				f.setCommandListener(this);
				app.getDisplayManager().show(f);
			}
			else {
				ChannelItemsScreen itemList = new ChannelItemsScreen(app, "Channel Items", items, selectedChannel);
				app.getDisplayManager().show(itemList);
			}
		}
		else if (c == Commands.okCommand) {
			// OK comes from the prompt form, so this reads the row still selected on this list. If
			// the store is still empty, the next form offers Commands.refreshCommand to fetch the
			// items from the server.
			int idx = this.getSelectedIndex();
			selectedChannel = (Channel)channels.elementAt(idx);

			Vector items = subscriptionStore.getEpisodes(selectedChannel.id);
			if (items.size() == 0) {
				Form f = new Form("");
				f.append("No items in channel.");
				f.addCommand(Commands.backCommand);
				f.addCommand(Commands.refreshCommand);
				f.setCommandListener(this);
				app.getDisplay().setCurrent(f);
			}
			else {
				ChannelItemsScreen itemList = new ChannelItemsScreen(app, "Channel Items", items, selectedChannel);
				app.getDisplay().setCurrent(itemList);
			}

		}
		else if (c == browseCommand) {
			// The select branch below maps index 0 and index 1 to these two strings in this order.
			String[] browseOptions = { "By Categories", "By Latest Channels"};
			browseList = new List("Browse", List.IMPLICIT, browseOptions, null);
			browseList.addCommand(backCommand);
			browseList.addCommand(selectCommand);
			browseList.addCommand(browseHelpCommand);
			browseList.setCommandListener(this);
			app.getDisplayManager().show(browseList);
		}
		else if (c == backCommand) {
			// backCommand is placed on both the browse list and the search form, so either one
			// returns through goBack.
			app.getDisplayManager().goBack();
		}
		else if ((c == List.SELECT_COMMAND || c == selectCommand) && d == browseList) {
			// Index 0 and 1 match the order of the two strings in browseOptions.
			int choice = browseList.getSelectedIndex();
			if (choice == 0) {
				// categorized
				CategoryMenu cm = new CategoryMenu(app, "Categories");
				// The category menu is shown only when it reports its categories as loaded;
				// otherwise the screen stays as it is.
				if (cm.categoriesLoaded)
					app.getDisplayManager().show(cm);
			}
			else if (choice == 1) {
				// latest channels
				activeTask = new ChannelConnector(8, null, this, this.app);
				activeTask.setStatus("Getting new channels...");
				this.app.getDisplayManager().show(activeTask);

				Thread t = new Thread(activeTask);
				t.start();
			}
		}
		else if (c == browseHelpCommand) {
			// tempItems is a shared buffer. It is cleared first so the text display shows only
			// this help entry.
			UiCommands.tempItems.removeAllElements();
			UiCommands.tempItems.addElement("Browse By Categories\n\n" +
						"-All channels are categorized into genres so you may browse through a tree of categories, looking for channels of interest.\n\n" +
						"-When you click on a channel, the channel details (such as description, language, etc) are shown. You can then subscribe to the channel at this point.\n\n" +
						"-Once a channel has been subscribed, a list of content items would be displayed and you can select any item for download.\n\n" +
						"Browse By Latest Channels\n\n" +
						"-You can get an update of all the newly published channels here. This feature shows a summary of the new channels.\n\n" +
						"-Click on a channel that interest you to view the details and also to subscribe.");
			app.getTextDisplay().refresh("Browse Help",
									null, UiCommands.tempItems, 2);
			app.getDisplayManager().show(app.getTextDisplay());
		}
		else if (c == searchCommand && d == this) {
			// The search entry screen; its own Search command runs the search below.
			searchField = new TextField("Keyword", "", 50, TextField.ANY);
			Form f = new Form("Search My Channels");
			f.append(searchField);
			f.addCommand(searchCommand);
			f.addCommand(backCommand);
			f.setCommandListener(this);
			app.getDisplayManager().show(f);
		}
		else if (c == searchCommand) {
			// search
			String keyword = this.searchField.getString().toLowerCase().trim();
			System.out.println("keyword:" + keyword);
			Vector searchItems = new Vector();
			for (int i = 0; i < channels.size(); i++) {
				String title = ((Channel)channels.elementAt(i)).title.toLowerCase();
				String description = ((Channel)channels.elementAt(i)).description.toLowerCase();
				System.out.println("title:" + title);
				System.out.println("description:" + description);
				if (title.indexOf(keyword) != -1 || description.indexOf(keyword) != -1) {
					searchItems.addElement(channels.elementAt(i));
					System.out.println("searchItems.addElement(channels.elementAt(" + i + "))");
				}
			}
			// goBack leaves the search form before this list is rebuilt with the matches.
			app.getDisplayManager().goBack();
			this.deleteAll();
			channels = searchItems;
			int count = channels.size();
			// When there are matches, hasChannels and the channel commands stay as they were, and
			// row indices now point into the filtered vector.
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					this.addItem(new ListItemEntry(((Channel)channels.elementAt(i)).title, ((Channel)channels.elementAt(i)).description, ((Channel)channels.elementAt(i)).getImage(), i, app, this.getWidth(), this.getHeight(), this));
				}
			}
			else {
				this.append("No channel matched.", null);
				hasChannels = false;
				this.removeCommand(detailsCommand);
				this.removeCommand(unsubscribeCommand);
				this.removeCommand(searchCommand);
				this.removeCommand(Commands.selectCommand);
			}
			// While the matches are shown, backFromSearchCommand is the only way out, so the
			// normal navigation commands are taken off.
			this.removeCommand(Commands.backCommand);
			this.removeCommand(refreshCommand);
			this.removeCommand(helpCommand);
			this.removeCommand(browseCommand);
			this.addCommand(backFromSearchCommand);
		}
		else if (c == backFromSearchCommand) {
			// return to original list
			deleteAll();
			channels = this.app.getModel().channels;
			// An empty model leaves the list with no rows and no channel commands.
			if (channels.size() > 0) {
				int count = channels.size();
				for (int i = 0; i < count; i++) {
					this.addItem(new ListItemEntry(((Channel)channels.elementAt(i)).title, ((Channel)channels.elementAt(i)).description, ((Channel)channels.elementAt(i)).getImage(), i, app, this.getWidth(), this.getHeight(), this));
				}
				hasChannels = true;
				addCommand(Commands.selectCommand);
				addCommand(detailsCommand);
				addCommand(unsubscribeCommand);
				addCommand(searchCommand);
			}
			this.removeCommand(backFromSearchCommand);
			this.addCommand(Commands.backCommand);
			this.addCommand(refreshCommand);
			this.addCommand(helpCommand);
			this.addCommand(browseCommand);
		}
		else if (c == helpCommand) {
			UiCommands.tempItems.removeAllElements();
			// isMainBrand picks which of the two help texts is shown.
			if (NetworkConfig.isMainBrand)
				UiCommands.tempItems.addElement("My Channels lets you view all the channels that you have subscribed.\n\nSelect on a subscribed channel to view the content of the channel. " +
					"The title and descriptions of all the items will be displayed. You can select to download any item that you are interested in.\n\n" +
					"The blue icon on the left side of the title indicates an item which has not been downloaded, while the orange icon indicates an item which has been downloaded successfully.\n\n" +
					"To browse other channels and subscribe, select \"Browse\" from the Options menu. " +
					"Subscribe to a channel to view the contents of that channel.\n\n");
			else
				UiCommands.tempItems.addElement("My Channels lets you explore what other users have published in their channels on the U-n-I Spaces.\n\n" +
					"Select \"Options\"->\"More Channels\" or \"Options\"->\"Browse\" to discover other channels in the different categories. If you have just newly installed or re-install the software, just select \"Options\"->\"Refresh Listings\".\n\n" +
					"Select \"Options\"->\"Latest Channels\" to find out the newest channels created in the community.\n\n" +
					"Simply click on a channel to view more details and subscribe to those you like. Once you subscribe to a channel, you can click on the channel, select \"Options\"->\"Refresh Item List\" to check all updates in the channel.\n\n" +
					"When you are interested in a content, you can select \"Options\"->\"Details\" to view more details, and click on the content for download.\n\n" +
					"My Channels always keeps a list of the channel you have subscribed. If you are no longer interested in a channel, simply select \"Options\"->\"Unsubscribe\", where the channel will be removed from the list.");
			app.getTextDisplay().refresh("My Channels Help",
									null, UiCommands.tempItems, 2);
			app.getDisplayManager().show(app.getTextDisplay());
		}
	}

	public final void onTaskFinished(int taskId) {
		// A status of -1 ends the callback at once and leaves the current screen in place.
		if (GlobalState.statusCode == -1) {
			return;
		}
		// 20000 is the success status
		if (taskId == 15) { // unsubscribe
			// GlobalState.statusCode carries the task's status code, and 20000 means success.
			if (GlobalState.statusCode != 20000) {
				// The alert joins the status description and the server message. Its listener is
				// this screen, so dismissing it goes back.
				Commands.errorAlert.setString(ResponseCodes.describeStatus(GlobalState.statusCode) + ": " + GlobalState.lastMessage);
				Commands.errorAlert.setCommandListener(this);
				app.getDisplay().setCurrent(Commands.errorAlert);
			}
			else {
				// On success, the channel is removed from the store and the model, the history is
				// popped, and a new screen built from the updated model takes over.
				subscriptionStore.deletePodcast(selectedChannel);
				app.getModel().removeChannel(selectedChannel);
				app.getDisplayManager().pop();
				app.getDisplay().setCurrent(new SubscriptionsScreen(app, "My Channels"));
			}
		}
		else if (taskId == 5) { // subscribed channels
			if (GlobalState.statusCode != 20000) {
				Commands.errorAlert.setString(ResponseCodes.describeStatus(GlobalState.statusCode) + ": " + GlobalState.lastMessage);
				Commands.errorAlert.setCommandListener(this);
				// The history is moved back before the alert is made current, so the alert appears
				// over the previous screen.
				app.getDisplayManager().goBack();
				app.getDisplay().setCurrent(Commands.errorAlert);
			}
			else {
				// A null or empty result means the server lists no subscriptions (the parser gives
				// an empty vector for an empty list). It is handled below by clearing both the model
				// and the store.
				channels = (Vector)GlobalState.lastResult;

				this.deleteAll();

				if (channels != null && channels.size() > 0) {
					hasChannels = true;
					// The server list is synced into the store, and the store's list then becomes
					// both the model and the rows, so row indices follow the stored order.
					Vector podcasts = subscriptionStore.getPodcasts();
					subscriptionStore.syncPodcasts(channels, podcasts);
					channels = subscriptionStore.getPodcasts();
					app.getModel().channels = channels;
					int c = channels.size();
					for (int i = 0; i < c; i++) {
						this.addItem(new ListItemEntry(((Channel)channels.elementAt(i)).title, ((Channel)channels.elementAt(i)).description, ((Channel)channels.elementAt(i)).getImage(), i, app, this.getWidth(), this.getHeight(), this));
					}
					addCommand(Commands.selectCommand);
					addCommand(detailsCommand);
					addCommand(unsubscribeCommand);
					addCommand(searchCommand);
				}
				else {
					// An empty or null reply clears the model and the store, and it takes off the
					// channel commands that the placeholder row cannot use.
					hasChannels = false;
					app.getModel().channels = new Vector();
					subscriptionStore.deleteAllPodcasts();
					this.append("No subscribed channels.", null);
					this.removeCommand(detailsCommand);
					this.removeCommand(unsubscribeCommand);
					this.removeCommand(searchCommand);
					this.removeCommand(Commands.selectCommand);
				}
				app.getDisplayManager().goBack();
				app.getDisplay().setCurrent(this);
			}
		}
		else if (taskId == 7) { // channel items
			System.out.println("getrss in subscription");
			if (GlobalState.statusCode != 20000) {
				Commands.errorAlert.setString(ResponseCodes.describeStatus(GlobalState.statusCode) + ": " + GlobalState.lastMessage);
				Commands.errorAlert.setCommandListener(this);
				app.getDisplay().setCurrent(Commands.errorAlert);
			}
			else {
				// The task 7 result is a Channel, and its items vector holds the episodes. A null
				// vector shows the empty form with a retry command.
				Vector retVal = ((Channel)GlobalState.lastResult).items;
				if (retVal == null) {
					Form f = new Form("");
					f.append("No items in channel.");
					f.addCommand(Commands.backCommand);
					f.addCommand(Commands.refreshCommand);
					f.setCommandListener(this);
					app.getDisplay().setCurrent(f);
				}
				else {
					// The new items are merged against the model's previous items before
					// setChannelItems overwrites them, so these two lines must stay in this order.
					subscriptionStore.mergeEpisodes(selectedChannel, retVal, app.getModel().getChannelItems(selectedChannel.id));
					app.getModel().setChannelItems(selectedChannel.id, retVal);
					ChannelItemsScreen itemList = new ChannelItemsScreen(app, "Channel Items", app.getModel().getChannelItems(selectedChannel.id), selectedChannel);
					app.getDisplay().setCurrent(itemList);
				}
			}
		}
		else if (taskId == 8) { // new channels
			Vector retVal = (Vector)GlobalState.lastResult;

			if (GlobalState.statusCode != 20000) {
				Commands.errorAlert.setString(ResponseCodes.describeStatus(GlobalState.statusCode) + ": " + GlobalState.lastMessage);
				Commands.errorAlert.setCommandListener(this);
				app.getDisplayManager().show(Commands.errorAlert);
			}
			else if (!ChannelConnector.cancelled) {
				if (retVal != null) {
					app.getDisplay().setCurrent(new ChannelListScreen(app, "What's New", null, retVal, null));
				}
				else {
					Form f = new Form("");
					f.append("No new channels.");
					f.addCommand(Commands.backCommand);
					f.setCommandListener(this);
					app.getDisplay().setCurrent(f);
				}
			}
		}
	}

	private void addItem(ListItemEntry entry) {
		append(entry.title, entry.icon);
	}

	/**
	 * Task 5 takes only username and password. The result arrives in onTaskFinished under taskId
	 * 5.
	 */
	private void fetchSubscriptions(String username, String password) {
		Object[] reqData = new Object[2];
		reqData[0] = username;
		reqData[1] = password;

		// The connector is shown first and then run on a new thread; its result comes back through
		// onTaskFinished.
		activeTask = new ChannelConnector(5, reqData, this, this.app);
		activeTask.setStatus("Connecting to server...");
		this.app.getDisplayManager().show(activeTask);

		Thread t = new Thread(activeTask);
		t.start();
	}
}
