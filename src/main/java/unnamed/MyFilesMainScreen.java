/*
 * Top-level menu of the media library with three entries, images, music and videos, each opening
 * its own list screen from the app after reloading it. A help command appears only when the
 * network config is not the main brand. It shows a fixed help text through the app's shared text
 * display. Back returns to the previous screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import tv.mbit.j2me.MBitJava;

public final class MyFilesMainScreen extends BaseListScreen implements CommandListener {
    /**
     * Priority 2 places it after commands of the same type with lower priority numbers on devices
     * that sort commands.
     */
    private Command helpCommand = new Command("Help", Command.OK, 2);

    public MyFilesMainScreen(MBitJava app, String menuTitle) {
        super(app, menuTitle, List.IMPLICIT);
        // Called once here, and calling populate again would append the three entries a second
        // time, since it never clears the list.
        populate();
    }

    public final void populate() {
        String[] entries = { "My Images", "My Music", "My Videos" };

        for (int i = 0; i < entries.length; i++) {
            append(entries[i], null);
        }

        addCommand(UiCommands.selectCommand);
        addCommand(UiCommands.backCommand);

        if (!NetworkConfig.isMainBrand) {
            addCommand(helpCommand);
        }

        setCommandListener(this);
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd == UiCommands.backCommand) {
            app.getDisplayManager().goBack();
        } else if (cmd == helpCommand) {
            String helpText = "My Fav Files is where you manage your library of favourite photos, " +
                    "music and videos for quick access and sharing.\n\n" +
                    "Select \"Share a File\" to choose a file from the phone or memory card to start " +
                    "sharing. Remember to give it a title and keyword tags!\n\n" +
                    "You can stop sharing anytime by selecting \"Options\"->\"Unshare\".\n\n" +
                    "If you want to remove a content from the library, simply select " +
                    "\"Options\"->\"Remove from Library\"\n\n" +
                    "In addition, You can upload content to your channel via " +
                    "\"Options\"->\"Publish to My Channel\". Your friends can then view your content on " +
                    "the Web Portal, or subscribe your channel on the U-n-I client to download the content.\n\n" +
                    "If you want to stop publishing a content, simply select \"Options\"->\"Unpublish\"";

            // The shared tempItems Vector is cleared first, so the text display receives the help
            // text as its only item.
            UiCommands.tempItems.removeAllElements();
            UiCommands.tempItems.addElement(helpText);  

            app.getTextDisplay().refresh("My Media Help", null, UiCommands.tempItems, 2);
            app.getDisplayManager().show(app.getTextDisplay());
        } else if (cmd == List.SELECT_COMMAND || cmd == UiCommands.selectCommand) {
            // The case numbers follow the order of the entries array in populate, so reordering
            // that array means changing these cases.
            int index = this.getSelectedIndex();

            switch (index) {
            case 0: {
                app.getMyPicturesLs().reload();
                app.getDisplayManager().show(app.getMyPicturesLs());
                break;
            }

            case 1: {
                app.getMyMusicLs().reload();
                app.getDisplayManager().show(app.getMyMusicLs());
                break;
            }

            case 2: {
                app.getMyVideosLs().reload();
                app.getDisplayManager().show(app.getMyVideosLs());
                break;
            }

            // Handles any index outside 0 to 2, such as the -1 that getSelectedIndex returns for
            // an empty list.
            default: {
                logger.log("[MyFilesMainLs] Invalid choice.");
                break;
            }
            }
        }
    }
}
