/*
 * Serializable pair of a numDate string and a source name, set only in the constructor and
 * returned by listNumDateSources.
 */
package de.lanvibex.mybib.el.event2;

import java.io.Serializable;

public class NumDateSource implements Serializable
{
  private static final long serialVersionUID = 1L;


  private String numDate;
  private String source;


  public NumDateSource(String numDate, String source)
  {
    this.numDate = numDate;
    this.source = source;
  }



  public String getNumDate()
  {
    return numDate;
  }



  public String getSource()
  {
    return source;
  }

}
