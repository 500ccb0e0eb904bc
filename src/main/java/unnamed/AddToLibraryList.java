/*
 * Browses local storage to pick media to add to the library, one screen per directory level.
 * populate lists either the file system roots, when the path is empty, or the entries that
 * controller 4 reports for the current directory and media type. commandAction opens a new
 * instance of this screen for each folder chosen, so the display stack grows by one screen per
 * level. Adding a file calls addFile, keeps the result in pendingItem and pendingPath, and then
 * asks whether to share it. Adding a folder, or declining to share, unwinds the stack and shows
 * the library list for mediaType.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import tv.mbit.j2me.MBitJava;

/**
 * Handles listing of Media and Directory entries on the local
 * file system
 */
public final class AddToLibraryList
    extends BaseListScreen {

  /**
   * Empty for the roots screen; otherwise a URL ending in "/" that child screens extend with the
   * selected entry name, and that the add and share branches strip and shorten while unwinding the
   * stack.
   */
  private String currentPath;

  private byte mediaType;

  /**
   * Holds the roots only on the roots screen; on directory screens it stays empty, so isRoot
   * returns false there.
   */
  private Vector entries = null;

  private Command addToLibraryCommand = new Command("Add To Library",
      Command.OK,
      1);

  private Command exploreCommand = new Command("Explore",
                                               Command.OK,
                                               1);

  private Command yesCommand = new Command("Yes",
                                           Command.OK,
                                           1);

  private Command noCommand = new Command("No",
                                          Command.CANCEL,
                                          1);

  /**
   * These are separate Command objects from yesCommand and noCommand because commandAction
   * dispatches on object identity: the first pair answers "Add the file to Library?", this pair
   * answers "Share this file?".
   */
  private Command shareYesCommand = new Command("Yes",
                                                Command.OK,
                                                1);

  private Command shareNoCommand = new Command("No",
                                               Command.OK,
                                               1);

  /**
   * Result of addFile for the last added item; the share-yes branch uses it, or looks the item up
   * by pendingPath when it is null.
   */
  private FileEntry pendingItem = null;

  private String pendingPath = null;

  /**
   * Creates a new instance of AddToLibraryList
   */
  public AddToLibraryList(MBitJava app, String title, String url,
                          byte mediaType) {
    super(app, title, List.IMPLICIT);

    currentPath = url;

    this.mediaType = mediaType;

    populate();
  }

  /**
   * Lists the file system roots, or the entries of the current directory
   * with sub directories first.
   */
  public final void populate() {
    entries = new Vector();
    // An empty path marks the starting screen, whose entries are storage roots rather than files.
    if (currentPath.length() == 0) {
      //display Hard drive and Memory Card as navigation starting point..
      Enumeration result = null;
      try {
        result = FileSystemRegistry.listRoots();
      }
      catch (SecurityException se) {
        // On a refused permission, result stays null, so the loop below adds nothing and the list
        // stays empty.
        UiCommands.showAlert("", "Permission denied by user.",
                             null, 2);
      }
      catch (Exception e) {
        logger.log("AddToLibraryLs createList path.length() == 0 : " +
                                    e);
      }
      while (result != null && result.hasMoreElements()) {
        entries.addElement( (String) result.nextElement());
      }

      for (int i = 0; i < entries.size(); i++) {
        System.out.println("root: " + (String) entries.elementAt(i));
        logger.log("root: " + (String) entries.elementAt(i));
      }

      // Roots starting with C: or E: in either case are hidden; if that hides every root, the next
      // block lists them all instead, so a non-empty root set never gives an empty screen. For
      // example, if the only roots are "C:/" and "E:/", both are shown.
      for (int i = 0; i < entries.size(); i++) {
        if (!( (String) entries.elementAt(i)).startsWith("C:") &&
            !( (String) entries.elementAt(i)).startsWith("c:") &&
            !( (String) entries.elementAt(i)).startsWith("E:") &&
            !( (String) entries.elementAt(i)).startsWith("e:")) {
          append( (String) entries.elementAt(i), null);
        }
      }

      if (size() == 0 && entries.size() != 0) {
        for (int i = 0; i < entries.size(); i++) {
          append( (String) entries.elementAt(i), null);
        }
      }

      // Explore is offered only when something is listed; Add To Library is never offered on the
      // roots screen.
      if (size() != 0) {
        addCommand(exploreCommand);
      }

    }
    else {
      String name = null;
      int folders = 0; //number of sub directories
      Vector filenames = ( (MediaLibController) app.getController(
          (byte) 4)).getSubMediaFiles(
          currentPath,
          mediaType);

      for (int i = 0; i < filenames.size(); i++) {
        name = (String) filenames.elementAt(i);

        // Names ending in "/" are directories. Inserting at index folders keeps directories at the
        // top in their original order, with files appended after them; for example "a.mp3", "x/",
        // "y/" lists as "x/", "y/", "a.mp3".
        if (name.endsWith("/")) { //folder
          insert(folders, name, null);
          folders++;
        }
        else { //file
          append(name, null);
        }
      }

      if (size() != 0) {
        addCommand(exploreCommand);
        addCommand(addToLibraryCommand);
      }

    }

    // Back is always added, even to an empty list.
    addCommand(UiCommands.backCommand);
    setCommandListener(this);
  }

  /**
   * An event handler for events relevant to this Screen.
   * @param c the Command that occurred
   * @param d the Displayable on which the event occurred
   */
  public final void commandAction(Command c, Displayable d) {
    String temp = new String();
    Alert alert = null;
    // noCommand also arrives here, so declining the add confirmation closes this screen rather
    // than just the alert.
    if (c == UiCommands.backCommand || c == noCommand) {
      app.getDisplayManager().goBack();
    }
    else if (c == exploreCommand) {
      temp = getString(getSelectedIndex());
      if (isRoot(temp)) { //root selected
        if (temp.equalsIgnoreCase("Memory Card/") ||
            temp.equalsIgnoreCase("Hard drive/") ||
            temp.equalsIgnoreCase("Mass memory/")) {
          temp = "E:/";
        }
        app.getDisplayManager().show(new AddToLibraryList(app,
            "Add To Library",
            "file:///" + currentPath +
            temp, mediaType));
      }
      else if (temp.endsWith("/")) { //folder
        // The child path is this path plus the folder name, which already ends in "/", so the
        // result is still a directory URL.
        app.getDisplayManager().show(
            new AddToLibraryList(
            app, "Add To Library", currentPath + temp, mediaType));
      }
      else if (!temp.endsWith("/")) { //file
        alert = new Alert("", "Add the file to Library?", null,
                          AlertType.INFO);
        alert.addCommand(yesCommand);

        alert.addCommand(noCommand);

        alert.setCommandListener(this);

        app.getDisplay().setCurrent(alert);
      }
    }

    else if (c == addToLibraryCommand || c == yesCommand) {
      temp = getString(getSelectedIndex());

      pendingItem = ( (MediaLibController) app.getController(
          (byte) 4)).addFile(currentPath +
          temp,
          mediaType);
      pendingPath = currentPath + temp;

      // A selection ending in "/" is a folder, which is added as a whole, so no sharing question
      // is asked.
      if (!(currentPath + temp).endsWith("/")) { //add individual file
        alert = new Alert("", "Share this file?", null,
                          AlertType.INFO);
        alert.addCommand(shareYesCommand);

        alert.addCommand(shareNoCommand);

        alert.setCommandListener(this);

        app.getDisplay().setCurrent(alert);
      }

      else { //add all of folder's files
        currentPath = currentPath.substring("file:///".length(),
                                            currentPath.length());
        while (currentPath.endsWith("/")) {
          app.getDisplayManager().pop();
          currentPath = currentPath.substring(0, currentPath.lastIndexOf('/'));
          currentPath = currentPath.substring(0,
              currentPath.lastIndexOf('/') + 1);
        }
        app.getDisplayManager().pop();
        alert = new Alert("",
                          "The file(s) has been added.",
                          null,
                          AlertType.INFO);

        // The alert is shown first, then the library list for this mediaType is displayed. Both
        // are queued, after this screen that the host's Menu gives back.
        app.getDisplay().setCurrent(new MediaLibraryList(
                                        app,
                                        MenuLabels.menuLabels[mediaType][1],
                                        mediaType));
        app.getDisplay().setCurrent(alert);

      }

    }
    else if (c == List.SELECT_COMMAND) {
      // Selecting a file skips the add confirmation that Explore shows, adds the file directly and
      // then asks about sharing; folders and roots open the same way as with Explore.
      temp = getString(getSelectedIndex());
      if (isRoot(temp)) { //root selected
        if (temp.equalsIgnoreCase("Memory Card/") ||
            temp.equalsIgnoreCase("Hard drive/") ||
            temp.equalsIgnoreCase("Mass memory/")) {
          temp = "E:/";
        }
        app.getDisplayManager().show(new AddToLibraryList(app,
            "Add To Library",
            "file:///" + currentPath +
            temp, mediaType));
      }
      else if (temp.endsWith("/")) { //folder
        app.getDisplayManager().show(
            new AddToLibraryList(
            app, "Add To Library", currentPath + temp, mediaType));
      }

      else if (!temp.endsWith("/")) {
        pendingItem = ( (MediaLibController) app.getController(
            (byte) 4)).addFile(currentPath +
            temp,
            mediaType);
        pendingPath = currentPath + temp;

        alert = new Alert("", "Share this file?",
                          null, AlertType.INFO);
        alert.addCommand(shareYesCommand);

        alert.addCommand(shareNoCommand);

        alert.setCommandListener(this);

        app.getDisplay().setCurrent(alert);
      }
    }

    else if (c == Alert.DISMISS_COMMAND) {
      // A dismissal of any alert that reports to this listener goes back one screen.
      app.getDisplayManager().goBack();
    }

    else if (c == shareYesCommand) {
      // When addFile returned null, the item is looked up in the data manager's cache by its full
      // path. If that also fails, the stack is unwound as in the folder branch and a failure alert
      // is shown over a new library list.
      if (pendingItem != null) {
        System.out.println("masuk 1");
        ( (MediaLibController) app.getController(
            (byte) 4)).
            chooseShareGroup(pendingItem, mediaType);
      }

      else {
        System.out.println("2 masuk");
        pendingItem = app.getDataManager().findCacheItem(pendingPath,
            mediaType,
            (byte) 0);

        if (pendingItem != null) {
          System.out.println("3 masuk");
          ( (MediaLibController) app.getController(
              (byte) 4)).
              chooseShareGroup(
              pendingItem, mediaType);
        }
        else {
          System.out.println("4 masuk");
          currentPath = currentPath.substring("file:///".length(),
                                              currentPath.length());
          while (currentPath.endsWith("/")) {
            app.getDisplayManager().pop();
            currentPath = currentPath.substring(0,
                                                currentPath.lastIndexOf('/'));
            currentPath = currentPath.substring(0,
                currentPath.lastIndexOf('/') + 1);
          }
          app.getDisplayManager().pop();
          alert = new Alert("",
                            "The file could not be shared. Please try again.",
                            null,
                            AlertType.INFO);

          app.getDisplay().setCurrent(alert,
                                      new MediaLibraryList(
                                          app,
                                          MenuLabels.menuLabels[mediaType][1],
                                          mediaType));
        }
      }

    }

    else if (c == shareNoCommand) {
      // Declining to share still counts as a completed add: the same unwind runs, and the
      // confirmation alert is shown over a new library list titled from row mediaType of
      // menuLabels.
      currentPath = currentPath.substring("file:///".length(),
                                          currentPath.length());
      while (currentPath.endsWith("/")) {
        app.getDisplayManager().pop();
        currentPath = currentPath.substring(0, currentPath.lastIndexOf('/'));
        currentPath = currentPath.substring(0, currentPath.lastIndexOf('/') + 1);
      }
      app.getDisplayManager().pop();
      alert = new Alert("", "The file(s) has been added.",
                        null, AlertType.INFO);
      app.getDisplay().setCurrent(alert,
                                  new MediaLibraryList(
                                      app,
                                      MenuLabels.menuLabels[mediaType][1],
                                      mediaType));
    }
  }

  /**
   * Check to see if the represented entry is one of the roots.
   * @param name the name of the file
   */
  private boolean isRoot(String name) {
    // Matches this screen's roots without regard to case; for example "e:/" matches a root "E:/".
    boolean value = false;
    for (int i = 0; i < entries.size(); i++) {
      if (name.equalsIgnoreCase( (String) entries.elementAt(i))) {
        value = true;
        break;
      }
    }
    return value;
  }

}
