/*
 * Lists one level of the category tree or one page of channels, depending on which vector the
 * constructor receives. Selecting a channel opens PodcastSubscribeForm. Selecting a category that
 * is not a leaf pushes a nested ChannelListScreen over its children. A leaf category, or any
 * paging command, starts a type 6 ChannelConnector request. On success, onTaskFinished builds a
 * new channel page from GlobalState.lastResult and GlobalState.pageInfo. pageInfo is a vector of
 * strings: slot 0 is the category id, slot 1 the current page, slot 2 a value copied into each
 * request, and slot 3 the last page.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import tv.mbit.j2me.MBitJava;

public final class ChannelListScreen
        extends SelectionList
        implements CommandListener, ResultListener {

    private MBitJava app;
    private Vector categories;
    private Vector channels;
    private Vector pageInfo;
    private ChannelConnector loader;

    public ChannelListScreen(MBitJava context,
            String title,
            Vector categories,
            Vector channels,
            Vector pageInfo) {
        super(title);

        this.app = context;

        this.categories = categories;
        this.channels = channels;
        this.pageInfo = pageInfo;

        // With neither vector given, only a placeholder row appears. Selecting it does nothing,
        // because both branches of the select handler need a vector.
        if (this.categories == null && this.channels == null) {
            append("No channels exist for this category.", null);
        } else if (this.categories != null && this.channels == null) {

            int nel = this.categories.size();

            for (int i = 0; i < nel; i++) {
                CategoryNode node = (CategoryNode) this.categories.elementAt(i);

                StringBuffer summaryBuf = new StringBuffer("");
                if (node.children != null) {
                    summaryBuf.append(node.children.size());
                    summaryBuf.append(" sub, ");
                }
                summaryBuf.append(node.getTotalChannelCount());
                summaryBuf.append(" chan");

                ListItemEntry mle = new ListItemEntry(
                        node.name, summaryBuf.toString(), null,
                        i, app, getWidth(), getHeight(), this);

                addEntry(mle);
            }
        } else if (this.channels != null) {
            int nel = channels.size();

            for (int i = 0; i < nel; i++) {
                ListItemEntry mle = new ListItemEntry(
                        ((Channel) channels.elementAt(i)).title,
                        ((Channel) channels.elementAt(i)).description,
                        ((Channel) channels.elementAt(i)).getImage(),
                        i, app, getWidth(), getHeight(), this);
                addEntry(mle);
            }

            // Both values stay 0 if pageInfo is missing, too short or not numeric, because the
            // catch swallows the error. The guard below then adds no paging commands.
            int start = 0;
            int end = 0;

            try {
                start = Integer.parseInt((String) pageInfo.elementAt(1));
                end = Integer.parseInt((String) pageInfo.elementAt(3));
            } catch (Exception ignored) {
            }

            // Example: start 2 and end 5 add next (3 <= 5), previous (1 >= 1), first (2 > 1) and
            // last (2 < 5). Start 1 and end 3 add only next and last. Start 1 and end 1 add none.
            if (start > 1 || end > 1) {
                if ((start + 1) <= end) {
                    addCommand(Commands.nextListCommand);
                }
                if ((start - 1) >= 1) {
                    addCommand(Commands.previousListCommand);
                }

                if (start > 1) {
                    addCommand(Commands.firstListCommand);
                }
                if (start < end) {
                    addCommand(Commands.lastListCommand);
                }
            }
        }

        addCommand(Commands.selectCommand);
        addCommand(Commands.backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == Commands.backCommand
                || command == Alert.DISMISS_COMMAND) {
            // If the display manager has no history, the user is taken to the subscriptions screen
            // instead of going back.
            if (!app.getDisplayManager().empty()) {
                app.getDisplayManager().goBack();
            } else {
                SubscriptionsScreen qList = new SubscriptionsScreen(app, "My Channels");
                app.getDisplayManager().show(qList);
            }
        } else if (command == Commands.selectCommand
                || command == List.SELECT_COMMAND) {
            if (channels != null) {
                PodcastSubscribeForm sc =
                        new PodcastSubscribeForm(app, "Channel Details", (Channel) channels.elementAt(getSelectedIndex()));

                app.getDisplayManager().show(sc);
            } else if (categories != null) {
                CategoryNode selected = (CategoryNode) categories.elementAt(getSelectedIndex());
                // Non-leaf nodes are browsed locally through their children; leaves fetch their
                // channels from the server.
                if (!selected.isLeaf) {
                    // pageInfo is passed through, but with channels null the nested screen never
                    // reads it for paging.
                    ChannelListScreen qList =
                            new ChannelListScreen(app, "Categories", selected.children, null, pageInfo);

                    app.getDisplayManager().show(qList);
                } else {
                    Object[] cmdData = new Object[3];
                    cmdData[0] = new Long(selected.id);
                    cmdData[1] = "0";
                    cmdData[2] = "0";

                    loader = new ChannelConnector(6, cmdData, this, app);

                    loader.setStatus("Retrieving more channels...");
                    app.getDisplayManager().show(loader);
                    Thread thread = new Thread(loader);
                    thread.start();
                }
            }
        } else {
            // Every other command is treated as paging. Example with pageInfo {"42","3","10","7"}:
            // next sends 42,"4","10"; previous sends 42,"2","10"; last sends 42,"7","10"; first
            // sends 42,"0","0".
            Object[] cmdData = null;
            if (command == Commands.firstListCommand) {
                cmdData = new Object[3];
                cmdData[0] = new Long(Long.parseLong((String) pageInfo.elementAt(0)));
                cmdData[1] = "0";
                cmdData[2] = "0";
            } else if (command == Commands.nextListCommand) {
                cmdData = new Object[3];
                cmdData[0] = new Long(Long.parseLong((String) pageInfo.elementAt(0)));
                cmdData[1] = String.valueOf(Integer.parseInt((String) pageInfo.elementAt(1)) + 1);
                cmdData[2] = String.valueOf(pageInfo.elementAt(2));
            } else if (command == Commands.previousListCommand) {
                cmdData = new Object[3];
                cmdData[0] = new Long(Long.parseLong((String) pageInfo.elementAt(0)));
                cmdData[1] = String.valueOf(Integer.parseInt((String) pageInfo.elementAt(1)) - 1);
                cmdData[2] = String.valueOf(pageInfo.elementAt(2));
            } else if (command == Commands.lastListCommand) {
                cmdData = new Object[3];
                cmdData[0] = new Long(Long.parseLong((String) pageInfo.elementAt(0)));
                cmdData[1] = String.valueOf(Integer.parseInt((String) pageInfo.elementAt(3)));
                cmdData[2] = String.valueOf(pageInfo.elementAt(2));
            }

            loader = new ChannelConnector(6, cmdData, this, app);

            loader.setStatus("Retrieving more channels...");
            app.getDisplayManager().show(loader);
            Thread thread = new Thread(loader);
            thread.start();
        }
    }

    public final void onTaskFinished(int requestType) {

        // A cancelled request (-1) is ignored and the connector screen is left as it is.
        if (GlobalState.statusCode == -1) {
            return;
        }

        if (GlobalState.statusCode != 20000) {
            String errorMsg = ResponseCodes.describeStatus(GlobalState.statusCode);
            errorMsg = errorMsg + ": " + GlobalState.lastMessage;

            Commands.errorAlert.setString(errorMsg);
            Commands.errorAlert.setCommandListener(this);
            // The alert's listener is this screen, so dismissing it runs the back branch of
            // commandAction.
            app.getDisplay().setCurrent(Commands.errorAlert);

        } else {

            // Same cleanup as in CategoryMenu: the finished connector drops its cancel command
            // before the new page replaces it.
            loader.removeCommand(ChannelConnector.cancelCommand);

            ChannelListScreen cls =
                    new ChannelListScreen(app,
                    "Channels",
                    null,
                    (Vector) GlobalState.lastResult,
                    (Vector) GlobalState.pageInfo);

            app.getDisplay().setCurrent(cls);
        }
    }

    private void addEntry(ListItemEntry mle) {
        append(mle.title, mle.icon);
    }
}
