package de.lanvibex.mybib.el.search;

import de.lanvibex.mybib.el.query.ResultReference;
import de.lanvibex.mybib.el.query.SortField;
import de.lanvibex.mybib.util.ClassMappingSerializer.Entry;

/**
 * Wire names of the search types stored in properties.
 */
public interface SearchRepository
{
  public static Entry[] CLASS_MAPPING = new Entry[] {
    new Entry(ResultReference.class, "el.service.search.CResultId"),
    new Entry(SortField.class, "el.service.search.CSortField"),
  };
}
