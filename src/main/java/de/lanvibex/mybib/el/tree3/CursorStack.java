/*
 * Lets several callers set a component's cursor in nested fashion. push shows a cursor and returns
 * a token. pop with that token removes its entry and restores the most recently pushed cursor
 * still present, whatever order the pops come in. When the last entry is popped, the component
 * gets the default cursor and is re-enabled.
 */
package de.lanvibex.mybib.el.tree3;

import java.awt.Component;
import java.awt.Cursor;
import java.io.Serializable;
import java.rmi.dgc.VMID;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

public class CursorStack
{
  private Map<CursorToken,Cursor> cursorByToken = new Hashtable<CursorToken,Cursor>();

  private LinkedList<CursorToken> tokens = new LinkedList<CursorToken>();

  private Component component;

  public CursorStack(Component component)
  {
    this.component = component;
  }

  public synchronized CursorToken push(Cursor cursor)
  {
    CursorToken token = new CursorToken();
    // Hashtable rejects null values, so pushing a null cursor throws before any token is recorded.
    cursorByToken.put(token, cursor);
    tokens.addLast(token);
    component.setCursor(cursor);
    return token;
  }

  public synchronized void pop(CursorToken token)
  {
    // A token that was never pushed or was already popped is ignored here, yet the cursor is still
    // reset below.
    tokens.remove(token);
    cursorByToken.remove(token);
    if(tokens.size() > 0)
    {
      Cursor cursor = cursorByToken.get(tokens.getLast());
      if (cursor == null)
      {
        // if there was no cursor found then take the "DEFAULT" cursor
        cursor = new Cursor(Cursor.DEFAULT_CURSOR);
      }
      component.setCursor(cursor);
    }
    else
    {
      component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      component.setEnabled(true);
    }
  }

  public class CursorToken implements Serializable, Comparable<CursorToken>
  {
    private static final long serialVersionUID = 1L;

    protected String id;

    public CursorToken()
    {
      // Non-word characters of the VMID string become '0', leaving an id made only of letters,
      // digits and underscores.
      this.id = new VMID().toString().replaceAll("\\W", "0");
    }

    @Override
    public boolean equals(Object o)
    {
      if(o instanceof CursorToken)
      {
        return id.equals( ((CursorToken)o).id );
      }
      return false;
    }

    public int compareTo(CursorToken t)
    {
      if (id.length() < t.id.length()) return -1;
      if (id.length() > t.id.length()) return 1;
      return id.compareTo(t.id);
    }

    /**
     * Returns the hash code.
     * @return the hash code.
     */
    @Override
    public int hashCode()
    {
      return id.hashCode();
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    @Override
    public String toString()
    {
      return id;
    }
  }

}
