package de.lanvibex.mybib.el.print;

import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.federation.FederationFactory;
import de.lanvibex.mybib.el.federation.RepositoryFederation;
import de.lanvibex.mybib.el.locator.ServiceLocator;
import de.lanvibex.mybib.el.render.ImageRenderer;
import de.lanvibex.mybib.el.urlcache.ResourceId;
import de.lanvibex.mybib.util.Settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * the default printer class used by the viewer for printing a document
 */
public class ViewerPrinter {
	private static final Log LOG = LogFactory.getLog(ViewerPrinter.class);
	private RepositoryFederation federation = null;
	private ImageRenderer printPlugin;
	/**
	 * Both values are read once in the static block, defaulting to 1.0 when unset; later setting
	 * changes are not seen by this class.
	 */
	private static float printScale = 1.0f;
	private static float printQuality = 1.0f;
	static {
		printScale = Settings.getFloat("el.viewer.print.scale", 1.0f);
		printQuality = Settings.getFloat("el.viewer.print.quality", 1.0f);
	}

	/**
	 * create a viewer printer object
	 * 
	 * @throws Exception
	 *             an error occurred
	 */
	public ViewerPrinter() throws Exception {
		federation = FederationFactory.getFederation();
		printPlugin = (ImageRenderer) ServiceLocator.getInstance().createProxy(ImageRenderer.IMAGE_TYPE,
				new Class[] { ImageRenderer.class });
	}

	/**
	 * get the current repository federation for which the printer was created
	 * 
	 * @return the repository federation
	 */
	public RepositoryFederation getFederation() {
		return federation;
	}

	/**
	 * print pages with the given printer job handler and params
	 * 
	 * @param printerJobHandler
	 *            the printer job handler
	 * @param defaultPageFormat
	 *            the page format
	 * @param scaling
	 *            the scaling method
	 * @param orientation
	 *            the orientation
	 * @param header
	 *            the header text
	 * @param footer
	 *            the footer text
	 * @param list
	 *            page ids to print
	 * @param listener
	 *            listener for printer events
	 * @throws Exception
	 *             an error occurred
	 */
	public void printDocument(PrinterJobHandler printerJobHandler, PageFormat defaultPageFormat, ImageScaling scaling,
			Orientation orientation, String header, String footer, List<PageId> list, PrintListener listener)
			throws Exception {
		// The listener must not be null: it is added to the pageable and called for every page, so
		// a null entry throws when printing starts.
		PageableDocument pageableDocument = new PageableDocument(header, footer, list, defaultPageFormat, scaling,
				orientation);
		pageableDocument.addListener(listener);

		if (!printerJobHandler.printPages(pageableDocument)) {
			printerJobHandler.cancel();
			listener.onFailed();
		} // if
	}

	/**
	 * Callbacks get the zero-based page index; beforePage runs before the page image is rendered,
	 * afterPage only when the page was drawn without an exception.
	 */
	public interface PrintListener {

		void beforePage(int page);

		void afterPage(int page);

		void onFailed();
	}

	/**
	 * One printed page per PageId, in list order; header and footer must be non-null because
	 * print() calls length() on them, and an empty string drops that band.
	 */
	public class PageableDocument implements Pageable {
		private String header = null;
		private String footer = null;
		private List<PageId> pageIds = null;
		private PageFormat format = null;
		private ImageScaling scaling = null;
		private Orientation orientation = null;
		private List<PrintListener> listeners = new ArrayList<PrintListener>();

		/**
		 * create a pageable for a page block
		 * 
		 * @param header
		 *            the page header text
		 * @param footer
		 *            the page footer text
		 * @param pageIds
		 *            the page ids to print
		 * @param format
		 *            the page format
		 * @param scaling
		 *            the scaling method
		 * @param orientation
		 *            the orientation
		 */
		public PageableDocument(String header, String footer, List<PageId> pageIds, PageFormat format,
				ImageScaling scaling, Orientation orientation) {
			this.header = header;
			this.footer = footer;
			this.pageIds = pageIds;
			this.format = format;
			this.scaling = scaling;
			this.orientation = orientation;
		}

