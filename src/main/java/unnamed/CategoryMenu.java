/*
 * Shows the top level of the podcast category tree as a selectable list, with each row built from
 * the category tree in the app model. If the model has no tree yet, the constructor starts a type
 * 11 ChannelConnector request and leaves the list empty. onTaskFinished then installs the fetched
 * tree and shows a fresh CategoryMenu in place of this one. Choosing a category opens a local
 * ChannelListScreen over its children, or, for a node with no children, starts a type 6 request
 * for its channels. Both kinds of request report back through onTaskFinished, which reads the
 * status, message and result from GlobalState.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import tv.mbit.j2me.MBitJava;

public final class CategoryMenu
        extends SelectionList
        implements CommandListener, ResultListener {

    private MBitJava app;
    private Vector categories;
    /**
     * Starts true and is cleared only when no tree exists or a category request fails. While it is
     * false, the constructor adds no rows and no commands.
     */
    public boolean categoriesLoaded = true;
    private ChannelConnector loader;
    private PodcastCategoryStore categoryStore;

    public CategoryMenu(MBitJava midlet, String title) {
        super(title);

        app = midlet;

        categoryStore = new PodcastCategoryStore(app.getMCastRSMgr("PodcastCatRSM"));

        // The connector is shown as the current screen while its own thread runs the request, and
        // this menu is passed as its listener. That is why the answer comes back through
        // onTaskFinished.
        if (app.getModel().rootNode == null) {
            categoriesLoaded = false;
            loader = new ChannelConnector(11, null, this, app);

            loader.setStatus("Getting categories...");
            app.getDisplayManager().show(loader);
            Thread thread = new Thread(loader);
            thread.start();

        }
        if (categoriesLoaded) {
            // Holds the model's own vector, and row i is appended from elementAt(i). commandAction
            // depends on this: it maps getSelectedIndex straight back to a CategoryNode.
            categories = app.getModel().rootNode.children;
            int nel = categories.size();
            for (int i = 0; i < nel; i++) {
                CategoryNode node = (CategoryNode) categories.elementAt(i);
                // Summary text, e.g. a node with 3 children and 12 channels in all gives "3 sub, 12
                // chan"; a leaf gives "12 chan".
                StringBuffer summaryBuf = new StringBuffer("");
                if (node.children != null) {
                    summaryBuf.append(node.children.size());
                    summaryBuf.append(" sub, ");
                }
                summaryBuf.append(node.getTotalChannelCount());
                summaryBuf.append(" chan");

                // Only the title and icon of this entry reach the list, as addCategoryItem shows.
                ListItemEntry mle = new ListItemEntry(
                        node.name, summaryBuf.toString(), null,
                        i, app, getWidth(), getHeight(), this);

                addCategoryItem(mle);
            }
            addCommand(Commands.selectCommand);
            addCommand(Commands.refreshListMenuCommand);
            addCommand(Commands.backCommand);
            setCommandListener(this);
        }

    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == Commands.backCommand) {
            app.getDisplayManager().goBack();
            return;
        } else if (command == Commands.selectCommand || command == List.SELECT_COMMAND) {
            CategoryNode selected = (CategoryNode) categories.elementAt(getSelectedIndex());

            // A node with no children asks the server for its channels. cmdData holds the category
            // id as a Long in slot 0 and "0" in slots 1 and 2. ChannelListScreen uses the same
            // three-slot layout for paging, with slot 1 carrying the page number.
            if (selected.children == null) {
                Object[] cmdData = new Object[3];
                cmdData[0] = new Long(selected.id);
                cmdData[1] = "0";
                cmdData[2] = "0";

                loader = new ChannelConnector(6, cmdData, this, app);

                loader.setStatus("Connecting to server...");
                app.getDisplayManager().show(loader);
                Thread thread = new Thread(loader);
                thread.start();
            } else {
                System.out.println("Selected.getChildren(): " + (selected.children.size()));
                app.getDisplayManager().show(new ChannelListScreen(app, "Categories",
                        selected.children, null, null));
            }

        } else if (command == Commands.refreshListMenuCommand) {

            // Refresh always refetches the categories, even when the tree is already loaded. A
            // successful result replaces this menu.
            loader = new ChannelConnector(11, null, this, app);

            loader.setStatus("Getting categories...");
            app.getDisplayManager().show(loader);
            Thread thread = new Thread(loader);
            thread.start();

        } else if (command == Alert.DISMISS_COMMAND) {
            // Steps back twice: once for the error alert and once for the connector status screen,
            // both of which were pushed with show.
            app.getDisplayManager().goBack();
            app.getDisplayManager().goBack();
        }

    }

    public final void onTaskFinished(int requestType) {

        // -1 is the cancelled status, per ResponseCodes, so a cancelled request changes nothing.
        if (GlobalState.statusCode == -1) {
            return;
        }

        if (requestType == 6) {

            if (GlobalState.statusCode == 20000) {
                // received the list of category channels
                loader.removeCommand(ChannelConnector.cancelCommand);

                ChannelListScreen cls =
                        new ChannelListScreen(app,
                        "Channels",
                        null,
                        (Vector) GlobalState.lastResult,
                        (Vector) GlobalState.pageInfo);

                app.getDisplay().setCurrent(cls);

            } else {
                if (GlobalState.statusCode != -1) {
                    // This is an error notification
                    String errorMsg = ResponseCodes.describeStatus(GlobalState.statusCode);
                    errorMsg = errorMsg + ": " + GlobalState.lastMessage;

                    Commands.errorAlert.setString(errorMsg);
                    Commands.errorAlert.setCommandListener(this);
                    app.getDisplayManager().show(Commands.errorAlert);
                }
            }

        } else if (requestType == 11) {
            if (GlobalState.statusCode == 20000) {
                String categoryXml = GlobalState.categoryXml;

                // The raw category XML goes into the category record store before the parsed tree
                // is installed in the model.
                categoryStore.addCategory(categoryXml);

                // With rootNode now set, the CategoryMenu built below takes the loaded path and
                // fills its rows at once.
                app.getModel().rootNode = (CategoryNode) GlobalState.lastResult;

                // The menu being refreshed is dropped, so Back does not return to the stale one.
                if (app.getDisplayManager().peek() instanceof CategoryMenu) {
                    app.getDisplayManager().pop();
                }
                CategoryMenu cm = new CategoryMenu(app, "Categories");

                app.getDisplay().setCurrent(cm);

            } else {
                if (GlobalState.statusCode != -1) {
                    categoriesLoaded = false;
                    String errorMsg = ResponseCodes.describeStatus(GlobalState.statusCode);
                    errorMsg = errorMsg + ": " + GlobalState.lastMessage;

                    Commands.errorAlert.setString(errorMsg);
                    Commands.errorAlert.setCommandListener(this);
                    app.getDisplayManager().show(Commands.errorAlert);
                }
            }
        }
    }

    /**
     * Appends only the title and icon, so the list index stays equal to the category's position in
     * the vector.
     */
    private void addCategoryItem(ListItemEntry mle) {
        append(mle.title, mle.icon);
    }
}
