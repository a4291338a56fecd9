package de.lanvibex.mybib.el.document;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.List;

/**
 * Anything placed on a page; its position can span several rectangles, so boxes are kept as a
 * list.
 */
public interface DocumentElement extends Serializable {
    void addBoundingBox(int x, int y, int width, int height);
    void addBoundingBox(Rectangle r);
    void addBoundingBox(List<Rectangle> r);

    void removeBoundingBox(Rectangle r);

    /**
     * The bounding boxes of this element.
     * @return List with bounding boxes
     */
    List<Rectangle> getBoundingBoxes();
}
