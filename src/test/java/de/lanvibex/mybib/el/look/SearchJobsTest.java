/*
 * Drives the running viewer the way a user would. It finds Swing components by type, by localized
 * text or by action command, and runs every access to a component on the event thread through
 * onEdt. An action that opens a modal dialog goes through later instead, so the test can continue.
 * The viewer is started once per class and holds its state between tests, so each test first moves
 * to a search page or a result list of its own. Results appear asynchronously, so checks poll
 * through waitUntil with a 30 second limit and call, which reads any exception as "not yet".
 * BrowseStartTest and the other start tests reuse these helpers and titles.
 */
package de.lanvibex.mybib.el.look;

import static de.lanvibex.mybib.el.viewer.ViewerHarness.find;
import static de.lanvibex.mybib.el.viewer.ViewerHarness.findAll;
import static de.lanvibex.mybib.el.viewer.ViewerHarness.later;
import static de.lanvibex.mybib.el.viewer.ViewerHarness.onEdt;
import static de.lanvibex.mybib.el.viewer.ViewerHarness.waitForWindow;
import static de.lanvibex.mybib.el.viewer.ViewerHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;

import org.junit.BeforeClass;
import org.junit.Test;

import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.search.list.ResultListModel;






import de.lanvibex.mybib.el.resultlist.ResultsToolBar.IndexOption;
import de.lanvibex.mybib.el.resultlist.ResultsToolBar.SortOption;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.ViewContainer.Mode;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.el.viewer.Viewer.ViewMode;
import de.lanvibex.mybib.el.viewer.ViewerHarness;

/**
 * The search jobs as a user runs them in the viewer against the stand-in server: the search page, the
 * result list and its toolbar, opening a hit and stepping through the hits.
 */
public class SearchJobsTest
{
  /**
   * The titles of the three documents as they appear in the result list.
   */
  static final String CHRONIK = "Chronik der Stadt Lindenau", BLAETTER = "Lindenauer Blätter 1927", GOETHE = "Goethe und Weimar";

  @BeforeClass
  public static void start() throws Exception
  {
    ViewerHarness.start();
  }

  @Test
  public void simpleSearchWithTextAndMetadataBoxes() throws Exception
  {
    searchPage("document");
    JTextField field = showing(JTextField.class, f -> true);
    select(checkBox("CMainPanel.searchconfigtext"), true);
    select(checkBox("CMainPanel.searchconfigmetadata"), true);
    // postActionEvent fires the field's action as Enter would, which starts the search.
    onEdt(() -> { field.setText("Goethe"); field.postActionEvent(); return null; });
    waitForHits(GOETHE, BLAETTER);
    assertTrue(((DocumentResultEntry) entries().get(0)).getAbstract().contains("Goethe"));

    // the title only names Goethe in one document
    searchPage("document");
    // With full text off, only the metadata is searched, where Goethe appears in a single title.
    select(checkBox("CMainPanel.searchconfigtext"), false);
    press(button("CMainPanel.search"));
    waitForHits(GOETHE);
    searchPage("document");
    // Turns full text back on, because JUnit runs the tests in no fixed order and the next test
    // shares this search page.
    select(checkBox("CMainPanel.searchconfigtext"), true);
  }

  @Test
  public void emptyFieldAsksForASearchPhrase() throws Exception
  {
    searchPage("document");
    JTextField field = showing(JTextField.class, f -> true);
    // A single space, which the search must treat as an empty phrase.
    onEdt(() -> { field.setText(" "); return null; });
    // Fired through later rather than onEdt, because the test must go on to find and close the
    // dialog this action opens.
    later(() -> field.postActionEvent());
    JDialog dialog = waitForWindow(JDialog.class);
    assertTrue(onEdt(() -> find(dialog, JLabel.class,
        l -> l.getText() != null && l.getText().contains(Messages.getString("CSearchPanel.entersearchphrase"))) != null));
    onEdt(() -> { dialog.dispose(); return null; });
    // After the dialog closes, the view stays on the search page.
    assertEquals(Mode.SEARCH, Viewer.getContentView().getMode());
  }

  @Test
  public void browseButtonListsEveryDocument() throws Exception
  {
    searchPage("document");
    press(button("CMainPanel.browse"));
    waitForHits(CHRONIK, BLAETTER, GOETHE);
  }

