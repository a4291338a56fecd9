package de.lanvibex.mybib.el.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class FileUtil provides some common methods for manipulating files. 
 *
 */
public final class FileUtil {
	
	/** The logger instance. */
	private final static Log LOG = LogFactory.getLog(FileUtil.class);
	
	/**
	 * Instantiates a new file util. The private modifier was set to avoid creating instances.
	 */
	private FileUtil() {
	}

	/**
	 * Reads the contents of a file to a byte array.
	 * 
	 * @param file the file to be read.
	 * @return byte[] the file content.
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static byte[] readFile(File file) throws IOException {
		FileInputStream fis = null;
		try {
			long fileLength = file.length();
			// The length must fit in an int because readFully allocates one array. A missing or
			// empty file has length 0, and readFully then throws IndexOutOfBoundsException.
			if (fileLength > Integer.MAX_VALUE) {
				// the file is too large
				throw new IOException("File \"" + file.getCanonicalPath() + "\" is too large to process");
			}
			// create a file input stream and read
			fis = new FileInputStream(file);
			return StreamUtil.readFully(fis, (int) fileLength);
		} finally {
			// This runs on every path, also when the stream was never opened, because
			// closeInputStream accepts null.
			StreamUtil.closeInputStream(fis);
		}
	}
	
	/**
	 * Writes the content of a byte array to a file.
	 * 
	 * @param file the file to be written.
	 * @param data the byte array with the file content.
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static void writeFile(File file, byte[] data) throws IOException {
		// Parent directories are created first. A bare name has no parent and is written relative
		// to the working directory. An existing file is truncated.
		if (file.getParentFile() != null && !createDirectories(file.getParentFile())) {
			throw new IOException("could not create directories " + file.getParentFile());
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(data);
		} finally {
			StreamUtil.closeOutputStream(fos);
		}
	}

	/**
	 * Deletes a file or directory including all subfiles and subfolders.
	 * 
	 * @param file the file or the directory, respectively.
	 * @return true, if successful.
	 */
	public static boolean deleteRecursively(final File file) {
		// A null or absent file counts as already deleted.
		if (file == null || !file.exists()) {
			return true;
		}
		boolean retValue = true;
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// listFiles returns null on an I/O error; the children are skipped, and deleting the
			// directory itself then fails if it is not empty.
			if (files != null) {
				// files and folders in the directory, remove them first
				for (File child : files) {
					boolean ret = deleteRecursively(child);
					if (!ret) {
						LOG.warn("could not delete " + child);
					}
					// A failure does not stop the walk; the rest is still deleted, and the result
					// is false if any deletion failed.
					retValue &= ret;
				}
			}
		}
		// delete the file or directory
		boolean ret = file.delete();
		if (!ret) {
			LOG.warn("could not delete " + file);
		}
		retValue &= ret;
		return retValue;
	}

	/**
	 * Creates all directories in the file path of a given directory.
	 * 
	 * @param dir the directory to be created.
	 * @return true, if successful.
	 */
	public static boolean createDirectories(final File dir) {
		// mkdirs returns false when the directory already exists, so success is judged by
		// isDirectory instead.
		dir.mkdirs();
		return dir.isDirectory();
	}


}
