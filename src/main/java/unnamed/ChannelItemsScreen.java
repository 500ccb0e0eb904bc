/*
 * Lists a channel's items and handles what the user can do with one. The user can open a
 * downloaded file in a viewer, see a details form, start a download after a confirmation form,
 * stream an rtsp source through the platform, or reload the item list. Reloads and downloads run a
 * ChannelConnector on a new thread with this screen as its listener. onTaskFinished then reads the
 * outcome from GlobalState, records a finished download in the SubscriptionStore and the model,
 * and replaces this screen with a freshly built one. The selected list index is used directly as
 * the index into the items vector.
 */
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
import javax.microedition.lcdui.Form;

import tv.mbit.j2me.MBitJava;

/**
 * Shows a list of items in a channel, after the channel itself has been selected
 */
public final class ChannelItemsScreen extends SelectionList implements CommandListener, ResultListener {
    private MBitJava midlet;
    private Logger logger;
    /**
     * Items backing the list; every command handler looks up its ChannelItem here by the selected
     * list index.
     */
    private Vector items;
    private Channel channel;
    /**
     * Store opened on the "PodcastSubRSM" record store manager; onTaskFinished updates, reads and
     * merges episodes through it.
     */
    private SubscriptionStore podcastStore;
    /**
     * The task last started by Refresh or OK; after a list reload, onTaskFinished removes its
     * cancel command.
     */
    private ChannelConnector downloadTask;

    // Command definitions
    private Command openCommand = new Command("Open", Command.OK, 1);
    private Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    private Command backCommand = new Command("Back", Command.BACK, 1);
    private Command detailsCommand = new Command("Details", Command.OK, 2);
    private Command downloadCommand = new Command("Download Item", Command.OK, 3);

    /**
     * True when the screen was built with a non-null vector or the last reload returned items; the
     * Download branch runs only while it is true.
     */
    private boolean hasItems = false;

