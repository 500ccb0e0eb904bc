/*
 * Form for publishing a library file, with title and keyword fields prefilled from the
 * MediaLibraryFile's title and description. OK validates the fields before handing a PublishedItem
 * to the media library controller, along with the publish type given at construction. When the
 * network config is not the main brand, a pricing notice appears above the fields. Back returns to
 * the previous screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import tv.mbit.j2me.MBitJava;

public final class PublishForm extends Form implements CommandListener {
    private FileEntry fileEntry;
    private TextField titleField;
    private TextField keywordsField;
    private TextField commentsUrlField;
    public MediaLibraryFile content;
    private MBitJava app;
    public byte publishType;

    public PublishForm(MBitJava app, String menuTitle, FileEntry fileEntry, byte publishType, MediaLibraryFile content) {
        super(menuTitle);
        this.app = app;
        this.fileEntry = fileEntry;
        this.publishType = publishType;
        this.content = content;

        // The title holds at most 100 characters and keywords at most 250; under MIDP, longer
        // initial text makes the TextField constructor throw IllegalArgumentException.
        titleField = new TextField("Title", this.content.title, 100, TextField.ANY);

        keywordsField = new TextField("Keyword(s)", this.content.description, 250, TextField.ANY);

        // Created but not shown; its (empty) value is still sent on publish
        commentsUrlField = new TextField("Comments URL", "", 100, TextField.URL);

        if (!NetworkConfig.isMainBrand) {
            String text = "Please note that you'll be charged RM 0.50 per publish if you are not subscribed to unlimited access";
            StringItem item = new StringItem(text, null);
            append(item);
        }

        append(titleField);
        append(keywordsField);

        addCommand(UiCommands.okCommand);
        addCommand(UiCommands.backCommand);

        setCommandListener(this);
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd == UiCommands.okCommand) {
            Vector requiredFields = new Vector();

            requiredFields.addElement(titleField);
            requiredFields.addElement(keywordsField);

            // Only the title and keyword fields are checked. Whatever getEmptyFieldLabels returns
            // is joined into the alert, and a null or empty Vector lets validation continue.
            Vector emptyFields = StringUtils.getEmptyFieldLabels(requiredFields);

            if (emptyFields != null && emptyFields.size() != 0) {
                String message = "";

                // Items are joined with ", " and the last one ends with a period, so labels Title
                // and Keyword(s) read "Title, Keyword(s).".
                for (int i = 0; i < emptyFields.size(); i++) {
                    if (i == emptyFields.size()-1) {
                        message += emptyFields.elementAt(i) + ".";
                    } else {
                        message += emptyFields.elementAt(i) + ", ";
                    }
                }

                message = "Please fill up the following fields: \n" + message;

                UiCommands.showAlert("Warning", message, null, 4);
            } else {
                // Length is measured after trimming, so " a " fails and "ab" passes, while the
                // untrimmed text is what gets stored in the item.
                if (titleField.getString().trim().length() < 2) {
                    UiCommands.showAlert("Warning", "Please enter field Title with minimum length 2!", null, 4);
                } else if (keywordsField.getString().trim().length() < 2) {
                    UiCommands.showAlert("Warning", "Please enter field Keyword(s) with minimum length 2!", null, 4);
                } else {
                    PublishedItem item = new PublishedItem();
                    item.details.title = titleField.getString();
                    item.details.description = keywordsField.getString();
                    item.details.commentsUrl = commentsUrlField.getString() + "";
                    // The file name and directory come from the FileEntry, not from the
                    // MediaLibraryFile that prefilled the fields.
                    item.details.fileName = fileEntry.fileName;
                    item.directory = fileEntry.directory;

                    MediaLibController mediaLibController = ((MediaLibController)app.getController((byte)4));
                    mediaLibController.publishToMyChannel(true, item, publishType);
                }
            }
        } else if (cmd == UiCommands.backCommand) {
            app.getDisplayManager().goBack();
        }
    }
}
