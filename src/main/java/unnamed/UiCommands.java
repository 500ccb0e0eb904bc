package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import tv.mbit.j2me.MBitJava;

/**
 * Shared commands, lists and an alert helper.
 *
 */
public final class UiCommands {
    /**
     * Set by the constructor. showAlert needs an instance to have been created first, otherwise
     * midlet is null.
     */
    private static MBitJava midlet;

    /* Command definitions */
    
    public static final Command okCommand = new Command("OK", Command.OK, 1);
    public static final Command selectCommand = new Command("Select", Command.OK, 1);
    public static final Command backCommand = new Command("Back", Command.BACK, 0);
    public static final Command exitCommand = new Command("Exit", Command.EXIT, 0);
    public static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    public static final Command helpCommand = new Command("Help", Command.HELP, 1);
    static {
        // These commands are created and dropped and are never stored.
        new Command("Stop", Command.STOP, 1);
    }
    public static final Command continueCommand = new Command("Continue", Command.OK, 0);
    public static final Command noCommand = new Command("No", Command.CANCEL, 0);
    public static final Command confirmCommand = new Command("Confirm", Command.ITEM, 1);
    static {
        new Command("Main Menu", Command.ITEM, 1);
    }
    public static final Command saveCommand = new Command("Save", Command.ITEM, 1);
    public static final Command blankCommand = new Command(" ", Command.CANCEL,0);
    
    /**
     * One shared vector used by the validation code. Each call of ChangePasswordScreen.validateFields
     * clears it, so results from an earlier call do not last.
     */
    public static Vector validationErrors = new Vector();
    
    public static Vector selectedItems = new Vector();
    public static Vector tempItems = new Vector();
    
    
    /**
     * Constructor.
     *
     * @param midlet The MIDlet of the application.
     */
    public UiCommands(MBitJava midlet) {
        UiCommands.midlet = midlet;
    }

    /**
     * type 0 to 4 selects ALARM, CONFIRMATION, ERROR, INFO or WARNING; any other value shows
     * nothing.
     */
    public static void showAlert (String title, String message, Image image, int type) {
        Alert alert = null;
        
        // create an alert based on type
        if (type == 0) {
            alert = new Alert (title, message, image, AlertType.ALARM);
        }
        else if (type == 1) {
            alert = new Alert (title, message, image, AlertType.CONFIRMATION);
        }
        else if (type == 2) {
            alert = new Alert (title, message, image, AlertType.ERROR);
        }
        else if (type == 3) {
            alert = new Alert (title, message, image, AlertType.INFO);
        }
        else if (type == 4) {
            alert = new Alert (title, message, image, AlertType.WARNING);
        }
        
        if ( alert != null ) {
            // The alert stays until the user dismisses it.
            alert.setTimeout(Alert.FOREVER);
            midlet.getDisplay().setCurrent (alert);
        }
    }
}
