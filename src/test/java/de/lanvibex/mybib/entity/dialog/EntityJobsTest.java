/*
 * Drives the running viewer's entity features through Swing the way a user would and checks the
 * resulting windows, clipboard contents and the library held by the harness server. Each test
 * opens its windows through helpers that either run work on the event dispatch thread and wait for
 * its result (onEdt) or just post it (later). It then polls with waitUntil for up to 20000 ms,
 * because hits, images and server changes arrive asynchronously. Windows are found through
 * Window.getWindows(), so each test hides the dialogs it opened to keep later predicates from
 * matching a leftover window. All tests share one harness started once per class, so the search
 * that openHit runs is reused by later tests.
 */
package de.lanvibex.mybib.entity.dialog;

import static de.lanvibex.mybib.el.viewer.ViewerHarness.find;
import static de.lanvibex.mybib.el.viewer.ViewerHarness.idle;
import static de.lanvibex.mybib.el.viewer.ViewerHarness.later;
import static de.lanvibex.mybib.el.viewer.ViewerHarness.onEdt;
import static de.lanvibex.mybib.el.viewer.ViewerHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.MenuElement;
import javax.swing.event.HyperlinkEvent;

import org.junit.BeforeClass;
import org.junit.Test;

import de.lanvibex.mybib.el.entity.EntityInfo;
import de.lanvibex.mybib.el.entity.EntityLink;
import de.lanvibex.mybib.el.entity.LinkType;
import de.lanvibex.mybib.el.resultlist.ResultsToolBar;
import de.lanvibex.mybib.el.resultlist.UriResult;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.el.viewer.ViewerHarness;
import de.lanvibex.mybib.search.list.ResultListModel;
import de.lanvibex.mybib.standin.Library;

/**
 * The entity jobs as a user runs them in the viewer against the stand-in server: entity hits of the
 * result list, the entity viewer's links, Tools > Entities and Tools > Entity Link List.
 */
public class EntityJobsTest
{
  /**
   * The person's URI on the harness server; its hit opens the person dialog, and it is the key
   * under which the library's entity is checked after editing.
   */
  private static final String PERSON = "http://mybib.example.org/entity/person/goethe";
  private static final String DBPEDIA_PERSON = "http://dbpedia.org/resource/Johann_Wolfgang_von_Goethe";
  private static final String WIKIPEDIA_PERSON = "http://de.wikipedia.org/wiki/Johann_Wolfgang_von_Goethe";

  /**
   * Starts the shared harness once for the class; every test reuses its main frame and server and
   * never restarts it.
   */
  @BeforeClass
  public static void start() throws Exception
  {
    ViewerHarness.start();
  }

  @Test
  public void anEntityHitOpensThePersonDialogForAPersonAndTheEntityViewerOtherwise() throws Exception
  {
    JDialog person = openHit(PERSON, "Person Entity");
    // The image label is told apart from other labels only by having an icon set.
    JLabel image = onEdt(() -> find(person, JLabel.class, l -> l.getIcon() != null));
    // the placeholder (150x160) is replaced by the picture read from the stand-in
    waitUntil(() -> image.getIcon().getIconWidth() != 150, 20000);
    // Hidden so that later title-based window searches cannot match this dialog.
    onEdt(() -> { person.setVisible(false); return null; });

    // Another URI of the same entity goes to the generic viewer instead of the person dialog.
    JDialog viewer = openHit(DBPEDIA_PERSON, "Entity Viewer");
    JTabbedPane tabs = onEdt(() -> find(viewer, JTabbedPane.class, t -> true));
    // Tab titles are read on the event dispatch thread and copied into a plain list that the
    // assertions can use afterwards.
    List<String> titles = onEdt(() -> {
      List<String> t = new ArrayList<String>();
      for (int i = 0; i < tabs.getTabCount(); i++) t.add(tabs.getTitleAt(i));
      return t;
    });
    // The summary must come first; the linked URIs are checked with containsAll, so their order
    // among the other tabs is free.
    assertEquals("Zusammenfassung", titles.get(0));
    assertTrue(titles.containsAll(java.util.Arrays.asList(PERSON, DBPEDIA_PERSON, WIKIPEDIA_PERSON)));
    // Runs of whitespace are collapsed to single spaces so that line breaks in the HTML cannot
    // split an expected phrase.
    String summary = onEdt(() -> find(viewer, JEditorPane.class, p -> true).getText()).replaceAll("\\s+", " ");
    for (String shown : new String[] { "Goethe, Johann Wolfgang", "klassischen Weimar", "Vorname", "28. August 1749",
        "Sterbetag", "http://d-nb.info/gnd/118540238", "http://viaf.org/viaf/24602065" })
    {
      // The phrase is the assertion message, so a failure names the missing phrase.
      assertTrue(shown, summary.contains(shown));
    }
    // Built from the harness server's actual port so that it matches the URL prefix of the key the
    // viewer stores in its image cache.
    String imageUrl = "http://localhost:" + ViewerHarness.server().getPort() + "/mybib/entity-images/goethe.jpg";
    waitUntil(() -> loadedImage(imageUrl), 20000);
    onEdt(() -> { viewer.setVisible(false); return null; });
  }

