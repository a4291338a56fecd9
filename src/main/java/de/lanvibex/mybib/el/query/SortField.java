package de.lanvibex.mybib.el.query;

import java.io.Serializable;

/**
 * Sort order of a result: field, its type and direction. As in Lucene, reverse is
 * descending for a string or integer field and ascending for the score.
 */
public class SortField implements Serializable
{
  private static final long serialVersionUID = 1L;

  public enum SortType
  {
    score, string, integer
  }

  private String field;

  private SortType type;

  private boolean reverse;

  public SortField(String field, SortType type, boolean reverse)
  {
    this.field = field;
    this.type = type;
    this.reverse = reverse;
  }

  public String getField()
  {
    return field;
  }

  public SortType getType()
  {
    return type;
  }

  public boolean isReverse()
  {
    return reverse;
  }

  @Override
  public boolean equals(Object obj)
  {
    if(!(obj instanceof SortField))
    {
      return false;
    }
    SortField other = (SortField)obj;
    return (field == null ? other.field == null : field.equals(other.field)) && type == other.type && reverse == other.reverse;
  }

  @Override
  public int hashCode()
  {
    return (field == null ? 0 : field.hashCode()) * 31 + (type == null ? 0 : type.hashCode()) * 7 + (reverse ? 1 : 0);
  }

  @Override
  public String toString()
  {
    return "SortField[" + field + ", " + type + ", reverse=" + reverse + "]";
  }
}
