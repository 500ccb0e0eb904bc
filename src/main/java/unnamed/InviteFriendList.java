/*
 * Lists the phone's address-book contacts by name and opens an invite form for the chosen one. The
 * constructor opens the contact list read-only. populate rebuilds the rows together with a
 * parallel contacts vector, and the selected row index is handed to the invite form along with
 * that vector. loaded turns true only after a populate that raises no PIMException.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

import tv.mbit.j2me.MBitJava;

public final class InviteFriendList extends BaseListScreen {
	private ContactList cl = null;
	public boolean loaded;
	private Vector contacts = new Vector();

	public InviteFriendList(MBitJava app) {
		super(app, "Invite Friend", List.IMPLICIT); // Call BaseListScreen constructor
		
		try {
			// On failure cl stays null and populate then lists no contacts.
			cl = (ContactList)PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
		} catch (PIMException e) {
			logger.log("[InviteFriendFromAddrBookFm] " + e.getMessage());
		}
		
		addCommand(UiCommands.backCommand);
		setCommandListener(this);
	}

	
	/**
     * Handles user selection of menu items
     */
    public final void commandAction(Command c, Displayable displayable) {
        int selectedIndex = getSelectedIndex();
        
        if (c == UiCommands.backCommand) {
        	app.getDisplayManager().goBack();
        } else if (c == List.SELECT_COMMAND || c == UiCommands.selectCommand) {
        	// The form receives the index and the whole vector, and finds the contact through
        	// them.
        	InviteContactForm form = 
    			new InviteContactForm(app, selectedIndex, contacts);
    	 	app.getDisplayManager().show(form);
        }
    }
	
    /**
     * Builds "Given Family" from the first NAME value, with a space only when both parts exist.
     * For example, given "Ana" and no family name gives "Ana". Returns "Noname" when there is no
     * NAME value or any exception occurs.
     */
    private static String getDisplayName(Contact contact) {
        String rt = "Noname";
        try {
            String[] nv;
            if (contact.countValues(Contact.NAME) != 0
                    && (nv = contact.getStringArray(Contact.NAME, 0)) != null) {
                StringBuffer namebuff = new StringBuffer();
                if (nv[Contact.NAME_GIVEN]!=null) {
                    namebuff.append(nv[Contact.NAME_GIVEN]);
                    
                }
                if (nv[Contact.NAME_FAMILY]!=null) {
                    if (namebuff.length()>0) {
                        namebuff.append(" ");
                    }
                    namebuff.append(nv[Contact.NAME_FAMILY]);
                }
                rt = namebuff.toString();
            }
        } catch(Exception ex) {
        }
        return rt;
    }
	
	/**
     * Retrieve details and populate them
     */
	public final void populate() {
		try {
			deleteAll();
            // Select is removed first and added back only when a row exists, so an empty list
            // offers only Back.
            removeCommand(UiCommands.selectCommand);
			// contacts is cleared with the list, so each index still matches its row.
			contacts.removeAllElements();
			// A contact list that failed to open gives an empty enumeration here.
			Enumeration contactE = cl != null ? cl.items() : new Vector().elements();
			while (contactE.hasMoreElements()) {
				Contact contact = (Contact) contactE.nextElement();
				String title;
				if ((title = getDisplayName(contact) ) == null)
					title = "<Incomplete data>";
				append(title, null);
				contacts.addElement(contact);
			}
			if (this.size() > 0) addCommand(UiCommands.selectCommand);
			loaded = true;
		} catch (PIMException e) {
			logger.log("[InviteFriendFromAddrBookFm] PIMException:\n" + e.getMessage());
		}
	}
}