    public ChannelItemsScreen(MBitJava midlet, String title, Vector items,
            Channel channel) {
        super(title);
        this.midlet = midlet;
        logger = this.midlet.getLogger();
        this.items = items;
        this.channel = channel;
        podcastStore = new SubscriptionStore(this.midlet.getMCastRSMgr("PodcastSubRSM"));

        // add items if there are any
        if (this.items != null) {
            // A non-null but empty vector still counts as having items, so the item commands are
            // added over an empty list.
            hasItems = true;

            final int numEntries = items.size();
            for (int i = 0; i < numEntries; i++) {
                // Appending stops at the first item without a title, so that item and every later
                // one stay out of the list.
                if (((ChannelItem) items.elementAt(i)).title == null) {
                    break;
                }
                
                appendItem(new ListItemEntry(((ChannelItem) items.elementAt(i)).title,
                        ((ChannelItem) items.elementAt(i)).description,
                        (((ChannelItem) items.elementAt(i)).downloaded) ? Commands.loadingImage : Commands.emptyImage,
                        i, this.midlet, getWidth(), getHeight(), this));
            }

            // add commands
            addCommand(downloadCommand);
            addCommand(openCommand);
            addCommand(detailsCommand);
            // Selecting a row opens the details form rather than the item itself.
            setSelectCommand(detailsCommand);
        } else {
            hasItems = false;
            
            // Without items only Refresh and Back are added, so the item commands are never
            // offered on this screen.
            append("No items in channel.", null);
        }

        // These two commands are added in both cases.
        addCommand(Commands.refreshCommand);
        addCommand(Commands.backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable disp) {
        if (command == openCommand) {
            ChannelItem item = (ChannelItem) items.elementAt(this.getSelectedIndex());
            // Open only previews items already marked as downloaded.
            if (item.downloaded) {
                String location = midlet.getSettings().channelsDefaultFolder;
                location = location.substring(8, location.length());
                String filename = null;
                    
                // The file name is the url text after the last '/', or after the last '=' when
                // NetworkConfig.isMainBrand is false.
                int separator =  '/';
                if (!NetworkConfig.isMainBrand) {
                    separator = '=';
                }
                filename = item.url.substring(item.url.lastIndexOf(separator) + 1, item.url.length());
                FileConnection fc;
                try {
                    fc = (FileConnection) Connector.open("file:///" + location + filename);
                    if (fc.exists()) {
                        // The viewer gets the file name and the folder without its first eight
                        // characters.
                        Displayable displayable = StringUtils.createViewer(filename, location, midlet);

                        if (displayable == null) {
                            logger.log("[MyDownloadsMainLs] file preview player is null.");
                        }
                            
                        // The info alert and viewer are shown if createViewer returned a screen or
                        // if any of the three viewer flags is set.
                        if (displayable != null ||
                                ImageViewer.previewOk == true ||
                                TextViewer.loaded == true ||
                                MediaPlayerForm.playable == true) {

                            // show the file
                                
                            Alert alert = new Alert("Info", "File may take some time to load " +
                                    "or it may not be viewable here. If so, please " +
                                    "go to Phone Gallery to view it.", null,
                                    AlertType.INFO);
                                
                            midlet.getDisplayManager().showAlert(alert, displayable);
                        } else {
                            Alert alert = new Alert("Warning!", "File cannot be previewed. File type is not supported", null, AlertType.ERROR);
                            midlet.getDisplay().setCurrent(alert);
                        }
                    } else {
                        // A downloaded item whose file is no longer at the computed path gets this
                        // error instead of a viewer.
                        Alert alert = new Alert("Warning!", "File cannot be previewed. Download filepath was changed.", null, AlertType.ERROR);
                        midlet.getDisplay().setCurrent(alert);
                    }
                    // Reached on every path after open succeeds; an IOException from open, exists
                    // or close is only printed.
                    fc.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else {
                Alert alert = new Alert("Warning!", "File cannot be previewed. Please download the file first", null, AlertType.ERROR);
                midlet.getDisplay().setCurrent(alert);
            }
        }
        else if (command == detailsCommand) {
            // Builds a plain text form with title, description, size, type and, for downloaded
            // items, the save location.
            ChannelItem item = (ChannelItem) items.elementAt(this.getSelectedIndex());

            Form f = new Form("");
            StringBuffer content = new StringBuffer();
            content.append("Title: ");
            content.append(item.title);
            content.append("\nDescription: ");
            content.append(item.description);
            content.append("\nSize: ");
            // Drops the last three digits of the size, so 1234567 is shown as "1234Kb" and a
            // size under 1000 bytes as "0Kb".
            content.append(item.itemSize / 1000).append("Kb");
            content.append("\nType: ");

            String filename = null;
                    
            int separator =  '/';
            if (!NetworkConfig.isMainBrand) {
                separator = '=';
            }
            filename = item.url.substring(item.url.lastIndexOf(separator) + 1, item.url.length());

            // The type is the result of MimeTypes.getMimeType on the file name derived just above.
            content.append(MimeTypes.getMimeType(filename));
            if (item.downloaded){
                String typeStr = MimeTypes.getMimeType(filename);
                content.append("\nLocation: ");
                // The location uses the save directory for that type, with its first eight
                // characters dropped as in Open.
                String saveDir = MimeTypes.getSaveDirectory(typeStr, midlet);
                saveDir = saveDir.substring(8, saveDir.length());

                content.append(saveDir+filename);
                content.append("\nPlease view ur file from gallery/media folder");
            }
            f.append(content.toString());

            // This form uses the screen's private backCommand, which commandAction handles with a
            // single goBack.
            f.addCommand(backCommand);
            f.setCommandListener(this);

            midlet.getDisplayManager().show(f);
        }

        else if (command == Commands.backCommand) {
            
            try {
                // Pops screens until the top screen's class name ends with
                // SubscriptionsScreen.className, then one more. Any exception, such as an empty
                // stack, is ignored, and a new SubscriptionsScreen is shown in either case.
                String currentScreen = midlet.getDisplayManager().peek()
                        .getClass().getName();

                while (!currentScreen.endsWith(SubscriptionsScreen.className)) {
                    midlet.getDisplayManager().pop();
                    currentScreen = midlet.getDisplayManager().peek()
                            .getClass().getName();
                }
                midlet.getDisplayManager().goBack();
            } catch (Exception e) {
            }

            // Shown whether the popping loop finished or stopped on an exception.
            midlet.getDisplay().setCurrent(
                    new SubscriptionsScreen(midlet, "My Channels"));
        }
        else if (command == Commands.refreshCommand) {
            String username = midlet.getLoginDetails().username;
            String password = midlet.getLoginDetails().password;
            // Task 7 gets the user name, password, channel and Boolean.FALSE; onTaskFinished
            // handles code 7 as the list reload.
            Object[] params = { username, password, channel, Boolean.FALSE };

            downloadTask = new ChannelConnector(7, params, this, midlet);
            downloadTask.setStatus("Downloading list of items");

            // The task screen is shown before its thread starts, so it is on display while the
            // work runs.
            midlet.getDisplayManager().show(downloadTask);
            Thread t;
            t = new Thread(downloadTask);
            t.start();
        }

        else if (command == Alert.DISMISS_COMMAND) {
            // Dismissing an error alert that has this screen as its listener steps back two
            // screens.
            midlet.getDisplayManager().goBack();
            midlet.getDisplayManager().goBack();
        }

        else if (command == downloadCommand && hasItems) {
            ChannelItem item = (ChannelItem) items
                    .elementAt(getSelectedIndex());
            if (item.downloaded){

                // A non-blank rtsp source is handed to platformRequest for streaming instead of
                // being downloaded; a failure is only logged.
                if (item.sourceUrl != null &&  !item.sourceUrl.trim().equals("") && item.sourceUrl.startsWith("rtsp://")) {
                    try {
                        midlet.platformRequest(item.sourceUrl);
                    } catch (Exception e) {
                        midlet.getLogger().log("Unable to stream channel item.");
                    }
                }else{
                    String filePath= item.url;
                    // Here the file name always comes from the last '/', whatever
                    // NetworkConfig.isMainBrand holds.
                    String fileName = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.length());

                    String location = midlet.getSettings().channelsDefaultFolder;
                    location = location.substring(8, location.length());
                    System.out.println("File path:"+location+fileName);

                    FileConnection fc=null;

                    try{
                         fc = (FileConnection) Connector.open("file:///" + location + fileName);
                    }catch (Exception e){
                         System.out.println("Cannot connect the file:"+location+fileName);
                    }

                    // If the file cannot be opened or no longer exists, the user is asked to
                    // confirm a new download; OK on that form lands in the okCommand branch.
                    if(null==fc || !fc.exists()) {
                        System.out.println("item.setStatus(false)");
                        Form f = new Form("");
                        
                        f.append("You have already downloaded this content. " +
                                "\n\nDo you wish to continue? " +
                                "\n\nPlease note that you'll be charged RM 0.50 " +
                                "per download if you are not subscribed to unlimited access");
                

                        f.addCommand(Commands.okCommand);
                        f.addCommand(cancelCommand);
                        f.setCommandListener(this);

                        midlet.getDisplayManager().show(f);
                    }else{
                        
                        try {

                            Displayable displayable = StringUtils.createViewer(fileName, "file:///" + location, midlet);
                            if (displayable != null){
                                
                                // show the file
                                Alert alert = new Alert("Info", "File may take some time to load " +
                                        "or it may not be viewable here. If so, please " +
                                        "go to Phone Gallery to view it.", null,
                                        AlertType.INFO);
                                
                                midlet.getDisplayManager().showAlert(alert, displayable);
                            }else{
                                Alert alert = new Alert("Warning!", "File cannot be previewed as file type is not supported.", null, AlertType.ERROR);
                                midlet.getDisplay().setCurrent(alert);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                    // Closes the connection in both branches; a failure while closing is ignored.
                    try {
                        if (fc != null) {
                            fc.close();
                        }
                    } catch (IOException e) {
                    }

                }
                

            } else {
                if (item.sourceUrl != null &&  !item.sourceUrl.trim().equals("") && item.sourceUrl.startsWith("rtsp://")) {
                    try {
                        midlet.platformRequest(item.sourceUrl);
                    } catch (Exception e) {
                        midlet.getLogger().log("Unable to stream channel item.");
                    }

                } else {
                    Form f = new Form("");
                    // Only when isMainBrand is false does the confirmation text mention the
                    // per-download charge.
                    if (NetworkConfig.isMainBrand){
                        f.append("Confirm download item?");
                    }else{
                        f.append("Confirm download item? " +
                                "\nPlease note that you'll be charged RM 0.50 " +
                                "per download if you are not subscribed to unlimited access");
                    }


                    f.addCommand(Commands.okCommand);
                    f.addCommand(cancelCommand);
                    f.setCommandListener(this);

                    midlet.getDisplayManager().show(f);
                }
            }
        }

        // download item
        else if (command == Commands.okCommand) {
            ChannelItem item = (ChannelItem) items
                    .elementAt(getSelectedIndex());
            // Task 13 gets the item's url and its size as a decimal string.
            Object[] params = { item.url, String.valueOf(item.itemSize) };

            downloadTask = new ChannelConnector(13, params, this, midlet);
            downloadTask.setStatus("Downloading item");

            // The task screen is shown first; the check below then looks at the top of the display
            // manager's stack.
            midlet.getDisplayManager().show(downloadTask);

            // Pops one screen unless the string form of the top screen's class ends with
            // "MCastViewChnItems".
            if (!midlet.getDisplayManager().peek().getClass().toString()
            .endsWith("MCastViewChnItems")){
                midlet.getDisplayManager().pop();
            }
            Thread t;
            t = new Thread(downloadTask);
            t.start();
        }

        else if (command == cancelCommand || command == backCommand) {
            // Cancel on either confirmation form, or Back on the details form, returns one screen.
            midlet.getDisplayManager().goBack();
        }
    }// end-commandAction

    /**
     * Called when a ChannelConnector started here finishes; taskCode is the code passed to its
     * constructor, 13 from the okCommand branch and 7 from Refresh.
     */
    public final void onTaskFinished(int taskCode) {
        // A statusCode of -1 marks a cancelled task, so no result is handled.
        if (GlobalState.statusCode == -1) {
            System.out.println("detected cancellation");
            return;
        }
        if (taskCode == 13) {
            // For task 13 the result object is read as a String and appended to the save location
            // as the file name in the completion alert.
            String itemUrl = (String) GlobalState.lastResult;
            logger.log("MCastViewChnItems mcast resp: " + GlobalState.statusCode);
            // 20000 is the only status this handler treats as success, as the PODCAST_OK log line
            // records.
            if (GlobalState.statusCode == 20000) {
                logger.log("MCastViewChnItems mcast resp = PODCAST_OK");

                // device path of the save directory, "phone memory" mapped to the Nokia drive; not used further
                String dir = "/"
                        + midlet.getSettings().channelsDefaultFolder;
                Vector folderNames =CategoryParser.splitString(dir, "/");
                dir = "";
                String nextPath = "";
                for (int k = 0; k < folderNames.size(); k++) {
                    nextPath = (String) folderNames.elementAt(k);
                    if (nextPath.toLowerCase().equals("phone memory"))
                        nextPath = dir + "/c:/Nokia";
                    else
                        nextPath = dir
                                + folderNames.elementAt(k);
                    dir = nextPath + "/";
                }

                // The item to mark is taken from the list's current selection.
                ChannelItem item = (ChannelItem) items
                        .elementAt(getSelectedIndex());
                // The flag is set in memory, written through updateEpisode and then read back with
                // getEpisodes, so the model and the new screen both get the stored list.
                item.downloaded = true;
                podcastStore.updateEpisode(channel, item);
                Vector episodes = podcastStore
                        .getEpisodes(channel.id);
                midlet.getModel().setChannelItems(channel.id, episodes);

                // The rebuilt screen shows the loading icon for this item because its downloaded
                // flag is now set.
                ChannelItemsScreen chnItems = new ChannelItemsScreen(midlet,"View Channel Items", episodes, channel);
                
                try {
                    // goBack leaves the task screen; the rebuilt list and then the alert are set
                    // on the display in turn.
                    midlet.getDisplayManager().goBack();
                    final String mimeType = MimeTypes
                            .getMimeType(itemUrl);
                    String location = MimeTypes.getSaveDirectory(
                            mimeType, midlet);
                    midlet.getDisplay().setCurrent(chnItems);
                    // Drops eight leading characters as in the other location paths.
                    location = location.substring(8, location.length());
                    Alert alert = new Alert(
                            "Download complete",
                            "The file has been saved as: "
                                    + location + itemUrl, null,
                            AlertType.CONFIRMATION);
                    // The alert stays until the user dismisses it.
                    alert.setTimeout(Alert.FOREVER);
                    // Queued like the screens set before it, so it is shown over chnItems.
                    midlet.getDisplay().setCurrent(alert);

                } catch (Exception e) {
                    // Any exception in this block is reported as an unsupported file type and ends
                    // the handler.
                    Commands.errorAlert
                            .setString("Cannot preview file, file type not supported");
                    Commands.errorAlert.setCommandListener(this);
                    midlet.getDisplay().setCurrent(
                            Commands.errorAlert);
                    return;
                }
            } else {
                Commands.errorAlert
                        .setString("Some problems were encountered during downloading. Please try again.");
                Commands.errorAlert.setCommandListener(this);
                // This screen is the alert's listener, so dismissing it runs the two goBack calls
                // in commandAction.
                midlet.getDisplayManager().show(Commands.errorAlert);
            }
        } else if (taskCode == 7) {
            // display items
            System.out.println("Got item list... now displaying");

            // show error message if something was broken
            if (GlobalState.statusCode != 20000) {
                // The text combines ResponseCodes' description of the status with the server
                // message; dismissing it also leads to the two goBack calls.
                Commands.errorAlert.setString(ResponseCodes
                        .describeStatus(GlobalState.statusCode)
                        + ": " + GlobalState.lastMessage);
                Commands.errorAlert.setCommandListener(this);
                midlet.getDisplay().setCurrent(Commands.errorAlert);
                return;
            }

            // Removing Cancel first stops the user from cancelling a task whose result is already
            // being handled.
            downloadTask.removeCommand(ChannelConnector.cancelCommand);

            // create a new channel items screen using the items retrieved
            // from the server
            midlet.getDisplayManager().pop();
            Channel chInfo = (Channel) GlobalState.lastResult;
            Vector tmpItems = chInfo.items;
            // A null or empty item vector leads to the "No items" form instead of a new list
            // screen.
            if (tmpItems != null && tmpItems.size() != 0) {
                hasItems = true;
                System.out.println("ViewChnItem items != null");

                // merge downloaded episodes
                podcastStore.mergeEpisodes(channel, tmpItems,
                        podcastStore.getEpisodes(channel.id));

                midlet.getModel().updateChannel(channel);

                // use updated items
                midlet.getModel().setChannelItems(channel.id, podcastStore.getEpisodes(channel.id));

                // The new screen is built from the model's list after the merge, so it carries the
                // stored downloaded flags.
                ChannelItemsScreen chItems = new ChannelItemsScreen(midlet,"Channel Items", midlet.getModel().getChannelItems(channel.id), channel);
                midlet.getDisplay().setCurrent(chItems);
            } else {
                System.out.println("ViewChnItem items != null");
                hasItems = false;
                // The form offers Back and Refresh, both handled by this screen's commandAction.
                Form f = new Form("");

                f.append("No items in channel.");

                f.addCommand(Commands.backCommand);
                f.addCommand(Commands.refreshCommand);
                f.setCommandListener(this);
                midlet.getDisplay().setCurrent(f);
            }
        }
    }

    /**
     * Only the title and icon reach the list; the entry keeps none of the other constructor
     * arguments.
     */
    private void appendItem(final ListItemEntry item) {
        append(item.title, item.icon);
    }
}
