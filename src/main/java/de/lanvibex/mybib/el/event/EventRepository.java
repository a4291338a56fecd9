/*
 * Storage contract for Event records: add, remove and fetch by id, list all ids or the source
 * names, and look ids up by source, type or action.
 */
package de.lanvibex.mybib.el.event;

import de.lanvibex.mybib.repository.Repository;
import de.lanvibex.mybib.repository.RepositoryException;
import de.lanvibex.mybib.util.ClassMappingSerializer.Entry;

import java.util.Collection;

public interface EventRepository extends Repository {
  /**
   * Pairs EventId with the text name that ClassMappingSerializer uses for that class.
   */
  public static final Entry[] CLASS_MAPPING = { new Entry(EventId.class, "el.repository.event.CEventId") };

  public void addEvent(Event event) throws RepositoryException;

  public void removeEvent(EventId id) throws RepositoryException;

  public Collection<EventId> getAllEventIds() throws RepositoryException;

  public Event getEvent(EventId id) throws RepositoryException;

  public Collection<String> getSourceNames() throws RepositoryException;

  public Collection<String> findIdsBySource(String source) throws RepositoryException;

  public Collection<EventId> findIdsByType(String type) throws RepositoryException;

  public Collection<EventId> findIdsByAction(String type) throws RepositoryException;
}
