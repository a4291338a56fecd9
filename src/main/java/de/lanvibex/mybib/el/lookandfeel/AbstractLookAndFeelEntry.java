/*
 * Holds a look-and-feel entry's name and the themes registered for it, keyed by theme name. The
 * selected theme is stored only as a name and is looked up in the map on each call. Subclasses
 * supply getClassName and apply. Equality and hashing use the entry name alone.
 */
package de.lanvibex.mybib.el.lookandfeel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This is the parent class for all specific LookAndFeel entries which are handled by MyBib.
 * 
 * @see LookAndFeelEntry
 * 
 */
public abstract class AbstractLookAndFeelEntry implements LookAndFeelEntry, Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	/**
	 * The TreeMap keeps themes sorted by name; registering a second theme with the same name
	 * replaces the first.
	 */
	private Map<String, Theme> themes = new TreeMap<String, Theme>();
	/**
	 * May name a theme that was never registered, in which case getSelectedTheme returns null.
	 */
	protected String selectedTheme = null;
	
	public AbstractLookAndFeelEntry(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

	public void setSelectedTheme(String name) {
		this.selectedTheme = name;
	}
	
	public Theme getSelectedTheme() {
		if (selectedTheme != null) {
			// A TreeMap with natural ordering throws NullPointerException for a null key, which is
			// why the null check comes first.
			return themes.get(selectedTheme);
		} else {
			return null;
		}
	}
	
	public void registerLookAndFeelTheme(Theme theme) {
		themes.put(theme.getName(), theme);
	}
	
	public List<Theme> getRegisteredThemes() {
		// Returns a copy in name order, so callers can't change the registered themes through it.
		return new ArrayList<Theme>(themes.values());
	}
	
	public abstract String getClassName();
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof AbstractLookAndFeelEntry) {
			AbstractLookAndFeelEntry other = (AbstractLookAndFeelEntry) obj;
			if (other.name.equals(name)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return name.hashCode();
	}
	
	public String toString() {
		return name;
	}

	
}
