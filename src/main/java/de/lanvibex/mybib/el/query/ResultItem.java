package de.lanvibex.mybib.el.query;

import java.io.Serializable;

/**
 * One hit of a result set as delivered by a search service.
 */
public interface ResultItem extends Serializable
{
  int getIndexPosition();

  int getResultPosition();

  float getScore();

  String getAbstract();

  String getTitle();
}
