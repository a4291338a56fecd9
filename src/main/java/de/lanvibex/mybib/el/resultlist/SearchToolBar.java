/*
 * Search bar shown above the result list: a text field plus a button that either starts a search
 * or returns to the search view, depending on the theme. Pressing Enter, or the icon button, runs
 * searchAll on a worker thread and switches to the result view at once. It listens to both the
 * search panel and Messages. It refreshes its texts on a locale change and mirrors each search's
 * phrase into its field, clearing the field for searches without text.
 */
package de.lanvibex.mybib.el.resultlist;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.util.SystemInfo;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.el.viewer.Viewer.ViewMode;
import de.lanvibex.mybib.el.look.Resources;
import de.lanvibex.mybib.el.resultlist.SearchService.SearchEvent;
import de.lanvibex.mybib.el.resultlist.SearchService.TextSearchEvent;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SearchToolBar extends JPanel implements ActionListener, ChangeListener
{
	private static Log LOG = LogFactory.getLog(SearchToolBar.class);
	
	private static final long serialVersionUID = 1L;
	
	private AbstractResultPager parent;

  private JLabel searchLabel;

  private JButton newSearchButton;
  
  private JTextField searchField; 
  
  public SearchToolBar(AbstractResultPager parent)
  {
    this.parent = parent;
    
    Viewer.getInstance().getSearchPanel().addChangeListener(this);
    buildUi();
    this.setVisible(true);
    // Locale changes arrive as ChangeEvents whose source is a Locale, which the first branch of
    // stateChanged handles.
    Messages.addChangeListener(this);
  }
	
	private void buildUi()
	{
		// Seven columns: the field spans columns 2 to 4, so it takes the growing column, and the
		// button sits in column 6; the zero-width edges add no padding.
		FormLayout layout =
			new FormLayout(
				"0dlu, pref, 3dlu, fill:pref:grow, 3dlu, pref, 0dlu",
				"0dlu, pref, 0dlu");
		PanelBuilder builder = new PanelBuilder(layout, this);
		builder.setDefaultDialogBorder();

		CellConstraints cc = new CellConstraints();
		
		searchLabel = new JLabel();
		searchLabel.setForeground(Viewer.getTheme().foregroundColor());

		searchField = new JTextField();
    searchField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Viewer.getTheme().outlineColor(), 1), BorderFactory.createEmptyBorder(8, 8, 8, 8)));
    searchField.setActionCommand("performsearch");
    searchField.addActionListener(this);
    builder.add(searchField, cc.xyw(2, 2, 3));
		
		newSearchButton = new JButton();
		newSearchButton.setUI(Viewer.getTheme().getToggleButtonUI());
		newSearchButton.setActionCommand("newsearch");
		
    ImageIcon normalIcon;
    ImageIcon clickIcon;
    ImageIcon hoverIcon;
    // With the Resources theme, the text button is replaced by an icon-only one whose command is
    // performsearch, so clicking it searches like Enter does. Other themes keep the text button
    // that switches to the search view.
    if (Viewer.getTheme() instanceof Resources)
    {
      normalIcon = new ImageIcon(Resources.class.getResource("button_search.png"));
      clickIcon = new ImageIcon(Resources.class.getResource("button_search_click.png"));
      hoverIcon = new ImageIcon(Resources.class.getResource("button_search_hover.png"));
      newSearchButton = new JButton(normalIcon);
      newSearchButton.setRolloverIcon(hoverIcon);
      newSearchButton.setPressedIcon(clickIcon);
      newSearchButton.setBorder(null);
      newSearchButton.setBackground(Color.WHITE);
      newSearchButton.setActionCommand("performsearch");
    }		

		newSearchButton.addActionListener(this);
		builder.add(newSearchButton, cc.xy(6, 2));

		setBackground(Color.white);
		setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		
		// An event sourced by the system locale runs the locale branch once, setting the initial
		// texts and tooltip.
		stateChanged(new ChangeEvent(SystemInfo.getLocale()));
	}

	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if(event.getActionCommand().equals("performsearch"))
			{
			  // Runs off the event thread so the UI stays responsive. The field stays read-only
			  // with a wait cursor until searchAll returns, and finally restores it even when
			  // searchAll throws.
			  new Thread() {
			    public void run() {
	          try
	          {
	            searchField.setEditable(false);
	            searchField.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	            // Trimmed here; blank input makes searchAll show its prompt instead of searching.
	            String searchString = searchField.getText().trim();
	            Viewer.getInstance().getSearchPanel().searchAll(searchString);
	          }
	          catch (Exception e)
	          {
	            LOG.error("", e);
	          }
	          finally
	          {
	            searchField.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	            searchField.setEditable(true);
	          }
			    }
			  }.start();
			  
				// Runs right after the thread starts, without waiting for the search to finish.
				Viewer.setViewMode(ViewMode.RESULT);
			}
			else if (event.getActionCommand().equalsIgnoreCase("newsearch"))
			{
				// Only the text button of non-Resources themes sends newsearch.
				Viewer.setViewMode(ViewMode.SEARCH);
			}
		}
		catch (Exception e)
		{
			Viewer.showError(e);
		}

	}

	@Override
	public void stateChanged(ChangeEvent event)
	{
		if (event.getSource() instanceof Locale)
		{
			searchLabel.setText("<html><b>"+Messages.getString("CSearchToolBar.search")+":</b></html>");
		  // Icon buttons get no text, only the tooltip below.
		  if (!(Viewer.getTheme() instanceof Resources))
	    {
	      newSearchButton.setText("<html><b>"+Messages.getString("CResultsToolBar.newSearch")+"</b></html>");
	    }
			newSearchButton.setToolTipText(Messages.getString("CResultsToolBar.newSearch"));
		}
		else if (event instanceof TextSearchEvent)
		{
		  // Checked before SearchEvent because TextSearchEvent is a subclass; shows the searched
		  // phrase, whoever started the search.
		  searchField.setText(((TextSearchEvent)event).getQueryString());
		}
		else if (event instanceof SearchEvent)
		{
		  // QueryEvent and ShowAllEvent carry no phrase, so the field is emptied; plain
		  // ChangeEvents, such as the one from setCurrentIndex, change nothing.
		  searchField.setText("");
		}
	}
}
