/*
 * Keeps a static per-thread pool of Repository instances, opened through registered
 * RepositoryHandlers with the URI and credentials taken from Settings. A thread calls
 * requestRepository and later releaseRepository the same number of times; nested requests on one
 * thread share one instance through a reference count. The last release resets the instance,
 * returns it to the idle deque and wakes waiting threads. Pool methods synchronize on the class
 * object, which is also the monitor waiting threads wait on, while the action listener list uses
 * its own lock. shutdown closes all pooled instances, shuts the databases down and empties all
 * state.
 */
package de.lanvibex.mybib.repository;

import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.UriUtils;

import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RepositoryManager
{
   private static final Log LOG = LogFactory.getLog( RepositoryManager.class );

   /**
    * Handlers are tried in registration order; the first whose canOpen accepts the URI opens it.
    */
   private static List<RepositoryHandler> repositoryHandlers = new ArrayList<RepositoryHandler>();

   /**
    * Free instances; releases add at the front and requests take from the back, so the
    * longest-idle instance is reused first.
    */
   private static Deque<PooledRepository> idleRepositories = new ArrayDeque<PooledRepository>();

   /**
    * Records which instance each thread holds; its size is checked against the configured pool
    * size.
    */
   private static Map<Thread, PooledRepository> activeRepositories = new Hashtable<Thread, PooledRepository>();

   /**
    * Only shutdown reads this map, sending a shutdown request to each registered URI.
    */
   private static Map<DatabaseKey, DatabaseDescriptor> databases = new Hashtable<DatabaseKey, DatabaseDescriptor>();

   /**
    * Threads inside requestRepository, newest at the front, so the last element is the one that
    * has waited longest.
    */
   private static Deque<Thread> waitingThreads = new ArrayDeque<Thread>();

   private static List<RepositoryActionListener> actionListeners = new ArrayList<RepositoryActionListener>();

   // Kapselt mehrere gleichzeitige Verwendungen und erzeugt ggf. neue Verbindungen
   public static synchronized Repository requestRepository() throws RepositoryException
   {
      // prüft, ob der Thread bereits ein Repository hält
      PooledRepository pooledRepository = activeRepositories.get( Thread.currentThread() );
      // A thread that already holds an instance skips the pool entirely and only raises the count.
      if ( pooledRepository == null )
      {
         try
         {
            // der Thread stellt seine Repository-Anfrage
            waitingThreads.addFirst( Thread.currentThread() );

            // wenn keine freien Verbindungen im Pool vorhanden sind ...
            if ( ( idleRepositories.size() == 0 )
                  && ( activeRepositories.size() < Settings.getInteger( "database.connection.pool.size", 8 ) ) )
            {
               // versucht neue Repository-Instanz zu öffnen
               LOG.debug( "open repository instance " + Settings.getString( "el.server.repository.document.uri" ) );
               // A new instance is opened only when none is idle and fewer than the configured
               // pool size (default 8) are held; it goes into the idle deque and is taken below.
               Repository repository = _openRepository(
                     UriUtils.toUri( Settings.getString( "el.server.repository.document.uri" ) ),
                     Settings.getString( "el.server.repository.document.username", "" ),
                     Settings.getString( "el.server.repository.document.password", "" ) );
               idleRepositories.addFirst( new PooledRepository( repository ) );
            }

            // Counts unsuccessful one-second waits.
            int attempt = 0;

            // wait releases the class monitor so other threads can release or request meanwhile;
            // the loop rechecks after every wake-up or timeout because another thread may have
            // taken the instance first.
            while ( idleRepositories.size() == 0 )
            {
               // auf die Freigabe eines Repositories warten
               RepositoryManager.class.wait( 1000 );

               // der am längsten wartende Thread zählt keine Versuche
               if ( waitingThreads.getLast() == Thread.currentThread() )
                  continue;

               // Only threads other than the oldest waiter count attempts, so the oldest waits
               // without limit; notifyAll wake-ups also count, so 60 attempts can take less than a
               // minute.
               ++attempt;

               // Abbruch nach 60 vergeblichen Versuchen
               if ( attempt == 60 )
               {
                  // This exception, like any other here, including InterruptedException, is
                  // wrapped in RepositoryException by the catch below.
                  throw new Exception( "could not request repository connection" );
               }
            }

            // Takes the longest-idle instance and records it as this thread's.
            pooledRepository = idleRepositories.removeLast();
            activeRepositories.put( Thread.currentThread(), pooledRepository );
         }
         catch ( Exception e )
         {
            throw new RepositoryException( e );
         }
         finally
         {
            // Runs in every case, so a failed or finished request never leaves the thread listed
            // as waiting.
            waitingThreads.remove( Thread.currentThread() );
         }
      }

      // hiermit zählt die Referenzanzahl hoch, um ggf. das Repository bei vorzeitiger Freigabe nicht zu schließen
      pooledRepository.acquire();
      // Each successful call, nested or not, must be matched by one releaseRepository from the
      // same thread.
      return pooledRepository.getRepository();
   }

   public static synchronized void releaseRepository( Repository repository )
   {
      if ( repository == null )
         return;

      // The lookup uses the calling thread, so the release must come from the thread that
      // requested the instance, or a RuntimeException is thrown.
      PooledRepository pooledRepository = activeRepositories.get( Thread.currentThread() );
      if ( pooledRepository == null )
         throw new RuntimeException( "try to release null repository" );

      if ( repository != pooledRepository.getRepository() )
         throw new RuntimeException( "try to release non-owning repository" );

      // Only the release that drops the count to zero returns the instance; e.g. two nested
      // requests need two releases, and only the second one pools it again.
      if ( pooledRepository.release() )
      {
         // reset is skipped for dynamic proxy instances, which return to the pool as they are.
         if ( !Proxy.isProxyClass( repository.getClass() ) )
            repository.reset();
         activeRepositories.remove( Thread.currentThread() );
         idleRepositories.addFirst( pooledRepository );
         // Wakes the threads waiting in requestRepository so that one of them can take the
         // returned instance.
         RepositoryManager.class.notifyAll();
      }
   }

   // Öffnet ein Repository außerhalb des Pools
   public static synchronized Repository openRepository() throws RepositoryException
   {
      try
      {
         // Unpooled instance whose lifetime the caller manages; it is not tracked in the maps and
         // is not counted against the pool size.
         return _openRepository( UriUtils.toUri( Settings.getString( "el.server.repository.document.uri" ) ),
               Settings.getString( "el.server.repository.document.username", "" ),
               Settings.getString( "el.server.repository.document.password", "" ) );
      }
      catch ( Exception e )
      {
         throw new RepositoryException( e );
      }
   }

   public static synchronized void closeRepository( Repository repository )
   {
      if ( repository == null )
         return;
      // Closes the instance without any pool bookkeeping.
      repository.close();
   }

   /**
    * Schließt die zur Zeit geöffneten Repositories und fährt die Datenbanken
    * herunter.
    */
   public static synchronized void shutdown()
   {
      // Held instances are shut down along with the idle ones.
      for ( PooledRepository pooledRepository : activeRepositories.values() )
         pooledRepository.getRepository().shutdown();
      for ( PooledRepository pooledRepository : idleRepositories )
         pooledRepository.getRepository().shutdown();
      for ( DatabaseDescriptor databaseDescriptor : databases.values() )
      {
         try
         {
            // Each registered database gets a connection request with ";shutdown=true"; failures
            // are only logged so the remaining shutdown steps still run.
            DriverManager.getConnection( databaseDescriptor.getRepositoryUri().toString() + ";shutdown=true" );
         }
         catch ( Exception e )
         {
            LOG.error( "", e );
         }
      }

      try
      {
         // Shuts down the whole embedded Derby system; Derby reports a successful shutdown by
         // throwing an SQLException, so that message is only debug-logged.
         DriverManager.getConnection( "jdbc:derby:;shutdown=true" );
      }
      catch ( SQLException e )
      {
         // A "No suitable driver" message means the Derby driver is not loaded and is also treated
         // as harmless; any other message is logged as an error.
         String message = e.getMessage();
         if ( message != null )
         {
            if ( "Derby system shutdown.".equals( e.getMessage() ) )
               LOG.debug( e.getMessage() );
            else if ( message.startsWith( "No suitable driver found for" ) )
               LOG.debug( e.getMessage() );
            else
               LOG.error( "", e );
         }
         else
         {
            LOG.error( "", e );
         }
      }
      catch ( Exception e )
      {
         LOG.error( "", e );
      }
      // Handlers and listeners are cleared as well, so handlers must be registered again before
      // the pool can open repositories after a shutdown.
      activeRepositories.clear();
      idleRepositories.clear();
      databases.clear();
      waitingThreads.clear();
      actionListeners.clear();
      repositoryHandlers.clear();
   }

   private static Repository _openRepository( URI uri, String user, String password ) throws Exception
   {
      LOG.debug( "opening database repository, uri: " + uri + ", user: " + user + ", password: ****" );

      // Suche nach einem geeigneten Handler für die Repository-Uri
      for ( RepositoryHandler rh : repositoryHandlers )
         if ( rh.canOpen( uri ) )
            return rh.open( uri );

      // Reached when no registered handler accepts the URI, including when none are registered.
      throw new Exception( "could not initialize database " + uri );
   }

   public static synchronized void addRepositoryHandler( RepositoryHandler repositoryHandler )
   {
      // A later handler only gets URIs that every earlier handler rejected.
      repositoryHandlers.add( repositoryHandler );
   }

   public static synchronized void removeRepositoryHandler( RepositoryHandler repositoryHandler )
   {
      repositoryHandlers.remove( repositoryHandler );
   }

   /**
    * Marker base for events passed to RepositoryActionListener; it carries no data, and the
    * subtype tells a connect from a close.
    */
   public static class RepositoryAction implements Serializable
   {
      private static final long serialVersionUID = 1L;
   }

   public static class ConnectAction extends RepositoryAction
   {
      private static final long serialVersionUID = 1L;
   }

   public static class CloseAction extends RepositoryAction
   {
      private static final long serialVersionUID = 1L;
   }

   public interface RepositoryActionListener
   {
      public void onAction( RepositoryAction action );
   }

   /**
    * Opens a repository for a URI; canOpen is asked first, and open is called only when it returns
    * true.
    */
   public interface RepositoryHandler
   {
      public boolean canOpen( URI uri );

      public Repository open( URI uri ) throws Exception;
   }

   public static void addActionListener( RepositoryActionListener listener )
   {
      // Listener registration locks on the list itself, independently of the class monitor used by
      // the pool.
      synchronized ( actionListeners )
      {
         actionListeners.add( listener );
      }
   }

   public static void removeActionListener( RepositoryActionListener listener )
   {
      synchronized ( actionListeners )
      {
         actionListeners.remove( listener );
      }
   }

   public static List<RepositoryActionListener> getActionListeners()
   {
      synchronized ( actionListeners )
      {
         // Returns the list itself, not a copy.
         return actionListeners;
      }
   }

   public static void fireAction( RepositoryAction action )
   {
      synchronized ( actionListeners )
      {
         // Listeners run on the caller's thread while the list lock is held, so another thread
         // adding or removing a listener blocks until all listeners have run.
         for ( RepositoryActionListener actionListener : actionListeners )
            actionListener.onAction( action );
      }
   }
}
