/*
 * Base for document elements that cover one or more rectangular regions, kept in an ordered Vector
 * that callers can extend or shrink.
 */
package de.lanvibex.mybib.el.document;

import java.awt.Rectangle;
import java.util.List;
import java.util.Vector;

public abstract class BoxedElement implements DocumentElement {
    private static final long serialVersionUID = 1L;

    private List<Rectangle> m_boxes = new Vector<Rectangle>();

    public BoxedElement() {
    }

    public BoxedElement(int left, int top, int right, int bottom) {
        addBoundingBox(left, top, right, bottom);
    }

    /**
     * Reads bb as left, top, right, bottom; an array with fewer than four entries throws
     * ArrayIndexOutOfBoundsException.
     */
    public BoxedElement(int[] bb) {
        addBoundingBox(bb[0], bb[1], bb[2], bb[3]);
    }

    /**
     * Converts corners to origin plus size: (10, 20, 50, 60) becomes x 10, y 20, width 40, height
     * 40.
     */
    public void addBoundingBox(int left, int top, int right, int bottom) {
        m_boxes.add(new Rectangle(left, top, right - left, bottom - top));
    }

    public void addBoundingBox(Rectangle bb) {
        m_boxes.add(bb);
    }

    public void addBoundingBox(List<Rectangle> list) {
        m_boxes.addAll(list);
    }

    public void removeBoundingBox(Rectangle bb) {
        m_boxes.remove(bb);
    }

    public List<Rectangle> getBoundingBoxes() {
        return m_boxes;
    }
}
