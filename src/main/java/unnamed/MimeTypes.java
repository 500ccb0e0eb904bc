/*
 * Maps file name extensions to MIME types through a static table filled on first use. It also
 * picks a save folder from a MIME type's top-level media type using the app settings. The fallback
 * type application/unknown has no audio, image or video prefix, so it lands in the photo folder.
 */
package unnamed;

import java.util.Hashtable;

import tv.mbit.j2me.MBitJava;

public final class MimeTypes {

	/**
	 * Public and mutable; keys are lower-case extensions without the dot.
	 */
	public static final Hashtable mimeTypes = new Hashtable();

	/* Add more mime-types if required here*/
	public static void initMimeTypes() {
		// Calling this again puts the same pairs, so repeated calls leave the table unchanged.
		mimeTypes.put("txt", "text/plain");

		mimeTypes.put("jpeg", "image/jpeg");
		mimeTypes.put("jpg", "image/jpeg");
		mimeTypes.put("jpe", "image/jpeg");
		mimeTypes.put("gif", "image/gif");
		mimeTypes.put("png", "image/png");
		mimeTypes.put("bmp", "image/bmp");
		mimeTypes.put("ico", "image/x-icon");
		mimeTypes.put("ief", "image/ief");
		mimeTypes.put("tiff", "image/tiff");
		mimeTypes.put("tif", "image/tiff");
		mimeTypes.put("djvu", "image/vnd.djvu");
		mimeTypes.put("djv", "image/vnd.djvu");
		mimeTypes.put("wbmp", "image/vnd.wap.wbmp");
		mimeTypes.put("ras", "image/x-cmu-raster");
		mimeTypes.put("pnm", "image/x-portable-anymap");
		mimeTypes.put("pbm", "image/x-portable-bitmap");
		mimeTypes.put("pgm", "image/x-portable-graymap");
		mimeTypes.put("ppm", "image/x-portable-pixmap");
		mimeTypes.put("rgb", "image/x-rgb");
		mimeTypes.put("xbm", "image/x-xbitmap");
		mimeTypes.put("xpm", "image/x-xpixmap");
		mimeTypes.put("xwd", "image/x-xwindowdump");
		mimeTypes.put("svg", "image/svg+xml");

		mimeTypes.put("au", "audio/basic");
		mimeTypes.put("snd", "audio/basic");
		mimeTypes.put("wav", "audio/x-wav");
		mimeTypes.put("midi", "audio/midi");
		mimeTypes.put("mid", "audio/midi");
		mimeTypes.put("kar", "audio/midi");
		mimeTypes.put("mpga", "audio/mpeg");
		mimeTypes.put("mp3", "audio/mpeg");
		mimeTypes.put("aif", "audio/x-aiff");
		mimeTypes.put("aiff", "audio/x-aiff");
		mimeTypes.put("aifc", "audio/x-aiff");
		mimeTypes.put("jts", "audio/x-tone-seq");
		mimeTypes.put("rng", "audio/x-nokia-rng");
		mimeTypes.put("amr", "audio/amr");
		mimeTypes.put("m3u", "audio/x-mpegurl");
		mimeTypes.put("ra", "audio/x-pn-realaudio");
		mimeTypes.put("ram", "audio/x-pn-realaudio");
		mimeTypes.put("rm", "audio/x-pn-realaudio");
		mimeTypes.put("rpm", "audio/x-pn-realaudio-plugin");
		mimeTypes.put("wma", "audio/x-ms-wma");
		mimeTypes.put("aac", "audio/x-aac");

		mimeTypes.put("3gp", "video/3gpp");
		mimeTypes.put("mp2", "video/mpeg");
		mimeTypes.put("mpeg", "video/mpeg");
		mimeTypes.put("mpg", "video/mpeg");
		mimeTypes.put("mpe", "video/mpeg");
		mimeTypes.put("mp4", "video/mp4");
		mimeTypes.put("qt", "video/quicktime");
		mimeTypes.put("mov", "video/quicktime");
		mimeTypes.put("mxu", "video/vnd.mpegurl");
		mimeTypes.put("avi", "video/x-msvideo");
		mimeTypes.put("movie", "video/x-sgi-movie");
		mimeTypes.put("asf", "video/x-ms-asf");
		mimeTypes.put("asr", "video/x-ms-asf");
		mimeTypes.put("wmv", "video/x-ms-wmv");
	}

	public static Hashtable getMimeTypes() {
		// Fills the table lazily the first time it is found empty.
		if(mimeTypes.isEmpty()) {
			initMimeTypes();
		}
		return mimeTypes;
	}

	public static String getMimeType(String filename) {
		String mime = null;
		String extension = null;

		// Takes the text after the last dot; with no dot, lastIndexOf gives -1 and the whole name
		// becomes the key. For example, Song.MP3 gives mp3, and readme gives readme.
		extension = filename.substring(filename.lastIndexOf('.') + 1);
		extension = extension.toLowerCase();
		mime = (String) getMimeTypes().get(extension);
		// Unmatched extensions, including names with no dot, fall back to application/unknown.
		if(mime == null) {
			mime = "application/unknown";
		}
		return mime;
	}

	public static String getSaveDirectory(String mimeType, MBitJava app) {
		// photo directory is the default when the media type is not recognised
		String saveDirectory = System.getProperty("fileconn.dir.photos");
		String mediaType;
		int slashIndex;

		// Only the part before the first slash matters; for example, video/mp4 picks
		// videosDefaultFolder. A type without a slash, or with another media type, keeps the photo
		// directory.
		slashIndex = mimeType.indexOf('/');
		if (slashIndex != -1) {
			mediaType = mimeType.substring(0, slashIndex);

			if (mediaType.equalsIgnoreCase("audio")) {
				saveDirectory = app.getSettings().musicDefaultFolder;
			} else if (mediaType.equalsIgnoreCase("image")) {
				saveDirectory = app.getSettings().picturesDefaultFolder;
			} else if (mediaType.equalsIgnoreCase("video")) {
				saveDirectory = app.getSettings().videosDefaultFolder;
			}
		}
		// The photo default comes from System.getProperty, which returns null on devices that do
		// not define fileconn.dir.photos.
		return saveDirectory;
	}
}
