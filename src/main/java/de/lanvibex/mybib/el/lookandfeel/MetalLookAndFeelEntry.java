/*
 * Wraps a Swing LookAndFeelInfo for Metal and registers the default Metal and Ocean themes. apply
 * sets the selected Metal theme and then installs the look and feel by class name.
 */
package de.lanvibex.mybib.el.lookandfeel;

import java.io.Serializable;

import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.OceanTheme;

/**
 * This class represents a LookAndFeel entry of type Metal (or derivatives).
 * 
 * @see LookAndFeelEntry
 */
public class MetalLookAndFeelEntry extends AbstractLookAndFeelEntry implements Serializable {

	private static final long serialVersionUID = 1L;
	protected transient UIManager.LookAndFeelInfo lookAndFeelInfo;
	
	public MetalLookAndFeelEntry(UIManager.LookAndFeelInfo info) {
		super(info.getName());
		this.lookAndFeelInfo = info;
		registerLookAndFeelTheme(new ThemeEntry(new DefaultMetalTheme()));
		registerLookAndFeelTheme(new ThemeEntry(new OceanTheme()));
	}

	@Override
	public String getClassName() {
		return lookAndFeelInfo.getClassName();
	}

	@Override
	public void apply() {
		try {
			Theme theme = getSelectedTheme();
			if (theme != null) {
				// The Metal theme has to be set before setLookAndFeel, since Metal reads the
				// current theme when it is installed.
				MetalLookAndFeel.setCurrentTheme(theme.getTheme());
			} else {
				// With no selection, the fallback is the default Metal theme, not Ocean.
				MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
			}
			UIManager.setLookAndFeel(lookAndFeelInfo.getClassName());
		} catch (Exception e) {
			// Exceptions are printed and not rethrown, so callers can't tell that apply failed.
			e.printStackTrace();
		}
	}
}
