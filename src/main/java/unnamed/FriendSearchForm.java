/*
 * Lets the user enter a keyword and pick one friend, then starts a file search by that friend's
 * name through the media library controller. The names come from every group the data manager
 * holds, flattened into one array once at construction, so the choice group's selected index is
 * also an index into friendNames. Back returns to the previous screen; OK checks the keyword first
 * and the selection second before searching.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import tv.mbit.j2me.MBitJava;

public final class FriendSearchForm extends BaseForm
{
	// Friend selection for Friend search UI component
	private TextField keywordField;
	private ChoiceGroup friendChoice;
	/**
	 * Read only while building friendNames, so later changes to the groups do not reach the choice
	 * list.
	 */
	private Vector groups; /* groups of the data manager */
	private String[] friendNames;
	
	/**
	 * Passed through unchanged to the search call.
	 */
	private byte shareType; 
	
	public FriendSearchForm(MBitJava app, String title, String keyword, byte shareType)
	{
		super(app, title);
		this.shareType = shareType;
		
		groups = app.getDataManager().groups;
		friendNames = collectFriendNames();
		// Accepts up to 1000 characters with constraint 0, which is TextField.ANY; the exclusive
		// choice group allows one friend.
		keywordField = new TextField("Enter Keyword:\n", keyword, 1000, 0);
		friendChoice = new ChoiceGroup("Select Friend: ", ChoiceGroup.EXCLUSIVE, friendNames, null);
		append(keywordField);
		append(friendChoice);
		addCommand(UiCommands.backCommand);
		addCommand(UiCommands.okCommand);
		setCommandListener(this);
	}
	
	/**
	 * Returns the names of all friends, listed group by group.
	 * 
	 */
	private String[] collectFriendNames()
	{
		// Stays empty when there are no groups, so the choice group then starts with no entries.
		String[] names = new String[0];
		int j = 0;
		
		if (groups != null)
		{
			// The first pass sizes the array to the total member count and the second fills it, so
			// a friend in two groups appears twice.
			int memberCount = 0;
			
			for (int i = 0; i < groups.size(); i++)
				memberCount = memberCount + ((UserGroup) groups.elementAt(i)).members.size();
			names = new String[memberCount];

			for (int i = 0; i < groups.size(); i++)
			{
				final Vector members;
				
				members = ((UserGroup) groups.elementAt(i)).members;
				
				if (members != null)
				{
					for (int k = 0; k < members.size(); k++)
					{
						names[j] = ((Friend) members.elementAt(k)).name;
						j = j + 1;
					}
				}
			}
		}
		
		return names;
	}
	
	
	public final void commandAction(Command command, Displayable disp) 
	{
		//=================================================================
		if (command == UiCommands.backCommand)
		{
			app.getDisplayManager().goBack();
		}
		//=================================================================
		else if (command == UiCommands.okCommand)
		{
			final int selectedIndex = friendChoice.getSelectedIndex();
			String userName = "";
			
			if (selectedIndex != -1)
			{
				userName = friendNames[selectedIndex];
			}
			
			// A blank or space-only keyword is rejected before the selection is checked, while the
			// untrimmed text is what the search receives.
			if (keywordField.getString().trim().equals(""))
			{
				UiCommands.showAlert("Warning", "Please enter a keyword!", null, 4);
			}
			else if (selectedIndex < 0)
			{
				UiCommands.showAlert("Warning", "Please select a user!", null, 4);
			}
			else
			{
				MediaLibController controller = (MediaLibController) app.getController((byte) 4);
				controller.searchFilesByUsername(true, keywordField.getString(), userName, shareType, 1, -1);
			}
		}
	}
}
