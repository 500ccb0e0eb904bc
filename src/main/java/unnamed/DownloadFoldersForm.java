/*
 * Shows the four default download folders from the app settings, each converted from its file URL
 * for display, and offers one edit command per folder. Each edit command opens a
 * FolderBrowserForm, passing 0 for channels, 1 for images, 2 for music and 3 for videos. Back
 * returns to the previous screen, and help fills the shared UiCommands vectors before showing the
 * app's text display.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import tv.mbit.j2me.MBitJava;

public final class DownloadFoldersForm extends BaseForm {

	/**
	 * Kept as fields so commandAction can tell them apart by reference; all four share type OK and
	 * priority 1.
	 */
	private Command editChannelsCommand,
			editImagesCommand, editMusicCommand, editVideosCommand;

	public DownloadFoldersForm(MBitJava app, String title) {

		super(app, title);

		StringItem channelsItem;
		StringItem imagesItem;
		StringItem musicItem;
		StringItem videosItem;
		channelsItem = new StringItem("My Channels Folder: ", StringUtils
				.fromFileUrl(app.getSettings().channelsDefaultFolder));
		imagesItem = new StringItem("My Images Folder: ", StringUtils
				.fromFileUrl(app.getSettings().picturesDefaultFolder));
		musicItem = new StringItem("My Music Folder: ", StringUtils
				.fromFileUrl(app.getSettings().musicDefaultFolder));
		videosItem = new StringItem("My Videos Folder: ", StringUtils
				.fromFileUrl(app.getSettings().videosDefaultFolder));

		this.append(channelsItem);
		this.append(imagesItem);
		this.append(musicItem);
		this.append(videosItem);				
		
		editChannelsCommand = new Command("Edit Channels Folder",
				Command.OK, 1);
		editImagesCommand = new Command("Edit Images Folder", Command.OK, 1);
		editMusicCommand = new Command("Edit Music Folder", Command.OK, 1);
		editVideosCommand = new Command("Edit Videos Folder", Command.OK, 1);
		
		// Back and help are shared command objects from UiCommands, which commandAction matches by
		// reference.
		this.addCommand(UiCommands.backCommand);
		this.addCommand(editChannelsCommand);
		this.addCommand(editImagesCommand);
		this.addCommand(editMusicCommand);
		this.addCommand(editVideosCommand);
		this.addCommand(UiCommands.helpCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(final Command c, final Displayable d) {
		if (c == UiCommands.backCommand) {
			app.getDisplayManager().goBack();
                        return;
		}
		else if (c == editChannelsCommand) {
			app.getDisplayManager().show(
					new FolderBrowserForm(app, "Select Download Folders",
							"", (byte) 0));			
		} 
		else if (c == editImagesCommand) {
			app.getDisplayManager().show(
					new FolderBrowserForm(app, "Select Download Folders",
							"", (byte) 1));
		} 
		else if (c == editMusicCommand) {
			app.getDisplayManager().show(
					new FolderBrowserForm(app, "Select Download Folders",
							"", (byte) 2));
		} 
		else if (c == editVideosCommand) {
			app.getDisplayManager().show(
					new FolderBrowserForm(app, "Select Download Folders",
							"", (byte) 3));
		} else if (c == UiCommands.helpCommand) {
			// build a list of string describing on the guidelines
                    UiCommands.selectedItems.removeAllElements();
                    // Both shared vectors are emptied before refilling so entries from an earlier
                    // help screen do not carry over; selectedItems gets the title line and
                    // tempItems the matching text at the same position.
                    UiCommands.tempItems.removeAllElements();
			UiCommands.selectedItems.addElement(new String(
					"Download Folders "));
			UiCommands.tempItems
					.addElement("This shows the default folders that downloaded media (podcasts, pictures, music and videos) will be saved.\n\nYou may edit the folders from the Options menu.");
		
			// The text display is refreshed with the new vectors before it is shown, so its
			// content is already in place when it appears.
			app.getTextDisplay().refresh("Download Folders Help",
					UiCommands.selectedItems, UiCommands.tempItems,
					1);							
			app.getDisplayManager().show(app.getTextDisplay());
		}
	}
}
