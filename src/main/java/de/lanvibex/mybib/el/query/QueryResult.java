package de.lanvibex.mybib.el.query;

import java.io.Serializable;

/**
 * State of a result set: its id, the number of hits found so far and whether the search is complete.
 */
public class QueryResult implements Serializable
{
  private static final long serialVersionUID = 1L;

  private ResultReference resultId;

  private int numberOfResults;

  private boolean completed;

  private BooleanQuery originalQueries;

  public QueryResult(ResultReference resultId, int numberOfResults, boolean completed, BooleanQuery originalQueries)
  {
    this.resultId = resultId;
    this.numberOfResults = numberOfResults;
    this.completed = completed;
    this.originalQueries = originalQueries;
  }

  public ResultReference getResultId()
  {
    return resultId;
  }

  public int getNumberOfResults()
  {
    return numberOfResults;
  }

  public boolean isCompleted()
  {
    return completed;
  }

  public BooleanQuery getOriginalQueries()
  {
    return originalQueries;
  }
}
