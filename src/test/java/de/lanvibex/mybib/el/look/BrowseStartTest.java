/*
 * Starts the viewer with the "browse" argument and with the search field hidden from the result
 * toolbar, then checks that the list fills with all three documents. It also checks that the
 * reload and new search buttons work. The class setup starts the viewer once, and all three tests
 * share it.
 */
package de.lanvibex.mybib.el.look;

import static de.lanvibex.mybib.el.look.SearchJobsTest.BLAETTER;
import static de.lanvibex.mybib.el.look.SearchJobsTest.CHRONIK;
import static de.lanvibex.mybib.el.look.SearchJobsTest.GOETHE;
import static de.lanvibex.mybib.el.look.SearchJobsTest.call;
import static de.lanvibex.mybib.el.look.SearchJobsTest.entries;
import static de.lanvibex.mybib.el.look.SearchJobsTest.press;
import static de.lanvibex.mybib.el.look.SearchJobsTest.toolbarButton;
import static de.lanvibex.mybib.el.look.SearchJobsTest.waitForHits;
import static de.lanvibex.mybib.el.viewer.ViewerHarness.waitUntil;

import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import de.lanvibex.mybib.el.viewer.ViewContainer.Mode;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.el.viewer.ViewerHarness;

/**
 * A start with "browse" as argument, the result list without the search field above it: its toolbar
 * then has the reload and new search buttons.
 */
public class BrowseStartTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    Properties properties = new Properties();
    // Hides the search field above the result list and shows the reload button.
    properties.setProperty("el.viewer.toolbar.search", "false");
    properties.setProperty("el.viewer.toolbar.reload.button", "true");
    ViewerHarness.startWith(properties, "browse");
  }

  @Test
  public void browseArgumentListsEveryDocument() throws Exception
  {
    waitForHits(CHRONIK, BLAETTER, GOETHE);
  }

  @Test
  public void reloadSearchesAgain() throws Exception
  {
    waitForHits(CHRONIK, BLAETTER, GOETHE);
    // Saved so the test can tell a refreshed list from the old one.
    Object before = entries().get(0);
    press(toolbarButton("reload"));
    // Reload brings back the same three hits, so the only sign of a new search is that the first
    // entry is a different object.
    waitUntil(() -> call(() -> entries().size() == 3 && entries().get(0) != before), 30000);
  }

  @Test
  public void newSearchShowsTheSearchPage() throws Exception
  {
    waitForHits(CHRONIK, BLAETTER, GOETHE);
    press(toolbarButton("newsearch"));
    // After new search the content view has to switch to the search page.
    waitUntil(() -> Viewer.getContentView().getMode() == Mode.SEARCH, 30000);
  }
}