  @Test
  public void extendedSearchFindsWhatMatchesAllRowsOfAtMostFive() throws Exception
  {
    searchPage("document");
    press(button("CMainPanel.extendedsearch"));
    List<JPanel> rows = rows();
    // Removes rows from the end with each row's component 2 until one is left, so the test starts
    // from a known row count.
    while (rows.size() > 1)
    {
      JPanel last = rows.get(rows.size() - 1);
      onEdt(() -> { ((JButton) last.getComponent(2)).doClick(); return null; });
      // rows() returns a snapshot, so the list is read again after each removal.
      rows = rows();
    }
    JPanel first = rows.get(0);
    // Component 3 of the first row adds a second row.
    onEdt(() -> { ((JButton) first.getComponent(3)).doClick(); return null; });
    rows = rows();
    // Only BLAETTER has both a title starting with Lindenau and Goethe in its text, so it is the
    // only hit expected.
    fill(rows.get(0), "document_title", "Lindenau*");
    fill(rows.get(1), "text", "Goethe");
    JPanel page = (JPanel) first.getParent().getParent();
    // The page holding the rows is the grandparent of a row; its search button is the button
    // placed directly in that page.
    onEdt(() -> { find(page, JButton.class, b -> b.getParent() == page).doClick(); return null; });
    waitForHits(BLAETTER);

    // Six more add clicks would give 8 rows from 2, and the panel has to stop at 5.
    for (int i = 0; i < 6; i++)
    {
      onEdt(() -> { ((JButton) first.getComponent(3)).doClick(); return null; });
    }
    assertEquals(5, first.getParent().getComponentCount());
  }

  @Test
  public void previousAndNextPageWithHitsPerPage() throws Exception
  {
    browse("page");
    perPage("3");
    // The range label shows the first and last hit of the current list page, here "1-3".
    waitUntil(() -> call(() -> entries().size() == 3 && "1-3".equals(range())), 30000);
    toolbarButton("forward").doClick();
    waitUntil(() -> call(() -> "4-6".equals(range()) && entries().size() == 3
        && ((PageResultListEntry) entries().get(0)).getPageId().equals(page("MB-1001", 4))), 30000);
    toolbarButton("back").doClick();
    waitUntil(() -> call(() -> "1-3".equals(range())), 30000);
    perPage("10");
    waitUntil(() -> call(() -> entries().size() == 10), 30000);
  }

  @Test
  public void sortByEachFieldBothWaysAndByRelevance() throws Exception
  {
    search("document", "Stadt");
    waitForHits(CHRONIK, BLAETTER, GOETHE);
    // Each pair lists the title order expected for one option of the sort box, and the pairs
    // follow the box's item order.
    String[][] expected = {
        { BLAETTER, GOETHE, CHRONIK }, { CHRONIK, GOETHE, BLAETTER }, // title desc, asc
        { BLAETTER, CHRONIK, GOETHE }, { CHRONIK, GOETHE, BLAETTER }, // author desc, asc
        { BLAETTER, GOETHE, CHRONIK }, { CHRONIK, GOETHE, BLAETTER }, // year desc, asc
        { BLAETTER, GOETHE, CHRONIK }, { CHRONIK, BLAETTER, GOETHE } }; // relevance asc, desc
    JComboBox<?> sort = combo(SortOption.class);
    // The box must offer exactly these eight options.
    assertEquals(expected.length, (int) onEdt(() -> sort.getItemCount()));
    for (int i = 0; i < expected.length; i++)
    {
      // Copied into an effectively final variable so the lambdas can use it.
      int option = i;
      onEdt(() -> { sort.setSelectedIndex(option); return null; });
      // Re-sorting is asynchronous, so the test polls until the titles are in the expected order.
      waitUntil(() -> call(() -> titles().equals(Arrays.asList(expected[option]))), 30000);
    }
  }

  @Test
  public void switchTheIndex() throws Exception
  {
    browse("document");
    JComboBox<?> index = combo(IndexOption.class);
    // The entry type the first hit must have under each index option, in the box's item order.
    Class<?>[] entryTypes = { DocumentResultEntry.class, ChapterResultEntry.class, ResultEntry.class, PageResultListEntry.class,
        EntityResultEntry.class };
    assertEquals(entryTypes.length, (int) onEdt(() -> index.getItemCount()));
    // Runs from the last option down, so every selection differs from the previous one and the
    // walk ends on option 0.
    for (int i = entryTypes.length - 1; i >= 0; i--)
    {
      int option = i;
      onEdt(() -> { index.setSelectedIndex(option); return null; });
      waitUntil(() -> call(() -> !entries().isEmpty() && entryTypes[option].isInstance(entries().get(0))), 30000);
    }
  }

