package de.lanvibex.mybib.el.query;

import java.io.Serializable;

/**
 * Base of all queries sent to the search services.
 */
public abstract class Query implements Serializable
{
  private static final long serialVersionUID = 1L;
}
