/*
 * Builds the extended search form. It has a header with simple-search and extended-search mode
 * buttons, a stack of query rows, and a search button. The selectable field labels come from the
 * viewer search panel's "document" fields marked for extended search, plus a fixed title entry,
 * and each label is mapped to its field name in labelToName. Rows are added and removed at
 * runtime, and the rows list is kept in step with the children of rowsPanel. search() reads every
 * row into one BooleanQuery and hands it back to the viewer's search panel. The panel also listens
 * for locale changes to relabel its texts and for search events to reset its inputs.
 */
package de.lanvibex.mybib.search;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.el.laf.AbstractPanel;
import de.lanvibex.mybib.el.query.BooleanQuery;
import de.lanvibex.mybib.el.query.QueryStringQuery;
import de.lanvibex.mybib.el.query.SearchConfiguration;
import de.lanvibex.mybib.el.query.SearchConfiguration.ConfigField;
import de.lanvibex.mybib.el.query.SearchConfiguration.ConfigLabel;
import de.lanvibex.mybib.el.resultlist.SearchService;
import de.lanvibex.mybib.util.SystemInfo;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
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

public class SearchPanel2 extends AbstractPanel {
    private static Log LOG = LogFactory.getLog(SearchPanel2.class);
    
    ImageIcon addIcon = new ImageIcon(ViewerTheme.class.getResource("button_field_add.png"));
    ImageIcon addPressedIcon = new ImageIcon(ViewerTheme.class.getResource("button_field_add_click.png"));
    ImageIcon addRolloverIcon = new ImageIcon(ViewerTheme.class.getResource("button_field_add_hover.png"));
    ImageIcon removeIcon = new ImageIcon(ViewerTheme.class.getResource("button_field_remove.png"));
    ImageIcon removePressedIcon = new ImageIcon(ViewerTheme.class.getResource("button_field_remove_click.png"));
    ImageIcon removeRolloverIcon = new ImageIcon(ViewerTheme.class.getResource("button_field_remove_hover.png"));
    ImageIcon extendedSearchIcon = new ImageIcon(ViewerTheme.class.getResource("button_search_extended.png"));
    ImageIcon extendedSearchPressedIcon = new ImageIcon(ViewerTheme.class.getResource("button_search_extended_click.png"));
    ImageIcon extendedSearchRolloverIcon = new ImageIcon(ViewerTheme.class.getResource("button_search_extended_hover.png"));

    static Map<String, Map<String, ConfigField>> fieldCache = new Hashtable<String, Map<String, SearchConfiguration.ConfigField>>();
    /**
     * Button and hint texts are wrapped in HTML so Swing renders the font and colour. stateChanged
     * rebuilds the same strings on a locale change, so any change here must be mirrored there.
     */
    JButton simpleSearchButton = new ModeButton("<html><font face=\"arial\" color=\"#C8C8C8\"><b>" + Messages.getString("CMainPanel.simplesearch") + "</b></font></html>",
                                                ModeButton.Mode.SIMPLE);
    JButton extendedSearchButton = new ModeButton("<html><font face=\"arial\" color=\"#00997F\"><b>" + Messages.getString("CMainPanel.extendedsearch") + "</b></font></html>",
                                                ModeButton.Mode.ADVANCED);
    JButton expandButton = new JButton(extendedSearchIcon);
    JButton addRowButton = new JButton(addIcon);
    JButton removeRowButton = new JButton(removeIcon);
    JPanel rowsPanel = new JPanel();
    /**
     * Holds the row panels in display order. search() walks this list, so it must always match the
     * children of rowsPanel.
     */
    List<JPanel> rows = new ArrayList<JPanel>();
    List<String> fieldLabels = new ArrayList<String>();
    JLabel hintLabel = new JLabel("<html><font face=\"arial\" color=\"#C8C8C8\">" + Messages.getString("CMainPanel.searchHint") + "</font></html>");

