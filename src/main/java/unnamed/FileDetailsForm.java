/*
 * Fills a read-only form with the details of either a local media library file or a search result,
 * depending on which constructor is used. Each constructor stores its source and appends "label:
 * value" lines. It then adds the Back command and registers the form as its own listener. Back
 * asks the display manager to return to the previous screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import tv.mbit.j2me.MBitJava;

/**
 * Displays metadata for a search result or media libary item.
 */
public final class FileDetailsForm extends BaseForm {
    
    private MediaLibraryFile fileItem;
    private SearchResult searchResult;

    // Back command
    private Command backCommand;


    /**
     * Only fileItem is set on this path; searchResult stays null.
     */
    public FileDetailsForm(MBitJava app, String title, MediaLibraryFile file) {
        super(app, title);
        this.backCommand = new Command("Back",
                    Command.BACK, 0);
        this.fileItem = file;
        showFileItem();
        
         this.addCommand(backCommand);
         this.setCommandListener(this);
    }

    public FileDetailsForm(MBitJava app, String title, 
                                SearchResult sr) {
        super(app, title);
        this.backCommand = new Command("Back",
                    Command.BACK, 0);
        this.searchResult = sr;
        
        refresh();
    }
    
    private void refresh() {
        if(searchResult != null) {
        

        append("Title: " + searchResult.title + "\n");
        append("Keywords: " + searchResult.description + "\n");

        append("Filename: " + searchResult.fileName + "\n");

        append("File Type: " + searchResult.mimeType + "\n");

        // A size of zero is treated as unknown and its line is left out.
        if (searchResult.fileSize != 0) {

            append("File Size: " + StringUtils.formatSize(searchResult.fileSize) + "\n");
        }

        append("# of downloads: " + searchResult.downloaderSize + "\n");
        append("# of users sharing: " + searchResult.seedSize + "\n");
        }
        
         // Added even when searchResult is null, in which case the form shows only the Back
         // command.
         this.addCommand(backCommand);
         this.setCommandListener(this);
    }

    private void showFileItem() {
        if (fileItem != null) {

            // Blank or whitespace-only titles and keywords are left out, but the filename and type
            // lines are always shown.
            if (!fileItem.title.trim().equals("")) {
                append("Title: " + fileItem.title + "\n");
            }

            if (!fileItem.description.trim().equals("")) {
                append("Keywords: " + fileItem.description + "\n");
            }

            append("Filename: " + fileItem.fileName + "\n");

            append("File Type: " + MimeTypes.getMimeType(fileItem.fileName) + "\n");

            // The size is read from the file system at path plus file name. A result of -1 is
            // treated as unknown and the size line is skipped.
            long fSize = FileConnections.getFileSize(logger, fileItem.path + fileItem.fileName);

            if (fSize != -1) {

                append("File size: " + StringUtils.formatSize(fSize) + "\n");
            }

            //show the group the file is shared to
            if (fileItem.shareStatus != 0 && fileItem.groupId != -2L) {
                System.out.println("group id: " + fileItem.groupId);
                // This block runs only when shareStatus is non-zero and groupId is not -2. A
                // groupId of -1 shows Everyone; any other id is looked up through the data manager
                // for its group name.
                if (fileItem.groupId == -1L) {
                    append("Shared to: Everyone \n");
                } else {
                    UserGroup ug = app.getDataManager().findGroup(fileItem.groupId);
                    append("Shared to: " + ug.groupName + "\n");
                }

            }
        }
        
    }


    // Implement CommandListener interface
    public final void commandAction(Command cmd, Displayable arg1) {
        if (cmd == backCommand) {
            app.getDisplayManager().goBack();
        }
    }
}
