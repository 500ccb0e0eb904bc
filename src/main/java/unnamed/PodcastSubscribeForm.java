/*
 * Shows a channel's title and description and lets the user subscribe, either plainly or with auto
 * download. Each network call runs a ChannelConnector on its own thread with this form as the
 * listener. onTaskFinished then reads the outcome from GlobalState, stores the subscription and
 * chains into fetching the items. A plain subscribe asks first and then shows the items screen;
 * auto download fetches at once and gives non-empty items to a background ContentDownloader.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import tv.mbit.j2me.MBitJava;

public final class PodcastSubscribeForm extends TitledForm
implements CommandListener, ResultListener {
    private MBitJava app;
    private Channel channel;
    private SubscriptionStore subscriptionStore;
    private ChannelConnector requestTask;
    /**
     * Set after a successful subscribe; once true, subscribe commands on this form start no
     * request.
     */
    private boolean subscribed;
    private Command cancelCommand;
    private Command autoDownloadCommand;

    public PodcastSubscribeForm(MBitJava midlet, String title, Channel channel) {
        super(title);
        subscribed = false;
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        autoDownloadCommand = new Command("Auto Download", Command.OK, 2);
        app = midlet;
        this.channel = channel;
        subscriptionStore = new SubscriptionStore(app.getMCastRSMgr("PodcastSubRSM"));
        StringBuffer subInfo = new StringBuffer();
        subInfo.append((new StringBuffer()).append("Title: ").append(channel.title).toString());
        subInfo.append((new StringBuffer()).append("\nDescription: ").append(channel.description).toString());
        subInfo.append("\n--Subscribe to channel to view the items? You can unsubscribe later.--");
        append(subInfo.toString());
        addCommand(Commands.subscribeCommand);
        addCommand(autoDownloadCommand);
        addCommand(Commands.backCommand);
        setCommandListener(this);
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        // Credentials are read again on every command.
        String username = app.getLoginDetails().username;
        String password = app.getLoginDetails().password;
        if(command == Commands.backCommand) {
            app.getDisplayManager().goBack();
        } else if(command == Commands.subscribeCommand || command == autoDownloadCommand) {
            // onTaskFinished branches on the same ids: 4 for a plain subscribe, 41 for auto
            // download.
            int reqId = 4;
            if(command == autoDownloadCommand)
                reqId = 41;
            if(!subscribed) {
                Object payload[] = {
                    username, password, new Long(channel.id)
                };
                requestTask = new ChannelConnector(reqId, payload, this, app);
                requestTask.setStatus("Subscribing to channel...");
                // The connector becomes the current screen before its thread starts, so its status
                // text shows during the request.
                app.getDisplay().setCurrent(requestTask);
                Thread thread = new Thread(requestTask);
                thread.start();
            }
        } else if(command == Commands.okCommand) {
            fetchChannelItems(7, username, password);
        } else if(command == cancelCommand) {
            app.getDisplayManager().goBack();
        } else if(command == Alert.DISMISS_COMMAND) {
            // Reached when the error alert, which has this form as its listener after a failure,
            // is dismissed; it steps back twice.
            app.getDisplayManager().goBack();
            app.getDisplayManager().goBack();
        }
    }

    public final void onTaskFinished(int requestType) {
        // A status of -1 ends the callback with no screen change.
        if(GlobalState.statusCode == -1)
            return;
        if(requestType == 4 || requestType == 41) {
            if(GlobalState.statusCode == 20000) {
                // Any stored copy is removed first, so the channel is kept once, and rsid takes
                // the new entry's id.
                if(subscriptionStore.hasPodcast(channel))
                    subscriptionStore.deletePodcast(channel);
                channel.rsid = subscriptionStore.addPodcast(channel);
                app.getModel().addChannel(channel);
                subscribed = true;
                if(requestType == 4) {
                    Form notifyUser = new Form("Get List?");
                    notifyUser.append("Subscribe successful, get list of channel items now?");
                    notifyUser.addCommand(Commands.okCommand);
                    notifyUser.addCommand(cancelCommand);
                    notifyUser.setCommandListener(this);
                    app.getDisplay().setCurrent(notifyUser);
                } else {
                    // Auto download skips the question and fetches with 71, so the result takes
                    // the download branch below.
                    fetchChannelItems(71, app.getLoginDetails().username, app.getLoginDetails().password);
                }
            } else if(GlobalState.statusCode == 40038) {
                Commands.errorAlert.setString("Already subscribed to channel!");
                Commands.errorAlert.setCommandListener(this);
                app.getDisplayManager().show(Commands.errorAlert);
            } else {
                Commands.errorAlert.setString((new StringBuffer()).append(ResponseCodes.describeStatus(GlobalState.statusCode)).append(": ").append(GlobalState.lastMessage).toString());
                Commands.errorAlert.setCommandListener(this);
                app.getDisplayManager().show(Commands.errorAlert);
            }
        } else if(requestType == 7 || requestType == 71) {
            // The channel is replaced by the fetched result, so later saves and commands use it
            // and its item list.
            channel = (Channel) GlobalState.lastResult;
            Vector items = channel.items;
            ChannelItemsScreen channelItems = new ChannelItemsScreen(app, "Channel Items", items, channel);
            if(GlobalState.statusCode == 20000) {
                subscriptionStore.saveEpisodes(channel, items);
                app.getModel().setChannelItems(channel.id, items);
                // With at least one item, auto download leaves this form and downloads without
                // user interaction. Null or empty items, or a plain fetch, show the items screen
                // instead.
                if(requestType == 71 && items != null && items.size() > 0) {
                    app.getDisplayManager().goBack();
                    ContentDownloader downloader = new ContentDownloader(channel, items, app);
                    downloader.interactive = false;
                    Thread thread = new Thread(downloader);
                    thread.start();
                } else {
                    app.getDisplay().setCurrent(channelItems);
                }
            } else {
                Commands.errorAlert.setString((new StringBuffer()).append(ResponseCodes.describeStatus(GlobalState.statusCode)).append(": ").append(GlobalState.lastMessage).toString());
                Commands.errorAlert.setCommandListener(this);
                app.getDisplay().setCurrent(Commands.errorAlert);
            }
        }
    }

    private void fetchChannelItems(int requestId, String username, String password) {
        // Unlike the subscribe payload, which sends channel.id as a Long, this one carries the
        // Channel object itself.
        Object payload[] = {
            username, password, channel, Boolean.FALSE
        };
        requestTask = new ChannelConnector(requestId, payload, this, app);
        requestTask.setStatus("Getting channel items...");
        app.getDisplay().setCurrent(requestTask);
        Thread thread = new Thread(requestTask);
        thread.start();
    }
}
