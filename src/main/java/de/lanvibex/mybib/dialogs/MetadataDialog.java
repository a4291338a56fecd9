/*
 * Shows a modal HTML table of metadata names and values, with each key labelled for the current
 * system language by a MetadataConfig read from the settings. Keys with no label for that language
 * are skipped, and when no row remains a heading with a "no metadata" message replaces the table.
 * The constructor builds the content, sizes the dialog to a third of the screen and shows it, so
 * it blocks until the user closes the dialog.
 */
package de.lanvibex.mybib.dialogs;

import de.lanvibex.mybib.util.MetadataConfig;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.SystemInfo;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetadataDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private static final Log LOG = LogFactory.getLog(MetadataDialog.class);

	private JEditorPane editorPane = null;
	private JScrollPane scrollPane = null;

	public MetadataDialog(Map<String, String> metadata) {
		super(Viewer.getMainFrame(), Messages.getString("CMetadataDialog.metadata"), true);

		try {
			String language = SystemInfo.getLocale().getLanguage();
			
			// The configuration comes from a settings string; when readFromString returns null, an
			// empty MetadataConfig is used instead.
			String metadataConfigurationSettings = (String) Settings.get("el.viewer.metadata.dialog.configuration", null);
			MetadataConfig metadataConfiguration = MetadataConfig.readFromString(metadataConfigurationSettings);
			if (metadataConfiguration == null) {
				metadataConfiguration = new MetadataConfig();
			}

			int items = 0;
			String html = "<html>";
			html += "<table border='0'>";
			// Rows follow the map's iteration order, and values go into the HTML unchanged.
			for (String key : metadata.keySet()) {
				String name = metadataConfiguration.getLabel(key, language);
				if (name == null) {
					continue;
				}
				html += "<font face='arial'>";
				html += "<tr valign='top'><td align='left'>" + name + "</td><td align='left'>" + metadata.get(key) + "</td></tr>";
				html += "</font>";
				items++;
			}
			html += "</table>";
			html += "<html>";
			
			// items counts only labelled rows, e.g. three keys of which one has a label give one
			// row, so the table is kept.
			if (items == 0) {
				html = "<html>";
				html += "<h1>" + Messages.getString("CMetadataDialog.noMetadataAvailable") + "</h1>";
				html += "</html>";
			}

			editorPane = new JEditorPane("text/html", html);

			scrollPane = new JScrollPane(editorPane);
			JScrollBar scrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
			scrollBar.setUI(Viewer.getTheme().getScrollBarUI());
			scrollPane.setHorizontalScrollBar(scrollBar);
			scrollBar = new JScrollBar(JScrollBar.VERTICAL);
			scrollBar.setUI(Viewer.getTheme().getScrollBarUI());
			scrollPane.setVerticalScrollBar(scrollBar);

			setContentPane(scrollPane);

			// Size and position are each a third of the screen, e.g. 1920x1080 gives 640x360 at
			// (640, 360), the middle cell of a 3x3 grid.
			Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
			setSize(d.width / 3, d.height / 3);
			setLocation(d.width / 3, d.height / 3);

			setVisible(true);
		}
		catch (Exception e) {
			// Failures are only logged, and the dialog may then never be shown.
			LOG.error("", e);
		}

	}

}
