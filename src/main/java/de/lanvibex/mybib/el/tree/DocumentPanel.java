/*
 * Wraps a DocumentTabbedPane created with this panel, gives it an empty border, and forwards tab
 * selection and document and page id changes to it; getView returns that pane.
 */
package de.lanvibex.mybib.el.tree;

import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;

import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class DocumentPanel
{
	private DocumentTabbedPane tabs = new DocumentTabbedPane(this);

	public DocumentPanel(JTabbedPane rightTabs)
	{
		tabs.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	}

	public JComponent getView()
	{
		return tabs;
	}

	public void selectTab(int n)
	{
		tabs.select(n);
	}

	public void setDocumentId(DocumentId documentId, List<PageId> pageIds)
	{
		tabs.setDocumentId(documentId, pageIds);
	}
}
