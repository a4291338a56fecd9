package de.lanvibex.mybib.el.pageview;

import de.lanvibex.mybib.el.document.PageId;

import java.awt.Image;
import java.awt.Point;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Interface to control document view pages.
 * 
 */
public interface ViewerControl {

    /**
     * Returns the Panel that is to display the document viewer.
     * 
     * @return the View
     */
    JPanel getPanel();

    /**
     * Adds a Viewer Listener.
     * 
     * @param listener
     *            the listener
     */
    void addViewerListener(ChangeListener listener);

    /**
     * Removes a Viewer Listener.
     * 
     * @param listener
     *            the listener
     */
    void removeViewerListener(ChangeListener listener);

    /**
     * Invert anti-aliasing.
     */
    void toggleAntiAlias();

    /**
     * Fires a chapter scroll event backwards.
     */
    void previousChapter();

    /**
     * Fires a chapter scroll event forwards.
     */
    void nextChapter();

    /**
     * Scroll down by 90% of the visible height, or go to the next page at the bottom.
     */
    void pageDown();

    /**
     * Scroll up by 90% of the visible height, or go to the previous page at the top.
     */
    void pageUp();

    /**
     * Scroll up a step, or go to the previous page at the top.
     */
    void scrollUp();

    /**
     * Scroll down a step, or go to the next page at the bottom.
     */
    void scrollDown();

    /**
     * Scroll to the right.
     */
    void scrollRight();

    /**
     * Scroll to the left.
     */
    void scrollLeft();

    /**
     * Fit page to width of the viewer.
     */
    void zoomToWidth();

    /**
     * Get current zoom mode.
     * 
     * @return the mode
     */
    ZoomMode getZoomMode();

    /**
     * Set zoom mode.
     * 
     * @param mode
     *            the mode
     */
    void setZoomMode(ZoomMode mode);

    /**
     * Set fit to window.
     */
    void fitToWindow();

    /**
     * Fit the whole page into the viewer.
     */
    void zoomToPage();

    /**
     * Set the zoom level.
     * 
     * @param zoom
     *            the zoomlevel
     */
    void setZoom(int zoom);

    /**
     * Zoom, keeping the specified point at the same position in the view.
     * 
     * @param zoom
     *            the new zoom level
     * @param anchor
     *            the point in the view to keep in place
     */
    void zoomAt(int zoom, Point anchor);

    /**
     * Get zoom level.
     * 
     * @return the zoom level
     */
    int getZoom();

    /**
     * Turn page by the specified number of degrees.
     * 
     * @param degrees
     *            number of degrees (0,90,180,270)
     */
    void rotate(int degrees);

    /**
     * Re-apply the image filters to the current page.
     */
    void applyImageFilters();

    /**
     * Size the panel to the zoomed and rotated page image.
     */
    void updatePreferredSize();

    /**
     * Return flag whether the view is anti-aliased.
     * 
     * @return <code>true</code> if anti-aliased, <code>false</code> else
     */
    boolean isAntiAlias();

    /**
     * Anti-aliasing mode.
     * 
     * @param antiAlias
     *            the mode <code>true</code> for anti-aliased view,
     *            <code>false</code> else
     */
    void setAntiAlias(boolean antiAlias);

    /**
     * Clear this view from existing pages.
     */
    void clear();

    /**
     * Return flag if this viewer shows a page image.
     * 
     * @return <code>true</code> if an image is shown, <code>false</code> else
     */
    boolean hasImage();

    /**
     * Show page images for the viewer.
     * 
     * @param leftPageId
     *            the first page to show
     * @param leftImage
     *            the first page image
     * @param rightPageId
     *            the second page
     * @param rightImage
     *            the second page image
     */
    void showPageImages(PageId leftPageId, Image leftImage, PageId rightPageId,
            Image rightImage);

    /**
     * Return the width of the images in this viewer.
     * 
     * @return the width
     */
    int getImageWidth();

