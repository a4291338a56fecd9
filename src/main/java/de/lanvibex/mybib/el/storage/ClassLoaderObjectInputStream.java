package de.lanvibex.mybib.el.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An object input stream that resolves classes with a given class loader.
 * 
 */
public class ClassLoaderObjectInputStream extends ObjectInputStream {

    /** The Constant LOG. */
    private static final Log LOG = LogFactory
            .getLog(ClassLoaderObjectInputStream.class);

    /** The class loader. */
    private ClassLoader classLoader;

    /**
     * Instantiates a new class loader object input stream.
     *
     * @param input the input stream.
     * @param loader the class loader.
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public ClassLoaderObjectInputStream(InputStream input, ClassLoader loader)
            throws IOException {
        super(input);
        classLoader = loader;
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc)
            throws IOException, ClassNotFoundException {
        try {
            // Array descriptors such as "[B" are not class names that loadClass accepts, so they
            // use the default resolution.
            if (desc.getName().equals("[B") || desc.getName().startsWith("[L")) {
                // byte and object arrays are resolved by the default mechanism
                return super.resolveClass(desc);
            } else {
                // Loading through the given loader lets the stream read types that the default
                // lookup cannot see.
                return classLoader.loadClass(desc.getName());
            }

        } catch (Exception x) {
            // Any failure of the given loader falls back to default resolution; if that also
            // fails, its ClassNotFoundException propagates.
            LOG.debug("resolveclass: " + desc.getName(), x);
            return super.resolveClass(desc);
        }
    }
}
