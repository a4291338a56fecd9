package de.lanvibex.mybib.el.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>The Class StreamUtil defines static methods for dealing with streams.
 * 
 */
public class StreamUtil {

	/** The logger instance. */
	private final static Log LOG = LogFactory.getLog(StreamUtil.class);

	/**
	 * Closes the given input stream if not equal to null. Exceptions are ignored.
	 * @param input the input stream.
	 */
	public static void closeInputStream(InputStream input) {
		// Null is accepted and close failures are only logged, so these can run in finally blocks
		// without hiding the first exception.
		try {
			if (input != null)
				input.close();
		} catch (Exception x) {
			LOG.debug("closing input stream", x);
		}
	}

	/**
	 * Closes the given output stream if not equal to null. Exceptions are ignored.
	 * @param output the outut stream.
	 */
	public static void closeOutputStream(OutputStream output) {
		try {
			if (output != null)
				output.close();
		} catch (Exception x) {
			LOG.debug("closing output stream", x);
		}
	}

	/**
	 * Closes the given reader if not equal to null.Exceptions are ignored.
	 * @param r the reader.
	 */
	public static void closeReader(Reader r) {
		try {
			if (r != null)
				r.close();
		} catch (Exception x) {
			LOG.debug("closing reader", x);
		}
	}

	/**
	 * Reads the all bytes from an input stream,
	 * @param input the input stream.
	 * @return the byte array.
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static byte[] readAllBytes(InputStream input) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// The input is read to its end but not closed; the caller keeps ownership of it.
			copyStream(input, bos);
			return bos.toByteArray();
		} finally {
			bos.close();
		}
	}

	/**
	 * Read a specified number of bytes from an input stream.
	 * @param input the input stream.
	 * @param contentLength the desired number of bytes returned.
	 * @return the byte array.
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static byte[] readFully(InputStream input, int contentLength) throws IOException {
		// Zero or less is rejected with an unchecked exception, not an IOException, which is how
		// readFile fails on an empty file.
		if (contentLength <= 0)
			throw new IndexOutOfBoundsException("Content length must be larger than 0.");
		
		byte[] content = new byte[contentLength];
		int offset = 0;
		while (offset < content.length) {
			// read may return fewer bytes than asked, so the loop continues until the array is
			// full or the stream ends.
			int bytesRead = input.read(content, offset, content.length - offset);
			if (bytesRead < 0) {
				break;
			}
			offset += bytesRead;
		}
		// A stream that ends early is an error; bytes beyond the requested length stay unread.
		if (offset < content.length) {
			throw new IOException("Could not completely read stream");
		}
		return content;
	}
	
	/**
	 * Copies an input stream to an output stream. 
	 * @param input the input stream.
	 * @param output the output stream.
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[65536];
		int bytesRead = 0;
		// The loop ends only at end of stream; a read of 0 writes nothing and reads again. Neither
		// stream is flushed or closed.
		while (bytesRead != -1) {
			bytesRead = input.read(buffer);
			if (bytesRead > 0) {
				output.write(buffer, 0, bytesRead);
			}
		}
	}
	
	/**
	 * Serialize a Java object to a byte array.
	 * @param obj the Java object.
	 * @return the byte array.
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static byte[] serialize(Object obj) throws IOException {
		// Null gives an empty array, not a serialized null; that array does not go back through
		// deserialize, which needs a stream header.
		if (obj != null) {
			ByteArrayOutputStream bos = null;
			ObjectOutputStream oos = null;
			try {
				bos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(bos);
				oos.writeObject(obj);
				return bos.toByteArray();
			} finally {
				StreamUtil.closeOutputStream(oos);
				StreamUtil.closeOutputStream(bos);
			}
		} else {
			return new byte[0];
		}
	}
	
	/**
	 * Deserialize a byte array to a Java object.
	 * @param data the byte array.
	 * @return the Java object.
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws ClassNotFoundException the class not found exception.
	 */
	public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
		if (data != null) {
			ByteArrayInputStream bis = null;
			ObjectInputStream ois = null;
			try {
				bis = new ByteArrayInputStream(data);
				// This uses the default class resolution; ClassLoaderObjectInputStream resolves
				// classes through a given loader.
				ois = new ObjectInputStream(bis);
				return ois.readObject();
			} finally {
				StreamUtil.closeInputStream(ois);
				StreamUtil.closeInputStream(bis);
			}
		} else {
			// A null array gives null.
			return null;
		}
	}

}
