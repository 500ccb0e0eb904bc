package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import tv.mbit.j2me.MBitJava;

/**
 * Form for editing an existing group; the name is required and the change is sent through
 * updateGroup.
 */
public final class EditGroupForm extends BaseForm 
{
	// declare variables	
	private TextField groupNameField = null;
	private TextField descriptionField = null;	
	private UserGroup group = null;
	private static Command editCommand = null;
	
	static
	{
		// init the command
		editCommand = new Command("Edit", Command.OK, 1);		
	}
	
	/***
	 * EditGroupForm
	 * @param parent
	 * @param title
	 * @param group
	 */
	public EditGroupForm(MBitJava parent, String title, UserGroup group) 
	{
		super(parent, title);
		
		// set user group
		this.group = group;
		
		// initialize the fields
		groupNameField = new TextField("Group Name: ", this.group.groupName, 100, TextField.ANY);
		// The field is never appended, so the group's description is sent back unchanged.
		descriptionField = new TextField("Description: ", this.group.groupDescription, 256, TextField.ANY);
		
		// add components to the field
		append(groupNameField);
		
		// add commands
		addCommand(editCommand);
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
		else if(command == editCommand) 
		{
			// collect the labels of the empty required fields
			Vector v = getEmptyFieldLabels();
			
			if(v == null || v.size() == 0) 
			{
				// invoke the groups controller's updateGroup()
				GroupsController grpCtrlr = (GroupsController)app.getController((byte) 1);
				
				// The group id comes from the group given to the constructor; only the name can be
				// edited on screen.
				grpCtrlr.updateGroup(true, group.groupId, groupNameField.getString(), descriptionField.getString());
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
