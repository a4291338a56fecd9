/*
 * Three logical operators used as a restriction's action; toString returns a label equal to each
 * constant's name.
 */
package de.lanvibex.mybib.el.access;

public enum AccessOperator
{
  AND("AND"),    //$NON-NLS-1$
  
  OR("OR"),      //$NON-NLS-1$
  
  NOT("NOT");    //$NON-NLS-1$

  private String state;
  
  private AccessOperator(String state)
  {
    this.state = state;
  }
  
  @Override
  public String toString() {
    return state;
  }
}
