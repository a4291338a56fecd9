/*
 * Builds the single-scope search form: a query field with search and browse buttons, below a
 * simple/advanced mode header, which hands queries to the viewer's search panel. The constructor
 * styles the components and wires their listeners. It then lays out an inner form and centers it
 * in a wrapper panel, which getPanel returns. Enter in a query field or the search button calls
 * search, which always runs a combined search. As a Messages change listener, stateChanged
 * relabels the components when the locale changes and keeps the query field in step with search
 * events.
 */
package de.lanvibex.mybib.el.look;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.el.laf.AbstractPanel;
import de.lanvibex.mybib.el.resultlist.SearchService;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimpleSearchPanel extends AbstractPanel {
    
    @SuppressWarnings("unused")
    private static Log LOG = LogFactory.getLog(SimpleSearchPanel.class);

    /**
     * Mode buttons with HTML labels built from Messages keys. stateChanged rebuilds both with
     * identical markup when the locale changes.
     */
    JButton simpleSearchButton = new ModeToggleButton("<html><font face=\"arial\" color=\"#5A5A5A\"><b>" + Messages.getString("CMainPanel.simplesearch") + "</b></font></html>", ModeToggleButton.ButtonMode.SIMPLE);
    JButton advancedSearchButton = new ModeToggleButton("<html><font face=\"arial\" color=\"#C8C8C8\"><b>" + Messages.getString("CMainPanel.extendedsearch") + "</b></font></html>", ModeToggleButton.ButtonMode.ADVANCED);
    
    ImageIcon searchIcon = new ImageIcon(Resources.class.getResource("button_search.png"));
    ImageIcon searchClickIcon = new ImageIcon(Resources.class.getResource("button_search_click.png"));
    ImageIcon searchHoverIcon = new ImageIcon(Resources.class.getResource("button_search_hover.png"));
    ImageIcon searchExtendedIcon = new ImageIcon(Resources.class.getResource("button_search_extended.png"));
    ImageIcon backgroundIcon = new ImageIcon(Resources.class.getResource("button_bg.png"));

    JButton searchButton = new JButton("<html><b><font face=\"arial\" color=\"white\">" + Messages.getString("CMainPanel.search") + "</font></b></html>");
    JButton browseButton = new JButton("<html><b><font face=\"arial\" color=\"white\">" + Messages.getString("CMainPanel.browse") + "</font></b></html>");

    ImageIcon addFieldIcon = new ImageIcon(Resources.class.getResource("button_field_add.png"));
    ImageIcon removeFieldIcon = new ImageIcon(Resources.class.getResource("button_field_remove.png"));
    JButton addFieldButton = new JButton(addFieldIcon);
    JButton removeFieldButton = new JButton(removeFieldIcon);

    /**
     * queryField is the field placed in the form and updated by stateChanged. altQueryField shares
     * the same Enter-to-search behaviour.
     */
    final JTextField queryField = new JTextField();
    final JTextField altQueryField = new JTextField();

    JLabel searchHintLabel = new JLabel("<html><font face=\"arial\" color=\"#C8C8C8\">" + Messages.getString("CMainPanel.searchHint") + "</font></html>");

    /**
     * Replaced at the end of the constructor by the centering wrapper, which is what getPanel
     * hands out.
     */
    JPanel panel = new JPanel();
    
    public SimpleSearchPanel() {
        // Normal, hover and pressed images used as the browse button's background states.
        ImageIcon searchBackgroundIcon = new ImageIcon(Resources.class.getResource("button_bg.png"));
        ImageIcon searchBackgroundHoverIcon = new ImageIcon(Resources.class.getResource("button_bg_hover.png"));
        ImageIcon searchBackgroundClickIcon = new ImageIcon(Resources.class.getResource("button_bg_click.png"));

        browseButton.setIcon(searchBackgroundIcon);
        browseButton.setRolloverIcon(searchBackgroundHoverIcon);
        browseButton.setPressedIcon(searchBackgroundClickIcon);
        browseButton.setForeground(Color.WHITE);
        // Removing the border and centering the text both ways draws the label over the background
        // image.
        browseButton.setBorder(null);
        browseButton.setHorizontalTextPosition(SwingConstants.CENTER);
        browseButton.setVerticalTextPosition(SwingConstants.CENTER);

        // A 1-pixel light grey outline outside, with 8 pixels of inner padding on each side.
        queryField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(200, 200, 200), 1), BorderFactory.createEmptyBorder(8, 8, 8, 8)));

        // Enter triggers the search. Exceptions are routed to Viewer.showError instead of leaving
        // the listener.
        queryField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                    search(queryField.getText());
                } catch (Exception exception) {
                    Viewer.showError(exception);
                }
            }
        });

        altQueryField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                    search(altQueryField.getText());
                } catch (Exception exception) {
                    Viewer.showError(exception);
                }
            }
        });

        searchButton.setIcon(new ImageIcon(Resources.class.getResource("button_bg.png")));
        searchButton.setRolloverIcon(new ImageIcon(Resources.class.getResource("button_bg_hover.png")));
        searchButton.setPressedIcon(new ImageIcon(Resources.class.getResource("button_bg_click.png")));
        searchButton.setForeground(Color.WHITE);
        searchButton.setBorder(null);
        searchButton.setHorizontalTextPosition(SwingConstants.CENTER);
        searchButton.setVerticalTextPosition(SwingConstants.CENTER);
        searchButton.setToolTipText("<html>" + Messages.getString("CMainPanel.searchToolTip") + "</html>");

        // Reads queryField, so clicking search and pressing Enter there run the same query.
        searchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                    search(queryField.getText());

                } catch (Exception exception) {
                    Viewer.showError(exception);
                }
            }
        });

        browseButton.setToolTipText("<html>" + Messages.getString("CMainPanel.browseToolTip") + "</html>");

        // Browsing lists everything and does not look at the query text.
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                    Viewer.getInstance().getSearchPanel().browseAll();
                } catch (Exception exception) {
                    Viewer.showError(exception);
                }
            }
        });

        searchHintLabel.setFont(new Font("Arial", Font.PLAIN, 10));

        simpleSearchButton.setContentAreaFilled(false);
        // Margins of 8/12 here and 12/8 on the advanced button put the wider gap between the two
        // mode buttons.
        simpleSearchButton.setMargin(new Insets(2, 8, 2, 12));
        simpleSearchButton.setFocusPainted(false);
        simpleSearchButton.setForeground(new Color(0, 153, 127));
        simpleSearchButton.setBackground(Color.WHITE);

        advancedSearchButton.setContentAreaFilled(false);
        advancedSearchButton.setMargin(new Insets(2, 12, 2, 8));
        advancedSearchButton.setFocusPainted(false);
        advancedSearchButton.setForeground(new Color(200, 200, 200));
        advancedSearchButton.setBackground(Color.WHITE);

        advancedSearchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                    // Switches the content view to the extended search form.
                    Viewer.getContentView().showExtendedSearch();
                } catch (Exception exception) {
                    Viewer.showError(exception);
                }
            }
        });

        JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
        separator.setForeground(new Color(200, 200, 200));
        separator.setBackground(null);
        
        // Eight columns and five rows. Row 2 is a fixed 10dlu gap and row 4 a 5dlu gap, and the
        // fixed 122dlu column 6 keeps the query field from getting narrower.
        FormLayout layout = new FormLayout(
                "pref, pref, 0dlu, pref, 0dlu, 122dlu, 2dlu, pref",
                "pref, 10dlu, pref, 5dlu, pref");
        // Shadows the panel field. The inner form is assembled here, and the field is only
        // replaced at the end.
        JPanel panel = new JPanel();
        PanelBuilder builder = new PanelBuilder(layout, panel);
        CellConstraints constraints = new CellConstraints();

        // The separator spans columns 2 to 8 at the bottom of row 1, underlining the area from the
        // advanced button to the right edge but not the simple button.
        builder.add(separator, constraints.xyw(2, 1, 7, "fill, bottom"));
        builder.add(simpleSearchButton, constraints.xy(1, 1, "left, center"));
        builder.add(advancedSearchButton, constraints.xy(2, 1, "left, center"));
        // The query field spans all eight columns.
        builder.add(queryField, constraints.xyw(1, 3, 8));
        
        // A single row holding the two buttons with a 5dlu gap. The same constraints object is
        // reset by each xy call before it is added.
        PanelBuilder buttonBuilder = new PanelBuilder(new FormLayout("pref, 5dlu, pref", "pref"));
        buttonBuilder.add(searchButton, constraints.xy(1, 1, "center, center"));
        buttonBuilder.add(browseButton, constraints.xy(3, 1, "center, center"));
        
        // The button panel is centered across the full width in row 5.
        builder.add(buttonBuilder.getPanel(), constraints.xyw(1, 5, 8, "center, center"));
        
        // The later setBorder(null) replaces the theme line border, so the inner form is left
        // white, opaque and borderless.
        panel.setBackground(Color.WHITE);
        panel.setBorder(BorderFactory.createLineBorder(Viewer.getTheme().borderColor())); 
        panel.setOpaque(true);
        panel.setBorder(null);
        panel.setBackground(Color.WHITE);
        
        // Registers for Messages change events, which arrive in stateChanged.
        Messages.addChangeListener(this);
        
        // The growing side columns center the form horizontally. The top row keeps it 100dlu down,
        // and the growing bottom row absorbs extra height.
        FormLayout centerLayout = new FormLayout(
                "fill:default:grow, pref, fill:default:grow",
                "100dlu, pref, fill:default:grow");
        
        PanelBuilder centerBuilder = new PanelBuilder(centerLayout);
        centerBuilder.add(panel,  new CellConstraints().xy(2,2));
        // From here the field holds the wrapper rather than the inner form.
        this.panel = centerBuilder.getPanel();
        
        this.panel.setBackground(Color.WHITE);
        this.panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    @Override
    public JPanel getPanel() {
        return panel;
    }
    
    public void search(String query) {
        // There is no scope choice in this form, so every query, including an empty one, goes to
        // searchAll.
        Viewer.getInstance().getSearchPanel().searchAll(query);
    }
    
    @Override
    public void stateChanged(ChangeEvent event) {
        // A Locale as the event source marks a language change. Each label and tooltip is rebuilt
        // from Messages.
        if(event.getSource() instanceof Locale) {
            simpleSearchButton.setText("<html><font face=\"arial\" color=\"#5A5A5A\"><b>" + Messages.getString("CMainPanel.simplesearch") + "</b></font></html>");
            advancedSearchButton.setText("<html><font face=\"arial\" color=\"#C8C8C8\"><b>" + Messages.getString("CMainPanel.extendedsearch") + "</b></font></html>");
            searchHintLabel.setText("<html><font face=\"arial\" color=\"#C8C8C8\">" + Messages.getString("CMainPanel.searchHint") + "</font></html>");
            searchButton.setText("<html><b><font face=\"arial\" color=\"white\">" + Messages.getString("CMainPanel.search") + "</font></b></html>");
            searchButton.setToolTipText("<html>" + Messages.getString("CMainPanel.searchToolTip") + "</html>");
            browseButton.setText("<html><b><font face=\"arial\" color=\"white\">" + Messages.getString("CMainPanel.browse") + "</font></b></html>");
            browseButton.setToolTipText(Messages.getString("CMainPanel.browseToolTip"));
        }
        else if (event instanceof SearchService.TextSearchEvent) {
            // A text search event writes its query string into the field.
            queryField.setText(((SearchService.TextSearchEvent) event).getQueryString());
        }
        else if (event instanceof SearchService.SearchEvent) {
            // Other search events clear the field.
            queryField.setText("");
        }
    }
}