  @Test
  public void searchFieldAboveTheList() throws Exception
  {
    browse("document");
    // The search field inside the result view, which is shown unless the toolbar.search property
    // turns it off.
    JTextField field = onEdt(() -> find(Viewer.getResultView().getPanel(), JTextField.class, f -> f.isShowing()));
    onEdt(() -> { field.setText("Goethe"); field.postActionEvent(); return null; });
    waitForHits(GOETHE, BLAETTER);
  }

  @Test
  public void rightClickCopiesTheUrlOfTheHit() throws Exception
  {
    search("document", "Weimar");
    waitForHits(GOETHE, BLAETTER);
    // A right click is sent as a popup trigger (see dispatchClick) and opens the context menu.
    click(0, MouseEvent.BUTTON3);
    // While the menu is open it is the first element of the selected menu path.
    JPopupMenu menu = onEdt(() -> (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]);
    onEdt(() -> { find(menu, JMenuItem.class, m -> Messages.getString("CPopupMenu.copyUrl").equals(m.getText())).doClick(); return null; });
    String url = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    // The copied URL ends with the media number of the first hit.
    assertTrue(url, url.endsWith("/documentviewer/open/MB-3001"));
  }

  @Test
  public void documentHitOpensTheFirstPage() throws Exception
  {
    search("document", "Weimar");
    waitForHits(GOETHE, BLAETTER);
    open(0);
    // A document hit opens on its first page.
    waitUntil(() -> call(() -> page("MB-3001", 1).equals(Viewer.getDocumentView().getViewer().getPageId())), 30000);
  }

  @Test
  public void pageAndChapterHitsOpenTheirPage() throws Exception
  {
    search("page", "Bahnhof");
    waitUntil(() -> call(() -> entries().size() == 1), 30000);
    open(0);
    waitUntil(() -> call(() -> page("MB-1001", 5).equals(Viewer.getDocumentView().getViewer().getPageId())), 30000);

    search("chapter", "Zunftordnung");
    // Both chapters match, and the list shows them in this order; the first one starts on page 3.
    waitUntil(() -> call(() -> titles().equals(Arrays.asList("Handwerk und Handel", "Die Tuchmacherzunft"))), 30000);
    open(0);
    waitUntil(() -> call(() -> page("MB-1001", 3).equals(Viewer.getDocumentView().getViewer().getPageId())), 30000);
  }

  @Test
  public void articleHitOpensItsArticle() throws Exception
  {
    String title = "Von Lindenau nach Weimar: die alte Poststraße";
    search("article", "Poststraße");
    waitUntil(() -> call(() -> titles().contains(title)), 30000);
    // The article's position in the list is not fixed, so it is looked up by title.
    int index = titles().indexOf(title);
    // Taken before opening, since the check afterwards compares against this hit's article id.
    ResultEntry hit = (ResultEntry) entries().get(index);
    open(index);
    waitUntil(() -> call(() -> hit.getArticleId().equals(Viewer.getDocumentView().getViewer().getArticleId())), 30000);
  }

  @Test
  public void entityHitOpensTheEntityDialog() throws Exception
  {
    search("entity", "Goethe");
    waitUntil(() -> call(() -> !entries().isEmpty() && entries().get(0) instanceof EntityResultEntry), 30000);
    JList<?> list = list();
    // The entity dialog is modal, so the click goes through later and the test goes on to find the
    // dialog.
    later(() -> { list.setSelectedIndex(0); dispatchClick(list, 0, MouseEvent.BUTTON1); });
    JDialog dialog = waitForWindow(JDialog.class);
    onEdt(() -> { dialog.dispose(); return null; });
  }

