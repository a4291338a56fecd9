/*
 * Builds the start-page search form: simple and extended mode buttons above a separator, a
 * bordered query field, and a row with search and browse buttons, all centered in a white outer
 * panel that getPanel returns. Pressing Enter in a query field, or clicking the search button,
 * passes the text to runSearch, which hands it to the viewer's search panel. The browse button
 * calls browseAll, and the extended button opens the extended search in the content view. Every
 * action reports exceptions through Viewer.showError. The panel registers with Messages, and
 * stateChanged relabels the controls after a locale change and keeps the query field in step with
 * search events.
 */
package de.lanvibex.mybib.search;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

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

import de.lanvibex.mybib.el.laf.AbstractPanel;
import de.lanvibex.mybib.el.result.SearchEvents.SearchEvent;
import de.lanvibex.mybib.el.result.SearchEvents.TextSearchEvent;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

/**
 * Panel which incorperates search field, buttons, and texts for the first page of viewer
 * 
 *
 */
public class SearchPanel3 extends AbstractPanel
{	
	private static Log LOG = LogFactory.getLog (SearchPanel3.class);
	

	/**
	 * The mode button labels are HTML with fixed colors. stateChanged rebuilds exactly the same
	 * markup after a locale change, so both places must be changed together.
	 */
	JButton simpleSearchButton = new ModeButton(
			"<html><font face=\"arial\" color=\"#00997F\"><b>"
					+ Messages.getString("CMainPanel.simplesearch")
					+ "</b></font></html>", ModeButton.Mode.SIMPLE);

	JButton extendedSearchButton = new ModeButton(
			"<html><font face=\"arial\" color=\"#C8C8C8\"><b>"
					+ Messages.getString("CMainPanel.extendedsearch")
					+ "</b></font></html>", ModeButton.Mode.ADVANCED);
	
	/**
	 * Icons are loaded relative to the location of the ViewerTheme class.
	 */
	ImageIcon searchIcon = new ImageIcon(ViewerTheme.class.getResource("button_search.png"));

	ImageIcon searchClickIcon = new ImageIcon(ViewerTheme.class.getResource("button_search_click.png"));

	ImageIcon searchHoverIcon = new ImageIcon(ViewerTheme.class.getResource("button_search_hover.png"));

	ImageIcon extendedSearchIcon = new ImageIcon(ViewerTheme.class.getResource("button_search_extended.png"));
	
	ImageIcon buttonBackgroundIcon = new ImageIcon(ViewerTheme.class.getResource("button_bg.png"));

	JButton searchButton = new JButton(
			"<html><b><font face=\"arial\" color=\"white\">" + Messages.getString("CMainPanel.search")
					+ "</font></b></html>");

	JButton browseButton = new JButton(
			"<html><b><font face=\"arial\" color=\"white\">" + Messages.getString("CMainPanel.browse")
					+ "</font></b></html>");

	ImageIcon addFieldIcon = new ImageIcon(ViewerTheme.class.getResource("button_field_add.png"));
	ImageIcon removeFieldIcon = new ImageIcon(ViewerTheme.class.getResource("button_field_remove.png"));

	JButton addFieldButton = new JButton(addFieldIcon);
	JButton removeFieldButton = new JButton(removeFieldIcon);

	/**
	 * Main query input. Both Enter and the search button submit its text, and search events
	 * overwrite or clear it.
	 */
	final JTextField queryField = new JTextField();

	final JTextField advancedQueryField = new JTextField();

	JLabel searchHintLabel = new JLabel("<html><font face=\"arial\" color=\"#C8C8C8\">"
			+ Messages.getString("CMainPanel.searchHint") + "</font></html>");

	/**
	 * Outer panel returned by getPanel. The constructor replaces this initial instance with the
	 * panel from its builder.
	 */
	JPanel mainPanel = new JPanel();
	
