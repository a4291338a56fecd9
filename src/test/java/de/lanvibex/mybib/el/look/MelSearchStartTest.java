/*
 * Starts the viewer with a temporary .mel file whose viewer section asks for a search on Weimar.
 * The test then waits for the two documents that match.
 */
package de.lanvibex.mybib.el.look;

import static de.lanvibex.mybib.el.look.SearchJobsTest.BLAETTER;
import static de.lanvibex.mybib.el.look.SearchJobsTest.GOETHE;
import static de.lanvibex.mybib.el.look.SearchJobsTest.waitForHits;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import de.lanvibex.mybib.el.viewer.ViewerHarness;

/**
 * A start with a .mel file that asks for a search: the viewer shows its result list.
 */
public class MelSearchStartTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    File mel = File.createTempFile("search", ".mel");
    mel.deleteOnExit();
    // Written as UTF-8 before the viewer starts, since the viewer reads the file at startup.
    Files.write(mel.toPath(), "<mybibel><viewer><search>Weimar</search></viewer></mybibel>".getBytes(StandardCharsets.UTF_8));
    ViewerHarness.start(mel.getPath());
  }

  @Test
  public void searchInMelFileShowsItsResultList() throws Exception
  {
    waitForHits(GOETHE, BLAETTER);
  }
}
