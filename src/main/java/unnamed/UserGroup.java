/*
 * Holds one group's id, name, description, type byte and a Vector of Friend members, and renders
 * them as text.
 */
package unnamed;

import java.util.Vector;

/**
 * A user group
 * It is a set of Friends.
 */
public final class UserGroup {
  public long groupId;
  public String groupName;
  public String groupDescription;
  public byte groupType;
  public Vector members;

  public UserGroup() {
    groupId = -1;
    groupName = "";
    groupDescription = "";
    groupType = 0;
    members = new Vector();
  }

  /**
   * A null members argument is replaced by a new empty Vector, so members is non-null after either
   * constructor.
   */
  public UserGroup(long groupId, String groupName, String groupDescription, byte groupType,
                   Vector members) {
    this.groupId = groupId;
    this.groupName = groupName;
    this.groupDescription = groupDescription;
    this.groupType = groupType;
    if (members == null) {
      members = new Vector();
    }
    this.members = members;
  }

  public final void addMember (Friend f) {
    if (members == null) {
      members = new Vector();
    }
    members.addElement(f);
  }

  public final String toString() {
    String membersToString = "";
    // Casts each element to Friend, so members must hold only Friend objects; the member texts are
    // joined with no separator.
    for (int i = 0; i < members.size(); i++) {
      Friend f = (Friend) members.elementAt(i);
      membersToString += f.toString();
    }
    return "[User Group : " + groupId +  ", " + groupName + ", " + groupDescription + ", " + groupType + ", " + membersToString + "]";
  }
  

}