		/**
		 * add a print listener
		 * 
		 * @param listener
		 *            the print listener
		 */
		public void addListener(PrintListener listener) {
			listeners.add(listener);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.print.Pageable#getNumberOfPages()
		 */
		public int getNumberOfPages() {
			return pageIds.size();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.print.Pageable#getPageFormat(int)
		 */
		public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
			// The same PageFormat instance is changed and returned for every page, so it holds the
			// orientation of the last call. Any exception is swallowed, and the format keeps its
			// previous orientation.
			try {
				if (orientation == Orientation.LANDSCAPE) {
					format.setOrientation(PageFormat.LANDSCAPE);
				} // if
				else if (orientation == Orientation.AUTO) {
					// AUTO renders the whole page at print scale just to compare its sides; an
					// index out of range only fails here and is swallowed by the catch.
					PageId pageId = pageIds.get(pageIndex);
					Image image = RepositoryCache.renderPage(new ResourceId(pageId.getId()), printScale,
							printQuality).getImage();

					// Only a strictly taller image prints portrait; a square image prints
					// landscape.
					if (image.getWidth(null) < image.getHeight(null)) {
						format.setOrientation(PageFormat.PORTRAIT);
					} // if
					else {
						format.setOrientation(PageFormat.LANDSCAPE);
					} // else
				} // else if
				else {
					format.setOrientation(PageFormat.PORTRAIT);
				} // else
			} // try
			catch (Exception ex) {
			} // catch

			return format;
		}

		/**
		 * get the selected image scaling
		 * 
		 * @return the scaling
		 */
		public ImageScaling getScaling() {
			return scaling;
		}

		/**
		 * get the selected page orientation
		 * 
		 * @return the orientation
		 */
		public Orientation getOrientation() {
			return orientation;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.print.Pageable#getPrintable(int)
		 */
		public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
			// Pageable requires out-of-range indices to raise IndexOutOfBoundsException rather
			// than return null.
			if (pageIndex < 0 || pageIndex >= pageIds.size()) {
				throw new IndexOutOfBoundsException();
			} // if

			return new PageRenderer(pageIds.get(pageIndex), scaling, orientation);
		}

		/**
		 * substitute page number placeholders in a text
		 * 
		 * @param text
		 *            the text
		 * @param page
		 *            the page number
		 * @param pages
		 *            the total number of pages
		 * @return the text with the placeholders substituted
		 */
		private String substitutePlaceholders(String text, int page, int pages) {
			// The number strings hold only digits, so replaceAll inserts them verbatim. For
			// example, "Page ${pagenumber} of ${pagecount}" on the 2nd of 5 pages gives "Page 2 of
			// 5".
			return text.replaceAll("\\$\\{pagenumber\\}", Integer.toString(page)).replaceAll("\\$\\{pagecount\\}",
					Integer.toString(pages));
		}

		class PageRenderer implements Printable {
			private PageId pageId = null;
			private ImageScaling scaling = null;
			private Orientation orientation = null;

			/**
			 * create a page renderer for a page block
			 * 
			 * @param pageId
			 *            the page id
			 * @param scaling
			 *            the scaling method
			 * @param orientation
			 *            the orientation
			 */
			public PageRenderer(PageId pageId, ImageScaling scaling, Orientation orientation) {
				this.pageId = pageId;
				this.scaling = scaling;
				this.orientation = orientation;
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * java.awt.print.Printable#print(java.awt.Graphics,
			 * java.awt.print.PageFormat, int)
			 */
			public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
				try {
					for (PrintListener listener : listeners) {
						listener.beforePage(pageIndex);
					} // for

					// Rendered anew on every call, and the print system may call print() more than
					// once for the same page.
					Image image = RepositoryCache.renderPage(new ResourceId(pageId.getId()), printScale,
							printQuality).getImage();
					Graphics2D g2d = (Graphics2D) g;
					g2d.setFont(new Font("Arial", Font.PLAIN, 8));
					final int fontHeight = g2d.getFontMetrics().getHeight();
					int sx1 = 0, sy1 = 0, sx2 = 0, sy2 = 0, dx1 = 0, dy1 = 0, dx2 = 0, dy2 = 0;
					final int margin = 5;
					// A band is one font line plus the 5 point margin, so font height 10 gives 15.
					// With a header the image then starts at y 20, without one at y 5.
					int headerHeight = g2d.getFontMetrics().getHeight() + margin;

					if (header.length() == 0) {
						headerHeight = 0;
					} // if

					int footerHeight = g2d.getFontMetrics().getHeight() + margin;

					if (footer.length() == 0) {
						footerHeight = 0;
					} // if

					sx1 = 0;
					sy1 = 0;
					sx2 = image.getWidth(null);
					sy2 = image.getHeight(null);
					dx1 = margin;
					dy1 = headerHeight + margin;
					int space_x = (int) pageFormat.getImageableWidth();
					// Height left above the footer band; imageable height 700 with a 15 footer
					// gives 680.
					int space_y = (int) pageFormat.getImageableHeight() - footerHeight - margin;

					// The source rectangle takes the printable size, not the image size, so a
					// larger image is cut at its right and bottom edges.
					if (scaling == ImageScaling.ORIGINAL) {
						// crop the source image to the printable space
						sx2 = space_x;
						sy2 = space_y;
						dx1 = margin;
						dy1 = headerHeight + margin;
						dx2 = (int) pageFormat.getImageableWidth() - margin;
						dy2 = (int) pageFormat.getImageableHeight() - footerHeight - margin;
					} // if
					else if (scaling == ImageScaling.FIT) {
						// One factor for both axes keeps the aspect ratio. Image 1000x2000, space
						// 600x800 with dx1 5 and dy1 20: min(595/1000, 780/2000) = 0.39, drawn
						// 390x780.
						double width = sx2 - sx1;
						double height = sy2 - sy1;
						double scale = Math.min(((double) (space_x - dx1)) / width, ((double) (space_y - dy1))
								/ height);
						dx2 = dx1 + (int) (width * scale);
						dy2 = dy1 + (int) (height * scale);
					} // else if
					else {
						dx1 = margin;
						dy1 = headerHeight + margin;
						dx2 = (int) pageFormat.getImageableWidth() - margin;
						dy2 = (int) pageFormat.getImageableHeight() - footerHeight - margin;
					} // else

					// All later coordinates are relative to the imageable origin, so this shift
					// must come before any drawing.
					g2d.translate((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY());
					Map<RenderingHints.Key, Object> qualityHints = new HashMap<RenderingHints.Key, Object>();
					// Bilinear interpolation smooths the image when source and target sizes
					// differ.
					qualityHints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
					g2d.addRenderingHints(qualityHints);
					g2d.drawImage(image, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null);
					g2d.setColor(Color.BLACK);
					g2d.setStroke(new BasicStroke(0.2f));
					g2d.drawRect(1, 1, (int) pageFormat.getImageableWidth() - 1,
							(int) pageFormat.getImageableHeight() - 1);

					if (headerHeight > 0) {
						g2d.drawLine(1, headerHeight, (int) pageFormat.getImageableWidth(), headerHeight);
					} // if

					if (footerHeight > 0) {
						g2d.drawLine(1, (int) pageFormat.getImageableHeight() - footerHeight - 1,
								(int) pageFormat.getImageableWidth(), (int) pageFormat.getImageableHeight()
										- footerHeight - 1);
					} // if

					if (header.length() > 0) {
						// Baseline at one font height puts the text inside the header band.
						g2d.drawString(substitutePlaceholders(header, pageIndex + 1, getNumberOfPages()), 5, g2d
								.getFontMetrics().getHeight());
					} // if

					if (footer.length() > 0) {
						// Baseline lands at imageable height minus margin: 700 - 15 + 10 = 695.
						g2d.drawString(substitutePlaceholders(footer, pageIndex + 1, getNumberOfPages()), 5,
								(int) pageFormat.getImageableHeight() - footerHeight + fontHeight);
					} // if

					for (PrintListener listener : listeners) {
						listener.afterPage(pageIndex);
					} // for

					return Printable.PAGE_EXISTS;
				} // try
				catch (Exception ex) {
					LOG.error("", ex);
					throw new PrinterException(ex.getMessage());
				} // catch
			}
		};
	}
}
