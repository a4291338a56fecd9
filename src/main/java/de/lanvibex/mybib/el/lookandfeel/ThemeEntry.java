/*
 * Wraps a Swing MetalTheme and takes its name once, at construction. Equality, hashing and
 * toString all use that name. The theme itself is transient, so serialization keeps only the name.
 */
package de.lanvibex.mybib.el.lookandfeel;

import java.io.Serializable;

import javax.swing.plaf.metal.MetalTheme;

/**
 * This class represents a theme entry which is handled by MyBib.
 * 
 * @see LookAndFeelEntry
 */
public class ThemeEntry implements Theme, Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private transient MetalTheme theme;
	
	public ThemeEntry(MetalTheme theme) {
		this.theme = theme;
		// The name is copied once here, so later changes to the theme's name don't affect equality
		// or map keys.
		this.name = theme.getName();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ThemeEntry) {
			if (((ThemeEntry) obj).getName().equals(getName())) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public MetalTheme getTheme() {
		return theme;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
	
	@Override
	public String toString() {
		return name;
	}
	
}
