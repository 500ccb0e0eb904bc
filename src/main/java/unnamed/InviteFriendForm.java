/*
 * Asks for one friend's phone number. OK sends an SMS invitation to the trimmed number through a
 * new InviteFriendController, and Back returns to the previous screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import tv.mbit.j2me.MBitJava;

public final class InviteFriendForm extends BaseForm{
	/**
	 * PHONENUMBER input accepts up to 100 characters.
	 */
	private TextField friendNumber = new TextField("Please enter your friend's mobile number: ", "", 100, TextField.PHONENUMBER);
	
	public InviteFriendForm(MBitJava app){
		super(app, "Invite Friend");

		append(friendNumber);
		
		addCommand(Commands.okCommand);
		addCommand(Commands.backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if(command == Commands.backCommand){
			app.getDisplayManager().goBack();
		}
		else if(command == Commands.okCommand){
			String number;
			
			// A number that is empty after trimming shows a warning instead of sending.
			if(!(number = friendNumber.getString().trim()).equals(""))
				new InviteFriendController(app, logger).inviteBySms(number);
			else{
				UiCommands.showAlert("Warning", 
						"Please fill up the following fields: \nPhone number", 
						null, 4);
			}
		}
	}
}
