/*
 * Collects a keyword and a group choice, then asks the media library controller to search files
 * within that group. Group names come from the data manager's group vector with its first entry
 * left out. So choice index i stands for vector element i+1, and both the name builder and the
 * command handler rely on that offset.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import tv.mbit.j2me.MBitJava;

public final class GroupSearchForm extends BaseForm {
    private TextField keywordField;
    private ChoiceGroup groupChoice;
    private Vector groups;
    private byte searchType;
    
    public GroupSearchForm(MBitJava app, String title, String keywords, byte searchType) {
        super(app, title);
        this.searchType = searchType;

        groups = this.app.getDataManager().groups;

        keywordField = new TextField("Enter Keyword(s): ", keywords,
                1000, TextField.ANY);
        
        groupChoice = new ChoiceGroup("Select Group: ", 
	            Choice.EXCLUSIVE,
	            collectGroupNames(), 
	            null);
        
        append(keywordField);
        append(groupChoice);
        addCommand(UiCommands.backCommand);
        addCommand(UiCommands.okCommand);
        setCommandListener(this);
    }
    
    /**
     * Builds the group names, skipping the first entry of the list
     *
     */
    private String[] collectGroupNames(){
        // With no group vector the result is null. Otherwise a vector of 3 groups gives 2 names,
        // taken from elements 1 and 2.
        String[] groupNames = null;
        if(groups != null){
            groupNames = new String[groups.size()-1];
            for(int i=1; i<=groups.size()-1; i++){
               groupNames[i-1] = ((UserGroup)groups.elementAt(i)).groupName;
            }
        }
        return groupNames;
    }
    
    /**
     * Handles commands generated in this screen
     */
    public final void commandAction(Command c, Displayable bl) {
        if (c == UiCommands.backCommand) {
            app.getDisplayManager().goBack();
        } else if (c == UiCommands.okCommand) {
            // -1 stays as the group ID when nothing is selected; the ID reaches the search as a
            // decimal string.
            long tempGroupID = -1;
            int index = groupChoice.getSelectedIndex();
            if(index != -1){
                // Choice index 0 is group vector element 1, because the first group was skipped.
                tempGroupID = ((UserGroup)groups.elementAt(index+1)).groupId;
            }
                    
            // A blank or whitespace-only keyword is reported before a missing group choice.
            if(keywordField.getString().trim().equals("")){
        		UiCommands.showAlert("Warning", 
	    				"Please enter a keyword!", 
	    				null, 4);
        	}
            else if(index < 0){
            	UiCommands.showAlert("Warning", 
	    				"Please select a friend list!", 
	    				null, 4);
            } 
            else{
                ((MediaLibController) 
                		app.getController((byte) 4)).searchFiles(true, 
                		keywordField.getString(), 
                		tempGroupID + "",
                		searchType, 
                		1, -1);
            }
        }
    }
}
