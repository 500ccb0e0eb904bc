/*
 * Shows one phonebook contact's first name, last name and mobile number, read from a PIM Contact,
 * and lets the user send an SMS invitation to that number through InviteFriendController. The
 * constructor reads the contact at the given index of the vector and offers Invite only when
 * readContact replaced the placeholder number.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.pim.Contact;

import tv.mbit.j2me.MBitJava;

public final class InviteContactForm extends BaseForm {
  public static final Command inviteCommand = new Command("Invite", Command.OK, 1);

  private StringItem phoneItem;
  private StringItem firstNameItem;
  private StringItem lastNameItem;


  public InviteContactForm(final MBitJava newApp, int contactIndex, Vector phoneBook) {
    super(newApp, "Invite Friend");

    String[] phonebookItem = readContact(contactIndex, phoneBook);
    firstNameItem = new StringItem("First Name:\n", phonebookItem[0]);
    lastNameItem = new StringItem("Last Name:\n", phonebookItem[1]);
    phoneItem = new StringItem("Phone:\n", phonebookItem[2]);
    
    this.append(firstNameItem);
    this.append(lastNameItem);
    this.append(phoneItem);
    
    // A phone field still equal to the single-space placeholder means no mobile number was read,
    // so Invite is not offered.
    if (!phonebookItem[2].equals(" ") && phonebookItem[2] != null) {
      this.addCommand(inviteCommand);
    }
    this.addCommand(UiCommands.backCommand);
    this.setCommandListener(this);
  }


  private String[] readContact(int contactIndex, Vector phoneBook) {
    Contact contact = (Contact)phoneBook.elementAt(contactIndex);
    // Each field starts as a single space, which is what the form shows when the contact lacks
    // that value or reading fails.
    String[] contactDetails = {" ", " ", " "};

    try {
      // compute name items
      if (contact.countValues(Contact.NAME) != 0) {
        // Index 1 of the name array fills the first-name field and index 0 the last-name field.
        String[] name = contact.getStringArray(Contact.NAME,0);
        if (name != null) {
          if (name[1] != null) {
            contactDetails[0] = name[1];
          }
          if (name[0] != null) {
            contactDetails[1] = name[0];
          }
        }
      }

      // compute tel items
      if (contact.countValues(Contact.TEL) != 0) {
        for (int i = 0; i < contact.countValues(Contact.TEL); i++) {
          // Numbers whose attributes equal mobile alone or mobile plus preferred qualify; when
          // several do, the last one in order wins.
          if (contact.getAttributes(Contact.TEL, i) == Contact.ATTR_MOBILE || contact.getAttributes(Contact.TEL, i) == Contact.ATTR_PREFERRED+Contact.ATTR_MOBILE) {
            contactDetails[2] = contact.getString(Contact.TEL,i).trim();
          }
        }
      }
    }
    catch ( Exception e) {
        logger.showMessage("[FriendDetailFm] getDetailContact : "+e.getMessage());
    }
    return contactDetails;
  }


  public final void commandAction(final Command c, final Displayable d) {

    if (c == UiCommands.backCommand) {
      app.getDisplayManager().goBack();
    }
    else if (c == inviteCommand) {
      // send the invitation to the selected number
      String phone = phoneItem.getText();
      logger.showMessage("[FriendDetailFm] msisdn : "+phone);

      // Invite and back are taken off the form around the inviteBySms call and put back after it
      // returns.
      this.removeCommand(inviteCommand);
      this.removeCommand(UiCommands.backCommand);
      InviteFriendController ctrl = new InviteFriendController(app, logger);
      ctrl.inviteBySms(phoneItem.getText());
      this.addCommand(inviteCommand);
      this.addCommand(UiCommands.backCommand);
      this.setCommandListener(this);
    }

  }

}
