/*
 * Serializable AND query that keeps its subqueries in insertion order; getQueries returns the list
 * itself, so callers can change it directly.
 */
package de.lanvibex.mybib.el.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Conjunction of queries: a hit must match all of them.
 */
public class BooleanQuery extends Query
{
  private static final long serialVersionUID = 1L;

  private List<Query> queries = new ArrayList<Query>();

  public BooleanQuery()
  {
  }

  public BooleanQuery(Query... queries)
  {
    addQueries(queries);
  }

  public void addQueries(Query... queries)
  {
    this.queries.addAll(Arrays.asList(queries));
  }

  public List<Query> getQueries()
  {
    return queries;
  }

  public int size()
  {
    return queries.size();
  }

  @Override
  public String toString()
  {
    // Prints as "BooleanQuery[q1, q2]", using the list's own toString.
    return "BooleanQuery" + queries;
  }
}
