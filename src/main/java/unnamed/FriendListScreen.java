package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import tv.mbit.j2me.MBitJava;

/**
 * The friends in one group. Add Friend opens the add-by-username form; Remove Friend removes the
 * highlighted friend from the group.
 */
public final class FriendListScreen extends BaseForm {
  private UserGroup group;
  private List friendList;

  private Command addFriendCommand = new Command("Add Friend", Command.ITEM, 1);
  private Command removeFriendCommand = new Command("Remove Friend", Command.ITEM, 1);

  public FriendListScreen(final MBitJava app, final String title, final UserGroup group) {
    super(app, title);
    this.group = group;
  }

  /**
   * Rebuilds the List from group.members on every call. List index i is member i, and removal
   * relies on that.
   */
  public final List refresh() {
    Vector members = group.members;
    String elements[] = new String[members.size()];
    for (int i = 0; i < members.size(); i++) {
      elements[i] = ((Friend) members.elementAt(i)).name;
    }
    friendList = new List(title, List.IMPLICIT, elements, null);
    friendList.addCommand(addFriendCommand);
    friendList.addCommand(removeFriendCommand);
    friendList.addCommand(UiCommands.backCommand);
    friendList.setCommandListener(this);
    return friendList;
  }

  public final void commandAction(final Command c, final Displayable d) {
    if (c == UiCommands.backCommand) {
      app.getDisplayManager().goBack();
    }
    else if (c == addFriendCommand) {
      app.getDisplayManager().show(new AddFriendForm(app, "Add Friend", group.groupId));
    }
    else if (c == removeFriendCommand) {
      int index = friendList.getSelectedIndex();
      if (index != -1) {
        // The index maps back to the right member only while members is unchanged since refresh.
        // The removal passes name, not username.
        Friend friend = (Friend) group.members.elementAt(index);
        ((GroupsController) app.getController((byte) 1)).removeMember(true, group.groupId, friend.name, friend.id);
      }
    }
  }
}
