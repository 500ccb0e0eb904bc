/*
 * Lets the user walk the device file system to choose a download folder for one storage type. An
 * empty path lists the file system roots; otherwise the form lists the subfolders of path through
 * FileConnections. Explore pushes another browser one level deeper. Confirm saves path plus the
 * selected entry through SettingsController, pops the browser levels, and shows
 * DownloadFoldersForm after the alert raised by the save.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import tv.mbit.j2me.MBitJava;

public final class FolderBrowserForm
        extends BaseListScreen {

    private String path;
    private byte storageType;
    /**
     * Filled only at the root level, where path is empty. Deeper browsers keep an empty vector, so
     * isRoot is always false for them.
     */
    private Vector rootNames = null;
    private Command confirmCommand = new Command("Confirm", Command.OK, 1);
    private Command exploreCommand = new Command("Explore", Command.OK, 1);

    public FolderBrowserForm(MBitJava midlet, String title, String path, byte type) {
        super(midlet, title, Choice.IMPLICIT);
        this.path = path;
        storageType = type;
        populate();
    }

    public final void populate() {
        rootNames = new Vector();

        if (path.length() == 0) {
            Enumeration filesystemRoots = null;
            try {
                filesystemRoots = FileSystemRegistry.listRoots();
            } catch (SecurityException se) {
                // The user refused file system access
                UiCommands.showAlert("", "Permission denied by user.", null, 2);
            } catch (Exception e) {
                logger.showMessage("AddToLibraryLs createList path.length() == 0 : " + e);
            }
            // If listing the roots failed, the enumeration is null, so nothing is collected and
            // the list stays empty.
            while (filesystemRoots != null && filesystemRoots.hasMoreElements()) {
                rootNames.addElement(filesystemRoots.nextElement());
            }
            // Roots starting with C: or E:, in either case, are hidden on the first pass.
            for (int i = 0; i < rootNames.size(); i++) {
                if (!((String) rootNames.elementAt(i)).startsWith("C:")
                        && !((String) rootNames.elementAt(i)).startsWith("c:")
                        && !((String) rootNames.elementAt(i)).startsWith("E:")
                        && !((String) rootNames.elementAt(i)).startsWith("e:")) {
                    append((String) rootNames.elementAt(i), null);
                }
            }
            // Fallback: if every root was hidden, for example only "C:/" and "E:/" exist, all
            // roots are shown after all.
            if (size() == 0 && rootNames.size() != 0) {
                for (int i = 0; i < rootNames.size(); i++) {
                    append((String) rootNames.elementAt(i), null);
                }
            }
            // The root level offers Explore but never Confirm, so a bare root cannot be saved as a
            // folder.
            if (size() != 0) {
                addCommand(exploreCommand);
            }
        } else {
            Vector subs = null;
            subs = FileConnections.listSubFolders(app, path);

            for (int i = 0; i < subs.size(); i++) {
                append((String) subs.elementAt(i), null);
            }
            if (size() != 0) {
                addCommand(exploreCommand);
                addCommand(confirmCommand);
            }
        }
        addCommand(UiCommands.backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        String menuItem = new String();

        if (c == UiCommands.backCommand) {
            app.getDisplayManager().goBack();
            return;
        }
        if (c == exploreCommand || c == List.SELECT_COMMAND) {
            if (size() != 0) {
                menuItem = getString(getSelectedIndex());
                if (isRoot(menuItem)) {
                    if (menuItem.equalsIgnoreCase("Memory Card/")
                            || menuItem.equalsIgnoreCase("Hard drive/")
                            || menuItem.equalsIgnoreCase("Mass memory/")) {
                        menuItem = "E:/";
                    }
                    app.getDisplayManager().show(new FolderBrowserForm(
                            app, "Select Download Folders", "file:///" + path + menuItem, storageType));
                } else if (menuItem.endsWith("/")) {
                    app.getDisplayManager().show(new FolderBrowserForm(
                            app, "Select Download Folders", path + menuItem, storageType));
                }
            }
        }
        if (c == confirmCommand) {
            if (size() != 0) {
                menuItem = getString(getSelectedIndex());
                SettingsController settingsController
                        = (SettingsController) app.getController((byte) 2);

                settingsController.updateSetting(path + menuItem, storageType);
                path = path.substring("file:///".length(), path.length());
                while (path.endsWith("/")) {
                    app.getDisplayManager().pop();
                    path = path.substring(0, path.lastIndexOf('/'));
                    path = path.substring(0, path.lastIndexOf('/') + 1);
                }
                app.getDisplayManager().pop();
                // The alert of updateSetting is queued before: the new form is handed to it as the
                // screen that follows it.
                final DownloadFoldersForm folders = new DownloadFoldersForm(app, "Download Folders");
                // The cast assumes the displayable current when this runs is the alert from
                // updateSetting.
                app.getDisplay().callSerially(new Runnable() {
                    public void run() {
                        app.getDisplay().setCurrent((Alert) app.getDisplay().getCurrent(), folders);
                    }
                });
            }
        }
    }

    /**
     * Linear, case-insensitive search of rootNames. It returns false when rootNames is empty.
     */
    private boolean isRoot(String folderName) {
        boolean isR = false;
        for (int i = 0; i < rootNames.size(); i++) {
            if (folderName.equalsIgnoreCase((String) rootNames.elementAt(i))) {
                isR = true;
                break;
            }
        }
        return isR;
    }
}
