/*
 * Declares the event service's operations: listing events by file name or source, listing source
 * names and numDate/source pairs, logging one event and purging by EventId. Only the two methods
 * that take no source, listNumDateSources and listEventsFor, also declare BrokerException.
 */
package de.lanvibex.mybib.el.event2;

import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.remote.BrokerException;
import de.lanvibex.mybib.el.remote.ServiceException;
import de.lanvibex.mybib.el.remote.ServiceName;

import java.util.Collection;
import java.util.List;

public interface EventService
{

  /**
   * Constant ServiceName built from "eventservice", shared by every user of this interface.
   */
  public static final ServiceName SERVICE = new ServiceName("eventservice");



  public List<NumDateSource> listNumDateSources() throws BrokerException, ServiceException;



  public List<Event> listEventsFor(String fileName) throws BrokerException, ServiceException;



  public List<Event> listEventsForSource(String source) throws ServiceException;



  public Collection<String> listSourceNames() throws ServiceException;



  public Collection<String> listSourceNamesFor(String fileName) throws ServiceException;



  /**
   * The only method that declares no checked exception.
   */
  public void logEvent(Event event);



  public void purgeEvents(EventId eventId) throws ServiceException;

}
