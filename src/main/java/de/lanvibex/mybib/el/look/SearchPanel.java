/*
 * Builds the extended search form: a header with two tab-like mode buttons, a stack of one to five
 * rows that each pair a field chooser with a text box, and a search button. The constructor reads
 * the document fields flagged for extended search into labelsByField before its first addRow,
 * because every row fills its chooser from that map. performSearch turns each filled row into one
 * query of a BooleanQuery. stateChanged, registered with Messages, relabels choosers and header
 * text when the language changes and clears text on search events.
 */
package de.lanvibex.mybib.el.look;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.el.laf.AbstractPanel;
import de.lanvibex.mybib.el.query.BooleanQuery;
import de.lanvibex.mybib.el.query.QueryStringQuery;
import de.lanvibex.mybib.el.query.SearchConfiguration.ConfigField;
import de.lanvibex.mybib.el.query.SearchConfiguration.ConfigLabel;
import de.lanvibex.mybib.el.resultlist.SearchService;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.util.SystemInfo;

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
import java.util.Vector;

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
	private static Log LOG		= LogFactory.getLog(SearchPanel.class);
	
	/**
	 * Normal, pressed and rollover images; the same instances serve every row's add and remove
	 * buttons.
	 */
	ImageIcon addIcon 			= new ImageIcon(Resources.class.getResource("button_field_add.png"));
	ImageIcon addIconPressed 	= new ImageIcon(Resources.class.getResource("button_field_add_click.png"));
	ImageIcon addIconRollover 	= new ImageIcon(Resources.class.getResource("button_field_add_hover.png"));
	ImageIcon removeIcon 		= new ImageIcon(Resources.class.getResource("button_field_remove.png"));
	ImageIcon removeIconPressed	= new ImageIcon(Resources.class.getResource("button_field_remove_click.png"));
	ImageIcon removeIconRollover= new ImageIcon(Resources.class.getResource("button_field_remove_hover.png"));	
	
	ImageIcon extendedSearchIcon 			= new ImageIcon(Resources.class.getResource("button_search_extended.png"));
	ImageIcon extendedSearchIconPressed 	= new ImageIcon(Resources.class.getResource("button_search_extended_click.png"));
	ImageIcon extendedSearchIconRollover 	= new ImageIcon(Resources.class.getResource("button_search_extended_hover.png"));

	static Map<String, Map<String,ConfigField>> documentCache = new Hashtable<String, Map<String,ConfigField>>();
	
	/**
	 * The header labels are HTML around Messages texts; stateChanged rebuilds the same strings on
	 * a language change, so markup changed here must be changed there too.
	 */
	JButton simpleSearchButton 		= new ModeToggleButton("<html><font face=\"arial\" color=\"#C8C8C8\"><b>"
													+ Messages.getString("CMainPanel.simplesearch")+"</b></font></html>", ModeToggleButton.ButtonMode.SIMPLE);
	JButton extendedSearchButton 	= new ModeToggleButton("<html><font face=\"arial\" color=\"#5A5A5A\"><b>"
													+ Messages.getString("CMainPanel.extendedsearch")+"</b></font></html>", ModeToggleButton.ButtonMode.ADVANCED);
	JButton searchButton 			= new JButton(extendedSearchIcon);
	JButton addRowButton			= new JButton(addIcon);
	JButton removeRowButton			= new JButton(removeIcon);	
	
	/**
	 * Vertical box of row panels; rows holds the same panels in the same order and is what
	 * performSearch, stateChanged and the five-row limit read.
	 */
	JPanel rowsPanel				= new JPanel();	
	List<JPanel> rows				= new ArrayList<JPanel>();
	
	JLabel hintLabel 				= new JLabel("<html><font face=\"arial\" color=\"#C8C8C8\">"
											+ Messages.getString("CMainPanel.searchHint")+"</font></html>");	
	
	Map<String,ConfigField> documentFields = null;
	/**
	 * Field name to labels keyed by language code, e.g. document_title to {de=Titel}; rows show
	 * the entry for SystemInfo's current language.
	 */
	Map<String,HashMap<String,String>> labelsByField = new HashMap<String,HashMap<String,String>>();	
	
	JPanel contentPanel				= new JPanel();
	/**
	 * Set by stateChanged on search events; each row's text box is a separate local in addRow that
	 * shadows this name.
	 */
	final JTextField queryField		= new JTextField();
	JTextField[] searchFields; 

	public SearchPanel() {
		rowsPanel.setBackground(Color.WHITE);
		rowsPanel.setOpaque(true);
		searchButton.setRolloverIcon(extendedSearchIconRollover);
		searchButton.setPressedIcon(extendedSearchIconPressed);
		searchButton.setBackground(Color.WHITE);
		searchButton.setBorder(null);
		addRowButton.setRolloverIcon(addIconRollover);
		addRowButton.setPressedIcon(addIconPressed);
		addRowButton.setBorder(null);
		addRowButton.setBackground(Color.WHITE);
		removeRowButton.setRolloverIcon(removeIconRollover);
		removeRowButton.setPressedIcon(removeIconPressed);
		removeRowButton.setBorder(null);
		removeRowButton.setBackground(Color.WHITE);
		
		// The Viewer singleton and its search panel must exist before this panel is built; a null
		// result becomes an empty map, so the loops below run zero times.
		documentFields = Viewer.getInstance().getSearchPanel().getFields("document");
		if(documentFields == null) {
			// no fields configured for documents
			documentFields = new Hashtable<String, ConfigField>();
		}
		
		searchFields = new JTextField[documentFields.size()];
		// search text field
		queryField.setBorder(BorderFactory.createCompoundBorder(
			      BorderFactory.createLineBorder(new Color(200, 200, 200), 1),
			      BorderFactory.createEmptyBorder(8, 8, 8, 8)));
		queryField.setBackground(Color.WHITE);
		queryField.setForeground(Color.BLACK);
		queryField.setOpaque(true);
		contentPanel.setOpaque(false);
		
		String rowSpecs = "";
		int rowindex = 0;
		for(ConfigField field: documentFields.values()) {
			boolean use = true;
			if(field.extendedSearch == false) {
				use = false;
				continue;
			} else {
				for(ConfigLabel label: field.labels) {
					if(label.lang.equals(SystemInfo.getLocale().getLanguage())) {
						break;
					}
				}
			}
			
			if(use) {
				rowSpecs += "10dlu, pref, ";
				rowindex ++;
			}
		}

		extendedSearchButton.setContentAreaFilled(false);
		// The wider inset of 12 lies on the side of each button's cut corner: left for the
		// ADVANCED extended button, right for the SIMPLE one.
		extendedSearchButton.setMargin(new Insets(2, 12, 2, 8));
		extendedSearchButton.setFocusPainted(false);	
		extendedSearchButton.setForeground(new Color(200,200,200));
		extendedSearchButton.setBackground(Color.WHITE);
		
		simpleSearchButton.setContentAreaFilled(false);
		simpleSearchButton.setMargin(new Insets(2, 8, 2, 12));
		simpleSearchButton.setFocusPainted(false);
		simpleSearchButton.setForeground(new Color(0,153,127));	
		simpleSearchButton.setBackground(Color.WHITE);
		simpleSearchButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
				try {
					// Exceptions from switching views are shown through Viewer.showError instead
					// of leaving the listener.
					Viewer.getContentView().showSimpleSearch();
				} catch(Exception ex) {
					Viewer.showError(ex);
				}
			}
		});
		
		// Both separators are bottom-aligned to draw a baseline under the header: separator0
		// shares cell 1 with the simple button, separator1 fills the growing column 3, and column
		// 2 gets none, so the extended tab stays open at the bottom.
		JSeparator separator0 = new JSeparator(SwingConstants.HORIZONTAL);
		separator0.setForeground(new Color(200,200,200));
		separator0.setBackground(null);
		JSeparator separator1 = new JSeparator(SwingConstants.HORIZONTAL);
		separator1.setForeground(new Color(200,200,200));
		separator1.setBackground(null);
		
		FormLayout layout 			= new FormLayout("pref, pref, 200dlu:grow", "pref");
		PanelBuilder builder		= new PanelBuilder(layout);
		builder.setBackground(Color.WHITE);

		CellConstraints constraints = new CellConstraints();
		builder.add(simpleSearchButton, constraints.xy(1,1));
		builder.add(separator0, constraints.xy(1,1, "fill, bottom"));
		builder.add(extendedSearchButton, constraints.xy(2,1));
		builder.add(separator1, constraints.xy(3,1, "fill, bottom"));
		
		// The header spans row 1, the rows panel row 3 and the search button columns 5 to 7 of row
		// 5; 50+5+200 columns give 255dlu, matching each row's 70+5+180, so the search button
		// lines up under the remove and add buttons.
		FormLayout layout1			= new FormLayout("50dlu, 5dlu, 200dlu, 2dlu, 25dlu, 1dlu, 25dlu", 
											"pref, 10dlu, pref, 5dlu, pref, 10dlu, pref");


		JPanel panel				= new JPanel();
		PanelBuilder builder1 		= new PanelBuilder(layout1, panel);
		
		CellConstraints constraints1 	= new CellConstraints();
		builder1.add(builder.getPanel(), constraints1.xyw(1,1,7, "left, center"));
		
		// collect the field labels per language
		for(ConfigField field: documentFields.values()) {
			boolean use = true;
			if(field.extendedSearch == false) {
				use = false;
				continue;
			}
			// A field name appearing twice keeps only the later map, and two labels with the same
			// lang keep the last one read.
			labelsByField.put(field.name, new HashMap<String,String>());
			String value = "";
			for(ConfigLabel label: field.labels) {
				value = label.label;
				labelsByField.get(field.name).put(label.lang, value);
			}
		}
		// This fallback has only a German label, so under any other language addRow skips it and
		// the chooser stays empty.
		if(labelsByField.size() == 0) {
			labelsByField.put("document_title", new HashMap<String, String>());
			labelsByField.get("document_title").put("de", "Titel");
		}
		builder1.add(searchButton, constraints1.xyw(5,5,3, "center, center"));
		hintLabel.setFont(new Font("Arial", Font.PLAIN, 10));
		
		// The layout must be set and labelsByField filled before this first addRow, which adds to
		// rowsPanel and reads the labels.
		rowsPanel.setLayout(new BoxLayout(rowsPanel, BoxLayout.Y_AXIS));
		addRow();
		
		builder1.add(rowsPanel, constraints1.xyw(1,3,7, "fill, center"));
		
		searchButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				performSearch();
			}
		});
		
		panel.setBackground(Color.WHITE);
		panel.setOpaque(true);
		
		FormLayout layout2 			= new FormLayout("fill:default:grow, pref, fill:default:grow", 
										"100dlu, pref, fill:default:grow");
		PanelBuilder builder2 		= new PanelBuilder(layout2, contentPanel);
		CellConstraints constraints2 = new CellConstraints();
		builder2.add(panel, constraints2.xy(2,2));
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		contentPanel.setOpaque(true);
		Messages.addChangeListener(this);
				
	}
	
	/**
	 * Adds one row to both rowsPanel and rows; the add order below makes child 0 the chooser and
	 * child 1 the text box, the indexes performSearch and stateChanged read.
	 */
	private void addRow() {
		JPanel rowPanel			= new JPanel();
		rowPanel.setBackground(Color.WHITE);
		rowPanel.setOpaque(true);
		JComboBox fieldComboBox = new JComboBox();
		// HashMap key order decides the chooser order; fields with no label in the current
		// language are left out.
		for(String value: labelsByField.keySet()) {
			HashMap<String,String> labels = labelsByField.get(value);
			if(labels.size() == 0) {
				continue;
			}
			String label = labels.get(SystemInfo.getLocale().getLanguage());
			if(label == null) continue;
			// Items pair a field name with its label; performSearch casts the selected item back
			// to LabeledValue to get the name.
			fieldComboBox.addItem(new LabeledValue(value, label));
		}
		fieldComboBox.setUI(FlatComboBoxUI.createUI(fieldComboBox));
		fieldComboBox.setRenderer(new LabelListCellRenderer());
		fieldComboBox.setEditor(new LabelComboBoxEditor());
		fieldComboBox.setEditable(true);
		fieldComboBox.setOpaque(true);
		fieldComboBox.setBackground(Color.WHITE);
		fieldComboBox.setForeground(Color.BLACK);
		fieldComboBox.setBorder(BorderFactory.createLineBorder(Resources.lightGrayColor, 1));
		
		JTextField queryField	= new JTextField();
		queryField.setBorder(BorderFactory.createCompoundBorder(
			      BorderFactory.createLineBorder(new Color(200, 200, 200), 1),
			      BorderFactory.createEmptyBorder(8, 8, 8, 8)));
		queryField.setBackground(Color.WHITE);
		queryField.setForeground(Color.BLACK);
		queryField.setOpaque(true);
		
		JButton addButton			= new JButton(addIcon);
		JButton removeButton		= new JButton(removeIcon);		
		
		addButton.setRolloverIcon(addIconRollover);
		addButton.setPressedIcon(addIconPressed);
		addButton.setBorder(null);
		addButton.setBackground(Color.WHITE);
		removeButton.setRolloverIcon(removeIconRollover);
		removeButton.setPressedIcon(removeIconPressed);
		removeButton.setBorder(null);
		removeButton.setBackground(Color.WHITE);
		
		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// at most five search rows
				if(rows.size() < 5) {
					// The new row always goes to the bottom, not after the row whose button was
					// pressed; revalidate lays out the grown panel.
					addRow();
					contentPanel.revalidate();
				}
			}
		
		});		
		
		removeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// keep at least one search row
				if(rowPanel.getParent().getComponentCount() > 1) {
					// Removing from both rowsPanel and rows keeps what performSearch and
					// stateChanged iterate equal to what is shown.
					rowPanel.getParent().remove(rowPanel);
					rows.remove(rowPanel);
					contentPanel.revalidate();
				}
			}
		
		});			
		
		// Same 255dlu as the outer grid's first three columns, split 70/5/180, so the chooser is
		// wider than the outer 50dlu column.
		FormLayout layout1			= new FormLayout("70dlu, 5dlu, 180dlu, 2dlu, 25dlu, 1dlu, 25dlu", 
											"pref");

		PanelBuilder builder1 		= new PanelBuilder(layout1, rowPanel);
		
		CellConstraints constraints1 	= new CellConstraints();
		
		builder1.add(fieldComboBox, constraints1.xy(1,1,"center, center"));
		builder1.add(queryField, constraints1.xy(3,1));
		builder1.add(removeButton, constraints1.xy(5,1));
		builder1.add(addButton, constraints1.xy(7,1));
		rows.add(rowPanel);
		rowsPanel.add(rowPanel);
		
	}
	
	@Override
	public JPanel getContentPanel() {
		return contentPanel;
	}

	/**
	 * A Locale source relabels every row and the header; a TextSearchEvent copies its query string
	 * into queryField and a ShowAllEvent clears it, both also blanking each non-null entry of
	 * searchFields.
	 */
	@Override
	public void stateChanged(ChangeEvent ce) {
		if(ce.getSource() instanceof Locale) {
			Iterator<JPanel> it = rows.iterator();

			while(it.hasNext()) {
				JPanel panel 		= it.next();
				JComboBox cb 		= (JComboBox)panel.getComponent(0);
				Vector vector 		= new Vector();
				int index 			= cb.getSelectedIndex();
				
				// Only items already in the chooser are relabeled, so a field dropped for lacking
				// a label in one language stays out after switching back.
				for(int i = 0; i < cb.getItemCount(); i++) {
					LabeledValue value = (LabeledValue)((JComboBox)panel.getComponent(0)).getItemAt(i);
					String key 		= value.getValue();
					String label 	= value.getLabel();
					HashMap<String, String> labels = labelsByField.get(key);
					if(labels.size() > 0) {
						String currentLabel = labels.get(SystemInfo.getLocale().getLanguage());
						if(currentLabel == null) continue;
						vector.add(new LabeledValue(key, currentLabel));
					}
				}
				
				cb.removeAllItems();
				for(int i = 0; i < vector.size(); i++) {
					cb.addItem(vector.get(i));
				}
				
				// With three items, index 2 selected, and two kept, 2 is not above 2 and the old
				// index is not reapplied; with nothing selected the index is -1, always below the
				// count, so the selection is cleared.
				if(cb.getItemCount() > index) {
					cb.setSelectedIndex(index);
				}
				
				contentPanel.revalidate();

			
			}
			// The same markup as the field initializers, now filled from Messages in the new
			// language.
			simpleSearchButton.setText("<html><font face=\"arial\" color=\"#C8C8C8\"><b>"
					+ Messages.getString("CMainPanel.simplesearch")+"</b></font></html>");
			extendedSearchButton.setText("<html><font face=\"arial\" color=\"#5A5A5A\"><b>"
					+ Messages.getString("CMainPanel.extendedsearch")+"</b></font></html>");
			hintLabel.setText("<html><font face=\"arial\" color=\"#C8C8C8\">"
					+ Messages.getString("CMainPanel.searchHint")+"</font></html>");			
		} else if(ce instanceof SearchService.TextSearchEvent) {
			// fill the text field
			queryField.setText(((SearchService.TextSearchEvent)ce).getQueryString());
			for(JTextField field: searchFields) {
				if(field != null)
					field.setText("");
			}
		} else if(ce instanceof SearchService.ShowAllEvent) {
			// empty the text field
			queryField.setText("");
			for(JTextField field: searchFields) {
				if(field != null)
					field.setText("");
			}			
		}
	}
	
	/**
	 * Each row with a selected field and non-empty text adds a QueryStringQuery on that field's
	 * name; rows (title, "java") and (author, "") give one query on title. The BooleanQuery is
	 * executed even when no row adds anything.
	 */
	public void performSearch() {
		// construct the search
		BooleanQuery query 		= new BooleanQuery();

		Iterator<JPanel> it = rows.iterator();
		
		while(it.hasNext()) {
			
			JPanel panel = it.next();
			
			String q 	= ((JTextField)panel.getComponent(1)).getText();
			Object selected = ((JComboBox)panel.getComponent(0)).getSelectedItem();
			if(selected == null) continue;
			String field = ((LabeledValue)selected).getValue();

			// Text is not trimmed, so a row holding only spaces still adds a query.
			if(q.length() > 0) {
				query.addQueries(new QueryStringQuery(q, field));
			}
			
		}		

	Viewer.getInstance().getSearchPanel().execute(query);
	}

}
