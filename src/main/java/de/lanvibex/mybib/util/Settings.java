package de.lanvibex.mybib.util;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import de.lanvibex.mybib.util.ClassMappingSerializer.Entry;

/**
 * Settings of the running program: system properties, the .mel file, the
 * application properties the server sends and built-in defaults. A key is
 * looked up in the scopes SYSTEM, APPLICATION, DEFAULT in that order; a key
 * that no scope holds is answered from the Java system properties.
 */
public class Settings {

	private static final Log LOG = LogFactory.getLog(Settings.class);

	public static final Entry[] CLASS_MAPPING = new Entry[] {
		new Entry(LocalizedStrings.class, "el.commons.util.CLocalizedStrings") };

	/** Where a property is kept; the first scope in this order wins. */
	public enum Scope {
		SYSTEM, APPLICATION, DEFAULT
	}

	/** Whether the user may change a property. */
	public enum Editable {
		FALSE, TRUE
	}

	/** Short names of the {@link Editable} values. */
	public static final class Flag {
		public static final Editable TRUE = Editable.TRUE;
		public static final Editable FALSE = Editable.FALSE;

		private Flag() {
		}
	}

	/** Where the server took a property from. */
	public enum Source {
		DEFAULT, APPLICATION
	}

	public static class ContextProperty {
		private final Object value;
		private final String type;
		private final Editable editable;

		ContextProperty(Object value, String type, Editable editable) {
			this.value = value;
			this.type = type;
			this.editable = editable;
		}

		public Object getValue() {
			return value;
		}

		/** "image/png" for images, else the class name of the value. */
		public String getType() {
			return type;
		}

		public Editable getEditable() {
			return editable;
		}
	}

	private static final Map<Scope, Map<String, ContextProperty>> scopes = new EnumMap<Scope, Map<String, ContextProperty>>(
			Scope.class);

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

	static {
		for (Scope scope : Scope.values()) {
			scopes.put(scope, new ConcurrentHashMap<String, ContextProperty>());
		}
	}

	private Settings() {
	}

	public static ContextProperty getProperty(String key) {
		for (Scope scope : Scope.values()) {
			ContextProperty property = scopes.get(scope).get(key);
			if (property != null) {
				return property;
			}
		}
		return null;
	}

	public static Object get(String key) {
		return get(key, null);
	}

	public static Object get(String key, Object def) {
		ContextProperty property = getProperty(key);
		if (property != null) {
			return property.getValue();
		}
		String system = System.getProperty(key);
		return system != null ? system : def;
	}

	public static String getString(String key) {
		return getString(key, null);
	}

	public static String getString(String key, String def) {
		Object value = get(key, null);
		if (value == null) {
			return def;
		}
		return value instanceof String ? (String) value : value.toString();
	}

	public static boolean getBoolean(String key, boolean def) {
		Object value = get(key, null);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value == null || value.toString().trim().length() == 0) {
			return def;
		}
		return Boolean.parseBoolean(value.toString().trim());
	}

	public static int getInteger(String key, int def) {
		Object value = get(key, null);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? def : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			LOG.warn("not an integer: " + key + "=" + value);
			return def;
		}
	}

	public static float getFloat(String key, float def) {
		Object value = get(key, null);
		if (value instanceof Number) {
			return ((Number) value).floatValue();
		}
		try {
			return value == null ? def : Float.parseFloat(value.toString().trim());
		} catch (NumberFormatException e) {
			LOG.warn("not a number: " + key + "=" + value);
			return def;
		}
	}

	public static byte[] getData(String key, byte[] def) {
		Object value = get(key, null);
		return value instanceof byte[] ? (byte[]) value : def;
	}

	/** The names of all properties set, as a copy. */
	public static Iterable<String> getPropertyNames() {
		List<String> names = new ArrayList<String>();
		for (Map<String, ContextProperty> properties : scopes.values()) {
			for (String name : properties.keySet()) {
				if (!names.contains(name)) {
					names.add(name);
				}
			}
		}
		return names;
	}

	public static void load(Properties properties, Scope scope, Editable editable, boolean overwrite) {
		for (String name : properties.stringPropertyNames()) {
			setString(name, properties.getProperty(name), scope, editable, overwrite);
		}
	}

	public static void setString(String key, String value, Scope scope, Editable editable, boolean overwrite) {
		set(key, value, String.class.getName(), scope, editable, overwrite);
	}

	/**
	 * Sets a property in a scope; a null value removes it. Without overwrite
	 * a value already set in that scope stays.
	 */
	public static void set(String key, Object value, String type, Scope scope, Editable editable, boolean overwrite) {
		Map<String, ContextProperty> properties = scopes.get(scope);
		if (!overwrite && properties.containsKey(key)) {
			return;
		}
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, new ContextProperty(value, type, editable));
		}
	}

	/** Replaces each ${name} in the template with its value; unknown names stay. */
	public static String resolve(String template, Map<String, String> variables) {
		if (template == null) {
			return null;
		}
		Matcher matcher = VARIABLE.matcher(template);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String value = variables.get(matcher.group(1));
			matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
		}
		matcher.appendTail(result);
		return result.toString();
	}
}
