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
     * @param width  Width to use
     * @param height Height to use
     */
    void setDimensions(int width, int height);

    /**
     * Returns a page change handler for catching page events.
     */
    ChangeListener getChangeListener();
}
