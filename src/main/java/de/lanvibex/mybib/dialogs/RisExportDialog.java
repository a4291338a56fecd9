/*
 * Lets the user review and edit a document's metadata as RIS tags, then copy them to the clipboard
 * or save them to a text file. The constructor reads the mapping from metadata keys to RIS tags
 * out of the settings. It creates one editable text field for each mapped field that has a label
 * in the current language, stacks the fields in a scroll pane above three buttons, and shows the
 * modal dialog. actionPerformed later turns the text fields, in mapping order, into lines of the
 * form TAG  - value for both export paths.
 */
package de.lanvibex.mybib.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.lanvibex.mybib.el.tree3.ClipboardHelper;
import de.lanvibex.mybib.el.storage.FileUtil;
import de.lanvibex.mybib.util.RisMappingConfig;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.SystemInfo;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * RIS meta data export dialog.
 *
 */
public class RisExportDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	// LOG
	private static final Log LOG = LogFactory.getLog(RisExportDialog.class);

	private JPanel fieldPanel = null;

	private JPanel buttonPanel = null;

	private JScrollPane scrollPane = null;

	private JButton closeButton = null;

	/**
	 * Maps each RIS tag to its text field, in mapping order. Both export commands read from here,
	 * so edits made in the dialog are what gets exported.
	 */
	private Map<String, JTextField> textFields = new LinkedHashMap<String, JTextField>();

	/**
	 * Keys of elMetaData are the el names of the mapping's fields; a field whose key is absent
	 * gets an empty text field.
	 */
	public RisExportDialog(Map<String, String> elMetaData) {
		super(Viewer.getMainFrame(), Messages.getString("CMetadataRisExportDialog.rismetadata"), true);

		try {
			String language = SystemInfo.getLocale().getLanguage();

			RisMappingConfig risMappingConfig = RisMappingConfig
					.readFromString((String) Settings.get("el.viewer.metadata.ris.mapping.configuration", null));
			// Without a readable mapping, a default-constructed config is used instead.
			if (risMappingConfig == null) {
				risMappingConfig = new RisMappingConfig();
			}

			// Rows are appended for each shown field, so the form starts with none.
			FormLayout layout = new FormLayout("5dlu, pref, 10dlu, pref:grow, 5dlu", "");
			PanelBuilder builder = new PanelBuilder(layout);

			CellConstraints cc = new CellConstraints();

			// The form row for the next field. Each field adds a pref row and a 5dlu gap, so
			// fields land in rows 1, 3, 5 and so on.
			int i = 1;
			for (RisMappingConfig.RisField risField : risMappingConfig.field) {
				String metaData = elMetaData.get(risField.el);
				if (metaData == null) {
					metaData = "";
				}
				String label = risMappingConfig.getLabel(risField.el, language);
				// Fields without a label for the current language are left out entirely: they get
				// no row and no export line.
				if (label == null) {
					continue;
				}
				layout.appendRow(RowSpec.decode("pref"));
				layout.appendRow(RowSpec.decode("5dlu"));
				builder.add(new JLabel(label + " (" + risField.ris + ")"), cc.xy(2, i, "fill, center"));
				JTextField textField = new JTextField(metaData);
				// Caret at 0 so a long value shows its beginning.
				textField.setCaretPosition(0);
				// A repeated RIS tag replaces the earlier text field here, so only the last one is
				// exported, in the first one's position.
				textFields.put(risField.ris, textField);
				builder.add(textField, cc.xy(4, i, "fill, center"));
				i += 2;
			}

			fieldPanel = builder.getPanel();

			scrollPane = new JScrollPane(fieldPanel);
			JScrollBar scrollBarH = new JScrollBar(SwingConstants.HORIZONTAL);
			scrollBarH.setUI(Viewer.getTheme().getScrollBarUI());
			scrollPane.setHorizontalScrollBar(scrollBarH);
			JScrollBar scrollBarV = new JScrollBar(SwingConstants.VERTICAL);
			scrollBarV.setUI(Viewer.getTheme().getScrollBarUI());
			scrollPane.setVerticalScrollBar(scrollBarV);
			scrollPane.setBorder(null);

			layout = new FormLayout("5dlu:grow, pref, 10dlu, pref, 10dlu, pref, 5dlu:grow", "0dlu, pref, 5dlu");

			builder = new PanelBuilder(layout);
			// The column group gives the three button columns the same width.
			layout.setColumnGroups(new int[][] { { 2, 4, 6 } });

			cc = new CellConstraints();

			JButton saveButton = new JButton(Messages.getString("CMetadataRisExportDialog.save"));
			saveButton.addActionListener(this);
			saveButton.setActionCommand("saveas");

			JButton copyToClipboardButton = new JButton(
					Messages.getString("CMetadataRisExportDialog.copytoclipboard"));
			copyToClipboardButton.addActionListener(this);
			copyToClipboardButton.setActionCommand("copytoclipboard");

			closeButton = new JButton(Messages.getString("CMetadataRisExportDialog.close"));
			closeButton.addActionListener(this);
			closeButton.setActionCommand("close");

			builder.add(saveButton, cc.xy(2, 2, "fill, fill"));
			builder.add(copyToClipboardButton, cc.xy(4, 2, "fill, fill"));
			builder.add(closeButton, cc.xy(6, 2, "fill, fill"));

			buttonPanel = builder.getPanel();

			// The scroll pane gets the growing row, and the button panel keeps its preferred
			// height below it.
			layout = new FormLayout("0dlu, pref:grow, 0dlu", "5dlu, fill:10dlu:grow, 10dlu, pref, 5dlu");

			builder = new PanelBuilder(layout);

			cc = new CellConstraints();

			builder.add(scrollPane, cc.xy(2, 2, "fill, fill"));
			builder.add(buttonPanel, cc.xy(2, 4, "fill, fill"));

			setContentPane(builder.getPanel());

			Dimension size = Toolkit.getDefaultToolkit().getScreenSize();

			// Width and height are a third of the screen, placed a third in from the top-left,
			// which centres the dialog; a 1920x1080 screen gives 640x360 at (640, 360).
			setSize(size.width / 3, size.height / 3);
			setLocation(size.width / 3, size.height / 3);

			// The dialog is modal, so this blocks until one of the buttons disposes it.
			setVisible(true);
		} catch (Exception e) {
			LOG.error("", e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if ("close".equals(e.getActionCommand())) {
			dispose();
		} else if ("copytoclipboard".equals(e.getActionCommand())) {
			try {
				String newLine = System.getProperty("line.separator");

				ClipboardHelper clipboardHelper = new ClipboardHelper();

				String exportData = "";
				for (String risTag : textFields.keySet()) {
					// Each line is the tag, two spaces, a hyphen, a space and the value, ended by
					// the platform line separator, for example TI  - Some title.
					exportData += risTag + "  - " + textFields.get(risTag).getText() + newLine;
				}

				clipboardHelper.setText(exportData);
			} catch (Exception e1) {
				LOG.error("", e1);
			}
			// The dialog closes after copying, even when copying failed.
			dispose();
		} else if ("saveas".equals(e.getActionCommand())) {
			try {

				JFileChooser fileChooser = new JFileChooser();
				fileChooser.setAcceptAllFileFilterUsed(false);
				fileChooser.setFileFilter(new FileFilter() {

					@Override
					public boolean accept(File f) {
						// Directories stay visible so the user can navigate
						if (f.isDirectory() || f.getName().endsWith(".txt"))
							return true;
						return false;
					}

					@Override
					public String getDescription() {
						return Messages.getString("CMetadataRisExportDialog.textFile");
					}

				});

				// Cancelling the chooser leaves the dialog open; only an approved save closes it.
				int result = fileChooser.showSaveDialog(this);
				if (result == JFileChooser.APPROVE_OPTION) {
					String newLine = System.getProperty("line.separator");
					String exportData = "";
					for (String risTag : textFields.keySet()) {
						exportData += risTag + "  - " + textFields.get(risTag).getText() + newLine;
					}
					// The chosen file is written as UTF-8 bytes under exactly the name the user
					// selected.
					FileUtil.writeFile(fileChooser.getSelectedFile(), exportData.getBytes("UTF-8"));
					dispose();
				}

			} catch (Exception e1) {
				// Any failure in choosing or writing the file is logged, shown to the user, and
				// closes the dialog.
				LOG.error("", e1);
				JOptionPane.showMessageDialog(this, e1.toString(),
						Messages.getString("CMetadataRisExportDialog.rismetadata"), JOptionPane.ERROR_MESSAGE);
				dispose();
			}
		}
	}

}
