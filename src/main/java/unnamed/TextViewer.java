/*
 * Shows the contents of a file as one block of text. The constructor resets the shared static
 * loaded flag, then reads the whole file through a file connection into memory. A read failure
 * clears the flag, a memory failure shows an alert, and the Back command is added in every case.
 * Because loaded is static, it reflects only the most recently built viewer.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import tv.mbit.j2me.MBitJava;

/**
 * Text viewer screen
 */
public final class TextViewer extends Form implements CommandListener {
    private MBitJava client;
    private String filePath;
    private StringItem textItem;

    private Command backCommand;

    //text is loaded flag, true to loaded, false if fail
    public static boolean loaded = true;

    public TextViewer(String title, MBitJava client, String filePath) {
        super(title);
        this.client = client;
        this.filePath = filePath;
        this.backCommand = new Command("Back", Command.BACK, 1);
        // The reset has to come before loadText, since loadText only ever sets the flag to false.
        TextViewer.resetLoaded();
        loadText();
    }

    private void loadText() {
        try {
            //get char data
            FileConnection file = (FileConnection) Connector.open(
                    filePath);
            InputStream in = file.openInputStream();
            // The buffer is sized from fileSize, so the whole file is held in memory at once, and
            // a large file can raise OutOfMemoryError here.
            byte[] bdata = new byte[(int) file.fileSize()];
            new DataInputStream(in).readFully(bdata);

            // The bytes are decoded with the platform default encoding.
            textItem = new StringItem(null, new String(bdata));
            this.append(textItem);
            in.close();
            file.close();
        } catch (IOException e) {
            // After an I/O failure the form is empty apart from Back.
            TextViewer.loaded = false;
            System.out.println("TextViewer " + e);
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError does not clear loaded, so callers still see true in this case.
            client.getDisplayManager().show(new Alert("",
                    "File too large to be opened!",
                    null, AlertType.ERROR));

        } finally {
            this.addCommand(backCommand);
            this.setCommandListener(this);
        }
    }

    private static void resetLoaded() {
        TextViewer.loaded = true;
    }

    // Implement javax.microedition.lcdui.CommandListener
    public final void commandAction(Command cmd, Displayable arg1) {
        if (cmd == backCommand) {
            client.getDisplayManager().goBack();
        }
    }

}
