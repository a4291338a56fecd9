package de.lanvibex.mybib.el.thumbnail;

import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.popup.PagePopupMenu;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One cell showing the thumbnail image of a document page.
 * 
 */
public class ThumbnailCell extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Log LOG = LogFactory.getLog(ThumbnailCell.class);

	private Image image;
	private boolean imageLoaded = false;

	private boolean selected = false;

	private int horizontalGap = 5;
	private int topGap = 0;
	private int bottomGap = 15;

	private PageId pageId;
	private Color color;

	/**
	 * Static, so it is shared by all cells and only one cell at a time is the rollover cell;
	 * mouseMoved repaints the previous cell and the new one so the hover frame moves between them.
	 */
	private static ThumbnailCell lastRollover = null;
	private Color m_additionalSelectionColor = Color.cyan;

	private static ImageIcon throbber = new ImageIcon(Viewer.class.getResource("throbber.gif")); //$NON-NLS-1$
	private ThumbnailView thumbnailView;

	/**
	 * Constructor with default color.
	 * 
	 * @param thumbnailView The thumbnail view containing this page
	 * @param pageId PageId
	 */
	public ThumbnailCell(ThumbnailView thumbnailView, final PageId pageId) {
		this(thumbnailView, pageId, Viewer.getTheme().getDefaultColor());
	}

	/**
	 * Constructor with given color
	 * 
	 * @param thumbnailView The thumbnail view containing this page
	 * @param pageId The page id
	 * @param color Color
	 */
	public ThumbnailCell(ThumbnailView thumbnailView, final PageId pageId, Color color) {
		this.thumbnailView = thumbnailView;
		this.pageId = pageId;
		this.color = color;

		clear();
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					if (e.getButton() == MouseEvent.BUTTON3) {
						// The popup gets the cell's index in the view and is shown only if it has
						// at least one item.
						PagePopupMenu menu = new PagePopupMenu(getPageId(), thumbnailView.indexOf(ThumbnailCell.this));
						if(menu.getSubElements().length>0)
							menu.show(ThumbnailCell.this, e.getX(), e.getY());
					}
				} catch (Exception ex) {
					LOG.debug("", ex);
				}
				super.mouseClicked(e);
			}
			
			@Override
			public void mousePressed(MouseEvent e) {

				// Presses are ignored while scrolling is disabled, and only the left button
				// changes the selection.
				if (!thumbnailView.isScrollEnabled())
					return;
				if (e.getButton() != MouseEvent.BUTTON1)
					return;

				int index = thumbnailView.indexOf(ThumbnailCell.this);

				// Ctrl- and shift-clicks are handled only while the view is suspended; otherwise
				// every left click falls through to the plain-click branch.
				if (thumbnailView.isSuspended() && MouseEvent.CTRL_DOWN_MASK == (e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK)) {

					// ctrl-click deselects a selected cell, else adds it to the selection
					if (thumbnailView.deselect(index)) {
						setSelected(false);
						thumbnailView.fireSelectionChanged();
						return;
					}

					thumbnailView.selectThumbnail(false, ThumbnailCell.this);

				} else
					if (thumbnailView.isSuspended() && MouseEvent.SHIFT_DOWN_MASK == (e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK)) {
						List<Integer> range = new ArrayList<Integer>();
						// The range runs from the lower to the higher of the clicked index and the
						// current page, capped at the page count. With index 7, current page 3 and
						// 6 pages, this gives 3, 4 and 5.
						for (int i = Math.min(index, thumbnailView.getCurrentPage()); i < Math.min(thumbnailView.getPageCount(), 1 + Math.max(index, thumbnailView.getCurrentPage())); i++) {
							range.add(i);
						}
						int[] rangeIndices = new int[range.size()];
						for (int i = 0; i < range.size(); i++) {
							rangeIndices[i] = range.get(i);
						}
						thumbnailView.applySelection(true, rangeIndices);

					} else
					{
						// a plain click makes the clicked page the current one and selects it
						thumbnailView.setCurrentPage(index);
						thumbnailView.selectThumbnail(true, ThumbnailCell.this);
					}
			}
		});
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				if (lastRollover == ThumbnailCell.this)
					return;
				if (lastRollover != null)
					lastRollover.repaint();
				lastRollover = ThumbnailCell.this;
				lastRollover.repaint();
			}
		});
		;
	}

	/**
	 * Get the page id.
	 * 
	 * @return The page id
	 */
	public PageId getPageId() {
		return pageId;
	}

	/**
	 * Set the page of this cell.
	 * 
	 * @param pageId The page id
	 */
	public void setPageId(PageId pageId)
	{
		this.pageId = pageId;
	}
	
	/**
	 * Get the color assigned to this cell.
	 * 
	 * @return The color
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * Set the color of this cell.
	 * 
	 * @param color The color
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * Content area inside the gaps. A 100x150 cell gives x=5, y=0, width 90 and height 135.
	 */
	protected Rectangle getContentBounds() {
		Rectangle result = new Rectangle();
		result.x = horizontalGap;
		result.y = topGap;
		result.width = getWidth() - 2 * horizontalGap;
		result.height = getHeight() - topGap - bottomGap;
		return result;
	}

	@Override
	public void paint(Graphics g) {

		Rectangle rect = getContentBounds();
		super.paint(g);

		Graphics2D g2d = (Graphics2D) g;
		if (!imageLoaded)
			g2d.setColor(Color.lightGray);

		if (imageLoaded && image != null) {
			Rectangle fit = (Rectangle) rect.clone();
			// Wide images are scaled to the content width. For a 200x100 image in a 90-wide area,
			// the aspect is 2, giving 90x45. Other images keep their own pixel height, and the
			// width follows from the aspect.
			double aspect = (double) image.getWidth(this) / (double) image.getHeight(this);
			if (aspect > 1.d) {
				fit.height = (int) ((double) fit.width / aspect);
				fit.width = rect.width;
			} else {
				fit.height = image.getHeight(this);
				fit.width = (int) ((double) fit.height * aspect);
			}

			// move image to the center
			fit.x += (rect.width - fit.width) / 2;
			// Centers the image in the content area. Continuing the example: (90-90)/2=0 across
			// and (135-45)/2=45 down.
			fit.y += (rect.height - fit.height) / 2;

			// draws the image
			g2d.drawImage(image, fit.x, fit.y + 3, fit.width, fit.height, this);
			if (lastRollover == this)
				g2d.setColor(Viewer.getTheme().hoverColor());
			else if (!selected)
				g2d.setColor(Viewer.getTheme().getDefaultColor());
			else
			{
				int index = thumbnailView.indexOf(this);
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));
				if (index == thumbnailView.getCurrentPage())
					g2d.setColor(Viewer.getTheme().getCurrentPageColor());
				else
					g2d.setColor(m_additionalSelectionColor);
			}

			g2d.setComposite(AlphaComposite.Src);
			g2d.setStroke(new BasicStroke(1.f));
			// The frame reaches 3 px past each side and 6 px past the bottom, enclosing the image
			// drawn 3 px lower.
			g2d.drawRect(rect.x - 3, rect.y, rect.width + 6, rect.height + 6);
		}

		// paint an overlay when disabled
		if (!thumbnailView.isScrollEnabled()) {
			// A 10% grey layer is drawn over the whole content area, on top of the image and
			// frame.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));
			g2d.setColor(Color.gray);
			g2d.fillRect(rect.x, rect.y, rect.width, rect.height);
		}
	}

	/**
	 * Get the displayed image.
	 * 
	 * @return The image
	 */
	public Image getImage() {
		return image;
	}

	/**
	 * Set the image representing the one page of the document.
	 * 
	 * @param image
	 *            The image
	 */
	public void setImage(Image image) {
		// Removes the throbber label. clear() does not reset imageLoaded, so once set, it stays
		// true.
		this.removeAll();
		this.imageLoaded = true;
		this.image = image;
	}

	/**
	 * Clear the image and the rendering of this cell.
	 * 
	 */
	public void clear() {
		this.removeAll();
		this.setOpaque(false);
	}

	/**
	 * Show the throbber icon in this cell.
	 * 
	 */
	public void showThrobber() {
		// Clears first, so repeated calls keep a single throbber label.
		this.clear();
		this.setLayout(new BorderLayout());
		this.add(new JLabel(throbber), BorderLayout.CENTER);
	}

	/**
	 * Test, if the cell is selected and is to be rendered accordingly.
	 * 
	 * @return true, if the cell is selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Set the status of the cell to be selected or not.
	 * 
	 * @param selected true for selected
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		// Repaints so the frame color follows the new selection state.
		repaint();
	}

}
