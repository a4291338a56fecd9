/*
 * A search hit that exposes a URI and a type string.
 */
package de.lanvibex.mybib.el.resultlist;

public interface UriResult extends SearchResult
{
  String getUri();
  
  String getType();
}
