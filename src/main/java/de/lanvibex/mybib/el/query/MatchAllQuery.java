package de.lanvibex.mybib.el.query;

/**
 * Query matching every entry of an index (browse all).
 */
public class MatchAllQuery extends Query
{
  private static final long serialVersionUID = 1L;

  public MatchAllQuery()
  {
  }

  @Override
  public String toString()
  {
    return "MatchAllQuery";
  }
}
