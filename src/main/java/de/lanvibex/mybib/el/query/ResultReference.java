package de.lanvibex.mybib.el.query;

import de.lanvibex.mybib.repository.BaseEntity;

/**
 * Opaque id of a result set held by a search service.
 */
public class ResultReference extends BaseEntity
{
  private static final long serialVersionUID = 1L;

  public ResultReference()
  {
    super();
  }

  public ResultReference(String id)
  {
    super(id);
  }
}
