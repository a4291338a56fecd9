/*
 * A search hit kind adding no members beyond SearchResult's.
 */
package de.lanvibex.mybib.el.resultlist;

public interface MarkerResult extends SearchResult
{
}
