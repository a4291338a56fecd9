/*
 * Abstract base for access constraints that stores a display name and an AccessOperator action,
 * which starts as AND. getAction also reports AND when the action was set to null, and
 * getDescription returns empty text unless a subclass overrides it. ValueBase is an empty
 * serializable AccessMarker base.
 */
package de.lanvibex.mybib.el.access;

import java.io.Serializable;

public abstract class AccessRestriction implements AccessConstraint, Serializable
{
	  private static final long serialVersionUID = 1L;
	  
	  private String name;
	  	  
	  private AccessOperator action;
	  
	  public AccessRestriction(String name)
	  {
	    this.name = name;
	    this.action = AccessOperator.AND;
	  }
	  
	  @Override
	  public String getName() {
	    return name;
	  }
	  
	  @Override
	  public String getDescription() {
	    return "";
	  }
	    
	  @Override
	  public void setAction(AccessOperator action) {
	    this.action = action;
	  }
	  
	  @Override
	  public AccessOperator getAction() {
	    if (action == null) {
	      return AccessOperator.AND;
	    }
	    return action;
	  }
	  
	  public static abstract class ValueBase implements AccessMarker, Serializable {
	    public static final long serialVersionUID = 1L;
	  }
	  
}