  @Test
  public void theEntityViewerFollowsEntityLinksShowsTooltipsAndCopiesUrls() throws Exception
  {
    JDialog viewer = openHit(DBPEDIA_PERSON, "Entity Viewer");
    JEditorPane pane = onEdt(() -> find(viewer, JEditorPane.class, p -> true));
    URL weimar = new URL("http://de.wikipedia.org/wiki/Weimar");
    // Firing the event directly stands in for moving the mouse over the link; ENTERED is the event
    // the tooltip reacts to.
    onEdt(() -> { pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ENTERED, weimar)); return null; });
    // the tooltip window shows the link's URL
    window(w -> w instanceof JWindow && w.isShowing() && find(w, JLabel.class, l -> String.valueOf(l.getText()).contains(weimar.toString())) != null);

    // Posted with later instead of onEdt, and the popup that the right-click opens is then found
    // by polling in popupItem.
    later(() -> pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 10, 10, 1, false, MouseEvent.BUTTON3)));
    JMenuItem copy = popupItem("Copy URL");
    // Open popups are hidden right after the click, or the next popupItem search could match this
    // one.
    onEdt(() -> { copy.doClick(); hidePopups(); return null; });
    // Reads the system clipboard off the event dispatch thread; getSystemClipboard throws
    // HeadlessException when no display is available.
    assertEquals(weimar.toString(), Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

    // a link to something that is no entity goes to the browser: no other viewer opens
    onEdt(() -> { pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, new URL("http://d-nb.info/gnd/118540238"))); return null; });
    // The viewer must still be showing after activating a URL that is not an entity.
    assertTrue(viewer.isShowing());
    // a link to an entity opens its viewer in place of this one
    onEdt(() -> { pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, weimar)); return null; });
    // The old viewer is excluded so that only a newly shown dialog with the same title matches.
    JDialog next = (JDialog) window(w -> w != viewer && w instanceof JDialog && "Entity Viewer".equals(((JDialog) w).getTitle()) && w.isShowing());
    assertFalse(viewer.isShowing());
    // A tab titled with the linked resource's URI shows that the new viewer holds the clicked
    // entity.
    assertNotNull(onEdt(() -> find(next, JTabbedPane.class, t -> t.indexOfTab("http://dbpedia.org/resource/Weimar") >= 0)));
    onEdt(() -> { next.setVisible(false); return null; });
  }

  @Test
  public void anImageWithoutAnAddressLeavesTheEntityTextShown() throws Exception
  {
    JDialog viewer = openHit(DBPEDIA_PERSON, "Entity Viewer");
    JEditorPane pane = onEdt(() -> find(viewer, JEditorPane.class, p -> true));
    // the text has no base, so the image's source resolves to no address
    String shown = onEdt(() -> {
      // Replaces the loaded content with text whose image source is relative; with no document
      // base it cannot be turned into an address.
      pane.setText("<html>Goethe <img src=\"portrait.png\"> in Weimar</html>");
      // Painting into an offscreen image forces the image view to be laid out and rendered;
      // BufferedImage throws if the pane's width or height is zero.
      pane.paint(new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
      // The image contributes no characters to the document text, so the text after it still being
      // there shows rendering did not drop it.
      return pane.getDocument().getText(0, pane.getDocument().getLength());
    });
    assertTrue(shown.contains("in Weimar"));
    onEdt(() -> { viewer.setVisible(false); return null; });
  }

  @Test
  public void toolsEntitiesListsTheEntitiesAndOpensThem() throws Exception
  {
    // The item is looked up anywhere in the menu bar by its text, not only under the Tools menu.
    later(() -> toolsItem(Viewer.getMainFrame().getJMenuBar(), "Entities").doClick());
    JDialog list = (JDialog) window(w -> w instanceof JDialog && "Entities".equals(((JDialog) w).getTitle()) && w.isShowing());
    // The list fills asynchronously; the wait ends once some list holds the person's entry.
    waitUntil(() -> find(list, JList.class, l -> personIndex(l) >= 0) != null, 20000);
    JList<?> entityList = onEdt(() -> find(list, JList.class, l -> personIndex(l) >= 0));
    onEdt(() -> {
      entityList.setSelectedIndex(personIndex(entityList));
      // The selection is set first so that the double-click (click count 2) acts on the person's
      // entry.
      entityList.dispatchEvent(new MouseEvent(entityList, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 20, 2, false, MouseEvent.BUTTON1));
      return null;
    });
    JDialog person = (JDialog) window(w -> w instanceof JDialog && "Person Entity".equals(((JDialog) w).getTitle()) && w.isShowing());
    // Both dialogs are hidden so later tests' title searches start from a clean set of windows.
    onEdt(() -> { person.setVisible(false); list.setVisible(false); return null; });
  }

  @Test
  public void theLinkListChangesTheLinksAndEntitiesOnTheServer() throws Exception
  {
    // The server's library is read directly to confirm that each action from the dialog reached
    // the server.
    Library library = ViewerHarness.server().getLibrary();
    later(() -> toolsItem(Viewer.getMainFrame().getJMenuBar(), "Entity Link List").doClick());
    JDialog dialog = (JDialog) window(w -> w instanceof JDialog && "Entity Link List".equals(((JDialog) w).getTitle()) && w.isShowing());
    // Each named check box item is clicked once, which flips its selection state before the table
    // is read.
    for (String item : new String[] { "Dbpedia", "Wikipedia", "Unknown", "Explicit Link", "Forward Link" })
    {
      onEdt(() -> { ((JCheckBoxMenuItem) item(dialog.getJMenuBar().getSubElements(), item)).doClick(); return null; });
    }
    JTabbedPane tabs = onEdt(() -> find(dialog, JTabbedPane.class, t -> true));
    // The tab titled G is expected to hold exactly two links once loaded.
    onEdt(() -> { tabs.setSelectedIndex(tabs.indexOfTab("G")); return null; });
    JTable table = onEdt(() -> find(tabs.getSelectedComponent(), JTable.class, t -> true));
    waitUntil(() -> table.getRowCount() == 2, 20000);
    // With exactly two rows, row 0 is used when its column 1 is "unknown" and row 1 otherwise.
    int row = onEdt(() -> table.getValueAt(0, 1).equals("unknown") ? 0 : 1);

    // link type: the link keeps its data set names
    popup(table, row, "Suggestion");
    // Only the type is requested; the data set names asserted next must survive the change.
    waitUntil(() -> library.getLinks().get("link-1").getType() == LinkType.SUGGESTION, 20000);
    EntityLink link = library.getLinks().get("link-1");
    assertEquals("unknown", link.getSourceDataSetName());
    assertEquals("Wikipedia", link.getTargetDataSetName());

    // edit link
    popup(table, row, "Edit Link");
    JDialog linkDialog = (JDialog) window(w -> w instanceof JDialog && "Entity Link".equals(((JDialog) w).getTitle()) && w.isShowing());
    onEdt(() -> {
      find(linkDialog, JEditorPane.class, p -> true).setText("checked by hand");
      find(linkDialog, JComboBox.class, c -> true).setSelectedItem(LinkType.EXPLICIT_LINK);
      // The OK button is found by its action command "ok", not by its visible text.
      find(linkDialog, AbstractButton.class, b -> "ok".equals(b.getActionCommand())).doClick();
      return null;
    });
    // The description is the last value to wait for; type and data set names are checked once it
    // has arrived.
    waitUntil(() -> "checked by hand".equals(library.getLinks().get("link-1").getDescription()), 20000);
    link = library.getLinks().get("link-1");
    assertEquals(LinkType.EXPLICIT_LINK, link.getType());
    assertEquals("unknown", link.getSourceDataSetName());
    assertEquals("Wikipedia", link.getTargetDataSetName());

    // edit source: the window of the WindowFactory plug-in, the entity sent to the server
    popup(table, onEdt(() -> table.getValueAt(0, 1).equals("unknown") ? 0 : 1), "Edit Source");
    JDialog entityDialog = (JDialog) window(w -> w instanceof JDialog && "Entity".equals(((JDialog) w).getTitle()) && w.isShowing());
    onEdt(() -> {
      // The first editable text field receives the new label; read-only fields are skipped.
      find(entityDialog, JTextField.class, f -> f.isEditable()).setText("Goethe, J. W. von");
      find(entityDialog, AbstractButton.class, b -> "ok".equals(b.getActionCommand())).doClick();
      return null;
    });
    // The new label must reach the server's entity under the person's URI before the list is
    // refreshed.
    waitUntil(() -> "Goethe, J. W. von".equals(library.getEntities().get(PERSON).getLabel()), 20000);
    // refresh: the list shows the server's label
    popup(table, 0, "Refresh List");
    waitUntil(() -> labels(table).contains("Goethe, J. W. von"), 20000);

    // delete link
    popup(table, onEdt(() -> table.getValueAt(0, 1).equals("Dbpedia") ? 0 : 1), "Delete Link");
    // The server drops the link first; the table's row count is then waited for separately.
    waitUntil(() -> !library.getLinks().containsKey("link-3"), 20000);
    waitUntil(() -> table.getRowCount() == 1, 20000);
    onEdt(() -> { dialog.setVisible(false); return null; });
  }

  // ---------------------------------------------------------------- helpers

  /** Searches Goethe in the entity index and clicks the hit of the entity; the dialog with the title opens. */
  private static JDialog openHit(String uri, String title) throws Exception
  {
    // The index selector shows only after a search, so its absence decides whether the search must
    // run; later calls reuse the earlier search.
    if (onEdt(() -> comboBox()) == null)
    {
      onEdt(() -> {
        JTextField field = find(Viewer.getMainFrame(), JTextField.class, f -> f.isShowing() && f.isEditable());
        field.setText("Goethe");
        // postActionEvent fires the field's action listeners as pressing Enter would.
        field.postActionEvent();
        return null;
      });
      waitUntil(() -> comboBox() != null, 20000);
      // the document hits first (their loading would otherwise end in the entity list)
      waitUntil(() -> {
        JList<?> list = find(Viewer.getMainFrame(), JList.class, l -> l.getModel() instanceof ResultListModel);
        return list != null && ((ResultListModel) list.getModel()).isLoaded(0);
      }, 20000);
      // A fresh IndexOption is passed, so the selection works only if it equals an option in the
      // combo box; a non-editable JComboBox ignores items it does not contain.
      onEdt(() -> { comboBox().setSelectedItem(new ResultsToolBar.IndexOption("entity", "")); return null; });
    }
    JList<?> hits = onEdt(() -> find(Viewer.getMainFrame(), JList.class, l -> l.getModel() instanceof ResultListModel));
    // The entity hits load asynchronously; the hit's position is taken only once it is present.
    waitUntil(() -> index(hits, uri) >= 0, 20000);
    int index = index(hits, uri);
    // Posted with later so the click does not wait on the dialog it opens; window then polls for
    // that dialog by title.
    later(() -> {
      hits.setSelectedIndex(index);
      hits.dispatchEvent(new MouseEvent(hits, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
    });
    return (JDialog) window(w -> w instanceof JDialog && title.equals(((JDialog) w).getTitle()) && w.isShowing());
  }

  /** The index of the person in a list of Tools > Entities, or -1. */
  private static int personIndex(JList<?> list)
  {
    // Every element is cast to EntityInfo, so any other element type in the list fails with
    // ClassCastException.
    for (int i = 0; i < list.getModel().getSize(); i++)
    {
      if (PERSON.equals(((EntityInfo) list.getModel().getElementAt(i)).getUri()))
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * The index selector is recognised as a showing combo box whose first item is an IndexOption;
   * null when none is shown.
   */
  private static JComboBox<?> comboBox()
  {
    return find(Viewer.getMainFrame(), JComboBox.class,
        c -> c.isShowing() && c.getItemCount() > 0 && c.getItemAt(0) instanceof ResultsToolBar.IndexOption);
  }

  /**
   * Returns the position of the first UriResult whose URI equals the given one, skipping other
   * elements, or -1 when none matches.
   */
  private static int index(JList<?> list, String uri)
  {
    for (int i = 0; i < list.getModel().getSize(); i++)
    {
      Object hit = list.getModel().getElementAt(i);
      if (hit instanceof UriResult && uri.equals(((UriResult) hit).getUri()))
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * Polls all windows until one passes the test, keeping the first match, then lets pending events
   * finish with idle before returning it.
   */
  private static Window window(java.util.function.Predicate<Window> test) throws Exception
  {
    java.util.concurrent.atomic.AtomicReference<Window> found = new java.util.concurrent.atomic.AtomicReference<Window>();
    waitUntil(() -> {
      for (Window w : Window.getWindows())
      {
        if (test.test(w))
        {
          found.set(w);
          return true;
        }
      }
      return false;
    }, 20000);
    idle();
    return found.get();
  }

  /** Whether the image of the URL (from the stand-in) is in the entity viewer's image cache. */
  private static boolean loadedImage(String url)
  {
    // Keys are copied into a list before checking; an entry counts only when the key starts with
    // the URL plus "#" and its value is a BufferedImage.
    for (Object key : Collections.list(ImageCacheEditorKit.cache.keys()))
    {
      if (key.toString().startsWith(url + "#") && ImageCacheEditorKit.cache.get(key) instanceof BufferedImage)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Searches the whole menu bar, menus and their popups included.
   */
  private static JMenuItem toolsItem(javax.swing.JMenuBar menuBar, String text)
  {
    return item(menuBar.getSubElements(), text);
  }

  /** The menu item with the text under the menu elements (menus and their popups included). */
  private static JMenuItem item(MenuElement[] elements, String text)
  {
    for (MenuElement element : elements)
    {
      // JMenu extends JMenuItem, so menus are excluded here and a menu titled like an item is
      // never returned instead of it.
      if (element instanceof JMenuItem && !(element instanceof JMenu) && text.equals(((JMenuItem) element).getText()))
      {
        return (JMenuItem) element;
      }
      JMenuItem found = item(element.getSubElements(), text);
      if (found != null)
      {
        return found;
      }
    }
    return null;
  }

  /**
   * Polls every window for the first showing popup menu; the one-element array carries the result
   * out of the lambda.
   */
  private static JMenuItem popupItem(String text) throws Exception
  {
    JPopupMenu[] popup = new JPopupMenu[1];
    waitUntil(() -> {
      for (Window w : Window.getWindows())
      {
        popup[0] = find(w, JPopupMenu.class, Component::isShowing);
        if (popup[0] != null)
        {
          return true;
        }
      }
      return false;
    }, 20000);
    return onEdt(() -> item(popup[0].getSubElements(), text));
  }

  /** Selects the row, right-clicks it and clicks the item of the popup menu. */
  private static void popup(JTable table, int row, String text) throws Exception
  {
    onEdt(() -> {
      // The row is selected before the right-click so the popup's action applies to it; the click
      // goes to (5,5) with button 3.
      table.setRowSelectionInterval(row, row);
      table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON3));
      return null;
    });
    JMenuItem item = popupItem(text);
    onEdt(() -> { item.doClick(); hidePopups(); return null; });
  }

  /**
   * Collects column 2 of every row; it runs inside waitUntil, so each call sees the table's
   * current rows.
   */
  private static List<Object> labels(JTable table)
  {
    List<Object> labels = new ArrayList<Object>();
    for (int r = 0; r < table.getRowCount(); r++)
    {
      labels.add(table.getValueAt(r, 2));
    }
    return labels;
  }

  /**
   * Hides every showing popup in every window so that the next popupItem search cannot find one
   * left open.
   */
  private static void hidePopups()
  {
    for (Window w : Window.getWindows())
    {
      for (JPopupMenu popup : ViewerHarness.findAll(w, JPopupMenu.class, Component::isShowing))
      {
        popup.setVisible(false);
      }
    }
  }
}
