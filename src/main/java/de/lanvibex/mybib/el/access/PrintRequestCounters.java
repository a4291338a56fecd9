package de.lanvibex.mybib.el.access;

import java.io.Serializable;

/**
 * Two public mutable counts, of document and of page print requests, both starting at zero.
 */
public class PrintRequestCounters implements Serializable {

  private static final long serialVersionUID = 1L;
  public int numberOfDocumentPrintRequests = 0;
  public int numberOfPagePrintRequests = 0;
}
