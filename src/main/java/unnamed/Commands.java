/*
 * Holds shared LCDUI commands, an error alert and two image slots as static fields, all created
 * when the class loads. The single-action commands use priority 1. The list navigation commands
 * use priorities 2 to 5, so a device can order them in a menu.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class Commands {

    public static final Command backCommand = new Command("Back",
            Command.BACK, 1);

    public static final Command selectCommand = new Command("Select",
            Command.OK, 1);

    public static final Command okCommand = new Command("Ok", Command.OK, 1);

    public static final Command subscribeCommand = new Command("Subscribe",
            Command.OK, 1);

    public static final Command refreshListMenuCommand = new Command(
            "Refresh List", Command.OK, 2);

    /**
     * Carries the same label as refreshListMenuCommand but priority 1. The two are separate
     * objects, so a listener comparing by reference can tell them apart.
     */
    public static final Command refreshCommand = new Command("Refresh List",
            Command.OK, 1);

    public static final Command nextListCommand = new Command("Next List",
            Command.OK, 2);

    public static final Command previousListCommand = new Command(
            "Previous List", Command.OK, 3);

    public static final Command firstListCommand = new Command("First List",
            Command.OK, 4);

    public static final Command lastListCommand = new Command("Last List",
            Command.OK, 5);

    // a progress form is created once when the class is loaded
    static {
        // Static initialisers run in source order, so this runs after the commands above are built
        // and before errorAlert is created.
        new ProgressForm("");
    }

    public static Alert errorAlert = new Alert("", "", null, AlertType.ERROR);

    /**
     * loadingImage and emptyImage start null and are not assigned in this class.
     */
    public static Image loadingImage = null;

    public static Image emptyImage = null;

}
