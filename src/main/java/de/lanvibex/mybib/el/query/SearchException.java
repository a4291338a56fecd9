package de.lanvibex.mybib.el.query;

/**
 * Thrown by the search services when a query cannot be run or a result cannot be read.
 */
public class SearchException extends Exception
{
  private static final long serialVersionUID = 1L;

  public SearchException(String message)
  {
    super(message);
  }

  public SearchException(Throwable cause)
  {
    super(cause);
  }

  public SearchException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
