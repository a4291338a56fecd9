package de.lanvibex.mybib.el.storage;

import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Provides maps between file extensions and logical content types.
 * <p>Instances of this class can not be created.
 * 
 */
public final class MimeTypes {
	
	/** The logger instance. */
	private final static Log LOG = LogFactory.getLog(MimeTypes.class);
	
	/** A map for finding the content types to some given file extensions. */
	private static Map<String, String> extensionToMime = new Hashtable<String, String>();
	
	/** A map for finding the file extensions to some given content types. */
	private static Map<String, String> mimeToExtension = new Hashtable<String, String>();
	
	/* preset initialisation of the maps */
	static {
		// Extension keys include the leading dot and are case-sensitive, so upper-case forms need
		// their own entries.
		extensionToMime.put(".mp2", "audio/mpeg");
		extensionToMime.put(".mp3", "audio/mpeg");
		extensionToMime.put(".aac", "audio/x-aac");
		extensionToMime.put(".wav", "audio/x-wav");
		extensionToMime.put(".3gp", "video/3gpp");
		extensionToMime.put(".avi", "video/x-msvideo");
		extensionToMime.put(".flv", "video/x-flv");
		extensionToMime.put(".mov", "video/quicktime");
		extensionToMime.put(".mp4", "video/mp4");
		extensionToMime.put(".mpg", "video/mpg");
		extensionToMime.put(".mpeg", "video/mpeg");
		extensionToMime.put(".wmv", "video/x-ms-wmv");
		extensionToMime.put(".webm", "video/webm");
		extensionToMime.put(".jpeg", "image/jpeg");
		extensionToMime.put(".jpg", "image/jpeg");
		extensionToMime.put(".png", "image/png");
		extensionToMime.put(".tiff", "image/tiff");
		extensionToMime.put(".tif", "image/tif");
		extensionToMime.put(".TIFF", "image/TIFF");
		extensionToMime.put(".TIF", "image/TIF");
		extensionToMime.put(".gif", "image/gif");
		extensionToMime.put(".ppm", "image/x-portable-pixmap");
		extensionToMime.put(".ogg", "application/ogg");
		extensionToMime.put(".pdf", "text/pdf");
		extensionToMime.put(".xml", "text/xml");
		extensionToMime.put(".mp7", "text/xml");
		// Each content type keeps only its last put, so the order of these lines decides the
		// extension returned for a type listed more than once.
		mimeToExtension.put("audio/x-aac", ".aac");
		mimeToExtension.put("audio/mpeg", ".mp3");
		mimeToExtension.put("audio/x-wav", ".wav");
		mimeToExtension.put("video/3gpp", ".3gp");
		mimeToExtension.put("video/x-msvideo", ".avi");
		mimeToExtension.put("video/x-flv", ".flv");
		mimeToExtension.put("video/quicktime", ".mov");
		mimeToExtension.put("video/mp4", ".mp4");
		mimeToExtension.put("video/mpg", ".mpg");
		mimeToExtension.put("video/mpeg", ".mpeg");
		mimeToExtension.put("video/x-ms-wmv", ".wmv");
		mimeToExtension.put("video/webm", ".webm");
		mimeToExtension.put("application/ogg", ".ogg");
		mimeToExtension.put("application/flash-video", ".flv");
		mimeToExtension.put("image/jpeg", ".jpg");
		mimeToExtension.put("image/png", ".png");
		mimeToExtension.put("image/tiff", ".tiff");
		mimeToExtension.put("image/tiff", ".tif");
		mimeToExtension.put("image/tiff", ".TIFF");
		mimeToExtension.put("image/tiff", ".TIF");
		mimeToExtension.put("image/gif", ".gif");
		mimeToExtension.put("image/x-portable-pixmap", ".ppm");
		mimeToExtension.put("application/ppm", ".ppm");
		mimeToExtension.put("text/pdf", ".pdf");
		mimeToExtension.put("application/pdf", ".pdf");
		mimeToExtension.put("text/xml", ".xml");
		mimeToExtension.put("text/xml", ".mp7");
	}

	/**
	 * Instantiates a new MIME types. The private modifier was set to avoid creating instances.
	 */
	private MimeTypes() {
	}
	
	/**
	 * Find a suitable extension to the given content type. The returned extension starts with a point (".").
	 * <p>If no extension was found, the returned value is ".bin".
	 *
	 * @param contentType the MIME type.
	 * @return the extension with dot, e.g. ".png".
	 */
	public static String extensionForContentType(String contentType) {
		// The assert is checked only when assertions are enabled; otherwise a null throws
		// NullPointerException on the next line.
		assert contentType != null;
		
		// The lookup is lower-cased, so only lower-case keys can ever match; "Image/PNG" finds
		// ".png".
		String contentTypeLowerCase = contentType.toLowerCase();
		String extension = mimeToExtension.get(contentTypeLowerCase);
		// Unknown types give ".bin" rather than null, with a warning logged.
		if (extension == null) {
			LOG.warn("no extension found for content type " + contentTypeLowerCase+ ", returning .bin");
			extension = ".bin";
		}
		return extension;
	}
}
