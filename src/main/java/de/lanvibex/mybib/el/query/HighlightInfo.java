/*
 * Three parallel lists record each match's start, end and text. addMatch appends to all three
 * together, so one index refers to the same match in each list, and getCount returns their shared
 * length.
 */
package de.lanvibex.mybib.el.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Positions of the matches of a query in a field's text.
 */
public class HighlightInfo implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * The getters return these lists directly; adding to one of them outside addMatch would break
   * the alignment between the three.
   */
  private List<Integer> startIndices = new ArrayList<Integer>();

  private List<Integer> endIndices = new ArrayList<Integer>();

  private List<String> matches = new ArrayList<String>();

  public HighlightInfo()
  {
  }

  public void addMatch(int start, int end, String match)
  {
    startIndices.add(start);
    endIndices.add(end);
    matches.add(match);
  }

  public int getCount()
  {
    return matches.size();
  }

  public List<Integer> getStartIndices()
  {
    return startIndices;
  }

  public List<Integer> getEndIndices()
  {
    return endIndices;
  }

  public List<String> getMatches()
  {
    return matches;
  }
}