  @Test
  public void previousAndNextHitFromThePageViewAndBackToTheList() throws Exception
  {
    browse("page");
    perPage("3");
    waitUntil(() -> call(() -> entries().size() == 3 && "1-3".equals(range())), 30000);
    // Opens the third hit of the first list page, page 3 of MB-1001.
    open(2);
    waitUntil(() -> call(() -> page("MB-1001", 3).equals(Viewer.getDocumentView().getViewer().getPageId())), 30000);

    // the next hit is on the next page of the list (later: a failure shows a modal error dialog)
    JButton forwardres = viewerButton("forwardres");
    later(() -> forwardres.doClick());
    // With 3 hits per page, page 4 is the first hit of the next list page, so forwardres has to
    // page the list on its own.
    waitUntil(() -> call(() -> page("MB-1001", 4).equals(Viewer.getDocumentView().getViewer().getPageId())), 30000);
    JButton backres = viewerButton("backres");
    later(() -> backres.doClick());
    waitUntil(() -> call(() -> page("MB-1001", 3).equals(Viewer.getDocumentView().getViewer().getPageId())), 30000);

    press(viewerButton("results"));
    waitUntil(() -> Viewer.getContentView().getMode() == Mode.RESULT, 30000);
    // Back in the list, it shows the page holding the current hit again, range 1-3.
    waitUntil(() -> call(() -> "1-3".equals(range()) && entries().size() == 3), 30000);
    perPage("10");
    waitUntil(() -> call(() -> entries().size() == 10), 30000);
  }

  // ---------------------------------------------------------------- helpers

  /** The search page (simple search) with the index chosen. */
  static void searchPage(String index) throws Exception
  {
    // Choosing the index, the view mode and the simple search form run as one task on the event
    // thread.
    onEdt(() -> {
      Viewer.getInstance().getSearchPanel().setCurrentIndex(index);
      Viewer.setViewMode(ViewMode.SEARCH);
      Viewer.getContentView().showSimpleSearch();
      return null;
    });
  }

  static void search(String index, String text) throws Exception
  {
    searchPage(index);
    // Takes the first text field on screen, which on the simple search page is the search field.
    JTextField field = showing(JTextField.class, f -> true);
    onEdt(() -> { field.setText(text); field.postActionEvent(); return null; });
    waitUntil(() -> Viewer.getContentView().getMode() == Mode.RESULT, 30000);
  }

  static void browse(String index) throws Exception
  {
    searchPage(index);
    press(button("CMainPanel.browse"));
    // Browsing is only done once the list has at least one entry.
    waitUntil(() -> call(() -> !entries().isEmpty()), 30000);
  }

  static <T> T showing(Class<T> type, Predicate<T> test) throws Exception
  {
    // Searches the whole main frame but accepts only components currently on screen.
    return onEdt(() -> find(Viewer.getMainFrame(), type, c -> ((Component) c).isShowing() && test.test(c)));
  }

  static AbstractButton button(String key) throws Exception
  {
    // Matches when the button text contains the localized text; buttons without text are skipped.
    return showing(AbstractButton.class, b -> b.getText() != null && b.getText().contains(Messages.getString(key)));
  }

  static JCheckBox checkBox(String key) throws Exception
  {
    return showing(JCheckBox.class, b -> b.getText().contains(Messages.getString(key)));
  }

  /** The rows of the extended search: their field box is the first component. */
  static List<JPanel> rows() throws Exception
  {
    return onEdt(() -> {
      List<JPanel> rows = new ArrayList<JPanel>();
      // A showing combo box whose first item is a LabeledValue is taken as the field box of a row,
      // and the row is its parent panel.
      for (JComboBox<?> box : findAll(Viewer.getMainFrame(), JComboBox.class, b -> b.isShowing() && b.getItemCount() > 0
          && b.getItemAt(0) instanceof LabeledValue))
      {
        rows.add((JPanel) box.getParent());
      }
      return rows;
    });
  }

  static void fill(JPanel row, String field, String text) throws Exception
  {
    onEdt(() -> {
      JComboBox<?> box = (JComboBox<?>) row.getComponent(0);
      for (int i = 0; i < box.getItemCount(); i++)
      {
        // If several items match, the last one stays selected.
        if (((LabeledValue) box.getItemAt(i)).getValue().equals(field))
        {
          box.setSelectedIndex(i);
        }
      }
      ((JTextField) row.getComponent(1)).setText(text);
      return null;
    });
  }

  static JList<?> list() throws Exception
  {
    // The result list is the JList whose model is a ResultListModel.
    return onEdt(() -> find(Viewer.getResultView().getPanel(), JList.class, l -> l.getModel() instanceof ResultListModel));
  }

  static List<Object> entries() throws Exception
  {
    JList<?> list = list();
    return onEdt(() -> {
      List<Object> entries = new ArrayList<Object>();
      // If no list is found, the result is an empty list.
      for (int i = 0; list != null && i < list.getModel().getSize(); i++)
      {
        entries.add(list.getModel().getElementAt(i));
      }
      return entries;
    });
  }

