package de.lanvibex.mybib.el.tree;

import de.lanvibex.mybib.el.annotation.AnnotationInfo;
import de.lanvibex.mybib.el.article.ArticleInfo;
import de.lanvibex.mybib.el.article.PageBlockRef;
import de.lanvibex.mybib.el.documentservice.TextBlock;
import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.el.document.BlockId;
import de.lanvibex.mybib.el.document.BlockView;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.document.Word;
import de.lanvibex.mybib.el.ui.Expandable;
import de.lanvibex.mybib.el.entity.EntityData;
import de.lanvibex.mybib.el.entity.WikipediaPersonVocabulary;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.util.TextUtils;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PageNode extends DefaultMutableTreeNode implements Expandable
{
	private static final long serialVersionUID = 1L;

	private static final Log LOG = LogFactory.getLog(PageNode.class);

	private List<ArticleInfo> pageArticleInfos;

	DocumentTreeModel treeModel;

	DocumentId documentId;

	PageId pageId;

	public String nodeLabel;

	private int pageNr;

	public PageNode(DocumentTreeModel treeModel, DocumentId documentId, PageId pageId, int pageNr)
	{
		this.treeModel = treeModel;
		this.documentId = documentId;
		this.pageId = pageId;
		this.pageNr = pageNr;
		// pageNr is zero-based and the label shows pageNr + 1, so page index 0 is labelled with
		// the localized page word followed by 1.
		this.nodeLabel = Messages.getString("CPageNode.page") + (pageNr + 1); //$NON-NLS-1$
		setAllowsChildren(true);
	}

	@Override
	public String toString()
	{
		return this.nodeLabel;
	}

	public String getNodeLabel()
	{
		return nodeLabel;
	}

	public void setNodeLabel(String nodeLabel)
	{
		this.nodeLabel = nodeLabel;
	}

	public DocumentId getDocumentId()
	{
		return documentId;
	}

	public void setDocumentId(DocumentId documentId)
	{
		this.documentId = documentId;
	}

	public PageId getPageId()
	{
		return pageId;
	}

	public void setPageId(PageId pageId)
	{
		this.pageId = pageId;
	}

	public int getPageNr()
	{
		return pageNr;
	}

	public void setPageNr(int pageNr)
	{
		this.pageNr = pageNr;
	}

	@Override
	public boolean isLeaf()
	{
		return false;
	}

	@Override
	public void expand()
	{
		// Only a childless node reloads, so expanding again keeps the existing article nodes.
		if (this.getChildCount() == 0)
		{
			refresh();
		}
	}

	@Override
	public synchronized void refresh()
	{
		// pageArticleInfos is set on the first run, even if the loop later throws, so the article
		// list is built at most once per node.
		if (pageArticleInfos != null)
		{
			return;
		}
		try
		{
			removeAllChildren();
			pageArticleInfos = new ArrayList<ArticleInfo>();
			for (ArticleInfo articleInfo : treeModel.getArticleInfos())
			{
				// A blank or whitespace-only title is shown as the localized "unknown"; a null
				// title throws, ends the loop and is logged.
				String title = articleInfo.getTitle().trim();
				if (title.length() == 0)
				{
					title = Messages.getString("CPageNode.unknown"); //$NON-NLS-1$
				}
				List<PageBlockRef> pageBlockRefs = articleInfo.getPageBlockRefs();
				if (pageBlockRefs == null || pageBlockRefs.size() == 0)
				{
					continue;
				}
				// Only the first reference decides the page, so an article running from page 2
				// onto page 3 appears only under page 2.
				PageBlockRef pageBlockRef = pageBlockRefs.get(0);
				PageId pageId = pageBlockRef.getPageId();
				if (!pageId.equals(this.pageId))
				{
					continue;
				}
				pageArticleInfos.add(articleInfo);
				ArticleNode articleNode = new ArticleNode(treeModel, documentId, articleInfo.getId(), title, pageId,
						pageNr, articleInfo.getPageBlockRefs());
				// Inserting through the model records the node in the model's id map and notifies
				// tree listeners.
				treeModel.insertNodeInto(articleNode, this, this.getChildCount());
			}
		}
		catch (Exception ex)
		{
			LOG.error("", ex);
		}
		finally
		{
			// Runs even after a failure, so the tree shows whatever children were added.
			treeModel.nodeStructureChanged(this);
		}
	}

	/**
	 * Every child is cast to ArticleNode, which holds because refresh inserts only ArticleNode
	 * children.
	 */
	public Map<PageId, Map<String, List<TextBlock>>> getBlockBoxes()
	{
		Map<PageId, Map<String, List<TextBlock>>> result = new Hashtable<PageId, Map<String, List<TextBlock>>>();
		Map<String, List<TextBlock>> map = new Hashtable<String, List<TextBlock>>();
		result.put(getPageId(), map);
		try
		{
			// get the boxes of all blocks on the page
			Map<BlockId, BlockView> blocks = RepositoryCache.getBlocks(getPageId());
			int colorIndex;
			{
				List<TextBlock> boxes = new ArrayList<TextBlock>();
				map.put("article", boxes);
				List<TextBlock> entitiesBoxes = new ArrayList<TextBlock>();
				map.put("entity", entitiesBoxes);
				colorIndex = 0;
				for (int articleIndex = 0; articleIndex < getChildCount(); articleIndex++)
				{
					ArticleNode node = (ArticleNode) getChildAt(articleIndex);
					for (PageBlockRef pageBlockRef : node.getPageBlockRefs())
					{
						BlockView blockView = blocks.get(pageBlockRef.getBlockId());
						if (blockView != null)
						{
							for (Rectangle rectangle : blockView.getBoundingBoxes())
							{
								boxes.add(new TextBlock(blockView.getText(), rectangle.x, rectangle.y, rectangle.width,
										rectangle.height, DocumentTabbedPane.HIGHLIGHT_COLORS[colorIndex]));
							}
						}
					}
					colorIndex++;
					// Colors cycle per article: with n highlight colors, article n reuses index 0.
					colorIndex %= DocumentTabbedPane.HIGHLIGHT_COLORS.length;

					// get the entities
					List<AnnotationInfo> infos = RepositoryCache.getAnnotationInfos(node.getArticleId());
					// Entity boxes are built only for articles that have annotations.
					if (infos != null && infos.size() != 0)
					{
						// textIndex is the character offset of each word in the article text,
						// taken as the words of its blocks joined by one separator. For example,
						// "Anna" starts at 0 and "Berg" at 5.
						int textIndex = 0;
						for (PageBlockRef pageBlockRef : node.getPageBlockRefs())
						{
							BlockView blockView = blocks.get(pageBlockRef.getBlockId());
							// A missing block is skipped without advancing textIndex.
							if (blockView == null)
							{
								continue;
							}
							for (Word word : blockView.getWords())
							{
								int pos = textIndex;
								for (AnnotationInfo info : infos)
								{
									// Only the word's start offset is tested, inclusive at both
									// ends, so an annotation spanning 0 to 4 covers "Anna" at 0
									// but not "Berg" at 5.
									if (info.getTextStart() <= pos && info.getTextEnd() >= pos)
									{
										for (Rectangle rectangle : word.getBoundingBoxes())
										{
											Color c = null;
											String text = info.getText();
											if (info.getType().equals("PER"))
											{
												c = DocumentTabbedPane.HIGHLIGHT_COLOR1;
											}
											else if (info.getType().equals("ORG"))
											{
												c = DocumentTabbedPane.HIGHLIGHT_COLOR2;
											}
											else if (info.getType().equals("LOC"))
											{
												c = DocumentTabbedPane.HIGHLIGHT_COLOR3;
											}
											// Types other than PER, ORG and LOC get no color and
											// produce no entity box.
											if (c == null)
											{
												continue;
											}

											// get detail on entity
											EntityData entityInfo = null;
											if (info.getUri() != null)
											{
												entityInfo = RepositoryCache.getEntityData2(info.getUri(), true);
												if (entityInfo == null)
												{
													// A failed lookup is retried with spaces in the URI
													// replaced by underscores.
													entityInfo = RepositoryCache.getEntityData2(info.getUri().replaceAll(" ", "_"),
															true);
												}
												if (entityInfo != null)
												{
													// The box text becomes the annotation text, a break,
													// then the short abstract, or the same prefix again
													// when that field is absent.
													String s = info.getText() + "<br/><p/>";
													text = s + entityInfo.getField("entity#short-abstract", s);

													// convert text to look better
													text = TextUtils.convertWikiLinks(text);

													// get the picture
													String imageUrl = entityInfo
															.getField("entity.dbpedia.person#imageurl-miniatur");
													// The miniature image URL is copied into the
													// entity's fields under the imageUrl key.
													if (imageUrl != null)
													{
														entityInfo.getFields().put(WikipediaPersonVocabulary.imageUrl,
																imageUrl);
													}
												}
											}
											// One box per word rectangle and per matching
											// annotation, so overlapping annotations give several
											// boxes for the same word.
											entitiesBoxes.add(new TextBlock(text, rectangle.x, rectangle.y,
													rectangle.width, rectangle.height, c, entityInfo));
										}
									}
								}
								// The extra 1 stands for the separator after each word.
								textIndex += word.getText().length() + 1;
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Errors are logged, and the boxes gathered so far are still returned.
			LOG.error("", ex);
		}
		return result;
	}
}
