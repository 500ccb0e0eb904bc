package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import tv.mbit.j2me.MBitJava;

/**
 * Form for creating a group; only the name is required.
 */
public final class CreateGroupForm extends BaseForm 
{
	// declare variables	
	private TextField groupNameField = null;
	private TextField descriptionField = null;
	
	/***
	 * CreateGroupForm
	 * @param parent
	 * @param title
	 */
	public CreateGroupForm(MBitJava parent, String title) 
	{
		super(parent, title);
		
		// initialize the fields
		groupNameField = new TextField("Group Name: ", "", 100, TextField.ANY);
		// Created and passed to addGroup but never appended to the form, so its value stays "".
		descriptionField = new TextField("Description: ", "", 256, TextField.ANY);
		
		// add components to the field
		append(groupNameField);
		
		// add commands
		addCommand(UiCommands.okCommand);
		addCommand(UiCommands.backCommand);
		
		// set the command listener
		setCommandListener(this);		
	}
	
	public final void commandAction(Command command, Displayable displayable) 
	{
		if (command == UiCommands.backCommand)
		{
			app.getDisplayManager().goBack();
		}
		else if(command == UiCommands.okCommand) 
		{
			// collect the labels of the empty required fields
			Vector v = getEmptyFieldLabels();
			
			// Submits only when no required field is empty; otherwise lists the missing labels in
			// an alert.
			if(v == null || v.size() == 0) 
			{
				// invoke the groups controller's addGroup()
				GroupsController grpCtrlr = (GroupsController)app.getController((byte) 1);
				
				grpCtrlr.addGroup(true, groupNameField.getString(), descriptionField.getString());
			}
			else 
			{
				String value = "";
				
				for(int i = 0; i < v.size(); i++) 
				{
					if(i == v.size() - 1) 
					{
						value += v.elementAt(i) + ".";
					}
					else 
					{
						value += v.elementAt(i) +  ", ";
					}
				}
				
				UiCommands.showAlert("Warning", "Please fill up the following fields: \n" + value, 
				                     null, 4); 
			}
		}
	}
	
	/***
	 * collects the labels of the required fields that are empty
	 * @return
	 */
	private Vector getEmptyFieldLabels() 
	{
		UiCommands.validationErrors.removeAllElements();
		
		if (groupNameField.getString() == null || groupNameField.getString().trim().length() == 0) 
		{
		    UiCommands.validationErrors.addElement(new String("Group Name"));
		}		
		
		return UiCommands.validationErrors;
	}
}