  static List<String> titles() throws Exception
  {
    List<String> titles = new ArrayList<String>();
    for (Object entry : entries())
    {
      // Reads the title from each known entry type; any other entry is cast to EntityResultEntry.
      titles.add(entry instanceof DocumentResultEntry ? ((DocumentResultEntry) entry).getTitle()
          : entry instanceof ChapterResultEntry ? ((ChapterResultEntry) entry).getTitle()
          : entry instanceof ResultEntry ? ((ResultEntry) entry).getTitle()
          : entry instanceof PageResultListEntry ? ((PageResultListEntry) entry).getTitle()
          : ((EntityResultEntry) entry).getTitle());
    }
    return titles;
  }

  /** Waits until the list shows these hits (in any order) and the toolbar counts them. */
  static void waitForHits(String... titles) throws Exception
  {
    List<String> expected = new ArrayList<String>(Arrays.asList(titles));
    // Both lists are sorted, so the hits may arrive in any order.
    Collections.sort(expected);
    waitUntil(() -> call(() -> {
      List<String> shown = titles();
      Collections.sort(shown);
      // The result count shown in the toolbar must equal the number of expected titles as well.
      return shown.equals(expected) && Viewer.getResultView().getNumberOfResults() == titles.length;
    }), 30000);
  }

  static JComboBox<?> combo(Class<?> itemType) throws Exception
  {
    // Picks the combo box of the result view whose first item has the given type; perPage uses
    // String for the hits-per-page box.
    return onEdt(() -> find(Viewer.getResultView().getPanel(), JComboBox.class,
        b -> b.getItemCount() > 0 && itemType.isInstance(b.getItemAt(0))));
  }

  static void perPage(String number) throws Exception
  {
    JComboBox<?> box = combo(String.class);
    onEdt(() -> { box.setSelectedItem(number); return null; });
  }

  static String range() throws Exception
  {
    // The first label of the form digits, dash, digits, such as "4-6".
    return onEdt(() -> find(Viewer.getResultView().getPanel(), JLabel.class,
        l -> l.getText() != null && l.getText().matches("\\d+-\\d+")).getText());
  }

  static JButton toolbarButton(String command) throws Exception
  {
    // Searches only the result view panel, by action command.
    return onEdt(() -> find(Viewer.getResultView().getPanel(), JButton.class, b -> command.equals(b.getActionCommand())));
  }

  static JButton viewerButton(String command) throws Exception
  {
    // Searches all showing buttons of the main frame, which takes in the page view's buttons.
    return showing(JButton.class, b -> command.equals(b.getActionCommand()));
  }

  /** Clicks the hit with the left button and waits for the page view. */
  static void open(int index) throws Exception
  {
    click(index, MouseEvent.BUTTON1);
    // Opening a hit switches the content view to IMAGE.
    waitUntil(() -> Viewer.getContentView().getMode() == Mode.IMAGE, 30000);
  }

  static void click(int index, int button) throws Exception
  {
    JList<?> list = list();
    // The cell is selected first and then clicked, both in one task on the event thread.
    onEdt(() -> { list.setSelectedIndex(index); dispatchClick(list, index, button); return null; });
  }

  static void press(AbstractButton button) throws Exception
  {
    onEdt(() -> { button.doClick(); return null; });
  }

  static void select(JCheckBox box, boolean selected) throws Exception
  {
    onEdt(() -> { box.setSelected(selected); return null; });
  }

  static void dispatchClick(JList<?> list, int index, int button)
  {
    Rectangle cell = list.getCellBounds(index, index);
    // The centre of the cell, for example bounds (0, 40, 200, 20) give the point (100, 50).
    Point at = new Point(cell.x + cell.width / 2, cell.y + cell.height / 2);
    // One click with no modifiers; the popup trigger flag is set only for BUTTON3.
    list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, at.x, at.y, 1,
        button == MouseEvent.BUTTON3, button));
  }

  /** The page of the document with the media number, counted from 1. */
  static PageId page(String mediaNumber, int number) throws Exception
  {
    DocumentId document = Viewer.getInstance().getRepositoryService().getDocumentId(mediaNumber);
    // Page numbers count from 1, so page 4 is index 3 of the document's page ids.
    return RepositoryCache.getPageIds(document).get(number - 1);
  }

  static boolean call(Callable<Boolean> condition)
  {
    try
    {
      return condition.call();
    }
    catch (Exception e)
    {
      // A component that is missing or not ready yet counts as "not yet", so waitUntil keeps
      // polling.
      return false;
    }
  }
}
