package de.lanvibex.mybib.el.lookandfeel;

import java.io.Serializable;

import javax.swing.plaf.metal.MetalTheme;

/**
 * A Theme is bound to a LookAndFeel - it is a abstract representation of special fonts and colors.
 * 
 * @see AbstractLookAndFeelEntry
 * @see ThemeEntry
 */
public interface Theme extends Serializable {
	/**
	 * Plastic themes are also Metal themes, so this single type serves both entry kinds.
	 */
	public MetalTheme getTheme();
	public String getName();
}
