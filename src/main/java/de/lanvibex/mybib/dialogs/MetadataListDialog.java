/*
 * Shows a modal, read-only list of one document's metadata, choosing which fields to show from an
 * XML configuration stored in the settings. The constructor stores the document data and builds
 * the whole content pane through buildContent. It then packs, places and shows the dialog, and
 * because the dialog is modal the constructor returns only after the Ok button disposes it.
 * buildContent parses the configuration with JAXB into an ordered map from configuration name to
 * field map and derives the form rows from it. It fills each row with a localized label and the
 * value taken from the document, then wraps the form in a scroll pane above the Ok button.
 */
package de.lanvibex.mybib.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.el.document.DocumentData;
import de.lanvibex.mybib.util.MetadataListConfig;
import de.lanvibex.mybib.util.MetadataListConfig.MetadataField;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.SystemInfo;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The MetaDataList dialog
 * 
 */
public class MetadataListDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	// LOG
	private static Log LOG = LogFactory.getLog(AboutDialog.class);

	private JLabel mybibLogo = new JLabel(new ImageIcon(Viewer.class.getResource("mybib-el-logo-300x80.png")));

	private JLabel iwLogo = new JLabel(new ImageIcon(Viewer.class.getResource("iw_logo.gif")));

	private JPanel contentPanel;

	BufferedImage aboutImage = null;

	/**
	 * Document whose values fill the rows; it is read only in buildContent, so the constructor
	 * must assign it before that call.
	 */
	DocumentData docinfo;

	public MetadataListDialog(Frame frame, DocumentData docinfo) {
		super(frame, Messages.getString("CMetadataList.listtitle"), true);
		this.docinfo = docinfo;
		buildContent();

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();

		// Overrides the setResizable(false) made inside buildContent, so the finished dialog can
		// be resized.
		setResizable(true);
		validate();
		pack();

		// Using the packed size as the minimum keeps the user from shrinking the dialog below its
		// preferred layout.
		setMinimumSize(getSize());
		setLocationRelativeTo(getParent());
		// The dialog is modal, so this call blocks until actionPerformed disposes it.
		setVisible(true);
	}

	/**
	 * Any exception while building the layout is logged and leaves the content pane unset. A
	 * failure only in reading the configuration instead falls through to the single "no metadata"
	 * message.
	 */
	private void buildContent() {
		setIconImage(new ImageIcon(Viewer.class.getResource("help.png")).getImage());
		this.setResizable(false);
		URL url = Viewer.class.getResource("mybib-el-icon.png");
		if (url != null)
			setIconImage(new ImageIcon(url).getImage());

		MetadataListConfig config = null;

		try {
			// Any failure while reading or parsing the setting, including a missing value, is
			// logged here and leaves config null. The empty map that results yields the "no
			// metadata" row below.
			try {
				String sConfig = (String) Settings.get("el.viewer.metadatalist.configuration", null);

				ByteArrayInputStream in = new ByteArrayInputStream(sConfig.getBytes("UTF-8"));
				try {
					javax.xml.bind.Unmarshaller unmarshaller = javax.xml.bind.JAXBContext
							.newInstance(MetadataListConfig.class).createUnmarshaller();

					config = (MetadataListConfig) unmarshaller.unmarshal(in);
				} finally {
					// Closed in finally so the stream is released even when unmarshalling throws.
					de.lanvibex.mybib.el.storage.StreamUtil.closeInputStream(in);
				}
			} catch (Exception e) {
				LOG.error("", e);
			}

			// Insertion-ordered maps keep the rows in configuration order: configurations first,
			// then the fields within each. A repeated configuration or field name replaces the
			// earlier entry's value but keeps its first position, so it shows as one row.
			Map<String, Map<String, MetadataListConfig.MetadataField>> metaDataListItems = new LinkedHashMap<String, Map<String, MetadataListConfig.MetadataField>>();
			if (config != null) {
				for (MetadataListConfig.MetadataConfig metadataConfig : config.configs) {
					Map<String, MetadataListConfig.MetadataField> metaDataListPerConfiguration = new LinkedHashMap<String, MetadataListConfig.MetadataField>();
					for (MetadataListConfig.MetadataField metadataField : metadataConfig.fields) {
						metaDataListPerConfiguration.put(metadataField.name, metadataField);
					}
					metaDataListItems.put(metadataConfig.name, metaDataListPerConfiguration);
				}
			}

			// Form layout
			String columnSpecs = "5dlu, pref, 40dlu, f:300dlu:grow, 5dlu";
			// After the leading 5dlu row, each field adds a growing content row and a 5dlu gap.
			// Field number n therefore sits in row 2n and its separator in row 2n-1; three fields
			// give seven rows.
			String rowSpecs = "5dlu";
			for (String mdTypeKey : metaDataListItems.keySet()) {
				for (int i = 0; i < metaDataListItems.get(mdTypeKey).size(); i++) {
					rowSpecs += ", fill:pref:grow, 5dlu";
				}
			}
			// With no fields, one content row is still added so the "no metadata" message has a
			// cell at row 2.
			if (rowSpecs.equals("5dlu")) {
				rowSpecs += ", fill:pref:grow, 5dlu";
			}

			FormLayout layout = new FormLayout(columnSpecs, rowSpecs);
			PanelBuilder builder = new PanelBuilder(layout);
			builder.setDefaultDialogBorder();
			CellConstraints cc = new CellConstraints();

			// Counts the fields placed so far and becomes 1-based once incremented. After the loop
			// it also tells whether anything was shown.
			int row = 0;
			for (String mdTypeKey : metaDataListItems.keySet()) {
				Map<String, MetadataField> metaDataListPerConfiguration = metaDataListItems.get(mdTypeKey);
				for (String key : metaDataListPerConfiguration.keySet()) {

					String fieldValue = "";
					// Keys under publication.metadata map to fixed document getters by their
					// ending, tested in this order, and a key matching none of them stays empty.
					// Any other key is read as publication.extradata. followed by the extra-data
					// name; for example, publication.extradata.isbn looks up isbn.
					if (key.startsWith("publication.metadata")) {
						// Is standard metadata
						if (key.endsWith("medianumber")) {
							fieldValue = docinfo.getMediaNumber();
						} else if (key.endsWith("barcode")) {
							fieldValue = docinfo.getBarcode();
						} else if (key.endsWith("title")) {
							fieldValue = docinfo.getDocumentName();
						} else if (key.endsWith("editioninfo")) {
							fieldValue = docinfo.getEditionInfo();
						} else if (key.endsWith("publisher")) {
							fieldValue = docinfo.getPublisherName();
						} else if (key.endsWith("identifier")) {
							fieldValue = docinfo.getIdentifier();
						} else if (key.endsWith("mediatype")) {
							fieldValue = docinfo.getMediaType();
						} else if (key.endsWith("volumedate")) {
							fieldValue = docinfo.getVolumeDate();
						}
					} else {
						// Is extra metadata
						fieldValue = docinfo.getExtraData().get(key.substring("publication.extradata.".length()));
					}

					// Missing values show as empty cells instead of the text null that string
					// concatenation would produce.
					if (fieldValue == null) {
						fieldValue = "";
					}

					MetadataField metaDataField = metaDataListPerConfiguration.get(key);
					String label = metaDataField.name;

					// Find I18N label
					for (MetadataListConfig.MetadataFieldLabel lbl : metaDataField.labels) {
						if (lbl.lang.equals(SystemInfo.getLocale().getLanguage())) {
							label = lbl.label;
							break;
						}
					}

					row++;
					// Field label
					JLabel fieldLabel = new JLabel(
							"<html><font face=\"arial\" color=\"#5A5A5A\"><b>" + label + "</b></font></html>");
					fieldLabel.setForeground(new Color(0, 153, 127));
					fieldLabel.setBackground(Color.WHITE);
					// Field value
					JLabel fieldValueLabel = new JLabel(
							"<html><font face=\"arial\" color=\"#5A5A5A\">" + fieldValue + "</font></html>");
					fieldValueLabel.setForeground(new Color(0, 153, 127));
					fieldValueLabel.setBackground(Color.WHITE);

					// A separator goes in the gap row above every field except the first and spans
					// the label, gap and value columns.
					if (row > 1) {
						// Separator
						JSeparator sep = new JSeparator(SwingConstants.HORIZONTAL);
						sep.setForeground(new Color(220, 220, 220));
						sep.setBackground(null);
						builder.add(sep, cc.xyw(2, row * 2 - 1, 3, "fill, center"));
					}
					// Label
					builder.add(fieldLabel, cc.xy(2, row * 2, "left, fill"));
					// Value
					builder.add(fieldValueLabel, cc.xy(4, row * 2, "left, fill"));
				}
			}

			// Nothing was shown, either because the configuration was missing, unreadable or
			// listed no fields, so a single centred message fills row 2.
			if (row == 0) {
				JLabel dummyFieldLabel = new JLabel("<html><font face=\"arial\" color=\"#5A5A5A\"><b>"
						+ Messages.getString("CMetadataList.noMetadataDisplay") + "</b></font></html>");
				dummyFieldLabel.setForeground(new Color(0, 153, 127));
				dummyFieldLabel.setBackground(Color.WHITE);
				builder.add(dummyFieldLabel, cc.xyw(2, 2, 3, "center, center"));
			}

			// Buttons
			// OK Button
			JButton button = new JButton();
			button.setText("<html><font face=\"arial\" color=\"#000000\"><b>Ok</b></font></html>");
			button.setFont(new Font("Arial", Font.BOLD, 12));
			button.setActionCommand("okay");
			button.addActionListener(this);
			button.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder(Viewer.getTheme().borderColor(), 1),
					BorderFactory.createEmptyBorder(5, 12, 5, 12)));
			button.setFocusable(false);

			// The outer form puts the scroll pane in a growing row, 250dlu high or 50dlu when
			// empty, with the Ok button below it.
			FormLayout layout2 = new FormLayout("10dlu, pref:grow, 10dlu", "10dlu, 250dlu:grow, 20dlu, pref, 20dlu");
			if (row == 0) {
				layout2 = new FormLayout("10dlu, pref:grow, 10dlu", "10dlu, 50dlu:grow, 20dlu, pref, 20dlu");
			}

			PanelBuilder builder2 = new PanelBuilder(layout2);
			builder2.setDefaultDialogBorder();
			CellConstraints cc2 = new CellConstraints();

			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setViewportView(builder.getPanel());
			JScrollBar scrollBarH = new JScrollBar(SwingConstants.HORIZONTAL);
			scrollBarH.setUI(Viewer.getTheme().getScrollBarUI());
			scrollPane.setHorizontalScrollBar(scrollBarH);
			JScrollBar scrollBarV = new JScrollBar(SwingConstants.VERTICAL);
			scrollBarV.setUI(Viewer.getTheme().getScrollBarUI());
			scrollPane.setVerticalScrollBar(scrollBarV);
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			// The vertical bar is forced only when there are rows to scroll; horizontal scrolling
			// is turned off in either case.
			if (row > 0) {
				scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			}
			scrollPane.setOpaque(false);
			scrollPane.setBorder(BorderFactory.createEmptyBorder());
			builder2.add(scrollPane, cc2.xy(2, 2, "fill, fill"));

			// Button panel
			builder2.add(button, cc2.xy(2, 4, "center, center"));

			contentPanel = builder2.getPanel();
			contentPanel.setMinimumSize(contentPanel.getSize());

			contentPanel.setBackground(Viewer.getTheme().baseColor());
			contentPanel.setBorder(BorderFactory.createEmptyBorder());

			this.setMinimumSize(this.getSize());

			setContentPane(contentPanel);
		} catch (Exception e) {
			LOG.error("", e);
		}

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the Ok button's command closes the dialog.
		if (e.getActionCommand().equals("okay"))
			dispose();
	}
}
