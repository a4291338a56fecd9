package de.lanvibex.mybib.el.thumbnail;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.List;

import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Panel holding the thumbnail view of the pages of a document.
 * 
 */
public class ThumbnailPanel {

	private static final Log LOG = LogFactory.getLog(ThumbnailPanel.class);
	
	private JPanel panel = new JPanel();
	private ThumbnailView thumbnailView;

	/**
	 * Constructor.
	 * 
	 */
	public ThumbnailPanel()
	{
		getPanel().setBackground(Color.WHITE);
		thumbnailView = new ThumbnailView();
		// Three rows; only the third holds the view and takes the extra height.
		FormLayout layout = new FormLayout("fill:pref:grow", "fill:pref, fill:pref, fill:pref:grow");
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		builder.add(thumbnailView.getComponent(), cc.xy(1, 3));
		getPanel().setLayout(new BorderLayout());
		getPanel().add(builder.getPanel(),BorderLayout.CENTER);
	}
	
	public JPanel getPanel() {
		return panel;
	}
	
	/**
	 * Set the PageId list, used as thumbnail sequence displayed in this panel.
	 * 
	 * @param documentId The DocumentId of the PageIds to display.
	 * @param pageIds List of PageIds.
	 */
	public void setPageIds(DocumentId documentId, List<PageId> pageIds)
	{
		// Both arguments are dereferenced for this message even when trace is off, so neither may
		// be null.
		LOG.trace("setPageIds, documentId: "+documentId.getId()+", # pageIds: "+pageIds.size()); 
		thumbnailView.loadPages(documentId, pageIds);
		// The first page is selected after every load.
		thumbnailView.selectFirst();
	}

	/**
	 * Clear the panel.
	 * 
	 */
	public void clear()
	{
		thumbnailView.clear();
	}
	
	/**
	 * Forward the selection to the view.
	 * 
	 * @param pageNr The page number.
	 */
	public void selectPage(int pageNr) {
		thumbnailView.select(pageNr);
	}

	/**
	 * Return the current selected index in the thumbnail view.
	 * 
	 * @return The current selected index.
	 */
	public int getSelectedIndex() {
		// With several pages selected, this is the lowest selected index.
		return thumbnailView.getMinSelectedIndex();
	}

}
