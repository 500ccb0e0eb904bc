package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import tv.mbit.j2me.MBitJava;

public final class FriendGroupsForm extends BaseForm {
  private Vector groups;
  private List groupList;

  private Command removeGroupCommand = new Command("Remove Group", Command.ITEM, 1);
  private Command editCommand  = new Command("Edit", Command.ITEM, 1);
  private Command inviteCommand = new Command("Invite Friend",  Command.ITEM, 1);
  
  public FriendGroupsForm(final MBitJava app, final String title) {
    super(app, title);
  }

  /**
   * Returns null when the data manager has no group vector, since groupList is then never built.
   */
  public final List refresh() {
    buildGroupList();
    if(groupList != null) {
      return groupList;
    }
    return null;
  }

  private void buildGroupList() {
    groups = app.getDataManager().groups;
    // nothing to build without a group vector
    if (this.groups == null) {
    }
    else {
      String elements[];
      // Row 0 is always the create entry, so a vector with no public group at position 0 (an
      // empty one included) needs one slot more than its size.
      if (groups.size() == 0 || ((UserGroup)groups.elementAt(0)).groupId != -1) {
        elements = new String[groups.size() + 1];
      }
      else  {
        // The array is sized to the group count, as row 0 takes the slot of the -1 public group
        // that setGroups puts at position 0 and that is skipped below.
        elements = new String[groups.size()];
      }
      
      elements[0] = "<< Create Group >>";
      // j lags i by one per skipped group; commandAction maps rows back to the vector the same way.
      int j = 0;
      for(int i = 0; i < groups.size(); i++) {
        if (((UserGroup)groups.elementAt(i)).groupId != -1) {
          // skip the public group with group id = -1 as it not a real user group
          j++;
          elements[j] = ((UserGroup)groups.elementAt(i)).groupName;
        }
      }
      groupList = new List(title, List.IMPLICIT, elements, null);
      groupList.addCommand(UiCommands.selectCommand);
      groupList.addCommand(this.removeGroupCommand);
      groupList.addCommand(this.editCommand);
      groupList.addCommand(this.inviteCommand);
      groupList.addCommand(UiCommands.helpCommand);
      groupList.addCommand(UiCommands.backCommand);
      groupList.setCommandListener(this);
    }
  }

  public final void commandAction(final Command c, final Displayable d) {

    // List row index is used as a vector index below: row 1 is the group after the public group
    // at vector position 0, or the first group when the vector holds no public group.
    int index = groupList.getSelectedIndex();
    int at = (groups.size() > 0 && ((UserGroup)groups.elementAt(0)).groupId == -1) ? index : index - 1;
    if (c == UiCommands.backCommand ) {
      app.getDisplayManager().goBack();
    }
    else if(c == UiCommands.helpCommand) {
    	// tempItems is shared across screens, so it is cleared before being refilled.
    	UiCommands.tempItems.removeAllElements();
    	if(NetworkConfig.isMainBrand) {
    		UiCommands.tempItems.addElement("My Friends lets you manage your list of friends by grouping your friends in Friend Lists. You could make use of these Friend Lists to share your files just to people who deserve to see them!\n\nSelect \"Add Friend List\" to create a new Friend List. Enter a name and a description for the Friend List.\n\nHighlight on one of your Friend Lists to browse and edit your Friend List. Select \"Add Friend\" to add a friend to your Friend List. To remove a friend, select the friend and choose \"Remove Friend\" from Options menu.\n\nNotes: Friend Lists and their members are stored on the server, so adding and deleting friends won't be instantaneous. Please be patient here. \n\nTell others about linkbox.example and invite them to join the network. Select \"Invite Friend\" from Options menu, and key in your friend's phone number. He/she will receive an SMS, inviting him/her to join the Linkbox network.");
    	}else {
    	UiCommands.tempItems.addElement("You can manage your groups of friends to search or share content with your selected friends only.\n\nYou can create a new group on \"Create Group\". Once a new group is created, you can easily add friends by their usename at \"Add Friend\"\n\nIf your friend has not signed up yet, you can invite him to join the service. Just go to \"Options\"->\"Invite Friend\" and enter your friend's mobile number or select it from your phonebook. We'll send them a SMS invitation.");
    	}
        
        app.getTextDisplay().refresh("My Friends Help", null, UiCommands.tempItems, 2);
	app.getDisplayManager().show(app.getTextDisplay());
    }
    else if (c == removeGroupCommand) {
      // remove the selected group
      if (index != 0) {
        // Row 0 is the create entry, so removal and editing start at index 1.
        UserGroup removedGroup = (UserGroup)groups.elementAt(at);

        if (removedGroup.groupId != -1) {
          // -1 is public group.. cannot delete it
          ((GroupsController)app.getController((byte) 1)).removeGroup(true, removedGroup.groupId);
        }
        else { // for public group with id == -1
          UiCommands.showAlert("Warning!", "Public group \"Everyone\" cannot be removed!", null, 2);
        }
      }
    }
    else if (c == editCommand) {
      //edit group
      if (index != 0) {
        UserGroup groupToEdit = (UserGroup)groups.elementAt(at);
        // Editing is offered only when the login status is 0; other statuses ignore the command
        // silently.
        if (app.getLoginStatus() == 0) {
          if (groupToEdit.groupId == -1) {
            // cannot do editing on public group
            UiCommands.showAlert("Warning!", "Public group \"Everyone\" cannot be edited!", null, 2);
            return;
          }
          EditGroupForm editGroupForm = new EditGroupForm(app, "Edit Group",groupToEdit);
          app.getDisplayManager().show(editGroupForm);
        }
      }
    }
    else if (c == inviteCommand) {
      ContactPickerScreen contactPicker = new ContactPickerScreen(app, "Invite Friend");
      app.getDisplayManager().show(contactPicker.refresh());
    }
    else if (c == List.SELECT_COMMAND || c == UiCommands.selectCommand) {
      // Row 0 opens group creation instead of a group.
      if (index == 0) {
        // user wants to create new group
        CreateGroupForm createForm = new CreateGroupForm(app, "Add Group");
        app.getDisplayManager().show(createForm);
      }
      else { // user selected group of friends, so jump to friend group page
        if (((UserGroup)groups.elementAt(at)).groupId == -1){
          // this group is the public group, so show error
          UiCommands.showAlert("Warning!", "You're trying to view members of a public group, which includes everyone!", null, 2);
        }
        else {
          FriendListScreen friendScreen = new FriendListScreen(app, "Friends", (UserGroup)groups.elementAt(at));
          app.getDisplayManager().show(friendScreen.refresh());
        }
      }
    }
  }
}
