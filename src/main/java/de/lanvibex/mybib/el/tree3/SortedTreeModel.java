package de.lanvibex.mybib.el.tree3;

import java.util.Comparator;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A sorted version of the default tree model. Children are added
 * in sorted order specified by the comparator within the model,
 * unless the parent is a {@link SortedTreeModel.Sortable} that is
 * currently not sorting.
 */
public class SortedTreeModel extends DefaultTreeModel
{
  private static final long serialVersionUID = 1L;

  private Comparator<? super TreeNode> comparator;

  public SortedTreeModel(TreeNode root, Comparator<? super TreeNode> c)
  {
    super(root);
    this.comparator = c;
  }

  public SortedTreeModel(TreeNode root, boolean asksAllowsChildren, Comparator<TreeNode> c)
  {
    super(root, asksAllowsChildren);
    this.comparator = c;
  }

  /**
   * Places the child at its comparator position. A node equal to existing children goes before
   * them, because ties take the lower index.
   */
  public void insertNodeInto(MutableTreeNode newChild, MutableTreeNode parent)
  {
    if (parent instanceof Sortable && !((Sortable)parent).isSorting())
    {
      // append without sorting
      super.insertNodeInto(newChild, parent, getChildCount(parent));
      return;
    }
    int loc = findInsertIndex(newChild, parent);
    super.insertNodeInto(newChild, parent, loc);
  }

  @Override
  public void insertNodeInto(MutableTreeNode newChild, MutableTreeNode parent, int index)
  {
    if (parent instanceof Sortable && !((Sortable)parent).isSorting())
    {
      super.insertNodeInto(newChild, parent, index);
    }
    else insertNodeInto(newChild, parent);
  }

  private int findInsertIndex(MutableTreeNode newChild, MutableTreeNode parent)
  {
    // The binary search assumes the existing children are already in comparator order.
    int c = parent.getChildCount();
    if (c == 0)
    {
      return 0;
    }
    else if (c == 1)
    {
      TreeNode sibling = parent.getChildAt(0);
      int res = comparator.compare(newChild, sibling);

      if (res <= 0)
      {
        return 0;
      }
      else
      {
        return 1;
      }
    }
    return findInsertIndexInRange(newChild, parent, 0, c - 1);
  }

  private int findInsertIndexInRange(MutableTreeNode newChild, MutableTreeNode parent,
                                     int i0, int i1)
  {
    // One candidate left: insert before it if newChild <= it, else after it. Example: for children
    // [a,c,e] and a new c, the range shrinks 0..2, 0..1, 1..1, giving index 1.
    if (i0 == i1)
    {
      TreeNode sibling = parent.getChildAt(i0);
      int res = comparator.compare(newChild, sibling);
      if (res <= 0)
      {
        return i0;
      }
      else
      {
        return i0 + 1;
      }
    }

    // Does the new node fit into the first half of the interval?
    int mid = (i0 + i1) / 2;
    TreeNode sibling = parent.getChildAt(mid);
    int res = comparator.compare(newChild, sibling);

    if (res <= 0)
    {
      return findInsertIndexInRange(newChild, parent, i0, mid);
    }
    else
    {
      // newChild is greater than the middle child, so it can only go after mid.
      return findInsertIndexInRange(newChild, parent, mid + 1, i1);
    }
  }

  /**
   * A {@link TreeNode} implementing this interface is asked whether
   * its children are to be sorted. While it is not sorting, new
   * children are added without sorting.
   */
  public interface Sortable
  {
    boolean isSorting();
  }

}
