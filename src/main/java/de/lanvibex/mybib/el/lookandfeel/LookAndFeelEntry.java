package de.lanvibex.mybib.el.lookandfeel;

import java.io.Serializable;
import java.util.List;

/**
 * LookAndFeelEntries are handled by MyBib. Each entry holds its registered themes.
 *
 */
public interface LookAndFeelEntry extends Serializable {
	public String getName();
	public List<Theme> getRegisteredThemes();
	public void setSelectedTheme(String name);
	public Theme getSelectedTheme();
	public void registerLookAndFeelTheme(Theme theme);
	/**
	 * Installs this look and feel, with its selected theme, into the UIManager.
	 */
	public void apply();
}
