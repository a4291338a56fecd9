/*
 * Hit data shared by result item types: the index position, result position, score and title are
 * fixed at construction, while the snippet can be set later.
 */
package de.lanvibex.mybib.el.query;

/**
 * Base of the hits of the search services.
 */
public abstract class AbstractResultItem implements ResultItem
{
  private static final long serialVersionUID = 1L;

  private int indexPosition;

  private int resultPosition;

  private float score;

  private String title;

  /**
   * Starts empty; setAbstract may store null, and getAbstract turns that back into "".
   */
  private String abstractText = "";

  protected AbstractResultItem(int indexPosition, int resultPosition, float score, String title)
  {
    this.indexPosition = indexPosition;
    this.resultPosition = resultPosition;
    this.score = score;
    this.title = title;
  }

  public int getIndexPosition()
  {
    return indexPosition;
  }

  public int getResultPosition()
  {
    return resultPosition;
  }

  public float getScore()
  {
    return score;
  }

  public String getTitle()
  {
    return title;
  }

  /**
   * @return the hit's snippet, never null
   */
  public String getAbstract()
  {
    return abstractText == null ? "" : abstractText;
  }

  public void setAbstract(String abstractText)
  {
    this.abstractText = abstractText;
  }
}
