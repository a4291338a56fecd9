/*
 * Builds the extended search form: two mode buttons, a stack of field rows and a button that
 * submits the search. Each row pairs a combo box of field titles with a text input, and the titles
 * come from the "document" fields flagged for extended search, read from the viewer's search panel
 * when the form is built. submitSearch turns every row with text into one field query and hands
 * the combined query to that search panel. The panel listens to Messages: a locale change relabels
 * the texts, and search events rewrite or clear the query field.
 */
package de.lanvibex.mybib.search;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.el.query.BooleanQuery;
import de.lanvibex.mybib.el.query.QueryStringQuery;
import de.lanvibex.mybib.el.query.SearchConfiguration.ConfigField;
import de.lanvibex.mybib.el.query.SearchConfiguration.ConfigLabel;
import de.lanvibex.mybib.el.resultlist.SearchService.ShowAllEvent;
import de.lanvibex.mybib.el.resultlist.SearchService.TextSearchEvent;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.util.SystemInfo;
import de.lanvibex.mybib.el.laf.AbstractPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SearchPanel extends AbstractPanel {

	private static Log LOG = LogFactory.getLog(SearchPanel.class);

	ImageIcon fieldAddIcon = new ImageIcon(ViewerTheme.class.getResource("button_field_add.png"));

	ImageIcon fieldAddPressedIcon = new ImageIcon(ViewerTheme.class.getResource("button_field_add_click.png"));

	ImageIcon fieldAddRolloverIcon = new ImageIcon(ViewerTheme.class.getResource("button_field_add_hover.png"));

	ImageIcon fieldRemoveIcon = new ImageIcon(ViewerTheme.class.getResource("button_field_remove.png"));

	ImageIcon fieldRemovePressedIcon = new ImageIcon(ViewerTheme.class.getResource("button_field_remove_click.png"));

	ImageIcon fieldRemoveRolloverIcon = new ImageIcon(ViewerTheme.class.getResource("button_field_remove_hover.png"));

	ImageIcon searchExtendedIcon = new ImageIcon(ViewerTheme.class.getResource("button_search_extended.png"));

	ImageIcon searchExtendedPressedIcon = new ImageIcon(ViewerTheme.class.getResource("button_search_extended_click.png"));

	ImageIcon searchExtendedRolloverIcon = new ImageIcon(ViewerTheme.class.getResource("button_search_extended_hover.png"));

	static Map<String, Map<String, ConfigField>> searchFieldCache = new Hashtable<String, Map<String, ConfigField>>();

	/**
	 * Der Einfache-Such-Button. Wechselt zur einfachen Suche.
	 */
	JButton simpleSearchButton = new ModeButton("<html><font face=\"arial\" color=\"#C8C8C8\"><b>"
			+ Messages.getString("CMainPanel.simplesearch") + "</b></font></html>", ModeButton.Mode.SIMPLE);

	/**
	 * Der Erweiterte-Such-Button.
	 */
	JButton extendedSearchButton = new ModeButton("<html><font face=\"arial\" color=\"#00997F\"><b>"
			+ Messages.getString("CMainPanel.extendedsearch") + "</b></font></html>", ModeButton.Mode.ADVANCED);

	/**
	 * Startet die erweiterte Suche.
	 */
	JButton expandFieldsButton = new JButton(searchExtendedIcon);

	/**
	 * Add field button.
	 */
	JButton addFieldButton = new JButton(fieldAddIcon);

	/**
	 * Remove field button.
	 */
	JButton removeFieldButton = new JButton(fieldRemoveIcon);

	/**
	 * Holds the field rows stacked vertically. Its child list and rows are kept in step by
	 * addFieldRow and the remove listener.
	 */
	JPanel rowsPanel = new JPanel();

	/**
	 * The field rows that are displayed ...
	 */
	List<JPanel> rows = new ArrayList<JPanel>();

	/**
	 * Titles of the searchable fields ...
	 */
	List<String> fieldTitles = new ArrayList<String>();

	JLabel searchHintLabel = new JLabel("<html><font face=\"arial\" color=\"#C8C8C8\">"
			+ Messages.getString("CMainPanel.searchHint") + "</font></html>");

	/**
	 * Field definitions keyed as returned by getFields("document"). An empty map is used when none
	 * are returned, so the loops below still run.
	 */
	Map<String, ConfigField> documentFields = null;

	/**
	 * Maps each visible combo title to the field name used in the query. A later field with the
	 * same title overwrites an earlier entry, including the fixed "Titel" entry.
	 */
	Map<String, String> fieldNameByTitle = new HashMap<String, String>();

	/**
	 * Das Hauptpanel, beinhaltet die Suchzeile und die Such-Buttons ("einfach"
	 * und "erweitert")
	 */
	JPanel mainPanel = new JPanel();

	/**
	 * Das Query-Feld.
	 */
	final JTextField queryField = new JTextField();

	/**
	 * The search field inputs of all columns known.
	 */
	JTextField[] fieldInputs;

	/**
	 * Needs Viewer.getInstance().getSearchPanel() to be ready already, because the field
	 * definitions are read from it here.
	 */
	public SearchPanel() {
		
		rowsPanel.setBackground(Color.WHITE);
		rowsPanel.setOpaque(true);
		
		// Stellt die Buttons zum suchen ein ...
		expandFieldsButton.setRolloverIcon(searchExtendedRolloverIcon);
		expandFieldsButton.setPressedIcon(searchExtendedPressedIcon);
		expandFieldsButton.setBackground(Color.WHITE);
		expandFieldsButton.setBorder(null);
		
		addFieldButton.setRolloverIcon(fieldAddRolloverIcon);
		addFieldButton.setPressedIcon(fieldAddPressedIcon);
		addFieldButton.setBorder(null);
		addFieldButton.setBackground(Color.WHITE);
		
		removeFieldButton.setRolloverIcon(fieldRemoveRolloverIcon);
		removeFieldButton.setPressedIcon(fieldRemovePressedIcon);
		removeFieldButton.setBorder(null);
		removeFieldButton.setBackground(Color.WHITE);
		
		documentFields = Viewer.getInstance().getSearchPanel().getFields("document");
		
		if (documentFields == null) {
			documentFields = new Hashtable<String, ConfigField>();
		}
		
		fieldInputs = new JTextField[documentFields.size()];
		
		//
		// --- Define the components ---
		//
		queryField.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(new Color(200, 200, 200), 1), BorderFactory.createEmptyBorder(8, 8, 8, 8)));
		queryField.setBackground(Color.WHITE);
		queryField.setForeground(Color.BLACK);
		queryField.setOpaque(true);
		int size = 0;
		
		mainPanel.setOpaque(false);
		
		//
		// --- Define the content pane ---
		//
		String extendedFields = "";
		ConfigLabel label = null;

		for (ConfigField field : documentFields.values()) {
			if (field.extendedSearch == false) {
				continue;
			}

			Iterator<ConfigLabel> labels = field.labels.iterator();
			while (labels.hasNext()) {
				label = labels.next();
				if (label.lang.equals(SystemInfo.getLocale().getLanguage())) {
					break;
				}
			}
			
			extendedFields += "10dlu, pref, ";

			size++;
		}

		//
		// --- Search mode buttons ---
		//
		extendedSearchButton.setContentAreaFilled(false);
		extendedSearchButton.setMargin(new Insets(2, 12, 2, 8));
		extendedSearchButton.setFocusPainted(false);
		extendedSearchButton.setForeground(new Color(200, 200, 200));
		extendedSearchButton.setBackground(Color.WHITE);
		
		simpleSearchButton.setContentAreaFilled(false);
		simpleSearchButton.setMargin(new Insets(2, 8, 2, 12));
		simpleSearchButton.setFocusPainted(false);
		simpleSearchButton.setForeground(new Color(0, 153, 127));
		simpleSearchButton.setBackground(Color.WHITE);
		
		//
		// Add a listener that will set the simple search mode ...
		simpleSearchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					Viewer.getContentView().showSimpleSearch();
				} catch (Exception e1) {
					Viewer.showError(e1);
				}
			}
		});
		
		JSeparator s1 = new JSeparator(SwingConstants.HORIZONTAL);
		s1.setForeground(new Color(200, 200, 200));
		s1.setBackground(null);

		JSeparator s2 = new JSeparator(SwingConstants.HORIZONTAL);
		s2.setForeground(new Color(200, 200, 200));
		s2.setBackground(null);
		
		//
		// --- Build mode panel ---
		//
		FormLayout innerLayout = new FormLayout("pref, pref, 150dlu", "pref");
		PanelBuilder innerPanel = new PanelBuilder(innerLayout);
		innerPanel.setBackground(Color.WHITE);
		
		CellConstraints cc = new CellConstraints();
		innerPanel.add(simpleSearchButton, cc.xy(1, 1));
		// Shares the simple button's cell, aligned to the bottom, so the line runs under that
		// button. s2 fills the remaining 150dlu column the same way.
		innerPanel.add(s1, cc.xy(1, 1, "fill, bottom"));
		innerPanel.add(extendedSearchButton, cc.xy(2, 1));
		innerPanel.add(s2, cc.xy(3, 1, "fill, bottom"));

		//
		// --- Build search panel ---
		//
		FormLayout layout = new FormLayout("50dlu, 5dlu, 200dlu, 2dlu, 25dlu, 1dlu, 25dlu", "pref, 10dlu, pref, 5dlu, pref, 10dlu, pref");
		// Uses the same seven column widths as each row in addFieldRow. That keeps the rows,
		// placed in row 3 across all columns, lined up with the expand button in columns 5 to 7 of
		// row 5.
		JPanel nextPanel = new JPanel();
		PanelBuilder builder = new PanelBuilder(layout, nextPanel);
		CellConstraints cc2 = new CellConstraints();
		
		// The mode panel spans all seven columns of row 1 and sits at the left.
		builder.add(innerPanel.getPanel(), cc2.xyw(1, 1, 7, "left, center"));
		
		//
		// Search field rows and hint ...
		//
		ConfigLabel nextLabel;

		// "Titel" is always the first choice in every combo and searches document_title, whatever
		// fields are configured.
		fieldTitles.add("Titel");
		fieldNameByTitle.put("Titel", "document_title");

		for (ConfigField field : documentFields.values()) {
			if (field.extendedSearch == false) {
				continue;
			}

			// Picks the label whose language matches the system locale. If none matches, the last
			// label seen is kept. If the field has no labels, the title stays "". For example,
			// labels en/"Author" then de/"Autor" under a German locale give "Autor", and under a
			// French locale they also give "Autor".
			String title = "";
			Iterator<ConfigLabel> labels = field.labels.iterator();
			while (labels.hasNext()) {
				nextLabel = labels.next();
				title = nextLabel.label;
				if (nextLabel.lang.equals(SystemInfo.getLocale().getLanguage())) {
					break;
				}
			}
			
			// Titles are added in the order the map's values() yields them, which sets the order
			// of the combo entries.
			fieldTitles.add(title);
			fieldNameByTitle.put(title, field.name);
		}

		builder.add(expandFieldsButton, cc2.xyw(5, 5, 3, "center, center"));
		searchHintLabel.setFont(new Font("Arial", Font.PLAIN, 10));
		
		rowsPanel.setLayout(new BoxLayout(rowsPanel, BoxLayout.Y_AXIS));
		// Must come after fieldTitles is filled, because each row copies the current titles into
		// its combo when it is created.
		addFieldRow();

		builder.add(rowsPanel, cc2.xyw(1, 3, 7, "fill, center"));

		//
		// Add action listener to expand button ...
		//
		expandFieldsButton.addActionListener(new ActionListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(ActionEvent e) {
				submitSearch();
			}
		});

		//
		// Define final composite ...
		//
		nextPanel.setBackground(Color.WHITE);
		nextPanel.setOpaque(true);
		
		// The growing first and third columns centre the form horizontally. The fixed 100dlu first
		// row pushes it down from the top.
		FormLayout layout3 = new FormLayout("fill:default:grow, pref, fill:default:grow", "100dlu, pref, fill:default:grow");
		PanelBuilder outerPanel = new PanelBuilder(layout3, mainPanel);
		CellConstraints cc3 = new CellConstraints();
		outerPanel.add(nextPanel, cc3.xy(2, 2));

		mainPanel.setBackground(Color.WHITE);
		mainPanel.setBorder( BorderFactory.createEmptyBorder(5, 5, 5, 5));		
		mainPanel.setOpaque(true);

		// Registered last, so stateChanged only runs once every component it touches exists.
		Messages.addChangeListener(this);
	}
	
	/**
	 * Add a new field row to the layout and the rows list ...
	 */
	private void addFieldRow() {
		// The row panel
		final JPanel nextRow = new JPanel();
		nextRow.setBackground(Color.WHITE);
		nextRow.setOpaque(true);
		
		// The field selector and the input field
		JComboBox combo = new JComboBox(fieldTitles.toArray(new String[fieldTitles.size()]));
		combo.setUI(GradientComboBoxUI.create(combo));
		combo.setRenderer(new ObjectListCellRenderer());
		combo.setEditor(new LabelComboBoxEditor());
		combo.setEditable(true);
		combo.setOpaque(true);
		combo.setBackground(Color.WHITE);
		combo.setForeground(Color.BLACK);
		combo.setBorder(BorderFactory.createLineBorder(ViewerTheme.colorLightGray, 1));

		JTextField inputField = new JTextField();
		inputField.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(new Color(200, 200, 200), 1), BorderFactory.createEmptyBorder(8, 8, 8, 8)));
		inputField.setBackground(Color.WHITE);
		inputField.setForeground(Color.BLACK);
		inputField.setOpaque(true);
		
		// The add and remove buttons
		final JButton addButton = new JButton(fieldAddIcon);
		final JButton removeButton = new JButton(fieldRemoveIcon);

		addButton.setRolloverIcon(fieldAddRolloverIcon);
		addButton.setPressedIcon(fieldAddPressedIcon);
		addButton.setBorder(null);
		addButton.setBackground(Color.WHITE);
		
		removeButton.setRolloverIcon(fieldRemoveRolloverIcon);
		removeButton.setPressedIcon(fieldRemovePressedIcon);
		removeButton.setBorder(null);
		removeButton.setBackground(Color.WHITE);
		
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Caps the form at five rows. With four rows a click adds a fifth, and with five
				// rows the click does nothing. Revalidating lets the BoxLayout place the new row.
				if (rows.size() < 5) {
					addFieldRow();
					mainPanel.revalidate();
				}
			}
		});

		removeButton.addActionListener(new ActionListener() {
			// The parent is rowsPanel, so the last remaining row can't be removed. The row is
			// taken out of both rowsPanel and rows so that submitSearch no longer reads it.
			public void actionPerformed(ActionEvent e) {
				// Always show at least one row ...
				if (nextRow.getParent().getComponentCount() > 1) {
					nextRow.getParent().remove(nextRow);
					rows.remove(nextRow);
					mainPanel.revalidate();
				}
			}
		});
		
		// Lay out the row ...
		FormLayout layout2 = new FormLayout("50dlu, 5dlu, 200dlu, 2dlu, 25dlu, 1dlu, 25dlu", "pref");
		// The order of the add calls fixes the child indices: 0 is the combo, 1 is the input, 2 is
		// remove and 3 is add. submitSearch casts by these indices, so reordering them breaks its
		// casts.
		PanelBuilder builder2 = new PanelBuilder(layout2, nextRow);
		CellConstraints cc21 = new CellConstraints();
		builder2.add(combo, cc21.xy(1, 1, "center, center"));
		builder2.add(inputField, cc21.xy(3, 1));
		builder2.add(removeButton, cc21.xy(5, 1));
		builder2.add(addButton, cc21.xy(7, 1));

		rows.add(nextRow);
		rowsPanel.add(nextRow);
	}
	
	/**
	 * Die Panel der Suchzeile.
	 */
	@Override
	public JPanel getPanel() {
		return mainPanel;
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		// Only the locale case checks the event's source. The two search cases check the type of
		// the event itself.
		if (event.getSource() instanceof Locale) {
			simpleSearchButton.setText("<html><font face=\"arial\" color=\"#C8C8C8\"><b>"
					+ Messages.getString("CMainPanel.simplesearch") + "</b></font></html>");
			extendedSearchButton.setText("<html><font face=\"arial\" color=\"#00997F\"><b>"
					+ Messages.getString("CMainPanel.extendedsearch") + "</b></font></html>");
			searchHintLabel.setText("<html><font face=\"arial\" color=\"#C8C8C8\">" + Messages.getString("CMainPanel.searchHint")
					+ "</font></html>");
		} else if (event instanceof TextSearchEvent) {
			// A plain text search puts its query string into queryField and blanks any field
			// inputs, so the form shows only the search that is running.
			queryField.setText(((TextSearchEvent) event).getQueryString());
			
			for (JTextField field : fieldInputs) {
				if (field != null) {
					field.setText("");
				}
			}
		} else if (event instanceof ShowAllEvent) {
			// Show-all clears both the query field and the field inputs.
			queryField.setText("");
			
			for (JTextField field : fieldInputs) {
				if (field != null) {
					field.setText("");
				}
			}
		}
	}

	/**
	 * Builds one BooleanQuery with a QueryStringQuery for each row whose input is not empty. Rows
	 * are read in display order. If every row is empty, an empty BooleanQuery is still executed.
	 */
	public void submitSearch() {
		BooleanQuery query = new BooleanQuery();

		String inputText = null;
		String fieldTitle = null;
		
		for (JPanel nextRow : rows) {
			inputText = ((JTextField) nextRow.getComponent(1)).getText();
			
			// Each selected title is looked up in fieldNameByTitle. If the text was typed and has
			// no entry, the lookup gives null, and that null is passed as the field name.
			fieldTitle = (String) ((JComboBox) nextRow.getComponent(0)).getSelectedItem();
			if (inputText.length() > 0) {
				query.addQueries(new QueryStringQuery(inputText, fieldNameByTitle.get(fieldTitle)));
			}
		}

		// Runs the query on the same viewer search panel that supplied the field definitions in
		// the constructor.
		Viewer.getInstance().getSearchPanel().execute(query);
	}
}
