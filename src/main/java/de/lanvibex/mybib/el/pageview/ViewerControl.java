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
     * Zoom document view in one step.
     */
    void zoomIn();

    /**
     * Zoom document view out one step.
     */
    void zoomOut();

    /**
     * Set document view zoom to increase page to fit viewer.
     */
    void zoomToPage();

    /**
     * Set document view zoom to increase scale page to fit viewer width.
     */
    void zoomToWidth();

    /**
     * Scroll down one line.
     */
    void scrollDown();

    /**
     * Scroll up one line.
     */
    void scrollUp();

    /**
     * Move viewer to next page.
     */
    void nextPage();

    /**
     * Move viewer to previous page.
     */
    void previousPage();

    /**
     * Move viewer to last page.
     */
    void lastPage();

    /**
     * Refresh the view.
     */
    void refreshView();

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
     * Toggle thumbnail mode.
     */
    void toggleThumbnails();

    /**
     * Set the zoom level.
     * 
     * @param zoom
     *            the zoomlevel
     */
    void setZoom(int zoom);

    /**
     * Scroll viewer to x page-coord and y page coord.
     * 
     * @param page
     *            the 0-based page-no
     * @param pointInPage
     *            the coord within page
     */
    void scrollToPagePoint(int page, Point pointInPage);

    /**
     * Get zoom level.
     * 
     * @return the zoom level
     */
    int getZoom();

    /**
     * Show a specific page in this viewer.
     * 
     * @param pageNo
     *            the 0-based page no
     */
    void showPage(int pageNo);

    /**
     * Reset zoom value.
     */
    void resetZoom();

    /**
     * Clear all highlighted areas.
     */
    void clearHighlights();

    /**
     * Return flag whether highlights are present in current view.
     * 
     * @return <code>true</code> if highlights present, <code>false</code> else
     */
    boolean hasHighlights();

    /**
     * Anti-aliasing mode.
     * 
     * @param b
     *            the mode <code>true</code> for anti-aliased view,
     *            <code>false</code> else
     */
    void setAntiAlias(boolean b);

    /**
     * Clear this view from existing pages.
     */
    void clear();

    /**
     * Return flag if document in this viewer is currently searching for some BLOB
     * info.
     * 
     * @return <code>true</code> if searching, <code>false</code> else
     */
    boolean isSearching();

    /**
     * Show page images for the viewer.
     * 
     * @param pageId1
     *            the first page to show
     * @param mainViewImage
     *            the first page image
     * @param pageId2
     *            the second page
     * @param thumbViewImage
     *            the second page image
     */
    void showPageImages(PageId pageId1, Image mainViewImage, PageId pageId2,
            Image thumbViewImage);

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
        private static final long serialVersionUID = 1L;

        private int zoom;

        /**
         * Create an instance of zoom event.
         * 
         * @param source
         *            the source object
         * @param z
         *            the new zoomlevel
         */
        public ZoomEvent(Object source, int z) {
            super(source);
            zoom = z;
        }

        /**
         * Get zoomlevel.
         * 
         * @return the zoom
         */
        public int getZoom() {
            return zoom;
        }
    }

    /**
     * Anti-aliasing set or unset.
     * 
     */
    class AntiAliasEvent extends ChangeEvent {
        private static final long serialVersionUID = 1L;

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
        private static final long serialVersionUID = 1L;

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
        private static final long serialVersionUID = 1L;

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
