/*
 * Shows either label/value pairs or plain lines of text, depending on a mode number. The
 * constructor only stores the data and wires up the Back command. Nothing appears until refresh is
 * called, which clears the form, replaces the title, data and mode, and appends items.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import tv.mbit.j2me.MBitJava;

/**
 * Provides format text box for displaying formatted results
 */
public final class TextDisplayForm extends BaseForm implements CommandListener {

    private Vector labels;
    private Vector values;
    //     mode                | variables being used
    // 1:- name/value pairs       labels, values (equal sizes)
    // 2:- just value             values
    private int displayMode;

    /**
     * The vectors and mode are stored, but no items are appended here.
     */
    public TextDisplayForm(MBitJava app, String formTitle,
            Vector lbls, Vector vals, int mode) {
        super(app, formTitle);
        this.labels = lbls;
        this.values = vals;
        this.displayMode = mode;

        addCommand(UiCommands.backCommand);
        this.setCommandListener(this);
    }

    public final void refresh(String formTitle, Vector lbls, Vector vals, int mode) {
        this.deleteAll();
        this.setTitle(formTitle);
        this.labels = lbls;
        this.values = vals;
        this.displayMode = mode;

        if (this.displayMode == 1) {
            // Pairs are shown only when both vectors exist and are the same size; 2 labels with 3
            // values show nothing. Every element must be a String, or the cast throws.
            if (this.labels != null && this.values != null
                    && this.labels.size() == this.values.size()) {
                for (int i = 0; i < labels.size(); i++) {
                    StringItem si = new StringItem((String) labels.elementAt(i), (String) values.
                            elementAt(i));
                    append(si);
                }
            }
        } else {
            // Mode 2 appends each value as text with a trailing newline; any mode other than 1 or
            // 2 leaves the form empty.
            if (this.displayMode == 2) {
                if (this.values != null) {
                    for (int i = 0; i < values.size(); i++) {
                        StringBuffer sb = new StringBuffer();
                        sb = sb.append((String) values.elementAt(i)).append("\n");
                        String s = sb.toString();
                        this.append(s);
                    }
                }
            }
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == UiCommands.backCommand) {
            app.getDisplayManager().goBack();
        }
    }
}