    /**
     * Return the height of the images in this viewer.
     * 
     * @return the height
     */
    int getImageHeight();

    /**
     * Returns the scrollpane of this viewer.
     * 
     * @return the scrollpane
     */
    JScrollPane getScrollPane();

    /**
     * List page IDs in viewer.
     * 
     * @return the page Ids.
     */
    List<PageId> getPageIds();

    /**
     * Zoom mode.
     * 
     */
    enum ZoomMode {
        /**
         * Free mode.
         */
        FREE,
        /**
         * 100%-mode (standard)
         */
        STANDARD,
		/**
		 * Fit nearly exact page size.
		 */
		FIT_PAGE,
		/**
		 * Fit to width.
		 */
		FIT_WIDTH;
    }

    /**
     * Zoomchange.
     * 
     */
    class ZoomEvent extends ChangeEvent {
        /**
         * EventObject is Serializable and keeps its source transient, so only the zoom value is
         * written.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Set once by the constructor and never changed, so a listener always sees the zoom level
         * the event was fired with.
         */
        private int zoom;

        /**
         * Create an instance of zoom event.
         * 
         * @param source
         *            the source object
         * @param zoom
         *            the new zoomlevel
         */
        public ZoomEvent(Object source, int zoom) {
            // ChangeEvent passes the source on to EventObject, which rejects a null source with
            // IllegalArgumentException.
            super(source);
            this.zoom = zoom;
        }

        /**
         * Get zoomlevel.
         * 
         * @return the zoom
         */
        public int getZoom() {
            // Zoom level as given by the sender; this class does not check or clamp its range.
            return zoom;
        }
    }

    /**
     * Anti-aliasing set or unset.
     * 
     */
    class AntiAliasEvent extends ChangeEvent {
        /**
         * Only the flag is serialized; the source is transient in EventObject.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Fixed at construction; reports the anti-alias state after the change, not a request to
         * toggle it.
         */
        private boolean antiAlias;

        /**
         * Create an instance of anti-alias event.
         * 
         * @param source
         *            the source object
         * @param antiAlias
         *            the new anti-alias flag
         */
        public AntiAliasEvent(Object source, boolean antiAlias) {
            // A null source throws IllegalArgumentException in EventObject.
            super(source);
            this.antiAlias = antiAlias;
        }

        /**
         * Get anti-alias.
         * 
         * @return the anti-aliased flag
         */
        public boolean getAntiAlias() {
            return antiAlias;
        }
    }

    /**
     * Chapter scrolled in text viewer.
     * 
     */
    class ChapterScrollEvent extends ChangeEvent {
        /**
         * Only the chapter number is serialized; the source is transient.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Chapter reached by the scroll, fixed at construction; its numbering base is the
         * sender's.
         */
        private int chapter;

        /**
         * Create an instance of chapter scroll event.
         * 
         * @param source
         *            the source object
         * @param chapter
         *            the chapter scrolled to
         */
        public ChapterScrollEvent(Object source, int chapter) {
            // A null source throws IllegalArgumentException in EventObject.
            super(source);
            this.chapter = chapter;
        }

        /**
         * Get chapter last scrolled.
         * 
         * @return the chapter
         */
        public int getChapterScrolled() {
            return chapter;
        }
    }

    /**
     * Page set or unset.
     * 
     */
    class PageScrollEvent extends ChangeEvent {
        /**
         * Only the page number is serialized; the source is transient.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Page reached by the scroll, fixed at construction; this class does not check its range.
         */
        private int page;

        /**
         * Create an instance of page scroll event.
         * 
         * @param source
         *            the source object
         * @param page
         *            the page scrolled to
         */
        public PageScrollEvent(Object source, int page) {
            // A null source throws IllegalArgumentException in EventObject.
            super(source);
            this.page = page;
        }

        /**
         * Get page number last scrolled.
         * 
         * @return the page no.
         */
        public int getPageScrolled() {
            return page;
        }
    }
}
