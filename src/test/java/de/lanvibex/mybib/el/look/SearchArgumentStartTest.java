/*
 * Starts the viewer with a "search=Eisenbahn" argument and waits until the result list shows the
 * Chronik and the Blätter.
 */
package de.lanvibex.mybib.el.look;

import static de.lanvibex.mybib.el.look.SearchJobsTest.BLAETTER;
import static de.lanvibex.mybib.el.look.SearchJobsTest.CHRONIK;
import static de.lanvibex.mybib.el.look.SearchJobsTest.waitForHits;

import org.junit.BeforeClass;
import org.junit.Test;

import de.lanvibex.mybib.el.viewer.ViewerHarness;

/**
 * A start with "search=..." as argument: the viewer shows its result list.
 */
public class SearchArgumentStartTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    ViewerHarness.start("search=Eisenbahn");
  }

  @Test
  public void searchArgumentShowsItsResultList() throws Exception
  {
    waitForHits(CHRONIK, BLAETTER);
  }
}
