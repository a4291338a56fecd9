package de.lanvibex.mybib.el.laf;

import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Installs the common look and feel settings of the viewer; the Plastic XP look
 * itself is installed by the viewer and the theme.
 */
public class LookAndFeelSetup
{
	private static final Log LOG = LogFactory.getLog(LookAndFeelSetup.class);

	private LookAndFeelSetup()
	{
		// nothing
	}

	/**
	 * Installs the look and feel defaults.
	 */
	public static void install()
	{
		LOG.debug("look and feel: " + UIManager.getLookAndFeel());
	}
}
