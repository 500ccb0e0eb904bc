package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import tv.mbit.j2me.MBitJava;

/**
 *  Menu class used to add item to group
 */
public final class GroupListScreen extends BaseForm {
    
    private List  groupList = null;
    private Vector groups = null;
    private FileEntry file;
    public byte mediaType;
    
    
    /**
     * The list is built once here from the data manager's current groups; later changes to those
     * groups are not shown.
     */
    public GroupListScreen (MBitJava midlet, String title, FileEntry file, byte mediaType) {
        super(midlet, title);
        this.file = file;
        this.mediaType = mediaType;
        buildGroupList();
    }
    
    /**
     * Get the current displayed list
     */
    public final List refresh () {
        // Returns null when there were no groups to build a list from.
        if (groupList != null)
            return groupList;
        else
            return null;
    }
    
    /**
     * Rebuild the group list menu
     */
    private void buildGroupList(){
        
        groups = app.getDataManager().groups;
        
        if ( groups != null ){
            String[] groupNames = new String[groups.size()];
            for ( int i = 0; i < groups.size(); i++ ){
                // The group with id -1 is shown as "Everyone" whatever its stored name.
                if ( ((UserGroup)groups.elementAt(i)).groupId == -1 )
                    groupNames[i] = "Everyone";
                else
                    groupNames[i] = ((UserGroup)groups.elementAt(i)).groupName;
            }
            
            // The names array is indexed like the groups vector, so a selected list index maps
            // straight to its group.
            groupList = new List(title, List.IMPLICIT, groupNames, null);
            groupList.addCommand(UiCommands.selectCommand);
            groupList.addCommand(UiCommands.backCommand);
            groupList.setCommandListener(this);
        }
    }
    
    public final void commandAction( Command c, Displayable displayable ) {
        
        if (c == UiCommands.backCommand){
            app.getDisplayManager().goBack();
        }else if(c == UiCommands.selectCommand || c == List.SELECT_COMMAND){
            // The selected index is used on the vector captured at build time, which must still
            // match the list entries.
            int sel = groupList.getSelectedIndex();
            // An empty list has no selection (-1), so there is no group to open.
            if ( sel == -1 )
                return;
            UserGroup group = (UserGroup)groups.elementAt(sel);
            // A new form is opened for the chosen group's id, carrying the file and media type
            // passed in at construction.
            AddInfoForm myAddForm = new AddInfoForm(app, "Add Info", file, group.groupId, mediaType);
            app.getDisplayManager().show(myAddForm);
        }
    }
}
