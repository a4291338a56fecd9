package de.lanvibex.mybib.el.pageview;

import de.lanvibex.mybib.el.document.DocumentId;

import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

/**
 * Defines a page navigator panel.
 */
public interface PageNavigator {
    /**
     * Returns the panel.
     */
    JPanel getPanel();

    /**
     * Returns the current page.
     */
    int getCurrentPage();

    /**
     * Moves to the specified page position.
     *
     * @param pageNumber Position to use
     */
    void setPosition(int pageNumber);

    /**
     * Sets the page number.
     *
     * @param pageNumber Page number to use
     */
    void setPageNumber(final int pageNumber);

    /**
     * Sets the maximum page number.
     *
     * @param pageCount Number of pages
     */
    void setPageCount(final int pageCount);

    /**
     * Sets the document of the navigator.
     *
     * @param documentId Document to represent
     */
    void setDocument(final DocumentId documentId);

    /**
     * Resets the control.
     */
    void reset();

    /**
     * Sets the controls dimension to the specified size.
     *
     * @param currentResult Index of the current search result
     * @param resultCount   Number of search results
     */
    void setDimensions(int currentResult, int resultCount);

    /**
     * Returns a page change handler for catching page events.
     */
    ChangeListener getChangeListener();
}
