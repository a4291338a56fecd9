/*
 * Wraps a given Plastic look-and-feel instance. The constructor registers each installed Plastic
 * theme and preselects the one equal to the current Plastic theme. apply sets the selected theme
 * and installs the instance itself.
 */
package de.lanvibex.mybib.el.lookandfeel;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.PlasticTheme;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalTheme;

/**
 * This class represents a LookAndFeel entry of type Plastic (or derivatives).
 * 
 * @see LookAndFeelEntry
 */
public class PlasticLookAndFeelEntry extends AbstractLookAndFeelEntry implements Serializable {

	private static final long serialVersionUID = 1L;
	protected transient PlasticLookAndFeel lookAndFeel;
	
	public PlasticLookAndFeelEntry(PlasticLookAndFeel lookAndFeel) {
		super(lookAndFeel.getName());
		this.lookAndFeel = lookAndFeel;
		// The library returns a raw list, so each element is cast to PlasticTheme.
		List installedThemes = PlasticLookAndFeel.getInstalledThemes();
		PlasticTheme currentTheme = PlasticLookAndFeel.getPlasticTheme();
		for (Iterator it = installedThemes.iterator(); it.hasNext(); ) {
			PlasticTheme themeEntry = (PlasticTheme) it.next();
			ThemeEntry entry = new ThemeEntry(themeEntry);
			registerLookAndFeelTheme(entry);
			// When no installed theme equals the current one, the selection stays null and apply
			// only installs the look and feel.
			if (themeEntry.equals(currentTheme)) {
				setSelectedTheme(entry.getName());
			}
		}
	}

	@Override
	public String getClassName() {
		return lookAndFeel.getClass().getName();
	}

	@Override
	public void apply() {
		try {
			if (getSelectedTheme() != null) {
				MetalTheme t = getSelectedTheme().getTheme();
				// Registered themes are typed as MetalTheme, and only a PlasticTheme can be passed
				// to setPlasticTheme.
				if (t instanceof PlasticTheme) {
					PlasticLookAndFeel.setPlasticTheme((PlasticTheme) t);
				}
			}
			// Installs the instance itself rather than a class name, which is why getClassName
			// reads the instance's class.
			UIManager.setLookAndFeel(lookAndFeel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