    Map<String, SearchConfiguration.ConfigField> searchFields = null;
    /**
     * Maps each label shown in a row's combo box to the configured field name used in the query.
     * It is filled in the constructor and read in search().
     */
    Map<String, String> labelToName = new HashMap<String, String>();
    JPanel contentPanel = new JPanel();
    /**
     * Filled with the query string of an incoming TextSearchEvent and cleared on a ShowAllEvent.
     */
    final JTextField queryField = new JTextField();
    
    /**
     * One slot per configured field, sized once the fields are known. stateChanged skips slots
     * that are still null.
     */
    JTextField[] fieldInputs;


    /**
     * Creates the extended search panel.
     */
    public SearchPanel2() {
        super();

        rowsPanel.setBackground(Color.WHITE);
        rowsPanel.setOpaque(true);

        expandButton.setRolloverIcon(extendedSearchRolloverIcon);
        expandButton.setPressedIcon(extendedSearchPressedIcon);
        expandButton.setBackground(Color.WHITE);
        expandButton.setBorder(null);

        addRowButton.setRolloverIcon(addRolloverIcon);
        addRowButton.setPressedIcon(addPressedIcon);
        addRowButton.setBorder(null);
        addRowButton.setBackground(Color.WHITE);

        removeRowButton.setRolloverIcon(removeRolloverIcon);
        removeRowButton.setPressedIcon(removePressedIcon);
        removeRowButton.setBorder(null);
        removeRowButton.setBackground(Color.WHITE);

        // If no field configuration comes back, an empty table is used instead, so the loops below
        // and the fieldInputs sizing work with zero fields.
        searchFields = Viewer.getInstance().getSearchPanel().getFields("document");
        if (searchFields == null) {
            searchFields = new Hashtable<String, SearchConfiguration.ConfigField>();
        }
        fieldInputs = new JTextField[searchFields.size()];
        queryField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(200, 200, 200), 1), BorderFactory
            .createEmptyBorder(8, 8, 8, 8)));
        queryField.setBackground(Color.WHITE);
        queryField.setForeground(Color.BLACK);
        queryField.setOpaque(true);

        contentPanel.setOpaque(false);

        // create ColumnSpecs
        String s = "";
        int i = 0;
        for (ConfigField b : searchFields.values()) {
            if (!b.extendedSearch) {
                continue;
            }
            String lang = "";
            for (ConfigLabel c : b.labels) {
                lang = c.lang;
                if (lang.equals(SystemInfo.getLocale().getLanguage())) {
                    break;
                }
            }

            s += "10dlu, pref, ";

            i++;
        }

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
        // Switches the content view back to simple search. Any exception is reported through
        // Viewer.showError instead of escaping the event handler.
        simpleSearchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    Viewer.getContentView().showSimpleSearch();
                } catch (Exception e1) {
                    Viewer.showError(e1);
                }
            }
        });

        JSeparator sep1 = new JSeparator(SwingConstants.HORIZONTAL);
        sep1.setForeground(new Color(200, 200, 200));
        sep1.setBackground(null);
       
        JSeparator sep2 = new JSeparator(SwingConstants.HORIZONTAL);
        sep2.setForeground(new Color(200, 200, 200));
        sep2.setBackground(null);
       
        // Header strip. sep1 shares column 1 with the simple-search button, aligned to the bottom,
        // so a line runs under that button. sep2 fills the 150 dialog-unit column 3, while the
        // extended-search button in column 2 gets no underline.
        FormLayout layout = new FormLayout("pref, pref, 150dlu", "pref");
        
        PanelBuilder builder = new PanelBuilder(layout);
        builder.setBackground(Color.WHITE);
        CellConstraints cc = new CellConstraints();

        builder.add(simpleSearchButton, cc.xy(1, 1));
        builder.add(sep1, cc.xy(1, 1, "fill, bottom"));

        builder.add(extendedSearchButton, cc.xy(2, 1));
        builder.add(sep2, cc.xy(3, 1, "fill, bottom"));

        // The outer form places the header in row 1, the query rows in row 3 and the search button
        // in row 5. Its columns repeat the widths of each row's layout in addRow, so the button
        // spanning columns 5 to 7 lines up under the remove and add buttons.
        FormLayout layout2 = new FormLayout("50dlu, 5dlu, 200dlu, 2dlu, 25dlu, 1dlu, 25dlu", "pref, 10dlu, pref, 5dlu, pref, 10dlu, pref");
      
        JPanel panel = new JPanel();
        JPanel headerPanel = builder.getPanel();
        // The header panel has to be taken from the first builder before the variable is reused
        // for the outer form.
        builder = new PanelBuilder(layout2, panel);
              
        cc = new CellConstraints();
        builder.add(headerPanel, cc.xyw(1, 1, 7, "left, center"));
        
        // add title field
        fieldLabels.add("Titel");
        labelToName.put("Titel", "document_title");

        for (ConfigField b : searchFields.values()) {
            if (!b.extendedSearch) {
                continue;
            }
            String title = "";
            // The chosen label is the first one whose language matches the system locale. If none
            // matches, the last label in the list is used, and with no labels the title stays
            // empty.
            for (ConfigLabel c : b.labels) {
                title = c.label;
                if (c.lang.equals(SystemInfo.getLocale().getLanguage())) {
                    break;
                }
            }
            fieldLabels.add(title);
            // If two fields end up with the same label, the later field name overwrites the
            // earlier one in the map, while fieldLabels keeps both entries.
            labelToName.put(title, b.name);

        }
    
        
        builder.add(expandButton, cc.xyw(5, 5, 3, "center, center"));

        hintLabel.setFont(new Font("Arial", Font.PLAIN, 10));

        rowsPanel.setLayout(new BoxLayout(rowsPanel, BoxLayout.Y_AXIS));
        // The first row must be created only after fieldLabels is complete, because each combo box
        // copies the list at the moment it is built. The BoxLayout set just above also makes the
        // rows stack vertically.
        addRow();
        builder.add(rowsPanel, cc.xyw(1, 3, 7, "fill, center"));
     
        // The expand icon button is what actually runs the search.
        expandButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                search();
            }
        });

        panel.setBackground(Color.WHITE);
        panel.setOpaque(true);

        // The growing columns on each side centre the form horizontally, and the fixed 100
        // dialog-unit top row pushes it down.
        FormLayout formlayout = new FormLayout("fill:default:grow, pref, fill:default:grow", "100dlu, pref, fill:default:grow");
        new PanelBuilder(formlayout, contentPanel).add(panel, new CellConstraints().xy(2, 2));

        contentPanel.setBackground(Color.WHITE);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        contentPanel.setOpaque(true);

        // Registers for message changes, which arrive in stateChanged.
        Messages.addChangeListener(this);
    }

    /**
     * adds a row to the query panel.
     */
    private void addRow() {
        JPanel rowPanel = new JPanel();
        rowPanel.setBackground(Color.WHITE);
        rowPanel.setOpaque(true);

        // Each row gets its own snapshot of the labels and its own combo-box UI, renderer and
        // editor. The box is editable, so getSelectedItem can return typed text.
        JComboBox box = new JComboBox(fieldLabels.toArray(new String[fieldLabels.size()]));
        box.setUI(GradientComboBoxUI.create(box));
        box.setRenderer(new ObjectListCellRenderer());
        box.setEditor(new LabelComboBoxEditor());
        box.setEditable(true);
        box.setOpaque(true);
        box.setBackground(Color.WHITE);
        box.setForeground(Color.BLACK);
        box.setBorder(BorderFactory.createLineBorder(ViewerTheme.colorLightGray, 1));

        JTextField field = new JTextField();
        field.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(200, 200, 200), 1), BorderFactory
            .createEmptyBorder(8, 8, 8, 8)));
        field.setBackground(Color.WHITE);
        field.setForeground(Color.BLACK);
        field.setOpaque(true);

        JButton addBtn = new JButton(addIcon);
        JButton removeBtn = new JButton(removeIcon);

        addBtn.setRolloverIcon(addRolloverIcon);
        addBtn.setPressedIcon(addPressedIcon);
        addBtn.setBorder(null);
        addBtn.setBackground(Color.WHITE);

        removeBtn.setRolloverIcon(removeRolloverIcon);
        removeBtn.setPressedIcon(removePressedIcon);
        removeBtn.setBorder(null);
        removeBtn.setBackground(Color.WHITE);

        addBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // Caps the form at five rows. With five rows present, clicks on any add button do
                // nothing, and below five a new row is appended at the bottom regardless of which
                // row's button was pressed. revalidate makes the layout pick up the new row.
                if (rows.size() < 5) {
                    addRow();
                    contentPanel.revalidate();
                }
            }
        });

        removeBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // Keeps at least one row on screen. The row is removed from both its container and
                // the rows list so search() stops reading it.
                if (rowPanel.getParent().getComponentCount() > 1) {
                    rowPanel.getParent().remove(rowPanel);
                    rows.remove(rowPanel);
                    contentPanel.revalidate();
                }
            }
        });

        FormLayout rowLayout = new FormLayout("50dlu, 5dlu, 200dlu, 2dlu, 25dlu, 1dlu, 25dlu", "pref");
        PanelBuilder builder = new PanelBuilder(rowLayout, rowPanel);

        CellConstraints cc = new CellConstraints();
        // The order of these add calls fixes the component indexes that search() depends on: the
        // combo box is child 0 and the text field is child 1.
        builder.add(box, cc.xy(1, 1, "center, center"));
        builder.add(field, cc.xy(3, 1));
        builder.add(removeBtn, cc.xy(5, 1));
        builder.add(addBtn, cc.xy(7, 1));

        rows.add(rowPanel);
        rowsPanel.add(rowPanel);
    }

    /**
     * @see de.lanvibex.mybib.el.laf.AbstractPanel#getPanel()
     */
    @Override
    public JPanel getPanel() {
        return contentPanel;
    }

    /**
     * @see de.lanvibex.mybib.el.laf.AbstractPanel#stateChanged(javax.swing.event.ChangeEvent)
     */
    public void stateChanged(ChangeEvent e) {
        // A Locale as the event source means the language changed, so the button and hint HTML is
        // rebuilt with the newly looked-up messages.
        if (e.getSource() instanceof Locale) {
            simpleSearchButton.setText("<html><font face=\"arial\" color=\"#C8C8C8\"><b>" + Messages.getString("CMainPanel.simplesearch") + "</b></font></html>");
            extendedSearchButton.setText("<html><font face=\"arial\" color=\"#00997F\"><b>" + Messages.getString("CMainPanel.extendedsearch") + "</b></font></html>");
            hintLabel.setText("<html><font face=\"arial\" color=\"#C8C8C8\">" + Messages.getString("CMainPanel.searchHint") + "</font></html>");
        } else if (e instanceof SearchService.TextSearchEvent) {
            queryField.setText(((SearchService.TextSearchEvent) e).getQueryString());
            for (JTextField f : fieldInputs) {
                if (f != null) {
                    f.setText("");
                }
            }
        } else if (e instanceof SearchService.ShowAllEvent) {
            queryField.setText("");
            for (JTextField f : fieldInputs) {
                if (f != null) {
                    f.setText("");
                }
            }
        }
    }

    /**
     * Called when search button is clicked -> build query.
     */
    public void search() {
        BooleanQuery q;
        q = new BooleanQuery();

        for (JPanel row : rows) {
            // The casts rely on the child order set in addRow; reordering those adds would break
            // this.
            String query = ((JTextField) row.getComponent(1)).getText(); // 0: combobox, 1:textfield
            String field = (String) ((JComboBox) row.getComponent(0)).getSelectedItem();
            
            // Rows with empty text are skipped. For example, a title row holding "Goethe" plus an
            // empty second row yield a single QueryStringQuery on document_title.
            if (query.length() > 0) {
                q.addQueries(new QueryStringQuery(query, labelToName.get(field)));
            }
        }

        // The query is executed even when every row was empty and q holds no sub-queries.
        Viewer.getInstance().getSearchPanel().execute(q);
    }

}
