/*
 * Collects a title and keywords for a file being shared, checks them, and passes them with the
 * file, group id and media type to the media library controller. The constructor builds the two
 * text fields and registers the form as its own command listener, so commandAction receives both
 * OK and Back. OK validates in a fixed order: empty fields first, then a trimmed minimum length of
 * two for the title, then for the keywords. The first failure shows a warning and stops there.
 * Back returns to the previous screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import tv.mbit.j2me.MBitJava;

public final class AddInfoForm extends BaseForm {

    private TextField titleField;
	private TextField keywordField;
	/**
	 * The form does not use this itself; it is passed unchanged to shareWithFriends together with
	 * mediaType and file once OK succeeds.
	 */
	public long groupId;
	public byte mediaType;
	public FileEntry file;
	
	public AddInfoForm(MBitJava app, String title, FileEntry file, long groupId, byte mediaType) {
		super(app, title);
        this.file = file;
        this.groupId = groupId;
        this.mediaType = mediaType;
		
		titleField = new TextField("Title", "", 50, TextField.ANY);
		keywordField = new TextField("Keyword(s)", "", 160, TextField.ANY);
		// A width of -1 leaves the width at its default, while the height is fixed at 100 to give
		// the longer keyword text more room.
		keywordField.setPreferredSize(-1, 100);
		
		append(titleField);
		append(keywordField);
		
		addCommand(UiCommands.okCommand);
		addCommand(UiCommands.backCommand);
		setCommandListener(this);
	}
	
	public final void commandAction(Command command, Displayable displayable) {
        System.out.print("[AddInfoFm] commandAction");
        if (command == UiCommands.okCommand) {
            Vector fields = new Vector();
            fields.addElement(titleField);
            fields.addElement(keywordField);

            Vector emptyLabels = StringUtils.getEmptyFieldLabels(fields);
            if (emptyLabels != null && emptyLabels.size() != 0) {
                String labelList = "";
                // Joins the blank labels with ", " and puts a period after the last one, so
                // ["Title", "Keyword(s)"] becomes "Title, Keyword(s)."
                for (int i = 0; i < emptyLabels.size(); i++) {
                    if (i == emptyLabels.size() - 1) {
                        labelList = (new StringBuffer()).append(labelList).append(
                                emptyLabels.elementAt(i)).append(".").toString();
                    } else {
                        labelList = (new StringBuffer()).append(labelList)
                                .append(emptyLabels.elementAt(i)).append(", ").
                                toString();
                    }
                }

                UiCommands.showAlert("Warning", (new StringBuffer())
                        .append("Please fill up the following fields: \n")
                        .append(labelList).toString(), null, 4);

            } else if (titleField.getString().trim().length() < 2) {
                UiCommands.showAlert("Warning", "Please enter field Title with minimum length 2!", null, 4);
            } else if (keywordField.getString().trim().length() < 2) {
                UiCommands.showAlert("Warning", "Please enter field Keyword(s) with minimum length 2!", null, 4);
            } else {

                MediaLibController mediaLibController = (MediaLibController) app
                        .getController((byte) 4);
                // The raw field strings are sent without trimming, even though the length checks
                // above used trimmed values.
                mediaLibController.shareWithFriends(true, groupId, file, titleField.getString(), keywordField.getString(), mediaType);
            }
        } else if (command == UiCommands.backCommand) {
            app.getDisplayManager().goBack();
        }

	}
}
