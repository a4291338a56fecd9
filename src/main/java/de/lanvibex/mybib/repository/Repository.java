/*
 * Declares the lifecycle calls shared by the repositories and the wire names under which Property
 * and PropertyBag are serialized.
 */
package de.lanvibex.mybib.repository;

import de.lanvibex.mybib.util.ClassMappingSerializer.Entry;

/**
 * Marker of all repositories (DAOs) of the server.
 */
public interface Repository
{
   public static final Entry[] CLASS_MAPPING = new Entry[] {
         new Entry( Property.class, "el.repository.CProperty" ),
         new Entry( PropertyBag.class, "el.repository.CPropertyBag" ) };

   public void reset();

   public void close();

   public void shutdown();

   public void commit() throws RepositoryException;
}
