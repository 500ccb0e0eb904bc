/*
 * Settings form for the two connection limits. It shows the current values, and on save it checks
 * that both fields are filled and within the app's allowed maximums, then stores them and asks the
 * settings controller to persist them. Help fills the shared UiCommands vectors with labels and
 * matching texts and shows the text display.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import tv.mbit.j2me.MBitJava;

public final class ConnectionSettingsForm extends BaseForm {
	
	private TextField maxDownloadField;
	
	private TextField maxUploadField;
	
	public ConnectionSettingsForm(MBitJava initApp, String title){
		super(initApp,title);
		// Each field holds at most two numeric characters, so the entered value is at most 99
		// before the range check.
		maxDownloadField = new TextField("Max. Download Connections: ", String.valueOf(app.getSettings().maxDownloadConns), 2, TextField.NUMERIC);
		maxUploadField = new TextField("Max. Upload Connections: ", String.valueOf(app.getSettings().maxUploadConns), 2, TextField.NUMERIC);
		
		append(maxDownloadField);
		append(maxUploadField);
	
		addCommand(UiCommands.backCommand);	
		addCommand(UiCommands.saveCommand);	
		addCommand(UiCommands.helpCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == UiCommands.backCommand) {
			app.getDisplayManager().goBack();
		} else if (c == UiCommands.saveCommand) {
			// The empty-field check runs first, so the parseInt calls below never see an empty
			// string.
			Vector invalidFields = validateFields();
			if(invalidFields.size() == 0){
				// Accepts 0 through the app maximum inclusive; for example, with a maximum of 5,
				// the value 5 saves and 6 raises the warning.
				if(Integer.parseInt(maxDownloadField.getString()) >= 0 && Integer.parseInt(maxDownloadField.getString()) <= app.getMaxAllowedNumOfConcurrentFileDownloads()){
					if(Integer.parseInt(maxUploadField.getString()) >= 0 && Integer.parseInt(maxUploadField.getString()) <= app.getMaxAllowedNumOfTCPConnections()){
						// Settings change in memory only after both checks pass, so a rejected
						// value leaves both limits untouched.
						app.getSettings().maxDownloadConns = Integer.parseInt(maxDownloadField.getString());
						app.getSettings().maxUploadConns = Integer.parseInt(maxUploadField.getString());
						SettingsController settingsController = (SettingsController) (app.getController((byte) 2));
						settingsController.saveSettings(app.getSettings());
					} else {
						UiCommands.showAlert(
								"Warning", 
								"Max upload connections must be a number from 0 to "+
								app.getMaxAllowedNumOfTCPConnections()+".", 
								null,
								4);					
					}
				} else {
					UiCommands.showAlert(
							"Warning", 
							"Max download connections must be a number from 0 to "+
							app.getMaxAllowedNumOfConcurrentFileDownloads()+".", 
							null,
							4);					
				}
			} else {
				String errorText = "";
				// Joins the names with commas and ends with a period; for example, both fields
				// empty gives "Max Download Connections, Max Upload Connections."
				for(int i=0;i<invalidFields.size();i++){
					if(i==invalidFields.size()-1)
						errorText += invalidFields.elementAt(i) + ".";
					else
						errorText += invalidFields.elementAt(i) + ", ";
				}
				UiCommands.showAlert(
						"Warning",
						"Please fill up the following fields: \n"+errorText,
						null,
						4);						
			}
		} else if(c == UiCommands.helpCommand){
			// The shared vectors are cleared first; labels and help texts pair up by index.
			UiCommands.selectedItems.removeAllElements();
			UiCommands.tempItems.removeAllElements();
			UiCommands.selectedItems.addElement(new String("Max Download Connections: ")); //Label
			UiCommands.selectedItems.addElement(new String("Max Upload Connections: ")); //Label
			UiCommands.tempItems.addElement("The maximum no. of file downloads the client can perform at a time."); //Help Text
			UiCommands.tempItems.addElement("The maximum no. of file sharing the client can perform at a time."); //Help Text
			app.getTextDisplay().refresh("Max Connections",UiCommands.selectedItems,UiCommands.tempItems, 1);
			app.getDisplayManager().show(app.getTextDisplay());
		}
	}
	
	private Vector validateFields() {
		// Returns the shared UiCommands.validationErrors vector, which is cleared on each call, so
		// its contents last only until the next validation that uses it.
		UiCommands.validationErrors.removeAllElements();
		Vector validationErrors = UiCommands.validationErrors;
		if(maxDownloadField.getString() == null || maxDownloadField.getString().trim().length() == 0)
			validationErrors.addElement(new String("Max Download Connections"));
		if(maxUploadField.getString() == null || maxUploadField.getString().trim().length() == 0)
			validationErrors.addElement(new String("Max Upload Connections"));
		return validationErrors;
	}	
}
