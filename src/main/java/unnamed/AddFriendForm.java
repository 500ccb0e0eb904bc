/*
 * Collects a username or SIP address and asks the groups controller to add it to the group given
 * at construction. On OK, input that is blank after trimming raises a warning alert. Text that
 * StringUtils treats as a SIP address must also pass its URI check; it is then added with member
 * type 1, and otherwise a warning shows. Any other text is added as a plain username with type 0.
 * Back returns to the previous screen through the display manager.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import tv.mbit.j2me.MBitJava;

public final class AddFriendForm extends BaseForm {
    private TextField usernameField;
    private long groupId;

    public AddFriendForm(MBitJava app, String menuTitle, long groupId) {
        super(app, menuTitle);
        this.groupId = groupId;

        usernameField = new TextField("Username: ", "", 100, TextField.ANY);
        append(usernameField);

        addCommand(UiCommands.okCommand);
        addCommand(UiCommands.backCommand);

        setCommandListener(this);
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd == UiCommands.backCommand) {
            app.getDisplayManager().goBack();
        } else if (cmd == UiCommands.okCommand) {
            String username = usernameField.getString();

            if (!username.trim().equals("")) {
                if (StringUtils.isSipAddress(username)) {
                    if (StringUtils.isSipUri(username)) {
                        GroupsController groupsController = (GroupsController)app.getController((byte)1);
                        // The untrimmed field text is passed on, because only the emptiness test
                        // trims, so " bob " is sent with its spaces.
                        groupsController.addMember(true, groupId, username, (byte)1);
                    } else {
                        UiCommands.showAlert("Warning", "Invalid SIP Address!\n Eg. sip:alice@wonderland.com. \n Please try again.", null, 4);
                    }
                } else {    // it's a normal username
                    GroupsController groupsController = (GroupsController)app.getController((byte)1);
                    groupsController.addMember(true, groupId, username, (byte)0);
                }
            } else {
                UiCommands.showAlert("Warning", "Please fill up the following fields: \n" +
                                                "Username / Sip Address", null, 4);
            }
        }
    }

}
