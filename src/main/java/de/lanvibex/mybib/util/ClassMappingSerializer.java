/*
 * Serializes objects with standard Java object serialization, but writes a short registered name
 * instead of the full class descriptor for classes in a static registry. The registry maps class
 * names to written names and is shared by every instance and by both nested stream classes.
 * MappingOutputStream writes either the mapped name alone, or a marker string followed by the
 * normal descriptor. MappingInputStream reads that string first and turns a registered name back
 * into the local class. Writer and reader must therefore register the same mappings before any
 * stream is read, and the static helpers use a fresh instance and buffer per call.
 */
package de.lanvibex.mybib.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import de.lanvibex.mybib.el.storage.StreamUtil;

public class ClassMappingSerializer implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Log LOG = LogFactory.getLog(ClassMappingSerializer.class);

	/**
	 * Keys are fully qualified class names and values are the names written in their place.
	 * Hashtable rejects null keys and values, so a lookup by value never meets a null.
	 */
	private static Map<String, String> classMapping = new Hashtable<String, String>();

	private ByteArrayOutputStream buffer;

	static public String getMapping(String name) {
		return classMapping.get(name);
	}

	/**
	 * Scans the entries in a loop for the first key whose value equals name. With {a.B -> "b"},
	 * "b" yields "a.B" and "c" yields null.
	 */
	static public String getReverseMapping(String name) {
		String ret = null;
		if (classMapping.containsValue(name)) {
			for (String key : classMapping.keySet()) {
				if (classMapping.get(key).equals(name)) {
					ret = key;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * A later entry for the same class replaces the earlier one. putMapping logs an error only
	 * when the new name differs from the old one.
	 */
	static public synchronized void registerData(Entry[] entries) {
		//all mapped names and the name of the actual class must be unique,
		//otherwise the deserializer does not deserialize correctly
		//in short, do never do entries.add(new Entry(x.class,x.class.getName()))
		//or entries.add(new Entry(abc.class,xyz.class.getName())), since there is
		//xyz.class.getName() could be abc

		for (Entry entry : entries) {
			putMapping(entry.clazz.getName(), entry.mappedName);
		}
	}

	static private void putMapping(String clazz, String mappedName) {
		LOG.debug("CDataContainer.registerData " + clazz + " " + mappedName);
		String old = classMapping.put(clazz, mappedName);
		if (old != null && !old.equals(mappedName)) {
			LOG.error(clazz + " with value " + old + " is replaced with value " + mappedName);
		}
	}

	/**
	 * Only the key is removed. Streams written while the mapping existed hold no standard
	 * descriptor after the name, so they can no longer be read.
	 */
	static public synchronized void unregisterData(Class<?> clazz) {
		classMapping.remove(clazz.getName());
	}

	/**
	 * Returns null instead of serializing a null reference.
	 */
	static public byte[] serialize(Object obj) throws IOException {
		if (obj == null) {
			return null;
		}
		ClassMappingSerializer cms = new ClassMappingSerializer();
		cms.write(obj);
		return cms.writeBuffer();
	}

	static public Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
		if (data == null) {
			return null;
		}
		ClassMappingSerializer cms = new ClassMappingSerializer();
		return cms.read(data);
	}

	/**
	 * The whole input is copied into the buffer and closed before any object is read from it.
	 */
	static public Object deserialize(InputStream input) throws IOException, ClassNotFoundException {
		if (input == null) {
			return null;
		}
		ClassMappingSerializer cms = new ClassMappingSerializer();
		cms.readBuffer(input);
		return cms.read();
	}

	public ClassMappingSerializer() {
		buffer = new ByteArrayOutputStream();
	}

	public synchronized void readBuffer(InputStream input) throws IOException {
		if (input == null) {
			return;
		}
		try {
			StreamUtil.copyStream(input, buffer);
		} finally {
			StreamUtil.closeInputStream(input);
		}
	}

	public synchronized void readBuffer(byte[] data) throws IOException {
		if (data == null) {
			return;
		}
		buffer.write(data);
	}

	public synchronized byte[] writeBuffer() throws IOException {
		return buffer.toByteArray();
	}

	/**
	 * Each call wraps the same buffer in a new stream, which writes its own stream header. Every
	 * write therefore appends a header plus one object.
	 */
	public ObjectOutputStream getObjectOutputStream() throws IOException {
		return new MappingOutputStream(buffer);
	}

	/**
	 * Reads from a copy of the buffer's current bytes, so reading does not consume the buffer and
	 * can be repeated.
	 */
	public ObjectInputStream getObjectInputStream() throws IOException {
		return new MappingInputStream(new ByteArrayInputStream(buffer.toByteArray()));
	}

	public ObjectInputStream getObjectInputStream(byte[] data) throws IOException {
		return new MappingInputStream(new ByteArrayInputStream(data));
	}

	public synchronized void write(Object object) throws IOException {
		ObjectOutputStream os = null;
		try {
			os = getObjectOutputStream();
			os.writeObject(object);
		} finally {
			StreamUtil.closeOutputStream(os);
		}
	}

	public synchronized Object read() throws IOException, ClassNotFoundException {
		ObjectInputStream is = null;
		try {
			is = getObjectInputStream();
			return is.readObject();
		} catch (ClassNotFoundException e) {
			LOG.error("", e);
			throw e;
		} finally {
			StreamUtil.closeInputStream(is);
		}
	}

	public synchronized Object read(byte[] data) throws IOException, ClassNotFoundException {
		ObjectInputStream is = null;
		try {
			is = getObjectInputStream(data);
			return is.readObject();
		} catch (ClassNotFoundException e) {
			LOG.error("", e);
			throw e;
		} finally {
			StreamUtil.closeInputStream(is);
		}
	}

	static class MappingOutputStream extends ObjectOutputStream {

		public MappingOutputStream(OutputStream o) throws IOException {
			super(o);
		}

		/**
		 * For a mapped class only the mapped name is written, with no standard descriptor after
		 * it, and the reader rebuilds the descriptor from the local class. Unmapped classes get
		 * the name of the descriptor object's own class as a marker string, followed by the normal
		 * descriptor.
		 */
		@Override
		protected void writeClassDescriptor(ObjectStreamClass desc)
				throws IOException {
			String name = desc.getName();
			String mapping = getMapping(name);
			if (mapping != null) {
				LOG.trace("write mapping " + mapping);
				writeUTF(mapping);
			} else {
				// Standard library classes, byte arrays and Object arrays are expected to be
				// unmapped, so they produce no warning.
				if (LOG.isWarnEnabled()
						&& !desc.getName().startsWith("java.")
						&& !desc.getName().startsWith("[B")
						&& !desc.getName().startsWith("[Ljava.lang.Object")
				) {
					LOG.warn("no mapping found for " + desc.getName());
				}
				writeUTF(desc.getClass().getName());
				super.writeClassDescriptor(desc);
			}
		}
	}

	static class MappingInputStream extends ObjectInputStream {

		public MappingInputStream(InputStream i) throws IOException {
			super(i);
		}

		/**
		 * Each descriptor starts with the string written by MappingOutputStream. A registered
		 * value selects the local class through its key. Any other string is taken as the marker
		 * in front of a standard descriptor.
		 */
		@Override
		protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
			String name = readUTF();
			if (classMapping.containsValue(name)) {
				LOG.trace("read mapping " + name);
				//TODO replace with reverse lookup map
				for (String key : classMapping.keySet()) {
					if (classMapping.get(key).equals(name)) {
						// The descriptor comes from the locally loaded class, so its
						// serialVersionUID and fields are the local ones, not values read from the
						// stream.
						return ObjectStreamClass.lookup(Class.forName(key));
					}
				}
				// Reached only if the value left the map between the containsValue check and the
				// scan, for example through a concurrent unregisterData.
				throw new IOException("could not find mapping for " + name);
			}
			if (LOG.isWarnEnabled() && !name.startsWith("java.") && !name.startsWith("[B")) {
				LOG.warn("no mapping found for " + name);
			}
			return super.readClassDescriptor();
		}
	}

	static public class Entry {
		public Class<?> clazz;
		public String mappedName;

		public Entry(Class<?> clazz, String mappedName) {
			this.clazz = clazz;
			this.mappedName = mappedName;
		}
	}
}
