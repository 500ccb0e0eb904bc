/*
 * Collects a search keyword, a file type and a search scope, then starts an online file search or
 * moves to a follow-up form. For Everyone, the keyword is checked for emptiness and minimum length
 * and MediaLibController.searchFiles is called directly; for Group or Friend, the keyword and
 * media type are passed to GroupSearchForm or FriendSearchForm without those checks. Help fills
 * the shared UiCommands.tempItems vector with brand-specific text and shows the app's text
 * display.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import tv.mbit.j2me.MBitJava;

public final class SearchOnlineForm extends BaseForm {

  private TextField keywordField;
  private ChoiceGroup fileTypeGroup;
  private ChoiceGroup searchFromGroup;

  public SearchOnlineForm(MBitJava app, String title) {

    super(app, title);

    keywordField = new TextField("Enter Keyword(s): ", "", 1000, TextField.ANY);
    // Label order here is what commandAction maps to media types, so reordering the labels changes
    // which type is searched.
    String[] fileTypeLabel = {"Any Files", "Images", "Music", "Videos"};
    fileTypeGroup = new ChoiceGroup("Type of Files: ", ChoiceGroup.POPUP, fileTypeLabel, null);
    // Choice order matters: commandAction reads selected index 0, 1 or 2 as Everyone, Group or
    // Friend.
    String[] searchFrom = {"Everyone","Group", "Friend" };
    searchFromGroup = new ChoiceGroup("Search from: ", ChoiceGroup.POPUP, searchFrom, null);


    this.append(keywordField);
    this.append(fileTypeGroup);
    this.append(searchFromGroup);
    
    this.addCommand(UiCommands.backCommand);

    // common commands
    this.addCommand(UiCommands.helpCommand);
    this.addCommand(UiCommands.okCommand);
    this.setCommandListener(this);
  }

  public final void commandAction(final Command c, final Displayable d) {
    if (c == UiCommands.backCommand) {
      app.getDisplayManager().goBack();
    }
    else if(c == UiCommands.helpCommand) {
    	// The vector is shared with other screens, so earlier help text is cleared before the
    	// brand-specific text is added.
    	UiCommands.tempItems.removeAllElements();
    	if(NetworkConfig.isMainBrand)
    		UiCommands.tempItems.addElement("Search Online allows you to search for files within the Linkbox Network.\n\nYou will see a form with two items: \"Enter Keyword(s)\" and \"Search Where?\".\n\nEnter some keywords in the top-most edit-box. You can enter multiple keywords, for example, if you enter \"cat persian\" you will get results of \"persian cats\", \"persian rugs\", etc. A search for \"hop\" will return results for \"shopping\", \"hops\", etc.\n\nPress the down button a couple of times to move the row-cursor to the next item in the form: \"Search Where?\". Choose whether you want to search from Everyone, one of your Friend List, or one of your friends. If you choose \"Friend List\" or \"User\", you would be further prompted to choose one of your Friend Lists/Friends.\n\nWait until the search results are displayed. Click \"Previous\" or \"Next\" to get more search results. A click on one of the search results will display the details of the file, and proceeded with the download of the file.");
    	else
    		UiCommands.tempItems.addElement("Come to discover new content from the Search function here! Simply enter one or more keywords you want to search for, select the content type, and select Option->OK. In addition, you can choose to search from content shared by your friend group, or even a friend! All you need to is select from Search form.\n\nFrom the search result, You can click to view the details and confirm to download. Once you confirm to download, you can view the download status under My Downloads.");
      // The text display is refreshed before being shown; null is passed in place of a title
      // vector, unlike the help of DownloadFoldersForm.
      app.getTextDisplay().refresh("Search Online Help", null, UiCommands.tempItems, 2);
	app.getDisplayManager().show(app.getTextDisplay());
    }
    else if (c == UiCommands.okCommand) {

      long selection = searchFromGroup.getSelectedIndex();
      long fileType = fileTypeGroup.getSelectedIndex();
      // Maps list order Any, Images, Music, Videos to media types 3, 0, 1, 2; Any is also the
      // default.
      int mediaType = 3;
      // Example: Videos is index 3, so searchFiles or the next form receives media type 2.
      if (fileType == 0) {
        // any...
        mediaType = 3;
      }
      else if (fileType == 1 ) {
        //images
        mediaType = 0;
      }
      else if (fileType == 2) {
        mediaType = 1;
      }
      else if (fileType == 3) {
        // videos
        mediaType = 2;
        
      }
      if (selection == 0 ) {
        // everyone group
        if (keywordField.getString().trim().equals("")) {
          // A blank or spaces-only keyword is rejected before the length check, and the method
          // returns without searching.
          UiCommands.showAlert("Warning", "Please enter a keyword!", null, 4);
          return;
        }

        // NetworkConfig.minKeywordLength is used as the minimum trimmed keyword length.
        if (keywordField.getString().trim().length() < NetworkConfig.minKeywordLength) {
          // Example: if minKeywordLength is 3, the keyword " ab " trims to two characters and is
          // rejected.
          UiCommands.showAlert("Warning", "Please enter a keyword with minimum length "+NetworkConfig.minKeywordLength+"!" , null, 4);
          return;
        }
        MediaLibController ctrl = (MediaLibController)app.getController((byte) 4);
        // searchFiles gets the untrimmed keyword, although both checks above used its trimmed
        // form; the remaining arguments are passed as fixed values.
        ctrl.searchFiles(true, keywordField.getString(), "-1", (byte)mediaType, 1, -1);
      }
      else if (selection == 1) {
        // group
        app.getDisplayManager().show(new GroupSearchForm(app, "Search Files Online",keywordField.getString(), (byte)mediaType ));
      }
      else if (selection == 2) {
        // friend
        app.getDisplayManager().show(new FriendSearchForm(app, "Search Files Online",keywordField.getString(), (byte)mediaType ));
      }
      else {
        // error
        UiCommands.showAlert("Warning!", "Please select where to search file from.", null, 4);
      }
    }
  }
}
