/*
 * Builds the right-click menu for one search hit; its only item, added when a setting enables it,
 * copies a document viewer URL for the hit's document, extended by a page number when a page is
 * given.
 */
package de.lanvibex.mybib.search.list;

import de.lanvibex.mybib.el.tree3.ClipboardHelper;
import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.SystemInfo;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.query.BooleanQuery;
import de.lanvibex.mybib.el.viewer.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResultPopupMenu extends JPopupMenu 
{
	private static final long serialVersionUID = 1L;

	private static final Log LOG = LogFactory.getLog( ResultPopupMenu.class );

	public ResultPopupMenu(BooleanQuery originalQuery, final DocumentId documentId, final PageId pageId) 
	{
		super( Messages.getString( "CPopupMenu.result" ) );

		// Without this setting the menu stays empty, and the result pane then does not show it.
		if( Settings.getBoolean( "el.viewer.popupmenu.copyurl", false ) ) 
		{
			JMenuItem copyUrl = new JMenuItem( Messages.getString( "CPopupMenu.copyUrl" ) );
			copyUrl.addActionListener( new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					try 
					{
						ClipboardHelper clipboardHelper = new ClipboardHelper();
						String url = Settings.getString( "el.viewer.context.url", SystemInfo.getContextUrl() ) + "/documentviewer";
						// The URL names the document by the media number from the cached document
						// info.
						String mediaNr = RepositoryCache.getDocumentInfo( documentId ).getMediaNumber();

						List<PageId> pages = RepositoryCache.getPageIds( documentId );
						if( pageId != null ) 
						{
							// The page number is the 1-based position in the cached page list as
							// returned; a page at position 4 gives pageNr 5, and a page not in the
							// list gives 0.
							clipboardHelper.setText( url + "/open/" + mediaNr + "/pageNr/" + (pages.indexOf( pageId )+1) );
						} 
						else 
						{
							clipboardHelper.setText( url + "/open/" + mediaNr );
						}
					} 
					catch( Exception ex ) 
					{
						// On any failure the error is only logged and nothing is copied.
						LOG.error( "", ex );
					}
				}
			} );
			this.add( copyUrl );
		}
	}
}
