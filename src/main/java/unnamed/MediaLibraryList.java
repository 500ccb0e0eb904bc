/*
 * Shows the library files of one media kind, with an icon per share status, under a leading
 * "<<Share ...>>" row that opens AddToLibraryList. Rows come from the data manager's cache into
 * items, so file row n is items element n - 1, and each command passes that entry to controller 4
 * cast as MediaLibController. Removing or un-sharing a shared file first asks through an alert
 * whose Continue and No return to this same listener. findMediaFile maps the kind to its library
 * store to fetch the full record for publishing and details.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import tv.mbit.j2me.MBitJava;

public final class MediaLibraryList extends MediaKindList {

	/**
	 * noShareIcon is left null, so files with status 0 show only their name.
	 */
	private Image noShareIcon, sharedIcon, publishedIcon, publishedSharedIcon;
	private Command openCommand, addToLibraryCommand, shareCommand,
			unshareCommand, publishCommand, unpublishCommand, detailsCommand,
			removeCommand;
	/**
	 * Element i belongs to list row i + 1, since row 0 is the leading share row.
	 */
	private Vector items = new Vector();

	public MediaLibraryList(MBitJava app, String title,
			byte kind) {
		super(app,title,Choice.IMPLICIT,kind);
		
		// If an image fails, it and the ones after it stay null and those rows show no icon.
		try {
			this.noShareIcon = null;
			sharedIcon = Image.createImage("/sharestatus/shared.gif");
			publishedIcon = Image.createImage("/sharestatus/published.gif");
			publishedSharedIcon = Image
					.createImage("/sharestatus/published_shared.gif");
		} catch (Exception ex) {
			logger.log("AllMediaMainLs: " + ex.toString());
		}

		this.openCommand = new Command("Open File",
				Command.ITEM, 1);
		this.addToLibraryCommand = new Command(
				"Add File/Folder to Library",
				Command.ITEM, 1);
		this.shareCommand = new Command(
				"Share with Friends", Command.ITEM,
				1);
		this.unshareCommand = new Command(
				"Un-share", Command.ITEM, 1);
		// Only the label depends on the brand; the same command field is matched in commandAction.
		if(NetworkConfig.isMainBrand){
			this.publishCommand = new Command(
					"Publish", Command.ITEM, 1);
		} else {
			this.publishCommand = new Command(
					"Publish to Web", Command.ITEM, 1);
		}
		this.unpublishCommand = new Command(
				"Un-publish", Command.ITEM, 1);
		this.detailsCommand = new Command("Details",
				Command.ITEM, 1);
		this.removeCommand = new Command(
				"Remove from Library", Command.ITEM, 1);

		this.populate();
	}

	public final void populate() {
		// Replaces items with the cached entries for this kind; the rows built below follow its
		// order.
		items = app.getDataManager().getCacheList(kind, (byte) 0);
		Image icon = null;

		// Kinds 0, 1 and 2 (image, music, video) each get their own wording for the leading row.
		switch (kind) {
		case 0:
			append("<<Share an Image>>", null);
			break;
		case 1:
			append("<<Share a Music>>", null);
			break;
		case 2:
			append("<<Share a Video>>", null);
			break;
		}

		// append the items
		for (int i = 0; i < items.size(); i++) {
			byte status = ((FileEntry) items.elementAt(i)).status;
			
			// status: 0 not shared, 1 shared, 2 published, 3 published and shared
			if (status == 0) {
				icon = noShareIcon;
			} else if (status == 1) {
				icon = sharedIcon;
			} else if (status == 3) {
				icon = publishedSharedIcon;
			} else if (status == 2) {
				icon = publishedIcon;
			}
			append(((FileEntry) items.elementAt(i)).fileName, icon);
		}

		addCommand(UiCommands.backCommand);
		addCommand(this.addToLibraryCommand);

		// More than one row means at least one file; with only the share row, just Back and Add
		// are offered.
		if (this.size() > 1) {
			addCommand(this.openCommand);
			addCommand(this.shareCommand);
			addCommand(this.unshareCommand);
			addCommand(this.publishCommand);
			addCommand(this.unpublishCommand);
			addCommand(this.detailsCommand);
			// Makes pressing select on a row fire detailsCommand, which the details branch
			// handles.
			setSelectCommand(this.detailsCommand);

			addCommand(this.removeCommand);
		}

		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		// Stays -1 when the list has no rows.
		int selectedIndex = -1;
		if (this.size() != 0) {
			selectedIndex = getSelectedIndex();
		}

		// No comes from the removal warning alert below, so it returns to this list like Back.
		if (c == UiCommands.backCommand || c == UiCommands.noCommand) {
			app.getDisplayManager().goBack();
		} else if (c == this.openCommand || selectedIndex == 0
				|| c == this.addToLibraryCommand) {

			// Otherwise Open on row 3 opens items element 2, the third file.
			if (selectedIndex == 0 || c == this.addToLibraryCommand) {
				logger
						.log("c == cmOpenFile || selectedIndex==0 || c == cmAddToLib");
				app.getDisplayManager().show(
						new AddToLibraryList(app, "Add To Library",
								"", kind));
			} else {
				((MediaLibController) app
						.getController((byte) 4))
						.openMediaFile((FileEntry) items
								.elementAt(selectedIndex - 1), kind);
			}

		} // Share with Friends
		// note: "<<Share ...>>" is the first item, so shift selectedIndex by
		// -1
		else if (c == this.shareCommand) {
			if (this.size() != 0) {
				logger.log("c == cmShareWithFriends");
				((MediaLibController) app
						.getController((byte) 4))
						.chooseShareGroup((FileEntry) items
								.elementAt(selectedIndex - 1), kind);
			}
		} else if (c == this.unshareCommand) {
			if (this.size() != 0) {
				FileEntry item = (FileEntry) items.elementAt(selectedIndex - 1);
				// Un-share goes ahead only for status 1 (shared) and 3 (published and shared).
				if (item.status == 0) {
					UiCommands
							.showAlert(
									"Info",
									"This file is not shared with friends. It may not be un-shared.",
									null, 3);
					return;
				} else if (item.status == 2) {
					UiCommands.showAlert("Info",
							"This file is published. Please un-publish it instead.", null,
							3);
					return;
				}

				((MediaLibController) app
						.getController((byte) 4))
						.unshareWithFriends(true, item, kind);
			}
		} else if (c == this.publishCommand) {
			MediaLibraryFile mediaFile = findMediaFile(kind,
					(FileEntry) items.elementAt(selectedIndex - 1));
			if (this.size() != 0) {
				((MediaLibController) app
						.getController((byte) 4))
						.showPublishScreen((FileEntry) items
								.elementAt(selectedIndex - 1), kind, mediaFile);
			}
		} else if (c == this.unpublishCommand) {
			// Un-publish goes ahead only for status 2 (published) and 3 (published and shared).
			if (((FileEntry) items.elementAt(selectedIndex - 1)).status == 0) {
				UiCommands
						.showAlert(
								"Info",
								"This file is not published. It may not be un-published.",
								null, 3);
				return;
			} else if (((FileEntry) items.elementAt(selectedIndex - 1)).status == 1) {
				UiCommands.showAlert("Info",
						"This file is shared with friends. Please un-share it instead.", null,
						3);
				return;
			}

			((MediaLibController) app
					.getController((byte) 4))
					.unPublishFromChannel(true, (FileEntry) items
							.elementAt(selectedIndex - 1), kind);
		} else if (c == this.removeCommand) {
			if (this.size() != 0) {
				// A file that is neither shared nor published is removed at once; any other status
				// needs Continue on the warning first.
				if (((FileEntry) items.elementAt(selectedIndex - 1)).status == 0) {
					((MediaLibController) app
							.getController((byte) 4))
							.removeFromLibrary((FileEntry) items
									.elementAt(selectedIndex - 1), kind);
					Alert a = new Alert("Info",
							"The file has been removed from the library!",
							null, AlertType.INFO);
					// A fresh instance is built so the list reflects the removal; the alert is
					// shown before it. Both are queued, after this list that the host's Menu gives
					// back.
					app.getDisplay().setCurrent(new MediaLibraryList(app,
									MenuLabels.menuLabels[kind][1], kind));
					app.getDisplay().setCurrent(a);
				} else {
					Alert a = new Alert("Warning",
							"You are removing a shared file. This will unshare the file too. Continue?",
							null, AlertType.ALARM);
					a.addCommand(UiCommands.continueCommand);
					a.addCommand(UiCommands.noCommand);
					// Continue and No on the warning come back here, to the continueCommand and
					// noCommand branches.
					a.setCommandListener(this);
					app.getDisplayManager().show(a);
				}
			}
		} else if (c == UiCommands.continueCommand) {
			((MediaLibController) app
					.getController((byte) 4))
					.simpleUnShareAndRemove(true, this, (FileEntry) items
							.elementAt(selectedIndex - 1), kind);
		} else if (c == UiCommands.confirmCommand) {
			// Same split as Remove: status 0 is removed at once, others go through un-share and
			// remove.
			if (((FileEntry) items.elementAt(selectedIndex - 1)).status == 0) {
				((MediaLibController) app
						.getController((byte) 4))
						.removeFromLibrary((FileEntry) items
								.elementAt(selectedIndex - 1), kind);
				Alert a = new Alert("Info",
						"The file has been removed from the library!", null,
						AlertType.INFO);
				// The two-argument setCurrent shows the alert and then the freshly built list once
				// the alert is dismissed.
				app.getDisplay().setCurrent(a,
						new MediaLibraryList(app,
								MenuLabels.menuLabels[kind][1], kind));
			} else {
				((MediaLibController) app
						.getController((byte) 4))
						.simpleUnShareAndRemove(true, this, (FileEntry) items
								.elementAt(selectedIndex - 1), kind);
			}
		} else if ((c == this.detailsCommand || c == List.SELECT_COMMAND)
				&& this.size() > 1) {
			// Nothing is shown when the store has no record for the entry.
			MediaLibraryFile f = findMediaFile(kind, (FileEntry) items
					.elementAt(selectedIndex - 1));
			if (f != null) {
				System.out.println("mediaLibType: " + kind);
				System.out.println("mediaLibFile: " + f);
				FileDetailsForm a = new FileDetailsForm(app, "", f);
				app.getDisplayManager().show(a);
			}
		}
	}

	/**
	 * Kind 0, 1 or 2 picks record store 6, 7 or 8 and looks the file up by the entry's part; any
	 * other kind gives null.
	 */
	private MediaLibraryFile findMediaFile(byte type, FileEntry fe) {
		MediaLibraryFile file = null;

		switch (type) {
		case 0:
			file = ((ImageLibraryStore) app
					.getRS((byte) 6))
					.getMediaLibraryFileByRsid(fe.part);
			break;
		case 1:
			file = ((MusicLibraryStore) app
					.getRS((byte) 7))
					.getMediaLibraryFileByRsid(fe.part);
			break;
		case 2:
			file = ((VideoLibraryStore) app
					.getRS((byte) 8))
					.getMediaLibraryFileByRsid(fe.part);
			break;
		}

		return file;
	}

}
