/*
 * Builds the right-click menu for a chapter node in the page tree. Every item is gated by its own
 * Settings flag, which defaults to false, so the menu may end up with no items at all. Each
 * listener looks up the open document through Viewer.getDocumentView() only when the item is
 * clicked, and gets chapter, page and block data from RepositoryCache. It then fills the
 * clipboard, opens a print dialog, or opens a metadata or RIS dialog. Exceptions inside listeners
 * are only logged, and each metadata section has its own try, so a configuration that fails to
 * parse drops only that item.
 */
package de.lanvibex.mybib.el.popup2;

import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.el.tree3.ClipboardHelper;
import de.lanvibex.mybib.el.document.DocumentData;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.document.BlockId;
import de.lanvibex.mybib.el.document.BlockView;
import de.lanvibex.mybib.el.chapter.ChapterId;
import de.lanvibex.mybib.el.chapter.ChapterInfo;
import de.lanvibex.mybib.el.print.PrintDialog;
import de.lanvibex.mybib.el.tree2.ChapterNode;
import de.lanvibex.mybib.el.tree2.DocumentTreeModel;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.dialogs.MetadataDialog;
import de.lanvibex.mybib.dialogs.RisExportDialog;
import de.lanvibex.mybib.util.MetadataConfig;
import de.lanvibex.mybib.util.RisMappingConfig;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.SystemInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ChapterPopupMenu extends JPopupMenu {
	
    private static final Log LOG = LogFactory.getLog(ChapterPopupMenu.class);

    private static final long serialVersionUID = 1L;

	/**
	 * The captured chapterNode is read again on every click, so each action uses the node's
	 * chapter id and page id as they are at click time, not when the menu was built.
	 */
	public ChapterPopupMenu(final ChapterNode chapterNode, final DocumentTreeModel model, final JTree tree) {
        super(Messages.getString("CChapterPopupMenu.chapterTitle")); //$NON-NLS-1$        

        if ( Settings.getBoolean("el.viewer.popupmenu.copytext", false) ) {     	
	        final JMenuItem copyFullTextItem = new JMenuItem(Messages.getString("CChapterPopupMenu.copyChapterText")); //$NON-NLS-1$
	        copyFullTextItem.addActionListener(new ActionListener() { 
	            public void actionPerformed(ActionEvent e) {   
	            	try {
	                    // The header takes media number, identifier and document name, each only
	                    // if non-null and non-empty. With only a name set, it is just the document
	                    // label and the quoted name, followed by a blank line.
	                    String text = "";
	            	    ChapterId chapterId = chapterNode.getChapterId();
	            		DocumentId documentId = Viewer.getDocumentView().getDocumentId();
	            		DocumentData documentInfo = RepositoryCache.getDocumentInfo(documentId);
	                    if (documentInfo.getMediaNumber() != null && documentInfo.getMediaNumber().length() > 0 ) {
	                        text += Messages.getString("CChapterPopupMenu.medianumber") + ": " + documentInfo.getMediaNumber() + ", ";
	                    }
	                    if (documentInfo.getIdentifier() != null && documentInfo.getIdentifier().length() > 0 ) {
	                        text += Messages.getString("CChapterPopupMenu.signature") + ": " + documentInfo.getIdentifier() + ", ";
	                    }
	                    if (documentInfo.getDocumentName() != null && documentInfo.getDocumentName().length() > 0 ) {
	                        text += Messages.getString("CChapterPopupMenu.document") + " '" + documentInfo.getDocumentName() + "'\r\n\n";
	                    }
	
	                    // This is the document's full page order. indexOf(pageId)+1 turns a PageId
	                    // into a 1-based page number, and a page absent from the list is numbered
	                    // 0.
	                    List<PageId> pageIds = RepositoryCache.getPageIds(documentId);
	                    
	            		for ( ChapterInfo chapterInfo : RepositoryCache.getChapterInfos(documentId) ) {  
	            			
	            			// Chapters with no pages are skipped before the id comparison, so for
	            			// an empty chapter only the document header reaches the clipboard.
	            			if ( chapterInfo.getPageIds().size() == 0 ) {
	            				continue;
	            			}
	
	            			if ( chapterInfo.getId().equals(chapterId) )  {
	    	                    text += Messages.getString("CChapterPopupMenu.chapter") + chapterInfo.getTitle() + "'\r\n";
	                            
	                            for ( PageId pageId : chapterInfo.getPageIds() ) {
	                	            text += Messages.getString("CChapterPopupMenu.page") + (pageIds.indexOf(pageId)+1) + "\r\n";
	                	                     	            	
	                                // Block texts are joined in whatever order the returned map's
	                                // values iterate, each followed by one space.
	                                Map<BlockId, BlockView> mapBlocks = RepositoryCache.getBlocks(pageId);
	                                Iterator<BlockView> blocks = mapBlocks.values().iterator();
	                                while( blocks.hasNext() ) {
	                                	BlockView bl = blocks.next();
	                                	text += bl.getText() + " ";
	                                }
	                	            text += "\r\n\n";
	                            }
	            				// Only the first chapter with a matching id and at least one page
	            				// is copied.
	            				break;
	            			}
	            		}
	  
	                    // The clipboard is set even when no chapter matched, in which case it
	                    // receives just the header or an empty string.
	                    ClipboardHelper helper = new ClipboardHelper();
	                    helper.setText(text);
	            	} catch (Exception ex) {
	            		LOG.error("", ex);
	            	}
	            }
	        });
	        add(copyFullTextItem);
        }

        if ( Settings.getBoolean("el.viewer.popupmenu.copyurl", false) ) {     	
            final JMenuItem copyUrlItem = new JMenuItem(Messages.getString("CChapterPopupMenu.copyUrl")); //$NON-NLS-1$
            copyUrlItem.addActionListener(new ActionListener() { 
                public void actionPerformed(ActionEvent e) {   
                	try {
                        ClipboardHelper helper = new ClipboardHelper();

                        // The context URL comes from the setting, falling back to SystemInfo. For
                        // a chapter whose page is third in the document, the result ends in
                        // /documentviewer/open/<media number>/pageNr/3, and a page not found gives
                        // pageNr/0.
                        String url = Settings.getString("el.viewer.context.url", SystemInfo.getContextUrl()) + "/documentviewer";
	                	DocumentId documentId = Viewer.getDocumentView().getDocumentId();
                        url += "/open/" + RepositoryCache.getDocumentInfo(documentId).getMediaNumber() + 
                        	 "/pageNr/" + (RepositoryCache.getPageIds(documentId).indexOf(chapterNode.getPageId())+1);
                        helper.setText(url);
                	} catch (Exception ex) {
                		LOG.error("", ex);
                	}
                }
            });
            add(copyUrlItem);
        }

        if ( Settings.getBoolean("el.viewer.print.enabled", false) ) {
            final JMenuItem printItem = new JMenuItem(Messages.getString("CChapterPopupMenu.print")); //$NON-NLS-1$
            printItem.addActionListener(new ActionListener() { 
                public void actionPerformed(ActionEvent e) {   
                	try {           		
	            		DocumentId documentId = Viewer.getDocumentView().getDocumentId();

	                	// Start and end default to the node's own page, so if no chapter with
	                	// pages matches, a single page is printed.
	                	PageId startPageId = chapterNode.getPageId();
	                	PageId endPageId = startPageId;
	                	
                	    ChapterId chapterId = chapterNode.getChapterId();
	            		for ( ChapterInfo chapterInfo : RepositoryCache.getChapterInfos(documentId) ) {    
	            			if ( chapterInfo.getPageIds().size() == 0 ) {
	            				continue;
	            			}
	            			if ( chapterInfo.getId().equals(chapterId) )  {
	        					// The first and last entries of the chapter's page list bound the
	        					// range; for pages [p5, p6, p7] the dialog gets p5 to p7.
	        					startPageId = chapterInfo.getPageIds().get(0);
	        					endPageId = chapterInfo.getPageIds().get(chapterInfo.getPageIds().size() - 1);
	                            break;
	            			}
	            		}
	                	
	                    new PrintDialog(Viewer.getMainFrame(), true, documentId, startPageId, endPageId).setVisible(true);

                	} catch (Exception ex) {
                		LOG.error("", ex);
                	}
                }
            });
            add(printItem);
        }

        // Parsing the configuration happens inside this try, so an exception only leaves out the
        // metadata item and does not abort building the menu.
        try {
	        if ( Settings.getBoolean("el.viewer.popupmenu.copymetadata", false) ) {     
	        	
	            // A null result from parsing is replaced by a new MetadataConfig. The item is
	            // added only if the resulting config has at least one field.
	            MetadataConfig config = MetadataConfig.readFromString((String)Settings.get("el.viewer.metadata.dialog.configuration", null));
	            if ( config == null ) {
	                config = new MetadataConfig();
	            }
	        	
	            if ( config.field.size() > 0 ) {
			        
				    // A separator is added only when earlier items exist, so the menu never opens
				    // with a separator.
				    if ( this.getSubElements().length > 0 ) {
					    this.addSeparator();
				    }
					final JMenuItem extraDataItem = new JMenuItem(Messages.getString("CChapterPopupMenu.showMetadata")); //$NON-NLS-1$
					extraDataItem.addActionListener(new ActionListener() { 
						public void actionPerformed(ActionEvent e) {   
							try {     
					            DocumentId documentId = Viewer.getDocumentView().getDocumentId();
					            
					        	// The map stays empty when no chapter with pages matches.
					        	// getExtraData may return null, which is replaced again below, so
					        	// MetadataDialog always receives a non-null map.
					        	Map<String, String> metaData = new Hashtable<String, String>();
					            
			            	    ChapterId chapterId = chapterNode.getChapterId();
			            		for ( ChapterInfo chapterInfo : RepositoryCache.getChapterInfos(documentId) ) {    
			            			if ( chapterInfo.getPageIds().size() == 0 ) {
			            				continue;
			            			}
			            			if ( chapterInfo.getId().equals(chapterId) )  {
			        					metaData = chapterInfo.getExtraData();
			                            break;
			            			}
			            		}
					            
					            if ( metaData == null ) {
					            	metaData = new Hashtable<String, String>();
					            }
					            
					            new MetadataDialog(metaData);
							} catch (Exception ex) {
								LOG.error("", ex);
							}
						}
					});
					this.add(extraDataItem);
				}
			}
	    }  catch (Exception e) {
	    	LOG.error("", e);
	    }

        try {     
	        if ( Settings.getBoolean("el.viewer.popupmenu.copyrismetadata", false) ) {     

	            // Same pattern as above, using the RIS mapping configuration: an unparsable or
	            // field-less mapping adds no item.
	            RisMappingConfig config = RisMappingConfig.readFromString((String)Settings.get("el.viewer.metadata.ris.mapping.configuration", null));
	            if ( config == null ) {
	                config = new RisMappingConfig();
	            }
        	
	            if ( config.field.size() > 0 ) {
			        
				    if ( this.getSubElements().length > 0 ) {
					    this.addSeparator();
				    }
					final JMenuItem extraDataItem = new JMenuItem(Messages.getString("CChapterPopupMenu.showRisMetadata")); //$NON-NLS-1$
					extraDataItem.addActionListener(new ActionListener() { 
						public void actionPerformed(ActionEvent e) {   
							try {     

								// The RIS data comes from the document as a whole, not from the
								// chapter.
								DocumentData docData = RepositoryCache.getDocumentInfo(Viewer.getDocumentView().getDocumentId());

					        	Map<String, String> metaData = new Hashtable<String, String>();
					        	// The null checks matter because Hashtable throws on null values.
					        	// putAll runs last, so extra data entries with keys such as
					        	// "title" or "year" overwrite the values put here.
					        	if ( docData.getDocumentName() != null ) metaData.put("title", docData.getDocumentName());
					        	if ( docData.getMediaNumber() != null ) metaData.put("medianumber", docData.getMediaNumber());
					        	if ( docData.getIdentifier() != null ) metaData.put("identifier", docData.getIdentifier());
					        	if ( docData.getEditionInfo() != null ) metaData.put("edition", docData.getEditionInfo());
					        	if ( docData.getVolumeDate() != null ) metaData.put("year", docData.getVolumeDate());
					        	if ( docData.getExtraData() != null ) metaData.putAll(docData.getExtraData());

					            new RisExportDialog(metaData);
							} catch (Exception ex) {
								LOG.error("", ex);
							}
						}
					});
					this.add(extraDataItem);
				}
			}
	    }  catch (Exception e) {
	    	LOG.error("", e);
	    }
	} 
	
}
