/*
 * Fills a popup menu and leaves disabled items out unless alwaysAdd is set. count tracks only the
 * items actually added, so a separator goes in only after something is present.
 */
package de.lanvibex.mybib.el.tree3;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PopupMenuBuilder
{
  private JPopupMenu menu;

  private boolean alwaysAdd = false;

  public List<JMenuItem> items = new ArrayList<JMenuItem>();

  public int count = 0;

  public PopupMenuBuilder(JPopupMenu menu, boolean alwaysAdd)
  {
    this.menu = menu;
    this.alwaysAdd = alwaysAdd;
  }

  public void add(JMenuItem item)
  {
    add(item, true);
  }

  public void add(JMenuItem item, boolean enabled)
  {
    // The enabled state is applied to the item even when it is not added.
    if (enabled || alwaysAdd)
    {
      menu.add(item);
      count++;
    }
    item.setEnabled(enabled);
  }

  public void addSeparatorIfNotEmpty()
  {
    if (getCount() > 0) menu.addSeparator();
  }

  public int getCount() { return count; }
}
