/*
 * Builds and shows a dialog where the user picks the interface language from English plus every
 * code that Messages reports, then applies the choice. The constructor does all the work: it
 * collects language items keyed by code, fills the combo box, preselects the system locale's
 * language or else English, lays out the panels and shows the dialog. For a modal dialog, showing
 * it blocks until a button disposes it, so callers read getResult after construction returns. OK
 * passes the chosen code to SystemInfo and Messages, and Cancel leaves both unchanged.
 */
package de.lanvibex.mybib.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.util.SystemInfo;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LanguageDialog {

	private static final Log LOG = LogFactory.getLog(LanguageDialog.class);

	private JDialog dialog;

	private JLabel languageLabel = new JLabel(Messages.getString("CLanguageDialog.language"));
	private JComboBox languageComboBox = new JComboBox();

	private JButton okButton;
	private JButton cancelButton;

	// 0 when confirmed, 2 when cancelled
	public int result;

	public LanguageDialog(JFrame owner, boolean modal) {

		dialog = new JDialog(owner, modal);

		try {
			dialog.setTitle(Messages.getString("CLanguageDialog.dialogtitle"));
			dialog.setIconImage(new ImageIcon(Viewer.class.getResource("misc.png")).getImage());
			dialog.setResizable(false);

			String currentLanguage = SystemInfo.getLocale().getLanguage();

			// Keyed by language code, so an "en" entry from Messages.getLanguages replaces the
			// built-in English item instead of adding a second one; the combo box order then
			// follows this table's hash order, not the display names.
			Map<String, LanguageItem> languageItems = new Hashtable<String, LanguageItem>();

			Set<String> availableLanguages = Messages.getLanguages();

			// English is added before the loop so the fallback selection below always finds an
			// item even when Messages reports no languages.
			String language = new Locale("en").getDisplayLanguage(new Locale("en"));
			language = language.substring(0, 1).toUpperCase() + language.substring(1);
			languageItems.put("en", new LanguageItem("en", language));

			for (String lang : availableLanguages) {
				// Each language is named in its own locale with the first letter raised, e.g. code
				// "fr" gives "français" and then "Français".
				Locale loc = new Locale(lang);
				language = loc.getDisplayLanguage(loc);
				language = language.substring(0, 1).toUpperCase() + language.substring(1);
				languageItems.put(lang, new LanguageItem(lang, language));
			}

			for (String lang : languageItems.keySet()) {
				languageComboBox.addItem(languageItems.get(lang));
			}
			// setSelectedItem finds the entry through LanguageItem.equals, which compares only
			// codes.
			languageComboBox.setSelectedItem(languageItems.containsKey(currentLanguage) ? languageItems.get(currentLanguage) : languageItems.get("en"));

			okButton = new JButton(Messages.getString("CLanguageDialog.ok"));
			okButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// Only the code of the selected item is used; it goes to both SystemInfo and
					// Messages so later lookups in either use the new language.
					result = 0;
					LanguageItem selected = (LanguageItem) languageComboBox.getSelectedItem();
					String lang = selected.lang;
					SystemInfo.setLocale(lang);

					Messages.setLocale(new Locale(lang));
					dialog.dispose();
				}

			});

			cancelButton = new JButton(Messages.getString("CLanguageDialog.cancel"));
			cancelButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					result = 2;
					dialog.dispose();
				}

			});

			// Button row: OK in column 2 and Cancel in column 4; the column group gives them equal
			// width, and the growing middle column keeps at least 20dlu between them.
			FormLayout layout = new FormLayout("5dlu, pref, 20dlu:grow, pref, 5dlu", "pref");
			PanelBuilder builder = new PanelBuilder(layout);
			builder.setDefaultDialogBorder();
			CellConstraints cc = new CellConstraints();
			layout.setColumnGroups(new int[][] { { 2, 4 } });
			builder.add(okButton, cc.xy(2, 1));
			builder.add(cancelButton, cc.xy(4, 1));
			JPanel buttonsPanel = builder.getPanel();

			// Main form: label and combo box share row 1, and the button panel spans all three
			// columns on row 3 after a 10dlu gap.
			layout = new FormLayout("pref, 5dlu, 150dlu", "pref, 10dlu, pref");
			builder = new PanelBuilder(layout);
			builder.setDefaultDialogBorder();
			cc = new CellConstraints();
			builder.add(languageLabel, cc.xy(1, 1, "left, center"));
			builder.add(languageComboBox, cc.xy(3, 1, "fill, center"));
			builder.add(buttonsPanel, cc.xyw(1, 3, 3, "center, center"));

			dialog.setContentPane(builder.getPanel());
			dialog.pack();

			Toolkit.getDefaultToolkit().getScreenSize();
			// Centers on the owner frame; with a null owner Swing centers the dialog on the
			// screen.
			dialog.setLocationRelativeTo(dialog.getOwner());

			dialog.setVisible(true);

		}
		catch (Exception e) {
			// Any failure while building is only logged, and the constructor still returns
			// normally.
			LOG.error("could not activate product", e);
		}

	}

	public int getResult() {
		return result;
	}

	/**
	 * Pairs a language code with its display name: the combo box shows the name through toString,
	 * while equals and hashCode use only the code.
	 */
	public class LanguageItem {

		private String lang;

		private String display;

		public LanguageItem(String lang, String display) {
			this.lang = lang;
			this.display = display;
		}

		public boolean equals(Object o) {
			if (o instanceof LanguageItem) {
				if (((LanguageItem) o).lang.equals(lang)) {
					return true;
				}
			}
			return false;
		}

		public int hashCode() {
			return lang.hashCode();
		}

		public String toString() {
			return display;
		}

	}

}
