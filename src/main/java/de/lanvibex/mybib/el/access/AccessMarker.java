/*
 * Empty marker interface implemented by the nested value holders of the access restrictions.
 */
package de.lanvibex.mybib.el.access;

public interface AccessMarker
{
}