	public SearchPanel3(){
		// The browse button uses the shared background image with hover and pressed variants,
		// draws its white text centered over the image, and has no border.
		ImageIcon browseIcon = new ImageIcon(
				ViewerTheme.class.getResource("button_bg.png"));
		ImageIcon browseIconHover = new ImageIcon(
				ViewerTheme.class.getResource("button_bg_hover.png"));
		ImageIcon browseIconClick = new ImageIcon(
				ViewerTheme.class.getResource("button_bg_click.png"));

		browseButton.setIcon(browseIcon);
		browseButton.setRolloverIcon(browseIconHover);
		browseButton.setPressedIcon(browseIconClick);

		browseButton.setForeground(Color.WHITE);
		browseButton.setBorder(null);
		
		browseButton.setHorizontalTextPosition(SwingConstants.CENTER);
		browseButton.setVerticalTextPosition(SwingConstants.CENTER);

		
		// Search Enter hits
		queryField
				.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createLineBorder(new Color(200, 200, 200), 1),
						BorderFactory.createEmptyBorder(8, 8, 8, 8)));

		// Enter in the query field starts a search with the field's current text.
		queryField.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				try
				{
					runSearch(queryField.getText());
				}catch (Exception e)
				{
					Viewer.showError(e);
				}
			}
		});

		advancedQueryField.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				try
				{
					// Enter in this field submits its own text through the same runSearch path.
					runSearch(advancedQueryField.getText());
				}catch (Exception e)
				{
					Viewer.showError(e);
				}
			}
		});

		// The search button gets the same background images and centered white text as the browse
		// button.
		searchButton.setIcon(new ImageIcon(ViewerTheme.class.getResource("button_bg.png")));
		searchButton.setRolloverIcon(new ImageIcon(ViewerTheme.class.getResource("button_bg_hover.png")));
		searchButton.setPressedIcon(new ImageIcon(ViewerTheme.class.getResource("button_bg_click.png")));
		
		
		searchButton.setForeground(Color.WHITE);
		
		searchButton.setBorder(null);
		
		searchButton.setHorizontalTextPosition(SwingConstants.CENTER);
		searchButton.setVerticalTextPosition(SwingConstants.CENTER);
		
		searchButton.setToolTipText("<html>" + Messages.getString("CMainPanel.searchToolTip") + "</html>");

		searchButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent arg0)
			{	
				try
				{
					runSearch(queryField.getText());
				}catch (Exception e)
				{
					Viewer.showError(e);
				}
			}
		});

		browseButton.setToolTipText("<html>" + Messages.getString("CMainPanel.browseToolTip") + "</html>");

		browseButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent arg0)
			{	
				try
				{
					// Browse lists everything through the viewer's search panel and ignores the
					// query text.
					Viewer.getInstance().getSearchPanel().browseAll();
	
				}catch (Exception e)
				{
					Viewer.showError(e);
				}
			}
		});

		// Search Hints
		searchHintLabel.setFont(new Font("Arial", Font.PLAIN, 10));
		
		// Both mode buttons draw only their text on white. Their margins mirror each other, so the
		// 12-pixel sides face each other and the 8-pixel sides face outward.
		simpleSearchButton.setContentAreaFilled(false);
		simpleSearchButton.setMargin(new Insets(2, 8, 2, 12));
		simpleSearchButton.setFocusPainted(false);
		simpleSearchButton.setForeground(new Color(0, 153, 127));
		simpleSearchButton.setBackground(Color.WHITE);

		extendedSearchButton.setContentAreaFilled(false);
		extendedSearchButton.setMargin(new Insets(2, 12, 2, 8));
		extendedSearchButton.setFocusPainted(false);
		extendedSearchButton.setForeground(new Color(200, 200, 200));
		extendedSearchButton.setBackground(Color.WHITE);
		// Only the extended mode button has an action: it switches the content view to the
		// extended search.
		extendedSearchButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				try
				{
					Viewer.getContentView().showExtendedSearch();
	
				}catch (Exception e)
				{
					Viewer.showError(e);
				}
			}
		});

		JSeparator s = new JSeparator(SwingConstants.HORIZONTAL);
		s.setForeground(new Color(200, 200, 200));
		s.setBackground(null);

		// Eight columns. The mode buttons sit in columns 1 and 2, and the separator spans columns
		// 2 to 8 at the bottom of row 1. The query field spans all eight columns in row 3, and row
		// 5 holds a nested panel with search and browse 5dlu apart. The fixed 122dlu column widens
		// the query field.
		FormLayout layout = new FormLayout("pref, pref, 0dlu, pref, 0dlu, 122dlu, 2dlu, pref",
				"pref, 10dlu, pref, 5dlu, pref");
		JPanel panel = new JPanel();
		PanelBuilder builder = new PanelBuilder(layout, panel);
		CellConstraints cc = new CellConstraints();

		builder.add(s, cc.xyw(2, 1, 7, "fill, bottom"));
		builder.add(simpleSearchButton, cc.xy(1, 1, "left, center"));
		builder.add(extendedSearchButton, cc.xy(2, 1, "left, center"));
		builder.add(queryField, cc.xyw(1, 3, 8));
		PanelBuilder b = new PanelBuilder(new FormLayout("pref, 5dlu, pref", "pref"));
		b.add(searchButton, cc.xy(1, 1, "center, center"));
		b.add(browseButton, cc.xy(3, 1, "center, center"));
		builder.add(b.getPanel(), cc.xyw(1, 5, 8, "center, center"));

		panel.setBackground(Color.WHITE);
		panel.setBorder(BorderFactory.createLineBorder(Viewer.getTheme().borderColor()));
		panel.setOpaque(true);
		// This replaces the line border set just above, so the form panel ends up with no border.
		panel.setBorder(null);
		panel.setBackground(Color.WHITE);
		// Registers for Messages changes, which are delivered to stateChanged.
		Messages.addChangeListener(this);
		
		// The growing side columns center the form horizontally, and the fixed 100dlu first row
		// places it below the top edge. The last row takes up the remaining height.
		FormLayout mainpanellayout = new FormLayout("fill:default:grow, pref, fill:default:grow", "100dlu, pref, fill:default:grow");
		PanelBuilder mainpanelbuilder = new PanelBuilder(mainpanellayout);
		CellConstraints cc2 = new CellConstraints();
		mainpanelbuilder.add(panel, cc2.xy(2, 2));
		mainPanel = mainpanelbuilder.getPanel();
		mainPanel.setBackground(Color.WHITE);
		
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));		
	}
	
	@Override
	public JPanel getPanel(){
		return mainPanel;
	}

	public void runSearch(String queryString){
		// The viewer's search panel performs the query. The callers in this class catch any
		// exception and show it.
		Viewer.getInstance().getSearchPanel().searchAll (queryString);
	}

	@Override
	public void stateChanged (ChangeEvent e) {
		// A change whose source is a Locale rebuilds every localized text and tooltip.
		if (e.getSource () instanceof Locale) {
			simpleSearchButton.setText ("<html><font face=\"arial\" color=\"#00997F\"><b>"
							+ Messages.getString ("CMainPanel.simplesearch") + "</b></font></html>");
			extendedSearchButton.setText ("<html><font face=\"arial\" color=\"#C8C8C8\"><b>"
							+ Messages.getString ("CMainPanel.extendedsearch") + "</b></font></html>");
			searchHintLabel.setText ("<html><font face=\"arial\" color=\"#C8C8C8\">"
							+ Messages.getString ("CMainPanel.searchHint") + "</font></html>");
			searchButton.setText ("<html><b><font face=\"arial\" color=\"white\">"
							+ Messages.getString ("CMainPanel.search") + "</font></b></html>");
			searchButton.setToolTipText ("<html>" + Messages.getString ("CMainPanel.searchToolTip")
					+ "</html>");
			browseButton.setText ("<html><b><font face=\"arial\" color=\"white\">"
							+ Messages.getString ("CMainPanel.browse") + "</font></b></html>");
			browseButton.setToolTipText ("<html>" + Messages.getString ("CMainPanel.browseToolTip")
					+ "</html>");
		}else if (e instanceof TextSearchEvent) {
			// A text search event copies its query into the field. TextSearchEvent is tested
			// before SearchEvent, so an event that is both keeps its query rather than being
			// cleared.
			queryField.setText (((TextSearchEvent) e).getQueryString ());
		}else if (e instanceof SearchEvent) {
			// Any other search event empties the field.
			queryField.setText ("");
		}
	}
}
