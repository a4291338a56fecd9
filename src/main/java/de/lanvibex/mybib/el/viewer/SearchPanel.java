/*
 * Builds the viewer's main area in one root panel and switches it between four layouts: empty,
 * search, result list and document image. Each show method clears the root panel, rebuilds the
 * same grid with the theme panel on top and a mode-specific view in the middle, records the new
 * Mode, and tells change listeners the old and new mode. The search layout shows contentPanel,
 * which goBack and reset fill with the first or second switch panel from a SwitchProvider plugin;
 * without that plugin or a switch, the content stays as it was.
 */
package de.lanvibex.mybib.el.viewer;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.el.laf.SwitchPanel;
import de.lanvibex.mybib.el.laf.SwitchProvider;
import de.lanvibex.mybib.plugin.ServiceLocator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SearchPanel implements ViewContainer, ActionListener
{
	//
	//	static members
	//
	private static Log LOG	= LogFactory.getLog(SearchPanel.class);

	
	//
	//	members
	//
	private Mode viewState					= Mode.EMPTY;
	/**
	 * All four layouts are built into this one panel, which both getPanel and getComponent return.
	 */
	private JPanel rootPanel				= new JPanel();

	SwitchProvider	viewModel			= null;
	JPanel secondaryPanel				= null;
	JPanel primaryPanel					= null;
	/**
	 * Holds one switch panel at a time and is reused by every search layout, so moving between
	 * simple and extended search does not rebuild the outer grid.
	 */
	private JPanel contentPanel			= new JPanel();

	/**
	 * Listeners are called in registration order, and a listener added twice is called twice.
	 */
	private List<ChangeListener> changeListeners = new ArrayList<>();
	

	//
	//	constructor(s)
	//
	public SearchPanel() 
	{
		getPanel().setBackground(Viewer.getTheme().baseColor());
		getPanel().setOpaque(true);
		// Fixes the minimum size at the preferred size the still empty panel has at construction
		// time.
		getPanel().setMinimumSize(getPanel().getPreferredSize());

		// The plugin may be absent; then both switch panels stay null and goBack and reset do
		// nothing.
		viewModel = (SwitchProvider) ServiceLocator.getInstance().getPluginByType(SwitchProvider.class);

		if(viewModel != null)
		{
			SwitchPanel switch1	= viewModel.getFirstSwitch();
	
			if (switch1 != null)
			{
				primaryPanel	= switch1.getPanel();
				primaryPanel.setBorder(BorderFactory.createEmptyBorder());
				// Actions from either switch come back to actionPerformed, which reacts only to
				// "simplesearch".
				switch1.addActionListener(this);
				Viewer.getInstance().getSearchPanel().addChangeListener(switch1);
			}
	
			SwitchPanel switch2	= viewModel.getSecondSwitch();
	
			if (switch2 != null)
			{
				secondaryPanel	= switch2.getPanel();
				secondaryPanel.setBorder(BorderFactory.createEmptyBorder());
				switch2.addActionListener(this);
				Viewer.getInstance().getSearchPanel().addChangeListener(switch2);
			}
		}
		// Puts the primary switch into contentPanel, but the root panel stays empty and the mode
		// stays EMPTY until a show method runs.
		goBack();
	}	

	
	//
	//	PUBLIC
	//
	public JPanel getPanel()
	{
		return rootPanel;
	}
	
	//
	//	Implementation of ViewContainer Interface
	//
	@Override
	public Mode getMode()
	{
		return viewState;
	}
	
	@Override
	public void showImage()
	{
		synchronized (viewState)
		{
			Mode old	= viewState;
			getPanel().removeAll();		
			// Only the image layout resets the root border and gives the event tracker the menu
			// bar's background; the other layouts leave both as last set.
			getPanel().setBorder(BorderFactory.createEmptyBorder());
			// Columns are a 12px margin, a growing middle and another 12px margin. Rows are a 12px
			// gap, the theme panel at its preferred height, a 12px gap, the main view taking all
			// spare height, no gap, and then the event tracker at its preferred height.
			FormLayout layout = new FormLayout(
					"12px, default:grow, 12px",
					"12px, pref, 12px, fill:default:grow(1), 0px, fill:pref");
			
			PanelBuilder panelBuilder = new PanelBuilder(layout, getPanel());
			CellConstraints cc = new CellConstraints();

			panelBuilder.add(Viewer.getTheme().getPanel(), cc.xy(2, 2));
			panelBuilder.add(Viewer.getDocumentView().getSplitPane(), cc.xy(2, 4, "fill, fill"));
			// The tracker spans all three columns, so it ignores the side margins, and it sits
			// vertically centred in its row.
			panelBuilder.add(Viewer.getEventTracker().getPanel(), cc.xyw(1, 6, 3, "default, center"));

			Viewer.getEventTracker().getPanel().setBackground(Viewer.getMenuManager().getMenuBar().getBackground());			

			getPanel().revalidate();
			getPanel().repaint();
			viewState = Mode.IMAGE;

			// The event fires even when the mode does not change; calling showImage twice sends
			// one event with IMAGE as both old and new.
			fireStateChanged(new ModeChangeEvent(this, old, viewState));
		}
	}
	
	@Override
	public void showResult()
	{
		synchronized (viewState)
		{
			Mode old	= viewState;
			getPanel().removeAll();		
			FormLayout layout = new FormLayout(
					"12px, default:grow, 12px",
					"12px, pref, 12px, fill:default:grow(1), 0px, fill:pref");
			
			PanelBuilder panelBuilder = new PanelBuilder(layout, getPanel());
			CellConstraints cc = new CellConstraints();

			panelBuilder.add(Viewer.getTheme().getPanel(), cc.xy(2, 2));
			// Same grid as the image layout, with the result view in the stretching middle row.
			panelBuilder.add(Viewer.getResultView().getPanel(), cc.xy(2, 4, "fill, fill"));
			panelBuilder.add(Viewer.getEventTracker().getPanel(), cc.xyw(1, 6, 3, "default, center"));

			getPanel().revalidate();
			getPanel().repaint();
			viewState = Mode.RESULT;

			fireStateChanged(new ModeChangeEvent(this, old, viewState));
		}
	}

	@Override
	public void showSearch()
	{
		synchronized (viewState)
		{
			Mode old	= viewState;
			getPanel().removeAll();		
			FormLayout layout = new FormLayout(
					"12px, default:grow, 12px",
					"12px, pref, 12px, fill:default:grow(1), 0px, fill:pref");
			
			PanelBuilder panelBuilder = new PanelBuilder(layout, getPanel());
			CellConstraints cc = new CellConstraints();

			panelBuilder.add(Viewer.getTheme().getPanel(), cc.xy(2, 2));
			// Shows whichever switch panel goBack or reset installed last.
			panelBuilder.add(contentPanel, cc.xy(2, 4, "fill, fill"));
			panelBuilder.add(Viewer.getEventTracker().getPanel(), cc.xyw(1, 6, 3, "default, center"));

			getPanel().revalidate();
			getPanel().repaint();
			viewState = Mode.SEARCH;

			fireStateChanged(new ModeChangeEvent(this, old, viewState));
		}
	}

	@Override
	public void showEmpty()
	{
		synchronized (viewState)
		{
			Mode old	= viewState;
			getPanel().removeAll();		
			FormLayout layout = new FormLayout(
					"12px, default:grow, 12px",
					"12px, pref, 12px, fill:default:grow(1), 0px, fill:pref");
			
			PanelBuilder panelBuilder = new PanelBuilder(layout, getPanel());
			CellConstraints cc = new CellConstraints();

			// Only the theme panel is placed, so the middle and bottom rows stay empty.
			panelBuilder.add(Viewer.getTheme().getPanel(), cc.xy(2, 2));

			getPanel().revalidate();
			getPanel().repaint();
			viewState = Mode.EMPTY;

			fireStateChanged(new ModeChangeEvent(this, old, viewState));
		}
	}
	
	//
	//	Implementation of Normal SearchPanel
	//
	@Override
	public void goBack()
	{		
		if(primaryPanel != null)
		{
			// Does nothing when there is no primary switch, so contentPanel keeps its current
			// content.
			contentPanel.setBorder(null);
			contentPanel.removeAll();
			// A single cell that fills and grows, so the switch panel takes up all of
			// contentPanel.
			FormLayout layout = new FormLayout("fill:pref:grow", "fill:pref:grow");
			PanelBuilder panelBuilder = new PanelBuilder(layout, contentPanel);
			CellConstraints cc = new CellConstraints();
			panelBuilder.add(primaryPanel, cc.xy(1, 1, "fill, fill"));
			contentPanel.revalidate();
			contentPanel.repaint();  
		}
	}		

	@Override
	public void reset()
	{		
		// Mirrors goBack with the secondary switch, and without one the current content stays.
		if(secondaryPanel != null)
		{
			contentPanel.setBorder(null);
			contentPanel.removeAll();
			FormLayout layout = new FormLayout("fill:pref:grow", "fill:pref:grow");
			PanelBuilder panelBuilder = new PanelBuilder(layout, contentPanel);
			CellConstraints cc = new CellConstraints();
			panelBuilder.add(secondaryPanel, cc.xy(1, 1, "fill, fill"));
			contentPanel.revalidate();
			contentPanel.repaint();  
		}
	}		

	
	@Override
	public void showSimpleSearch()
	{
		goBack();
	}

	@Override
	public void showExtendedSearch()
	{
		reset();
	}

	
	//
	//	Implementation of ActionListener Interface
	//
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Any other command is ignored; the secondary panel is shown only through reset or
		// showExtendedSearch.
		if("simplesearch".equals(e.getActionCommand()))
			goBack();
	}
	
	
	//
	//	add / remove listeners
	//
	@Override
	public void addChangeListener(ChangeListener listener) 
	{
		changeListeners.add(listener);
	}

	@Override
	public void removeChangeListener(ChangeListener listener) 
	{
		// ArrayList.remove drops only the first matching entry.
		changeListeners.remove(listener);
	}

	
	//
	//	PRIVATE
	//
	private void fireStateChanged(ChangeEvent e) 
	{
		// Runs on the calling thread, inside the show method's synchronized block.
		for(ChangeListener listener : changeListeners)
		{
			listener.stateChanged(e);
		}
	}

	@Override
	public JComponent getComponent()
	{
		return getPanel();
	}

}
