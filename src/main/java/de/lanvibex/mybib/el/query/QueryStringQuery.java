package de.lanvibex.mybib.el.query;

import java.util.Arrays;

/**
 * Query text searched in the given index fields (all default fields when none are given).
 */
public class QueryStringQuery extends Query
{
  private static final long serialVersionUID = 1L;

  private String text;

  private String[] fields;

  public QueryStringQuery(String text, String... fields)
  {
    this.text = text;
    this.fields = fields;
  }

  public String getText()
  {
    return text;
  }

  /**
   * @return the fields to search, or null for the index's default fields
   */
  public String[] getFields()
  {
    return fields;
  }

  @Override
  public String toString()
  {
    return "QueryStringQuery[" + text + " in " + (fields == null ? "default" : Arrays.asList(fields)) + "]";
  }
}
