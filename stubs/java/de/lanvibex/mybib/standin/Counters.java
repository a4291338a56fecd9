/*
 * Small stand-in of the MyBib eL server, which can't be had: the print counters.
 * Pages printed and print requests per user and document, counted by hostservice.addPrintedPages and
 * read by hostservice.mayPrint and database.getRequestCounters.
 */
package de.lanvibex.mybib.standin;

import de.lanvibex.mybib.el.access.PrintRequestCounters;
import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.document.DocumentId;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class Counters
{
  private final Map<String, Map<DocumentId, PrintRequestCounters>> byUser = new HashMap<String, Map<DocumentId, PrintRequestCounters>>();

  public synchronized void addPrintedPages(UserId userId, DocumentId documentId, int pages)
  {
    PrintRequestCounters counters = get(userId, documentId);
    counters.numberOfDocumentPrintRequests++;
    counters.numberOfPagePrintRequests += pages;
  }

  public synchronized int getPrintedPages(UserId userId, DocumentId documentId)
  {
    return get(userId, documentId).numberOfPagePrintRequests;
  }

  /** A copy of the user's counters by document. */
  public synchronized Map<DocumentId, PrintRequestCounters> getCounters(UserId userId)
  {
    Map<DocumentId, PrintRequestCounters> copy = new Hashtable<DocumentId, PrintRequestCounters>();
    Map<DocumentId, PrintRequestCounters> counters = byUser.get(userId.getId());
    if (counters != null)
    {
      for (Map.Entry<DocumentId, PrintRequestCounters> entry : counters.entrySet())
      {
        PrintRequestCounters c = new PrintRequestCounters();
        c.numberOfDocumentPrintRequests = entry.getValue().numberOfDocumentPrintRequests;
        c.numberOfPagePrintRequests = entry.getValue().numberOfPagePrintRequests;
        copy.put(entry.getKey(), c);
      }
    }
    return copy;
  }

  private PrintRequestCounters get(UserId userId, DocumentId documentId)
  {
    Map<DocumentId, PrintRequestCounters> counters = byUser.get(userId.getId());
    if (counters == null)
    {
      counters = new HashMap<DocumentId, PrintRequestCounters>();
      byUser.put(userId.getId(), counters);
    }
    PrintRequestCounters c = counters.get(documentId);
    if (c == null)
    {
      c = new PrintRequestCounters();
      counters.put(documentId, c);
    }
    return c;
  }
}
