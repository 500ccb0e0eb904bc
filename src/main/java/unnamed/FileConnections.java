/*
 * Static helpers around the JSR-75 FileConnection API: listing roots and subfolders, checking
 * existence, size and free space, creating directories, and reading, writing, deleting and
 * chunk-reading files. Each method opens its own connection and closes it in a finally block, so
 * no connection outlives a call, and most first convert the path with StringUtils.toFileUrl.
 * Failures are caught and turned into a sentinel result of false, null or -1. writeToFile,
 * readFile, getChunkStream and checkAvailableSize are synchronized on the class, so none of these
 * four overlaps another.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

import tv.mbit.j2me.MBitJava;

public final class FileConnections {

	/**
	 * Returns null rather than an empty Vector when the device reports no roots, so callers must
	 * check for null before iterating.
	 */
	public static Vector listRootNames() {
		Vector result = null;
		Enumeration e;
		e = FileSystemRegistry.listRoots();
		if (e.hasMoreElements()) {
			result = new Vector();
		}
		while (e.hasMoreElements()) {
			result.addElement((String) e.nextElement());
		}
		return result;
	}

	/**
	 * Returns false for a null or blank path, a null URL from toFileUrl, or any exception; only
	 * the exception case is logged.
	 */
	public static boolean fileExists(final Logger logger, final String path) {
		boolean flag;
		flag = false;
		FileConnection fileConnection = null;
		try {
			if (path != null && path.trim().equals("") == false) {
				final String fileUrl = StringUtils.toFileUrl(path);
				if (fileUrl != null) {
                    fileConnection = (FileConnection) Connector.open(fileUrl);
                    if (fileConnection.exists()) {
                        flag = true;
                    }
				}
			}
		} catch (final Exception e) {
			logger.log(
					new StringBuffer().append(
							"[FileConnectionMgr] fileExists: ").append(e.toString())
							.toString());
		} finally {
			try {
				if (fileConnection != null) {
					fileConnection.close();
				}
			} catch (final Exception e) {
			}
		}
		return flag;
	}

	public static Vector listSubFolders(final MBitJava app,
			final String rootFolderName) {
		FileConnection fileConnection = null;
		Vector result = new Vector();
		Enumeration e = null;
		try {
			// rootFolderName is opened as given, without toFileUrl, so it must already be a file
			// URL; a SecurityException also shows a permission alert, and any failure leaves the
			// result empty.
			fileConnection = (FileConnection) Connector.open(rootFolderName);
			e = fileConnection.list();
			fileConnection.close();
		} catch (final SecurityException sc) {
			UiCommands.showAlert("", "Permission denied by user.",
					null, 2);
		} catch (final Exception e2) {
			app.getLogger().log(
					new StringBuffer().append(
							"FileConnectionMgr getAllSubFolders: ").append(
							e2.toString()).toString());
		} finally {
			try {
				if (fileConnection != null) {
					fileConnection.close();
				}
			} catch (final Exception e2) {
				app.getLogger()
						.log(
								new StringBuffer()
										.append(
												"[FileConnectionMgr] f-clause getAllSubFolders(): ")
										.append(e2.toString()).toString());
			}
		}
		String element;
		// e stays null when opening or listing failed, so the loop adds nothing; entries ending in
		// "/" are the directories returned by list(), and only they are kept.
		while (e != null && e.hasMoreElements()) {
			element = (String) e.nextElement();
			if (element.endsWith("/") == true) {
				result.addElement(element);
			}
		}
		return result;
	}

	// get appropriate folder
	public static String getDirectoryForMimeType(final String mimeType) {
		String result = null;
		// Picks a device folder property by the part before '/', case-insensitively: audio gives
		// fileconn.dir.music, video gives fileconn.dir.videos, and the other listed types give
		// fileconn.dir.photos, so "image/png" maps to the photos folder. A type with no '/' or an
		// unlisted prefix returns null, and mimeType must not be null.
		final int delimeterIdx = mimeType.indexOf('/');
		if (delimeterIdx != -1) {
			final String mediaType = mimeType.substring(0, delimeterIdx);
			if (mediaType.equalsIgnoreCase("application")) {
				result = System.getProperty("fileconn.dir.photos");
			} else if (mediaType.equalsIgnoreCase("audio")) {
				result = System.getProperty("fileconn.dir.music");
			} else if (mediaType.equalsIgnoreCase("example")) {
				result = System.getProperty("fileconn.dir.photos");
			} else if (mediaType.equalsIgnoreCase("image")) {
				result = System.getProperty("fileconn.dir.photos");
			} else if (mediaType.equalsIgnoreCase("message")) {
				result = System.getProperty("fileconn.dir.photos");
			} else if (mediaType.equalsIgnoreCase("model")) {
				result = System.getProperty("fileconn.dir.photos");
			} else if (mediaType.equalsIgnoreCase("multipart")) {
				result = System.getProperty("fileconn.dir.photos");
			} else if (mediaType.equalsIgnoreCase("text")) {
				result = System.getProperty("fileconn.dir.photos");
			} else if (mediaType.equalsIgnoreCase("video")) {
				result = System.getProperty("fileconn.dir.videos");
			}
		}
		return result;
	}

    public synchronized static long checkAvailableSize(final MBitJava app, String path) {
		FileConnection fileConnection = null;
		long availSize = -1L;
		// Returns the free bytes on the file system holding path, or -1 for a blank path or any
		// failure.
		if (path != null && path.trim().equals("") == false) {
				try {
					path = StringUtils.toFileUrl(path);
                    fileConnection = (FileConnection) Connector.open(path);
					availSize = fileConnection.availableSize();
				} catch (final Exception e) {
					app.getLogger().log(
							new StringBuffer().append(
									"FileConnectionMgr checkAvailableSize(): ")
									.append(e.toString()).toString());
				}finally {
					try {
						if (fileConnection != null) {
                            fileConnection.close();
						}
					} catch (final Exception e) {
						app.getLogger()
								.log(
										new StringBuffer()
												.append(
														"[FileConnectionMgr] f-clause checkAvailableSize(): ")
												.append(e.toString()).toString());
					}
				}
		}
		return availSize;
	}

    public static boolean createDirectory(final Logger logger, String path,
			final String folderName) {
		boolean isCreated = false;
		FileConnection fileConnection = null;
		// A blank path returns false without opening anything.
		if (path == null || path.trim().equals("") == true) {
			return isCreated;
		}
		try {
			System.out.println(new StringBuffer().append("Try Create DIr ")
					.append(path).append(folderName).append("/").toString());
			// The parts are joined directly, so path is expected to end with a separator; "Music/"
			// plus "new" opens "Music/new/".
			final String fileUrl = StringUtils.toFileUrl(new StringBuffer().append(path).append(
					folderName).append("/").toString());
            fileConnection = (FileConnection) Connector.open(fileUrl,
					javax.microedition.io.Connector.READ_WRITE);
			// An existing directory counts as success, so repeated calls keep returning true.
			if (fileConnection.exists()) {
				isCreated = true;
			} else {
				fileConnection.mkdir();
				isCreated = true;
			}
		} catch (final Exception e) {
			logger.log(new StringBuffer().append(
					"[FileConnectionMgr] createDirectory: ").append(path)
					.append(folderName).append(" ").append(e.toString()).toString());
		} finally {
			try {
				if (fileConnection != null) {
                    fileConnection.close();
				}
			} catch (final Exception e) {
				logger.log(new StringBuffer().append(
						"[FileConnectionMgr] f-clause createDirectory(): ").append(
						path).append(folderName).append(" ").append(e.toString())
						.toString());
			}
		}
		return isCreated;
	}

    public static long getFileSize(final Logger logger, final String path) {
		FileConnection fileConnection = null;
		// Stays -1 when the file cannot be opened or sized.
		long size = -1L;
		try {
            fileConnection = (FileConnection) Connector.open(StringUtils.toFileUrl(
					path));
			size = fileConnection.fileSize();
		} catch (final Exception e) {
			logger.log(new StringBuffer().append(
					"[FileConnectionMgr] getFileSize: ").append(e.toString())
					.toString());
		} finally {
			try {
				if (fileConnection != null) {
                    fileConnection.close();
				}
			} catch (final Exception e) {
				logger.log(new StringBuffer().append(
						"[FileConnectionMgr] f-clause getFileSize(): ").append(
						e.toString()).toString());
			}
		}
		return size;
	}

    public synchronized static boolean writeToFile(final Logger logger,
			String path, final byte[] data, final byte appendModeYn) {
		boolean isCompleted = false;
		FileConnection fileConnection = null;
		OutputStream outputStream = null;
		long fileSize = 0L;

		if (path == null || path.trim().equals("") == true) {
			return isCompleted;
		}
		try {
			path = StringUtils.toFileUrl(path);
            fileConnection = (FileConnection) Connector.open(path,
					javax.microedition.io.Connector.READ_WRITE);
			// A directory path is rejected with false before anything is created or written.
			if (fileConnection.isDirectory()) {
				fileConnection.close();
				return false;
			}
			if (!fileConnection.exists()) {
				fileConnection.create();
			} else {
				// For an existing file, appendModeYn 0 starts the stream at the current size, so
				// with 100 bytes present the data goes in from byte 100; any other value keeps
				// offset 0 and writes from the start. A newly created file is always written from
				// 0.
				if (appendModeYn == 0) {
					fileSize = fileConnection.fileSize();
				}
			}
			outputStream = fileConnection.openOutputStream(fileSize);
			// Null data still returns true once the file is created or opened, with nothing
			// written.
			if (data != null) {
				outputStream.write(data);
			}
			isCompleted = true;
		} catch (final Exception e) {
			logger.log(new StringBuffer().append(
					"[FileConnectionMgr] writeToFile: ").append(e.toString())
					.toString());
		} finally {
			try {
				if (fileConnection != null) {
                    fileConnection.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (final Exception e) {
				logger
						.log(new StringBuffer().append(
								"[FileConnectionMgr] f-clause writeToFile(): ")
								.append(e.toString()).toString());
			}
		}
		return isCompleted;
	}

    public synchronized static byte[] readFile(final Logger logger, String path) {

		byte[] data = null;
		FileConnection fileConnection = null;

		InputStream inputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;

		if (path == null || path.trim().equals("") == true) {
			return data;
		}
		try {
			path = StringUtils.toFileUrl(path);
            fileConnection = (FileConnection) Connector.open(path,
					javax.microedition.io.Connector.READ_WRITE);

			// Returns null for a blank path, a missing file, a directory or any read error;
			// otherwise the whole content.
			if (fileConnection.exists() && !fileConnection.isDirectory()) {
				inputStream = fileConnection.openInputStream();
				byteArrayOutputStream = new ByteArrayOutputStream();
				byte[] buffer = null;
				int count = 1;
				// Reads blocks of up to 32768 bytes until read returns -1, copying only the count
				// actually read, so a final partial block adds just its bytes.
				while (count != -1) {
					buffer = new byte[32768];
					count = inputStream.read(buffer);
					if (count != -1) {
						byteArrayOutputStream.write(buffer, 0, count);
					}
				}
				data = byteArrayOutputStream.toByteArray();
			} else {
				fileConnection.close();
			}
		} catch (final Exception e) {
			logger.log(new StringBuffer().append(
					"[FileConnectionMgr] readFile: ").append(e.toString())
					.toString());
		} finally {
			try {
				if (byteArrayOutputStream != null) {
					byteArrayOutputStream.close();
				}
				if (fileConnection != null) {
                    fileConnection.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (final Exception e) {
				logger
						.log(new StringBuffer().append(
								"[FileConnectionMgr] f-clause readFile(): ")
								.append(e.toString()).toString());
			}
		}
		return data;
	}

    public static boolean deleteFile(final Logger logger, String path) {
		boolean isDeleted = false;

		FileConnection fileConnection = null;
		// A blank path returns false without opening a connection; any failure from open or delete
		// also leaves false.
		if (path == null || path.trim().equals("") == true) {
			return isDeleted;
		}
		try {
			path = StringUtils.toFileUrl(path);
            fileConnection = (FileConnection) Connector.open(path,
					javax.microedition.io.Connector.READ_WRITE);
			fileConnection.delete();
			isDeleted = true;
		} catch (final Exception e) {
			// a failed deletion is reported only through the return value
		} finally {
			try {
				if (fileConnection != null) {
                    fileConnection.close();
				}
			} catch (final Exception e) {
				logger
						.log(new StringBuffer().append(
								"[FileConnectionMgr] f-clause deleteFile(): ")
								.append(e.toString()).toString());
			}
		}

		return isDeleted;
	}

	/**
	 * Returns the 1-based chunkNumber-th block of up to 32768 bytes, reading and discarding the
	 * blocks before it.
	 */
	public synchronized static byte[] getChunkStream(final Logger logger,
			final String path, final int chunkNumber) {
		FileConnection fileConnection = null;
		InputStream inputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		byte output[] = null;
		byte buffer[] = null;
		int byteRead = -1;
		long totalChunk = 0L;
		int chunkCount = 1;
		try {
			fileConnection = (FileConnection) Connector
					.open(StringUtils.toFileUrl(path));
			inputStream = fileConnection.openInputStream();
			byteArrayOutputStream = new ByteArrayOutputStream();
			long fileSize = -1L;
			fileSize = fileConnection.fileSize();
			// Rounds up, so a 70000-byte file gives 70000 / 32768 = 2 with remainder 4464, which
			// makes 3 chunks.
			totalChunk = fileSize / 32768L;
			if (fileSize % 32768L != 0L) {
				totalChunk++;
			}
			// Numbers above totalChunk return null; zero or negative numbers skip the loop and
			// return an empty array.
			if (chunkNumber <= totalChunk) {
				while (chunkCount <= chunkNumber) {
					buffer = new byte[32768];
					byteRead = inputStream.read(buffer);
					// Earlier reads are skipped, so for chunk 3 of the 70000-byte file two reads
					// are discarded and the third is kept. End of stream at the requested chunk
					// pushes chunkCount past chunkNumber and yields an empty array.
					if (chunkCount != chunkNumber || byteRead == -1) {
						chunkCount++;
						continue;
					}
					byteArrayOutputStream.write(buffer, 0, byteRead);
					break;
				}
				output = byteArrayOutputStream.toByteArray();
			}
		} catch (final Exception e) {
			logger.log(new StringBuffer().append("getChunkStream(): ").append(
					e.toString()).toString());
		} finally {
			try {
				if (fileConnection != null) {
                    fileConnection.close();
				}
				if (byteArrayOutputStream != null) {
					byteArrayOutputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (final Exception e) {
				logger
						.log(new StringBuffer().append("f-clause getChunkStream(): ")
								.append(e.toString()).toString());
			}
		}
		return output;
	}
}
