/*
 * Offers two ways to invite a contact, by SMS or from the address book, on an implicit List that
 * each refresh builds afresh and returns. Choosing the first entry opens an invite form, and any
 * other entry hands over to a controller that shows phone contacts.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import tv.mbit.j2me.MBitJava;

public final class ContactPickerScreen extends BaseForm {
    private List pickerList;

    public ContactPickerScreen(MBitJava app, String menuTitle) {
        super(app, menuTitle);
    }

    public final List refresh() {
        buildList();

        if (pickerList != null) {
            return pickerList;
        }

        return null;
    }

//
// Private methods
//

    private void buildList() {
        pickerList = new List(title, List.IMPLICIT,
                              new String[] {"By SMS",
                                            "From Address Book"}, null);

        pickerList.addCommand(UiCommands.selectCommand);
        pickerList.addCommand(UiCommands.backCommand);
        pickerList.setCommandListener(this);
    }

    public final void commandAction(Command cmd, Displayable disp) {
        // The index is read before the command is known, so refresh must have built the list
        // before any command arrives.
        int index = pickerList.getSelectedIndex();

        if (cmd == UiCommands.backCommand) {
            app.getDisplayManager().goBack();
        } else if (cmd == List.SELECT_COMMAND || cmd == UiCommands.selectCommand) {
            if (index == 0) {
                app.getDisplayManager().show(new InviteFriendForm(app));
            } else {
                InviteFriendController controller = new InviteFriendController(app, logger);
                controller.showContacts();
            }
        }
    }
}
