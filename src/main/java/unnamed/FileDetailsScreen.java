/*
 * Shows a read-only summary of one download: its name, MIME type, the default folder chosen from
 * the type's top-level part, its size on disk when that can be read, and the percentage
 * downloaded. All lines are appended once from the constructor, and Back returns to the previous
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import tv.mbit.j2me.MBitJava;

public final class FileDetailsScreen extends BaseForm {
	private DownloadInfo file;
	private Command backCommand = new Command("Back", Command.BACK, 0);

	public FileDetailsScreen(MBitJava app, String title, DownloadInfo selectedFile) {
		super(app, title);
		file = selectedFile;
		// refresh appends to the form without clearing it, so running it twice on one instance
		// would repeat every line.
		refresh();
	}

	private void refresh() {
		if (file != null) {
			append("Filename: " + file.filename + "\n");
			append("File Type: " + file.mimeType + "\n");
			String path = "";
			// Only the part before the first slash picks the folder: "audio/mpeg" gives "audio". A
			// type with no slash, or any other top level, leaves path empty.
			int slashIndex = file.mimeType.indexOf('/');
			if (slashIndex != -1) {
				String fileType = file.mimeType.substring(0, slashIndex);
				if (fileType.equalsIgnoreCase("audio")) {
					path = app.getSettings().musicDefaultFolder;

				}
				else if (fileType.equalsIgnoreCase("image")) {
					path = app.getSettings().picturesDefaultFolder;

				}
				else if (fileType.equalsIgnoreCase("video")) {
					path = app.getSettings().videosDefaultFolder;

				}
			}
			if (path != "") {
				int idx = path.indexOf("///");
				if (idx != -1) {
					try {
						append("Directory: " + path.substring(idx + 3, path.length()) + "\n");
					}
					catch (Exception e) {
						logger.log("[Get ///] " + e.toString());
					}
				}
			}

			long size = FileConnections.getFileSize(logger, path + file.filename);

			// A size of -1 from the lookup leaves out the size line.
			if (size != -1) {
				append("File size: " + StringUtils.formatSize(size) + "\n");
			}
			append("Downloaded: " + file.getPercentageDownloaded() + "%\n");
		}

		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == backCommand)
			app.getDisplayManager().goBack();

	}
}
