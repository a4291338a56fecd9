/*
 * Builds the side panel that searches inside one document: a query field above a DocumentTreeView
 * that lists pages with hits. setDocumentId records the document, turns searching on or off
 * depending on whether the document's repository info marks it as having text, and hands document
 * and query to the tree view. Entering a query, or searchInBackground, reruns setDocumentId with
 * that query on the event thread, expands the tree rows and asks the document view to refresh its
 * highlights. getBlockBoxes passes the tree model's hit boxes on for painting.
 */
package de.lanvibex.mybib.ui.tree;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.el.documentservice.TextBlock;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.search.list.ResultListModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Search panel with a result tree.<br>
 * Offers a searching and browsing feature for full text documents.
 * 
 */
public class SearchPanel {
	private JPanel rootPanel = new JPanel();

	private JPanel searchBox = null;

	private DocumentTreeView resultPanel;

	private JTextField queryField = new JTextField();

	/**
	 * Shown only while searching is disabled, telling the user the document has no searchable
	 * text.
	 */
	private JTextArea noTextHint = new JTextArea(
			Messages.getString("CPageSearchPanel.nosearchabletexts"));

	/**
	 * Null until setDocumentId is called; runSearch reuses it for every later query.
	 */
	private DocumentId documentId = null;

	/**
	 * Starts with three fields; each constructor call appends ResultListModel.INDEX_FIELDS to this
	 * shared static list.
	 */
	private static final List<String> INDEX_FIELDS = new ArrayList<String>(
			Arrays.asList(new String[] { "abstract", "text", "text_regions" }));

	/**
	 * Create an instance of this panel.
	 * 
	 */
	public SearchPanel() {
		noTextHint.setEditable(false);
		noTextHint.setLineWrap(true);
		noTextHint.setWrapStyleWord(true);
		noTextHint.setBackground(Color.WHITE);
		INDEX_FIELDS.addAll(ResultListModel.INDEX_FIELDS);
		getPanel().setBackground(Color.WHITE);
		// One growing column; row 2 holds the search box and row 3 the result tree, which takes
		// the remaining height.
		FormLayout layout = new FormLayout("fill:pref:grow",
				"fill:pref, fill:pref, fill:pref:grow");
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		// Label, query field and hint sit in rows 2, 4 and 6, separated by fixed gaps.
		FormLayout searchLayout = new FormLayout(
				"2dlu, fill:pref:grow, 2dlu", "5dlu, pref, 3dlu, pref, 5dlu, pref, 5dlu");
		PanelBuilder searchBuilder = new PanelBuilder(searchLayout);
		CellConstraints scc = new CellConstraints();
		searchBuilder.add(new JLabel(Messages.getString("CPageSearchPanel.search")),
				scc.xy(2, 2));
		searchBuilder.add(queryField, scc.xy(2, 4));
		queryField.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String query = queryField.getText();
				// Blank or whitespace-only input is ignored.
				if (query.trim().length() > 0) {
					runSearch(query);
				}
			}
		});
		searchBuilder.add(noTextHint, scc.xy(2, 6));
		noTextHint.setVisible(false);
		searchBuilder.getPanel().setBackground(Color.WHITE);
		searchBuilder.getPanel().setBorder(BorderFactory.createEmptyBorder(0,
				0, 0, 0));
		searchBox = searchBuilder.getPanel();
		builder.add(searchBox, cc.xy(1, 2));
		resultPanel = new DocumentTreeView();
		resultPanel.setBorder(BorderFactory.createEmptyBorder(0,
				0, 0, 0));
		builder.add(resultPanel, cc.xy(1, 3));
		getPanel().setLayout(new BorderLayout());
		getPanel().add(builder.getPanel(), "Center");
	}

	public JPanel getPanel() {
		return rootPanel;
	}

	/**
	 * Set the document for this search panel.
	 * 
	 * @param documentId
	 *            the document-ID
	 * @param query
	 *            the query to search for
	 */
	public void setDocumentId(final DocumentId documentId, String query) {
		this.documentId = documentId;
		boolean hasText = false;
		// Only the exact string "true" under document.text enables search; a missing value or any
		// exception while reading the info leaves it disabled.
		try {
			String docHasText = RepositoryCache.getDocumentInfo(
					documentId).getExtraData().get("document.text");
			if (docHasText != null && docHasText.equals("true")) {
				hasText = true;
			}
		} catch (Exception e) {
		}
		if (!hasText) {
			setSearchEnabled(false);
		} else {
			setSearchEnabled(true);
		}
		// The tree view is updated even when searching is disabled, so its content still follows
		// the new document.
		resultPanel.setDocumentId(documentId, query);
	}

	public void setSearchEnabled(boolean enabled) {
		noTextHint.setVisible(!enabled);
		// Disabling makes the field read-only rather than disabled.
		queryField.setEditable(enabled);
		getPanel().revalidate();
		getPanel().repaint();
	}

	public void selectResult(int pagenumber) {
		resultPanel.select(pagenumber);
	}

	public void setQuery(String query) {
		queryField.setText(query);
	}

	public String getQuery() {
		return queryField.getText();
	}

	private void runSearch(final String query) {
		try {
			if (query == null || query.trim().length() == 0) {
				return;
			}
			Viewer.setBusyCursor(true);
			// The Swing calls are queued with invokeLater, so they run on the event thread even
			// when runSearch is called from searchInBackground's thread.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					setDocumentId(documentId, query);
					// getRowCount is read on each pass, so rows revealed by expanding an earlier
					// row are expanded as well.
					for (int i = 0; i < resultPanel.getTreeView()
							.getRowCount(); i++) {
						resultPanel.getTreeView().expandRow(i);
					}
					Viewer.getDocumentView().refreshHighlights();
				}
			});
		} catch (Exception e1) {
			Viewer.showError(e1);
		} finally {
			Viewer.setBusyCursor(false);
		}
	}

	public void searchInBackground() {
		final String query = queryField.getText();
		if (query.trim().length() > 0) {
			new Thread() {
				@Override
				public void run() {
					runSearch(query);
				}
			}.start();
		}
	}

	public Map<PageId, Map<String, List<TextBlock>>> getBlockBoxes(
			Collection<PageId> pageIds) {
		return resultPanel.getTreeModel().getBlockBoxes(pageIds);
	}
}
