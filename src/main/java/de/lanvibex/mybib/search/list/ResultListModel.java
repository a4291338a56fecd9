/*
 * Fills a Swing list with search results loaded lazily from a SearchEngine. showInterval sets the
 * visible window showFrom..showTo, which holds indices into the whole result. It also replaces the
 * queue of requested indices and wakes the daemon retriever thread that the constructor starts.
 * The retriever takes one index at a time, skips indices that are already cached in rows or lie
 * beyond the result count, and loads the missing ones through loadInterval. When the queue is
 * empty, it waits on the model's monitor and then schedules a repaint on the event thread. getSize
 * counts only the loaded entries at the start of the window, so the list grows as entries arrive.
 */
package de.lanvibex.mybib.search.list;

import de.lanvibex.mybib.el.access.PermissionRegistry;
import de.lanvibex.mybib.cache.RestrictedAccessManager;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.el.query.QueryResult;
import de.lanvibex.mybib.el.query.ResultReference;
import de.lanvibex.mybib.el.resultlist.SearchEngine;
import de.lanvibex.mybib.el.resultlist.SearchResult;
import de.lanvibex.mybib.el.util.Sleeper;
import de.lanvibex.mybib.el.viewer.StatusBar.ProgressEntry;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.swing.AbstractListModel;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResultListModel extends AbstractListModel {
   private static final long serialVersionUID = 1L;

   private static final Log LOG = LogFactory.getLog(ResultListModel.class);

   /**
    * Cached results keyed by their index in the whole result. Every access is also wrapped in
    * synchronized (rows).
    */
   private Map<Integer, SearchResult> rows = new Hashtable<Integer, SearchResult>();
   
   /**
    * The window bounds are inclusive. clear() sets both to -1.
    */
   private int showFrom = 0;

   private int showTo = 0;

   private SearchEngine searchService;

   private QueryResult resultInfo;

   /**
    * The fields requested from listResults for each entry.
    */
   public static final List<String> INDEX_FIELDS = Arrays.asList(new String[] { 
      "abstract", 
      "document_id", 
      "page_id",
      "document_title",
      "document_publisher",
      "document_signature",
      "document_medianumber",
      "document_issue_no",
      "document_numberofpages",
      "document_numdate",
      "document_sortdate",
      "document_author",
      "document_subtitle",
      "chapter_title",
      "chapter_author",
      "chapter_keyword",
      "chapter_first_page",
      "chapter_last_page",
      "article_id",
      "article_title",
      "article_numberofpages",
      "article_first_page",
      "article_last_page",
      "page_pagenr",
      "entity#uri",
      "entity#label",
      "entity#type"       
   });

   /**
    * Indices still to be loaded, in ascending order. It is guarded by its own monitor, separate
    * from rows and the model.
    */
   private LinkedList<Integer> requestedEntries = new LinkedList<Integer>();

   private Runnable repaintTask = null;

   public ResultListModel() {
      // Each repaint reports a change covering list indices 0 to 100.
      this.repaintTask = new Runnable() {
         public void run() {
            ResultListModel.this.fireContentsChanged(ResultListModel.this,
                  0, 100);
         }
      };

      Thread resultRetriever = new Thread("result retriever") {
         public void run() {
            // The loop never ends; any exception is logged so the thread keeps serving later
            // requests.
            while (true) {
               try {
                  // Element aus der Warteschlangen entnehmen
                  int nextListIndex = -1;

                  // wenn ein Indexeintrag reinkommt, muss die Warteschleife
                  // beendet werden und die Liste in dieser Methode neu
                  // aufgebaut werden
                  synchronized (ResultListModel.this.requestedEntries) {
                     if (ResultListModel.this.requestedEntries.size() > 0) {
                        nextListIndex = ResultListModel.this.requestedEntries
                              .removeFirst();
                     }
                  }

                  // An empty queue, or a dequeued -1 from the window set by clear(), leads to a
                  // wait on the model's monitor with 2000 ms passed to Sleeper. showInterval's
                  // notifyAll on that same monitor can end the wait early. A repaint follows every
                  // wait.
                  if (nextListIndex == -1) {
                     synchronized (ResultListModel.this) {
                        Sleeper.waitElapsed(ResultListModel.this, 2000, true);
                     }
                     SwingUtilities
                           .invokeLater(ResultListModel.this.repaintTask);
                     continue;
                  }

                  // Entry aus Resultaten laden
                  QueryResult resultInfoLocalCopy = ResultListModel.this.resultInfo;
                  if (resultInfoLocalCopy == null
                        || resultInfoLocalCopy.getNumberOfResults() <= nextListIndex) {
                     continue;
                  }

                  // nur nachladen, wenn das Element noch nicht im Cache ist
                  SearchResult cachedEntry = null;
                  synchronized (ResultListModel.this.rows) {
                     cachedEntry = ResultListModel.this.rows.get(nextListIndex);
                  }

                  // Each missing entry is loaded on its own, with from equal to to.
                  if (cachedEntry == null) {
                     ResultListModel.this.loadInterval(resultInfoLocalCopy
                           .getResultId(), nextListIndex, nextListIndex);
                  }
               } catch (Exception ex) {
                  LOG.error("", ex);
               }
            }
         }
      };
      resultRetriever.setDaemon(true);
      resultRetriever.start();
   }

   /**
    * rows are not cleared here, so entries cached at the same indices stay in use unless clear()
    * ran first. Replaying the current window queues its indices for the new result.
    */
   public synchronized void set(SearchEngine searchService,
         QueryResult resultInfo) {
      this.searchService = searchService;
      this.resultInfo = resultInfo;

      // dabei wird der cache befuellt, wenn er noch leer ist
      this.showInterval(this.showFrom, this.showTo);
   }

   /**
    * The bounds are stored even while no result is set, so a later set() loads this window.
    */
   public synchronized void showInterval(int from, int to) {

      this.showFrom = from;
      this.showTo = to;
      
      if (this.resultInfo == null) {
         return;
      }

      // bestimmte listeneintraege nachladen
      // und alte listeneintraege aus liste entfernen
      // wenn die zu ladenden eintraege schon gecached sind,
      // dann nicht neu laden
      synchronized (this.requestedEntries) {
         this.requestedEntries.clear();
         // Adding from `to` down to `from` at the front yields ascending order. For example, from
         // 10 to 12 queues [10, 11, 12]. If from is greater than to, the queue stays empty.
         for (int i = to; i >= from; i--) {
            this.requestedEntries.addFirst(i);
         }
      }

      // Wakes the retriever if it is waiting on this model; the synchronized method holds the
      // monitor that notifyAll requires.
      this.notifyAll();
   }

   /**
    * Clears the cached rows and the pending requests.
    */
   public void clear() {

      synchronized (this.requestedEntries) {
         this.requestedEntries.clear();
      }

      synchronized (this.rows) {
         this.rows.clear();
         
         // With both bounds at -1, getSize checks only index -1, finds nothing and returns 0.
         this.showFrom = -1;
         this.showTo = -1;         
         
         this.resultInfo = null;
      }
   }

   /**
    * Counts from showFrom up to the first missing entry. For example, a window of 20 to 29 with
    * 20, 21 and 23 loaded gives 2, and 23 stays hidden until 22 arrives.
    */
   public int getSize() {

      int size = 0;
      synchronized (this.rows) {
         for (int i = this.showFrom; i <= this.showTo; i++) {
            SearchResult entry = this.rows.get(i);
            if (entry == null) {
               break;
            }
            size++;
         }
      }

      return size;
   }

   /**
    * The list index is relative to the window, so index 0 is result index showFrom.
    */
   public Object getElementAt(int index) throws NoSuchElementException {
      return this.getListEntryAt(this.showFrom + index);
   }

   /**
    * Whether the entry at the index (in the whole result) is loaded.
    */
   public boolean isLoaded(int index) {
      synchronized (this.rows) {
         return this.rows.get(index) != null;
      }
   }

   /**
    * Throws NoSuchElementException for an index that is not loaded, after logging it.
    */
   public SearchResult getListEntryAt(int index) throws NoSuchElementException {

      try {
         SearchResult result = null;
         
         synchronized (this.rows) {
            result = this.rows.get(index);
            if (result == null) {
               throw new NoSuchElementException("value == null");
            }
         }

         return result;
      } catch (NoSuchElementException ex) {
         LOG.error("", ex);
         throw ex;
      }
   }

   /**
    * The progress task is removed in finally, even when the load fails. An index whose load fails
    * is not queued again, so it stays missing until showInterval requests it once more.
    */
   private void loadInterval(ResultReference id,
         int from, int to) {

      ProgressEntry progressEntry = null;      
      try {
         progressEntry = Viewer.getEventTracker().addTask(
               Messages.getString("CPublicationResultsListModel.loadSearchResults"), -1, 0);

         LOG.debug("load interval " + from + " - " + to);

         // Requests to - from + 1 entries, starting at from.
         List<SearchResult> entries = this.searchService.listResults(id, from, to - from + 1, INDEX_FIELDS);

         // Setting el.viewer.search.unrestricted to true caches entries without any permission
         // queries.
         boolean debugUnrestrictedSearches = Settings.getBoolean("el.viewer.search.unrestricted", false);
         if (debugUnrestrictedSearches) {
            // The loop is also bounded by the reply's size, so a shorter reply caches only the
            // entries that arrived.
            for (int i = from; i <= to && (i - from) < entries.size(); i++) {
               if (entries != null) {
                  SearchResult entry = entries.get(i - from);

                  synchronized (this.rows) {
                     this.rows.put(i, entry);
                  }
               }
            }
         } else {
            for (int i = from; i <= to && (i - from) < entries.size(); i++) {
               if (entries != null) {
                  SearchResult entry = entries.get(i - from);

                  // Before each entry is cached, its document's permissions are cleared and then
                  // checked for search, read and print in that order.
                  RestrictedAccessManager
                        .clearPermissions(entry.getDocumentId());

                  RestrictedAccessManager.checkDocumentAccess(entry
                        .getDocumentId(), PermissionRegistry.DOCUMENT_SEARCH);

                  RestrictedAccessManager.checkDocumentAccess(entry
                        .getDocumentId(), PermissionRegistry.DOCUMENT_READ);
                  RestrictedAccessManager.checkDocumentAccess(entry
                        .getDocumentId(), PermissionRegistry.DOCUMENT_PRINT);

                  synchronized (this.rows) {
                     this.rows.put(i, entry);
                  }
               }
            }
         }

         // The repaint is scheduled only after every received entry is in rows, so getSize sees
         // them.
         SwingUtilities.invokeLater(this.repaintTask);

         // Passing 100 to Sleeper pauses the retriever thread, which runs this method, before it
         // takes the next index.
         Sleeper.sleepElapsed(100, true);
      } catch (Exception e1) {
         LOG.error("", e1);
      } finally {
         Viewer.getEventTracker().removeTask(progressEntry);         
      }
   }
}
