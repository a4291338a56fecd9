/*
 * Builds a non-modal window that lists entity links in 27 tabs, one per letter A to Z plus a "#"
 * tab, each holding a table backed by its own EntityLinkTableModel and wrapped in a RowSorter. Two
 * menus edit static link-type and data-set filter sets on EntityLinkTableModel and then refilter
 * the selected letter tab. Right-clicks and double-clicks on a tab's table feed action commands
 * into that tab's actionPerformed. Most commands then run on a new background thread that maps the
 * selected view rows to model rows through the sorter before reading or changing the model. Edits
 * are written back to the DocumentStore and the model is reloaded.
 */
package de.lanvibex.mybib.entity.dialog;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.accesscounts.DocumentStore;
import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.el.entity.EntityData;
import de.lanvibex.mybib.el.entity.LinkType;
import de.lanvibex.mybib.el.laf.WindowFactory;
import de.lanvibex.mybib.el.tree3.PopupMenuBuilder;
import de.lanvibex.mybib.el.ui.RowSorter;
import de.lanvibex.mybib.plugin.ServiceLocator;
import de.lanvibex.mybib.util.NaturalOrderComparator;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wraps a JDialog rather than extending it, so callers reach the window through getDialog and show
 * it through the overridden setVisible.
 */
public class LinkListDialog extends EntityLinkBase
{
    private static final Log LOG = LogFactory.getLog(LinkListDialog.class);
    
    /**
     * Created in the constructor as a non-modal child of the given frame, so setVisible(true)
     * returns at once and the main frame stays usable.
     */
    private JDialog dialog;
    private JPanel contentPanel = new JPanel();
    private Toolkit toolkit = Toolkit.getDefaultToolkit();
    /**
     * Read once when the object is built; setVisible sizes and centres the dialog from this stored
     * value on every show.
     */
    private Dimension screenSize = toolkit.getScreenSize();

    /**
     * Shared by every LetterTab, which use it to build their table models and to load and save
     * entity data.
     */
    private DocumentStore repositoryService = null;

    /**
     * Link-type filter toggles; the constructor sets each one from the current static filter set
     * so the menu matches the filter state when the dialog opens.
     */
    private JCheckBoxMenuItem explicitLinkItem = new JCheckBoxMenuItem("Explicit Link");
    private JCheckBoxMenuItem explicitUnlinkItem = new JCheckBoxMenuItem("Explicit Unlink");
    private JCheckBoxMenuItem forwardLinkItem = new JCheckBoxMenuItem("Forward Link");
    private JCheckBoxMenuItem backwardLinkItem = new JCheckBoxMenuItem("Backward Link");
    private JCheckBoxMenuItem indirectLinkItem = new JCheckBoxMenuItem("Indirect Link");
    private JCheckBoxMenuItem suggestionItem = new JCheckBoxMenuItem("Suggestion");
    /**
     * Data-set filter toggles; each item stands for one fixed data-set name string used in the
     * Data Set menu listener.
     */
    private JCheckBoxMenuItem blueSeriesItem = new JCheckBoxMenuItem("Blaue Reihe");
    private JCheckBoxMenuItem expelledPriestsItem = new JCheckBoxMenuItem("Vertriebene Priester");
    private JCheckBoxMenuItem dbpediaItem = new JCheckBoxMenuItem("Dbpedia");
    private JCheckBoxMenuItem wikipediaItem = new JCheckBoxMenuItem("Wikipedia");
    private JCheckBoxMenuItem unknownItem = new JCheckBoxMenuItem("Unknown");

    /**
     * Builds every tab and its table model during construction, so any exception from a model
     * aborts building the whole dialog.
     */
    public LinkListDialog(JFrame frame, DocumentStore repositoryService) throws Exception
    {
        this.dialog = new JDialog(frame, false);
        this.dialog.setTitle("Entity Link List");

        // Must be assigned before the tab loop, because each LetterTab constructor passes
        // repositoryService to its EntityLinkTableModel.
        this.repositoryService = repositoryService;
        
        this.dialog.setIconImage(Viewer.getTheme().getLogoIcon().getImage());

        final JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.setUI(Viewer.getTheme().getTabbedPaneUI());

        // Holds only the 26 letter tabs, in the same order they are added, so for indexes 0 to 25
        // the tabbed-pane index equals the list index.
        final List<LetterTab> letterTabs = new ArrayList<LetterTab>();
        
        // Adds one tab per letter, each with its own model filtered by that letter string.
        for (char c = 'A';c <= 'Z';c++)
        {
            LetterTab letterTab = new LetterTab(""+c);
            letterTabs.add(letterTab);
            
            tabbedPane.addTab(""+c, letterTab.getScrollPane());
        }
        
        // The "#" tab is added last, at tabbed-pane index 26, and is not put into letterTabs.
        LetterTab numberTab = new LetterTab("#");
        
        tabbedPane.addTab("#", numberTab.getScrollPane());

        // The block braces only limit the scope of the Link Type menu's local variables; the Data
        // Set menu below uses a second block the same way.
        JMenuBar menuBar = new JMenuBar();
        {
            JMenu linkTypeMenu = new JMenu("Link Type");
            ActionListener menuActionListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event)
                {
                    // Changes the set returned by the static getter in place and never stores it
                    // back. Each checkbox adds its link type when ticked and removes it when not,
                    // so the set ends up matching all six checkboxes.
                    Set<LinkType> linkTypes = EntityLinkTableModel.getLinkTypeFilter();
                    if (explicitLinkItem.isSelected()) linkTypes.add(LinkType.EXPLICIT_LINK); else linkTypes.remove(LinkType.EXPLICIT_LINK);
                    if (explicitUnlinkItem.isSelected()) linkTypes.add(LinkType.EXPLICIT_UNLINK); else linkTypes.remove(LinkType.EXPLICIT_UNLINK);
                    // The item labelled Forward Link toggles LinkType.SAMEAS_LINK, not a type with
                    // a forward name.
                    if (forwardLinkItem.isSelected()) linkTypes.add(LinkType.SAMEAS_LINK); else linkTypes.remove(LinkType.SAMEAS_LINK);
                    if (backwardLinkItem.isSelected()) linkTypes.add(LinkType.BACKWARD_LINK); else linkTypes.remove(LinkType.BACKWARD_LINK);
                    if (indirectLinkItem.isSelected()) linkTypes.add(LinkType.INDIRECT_LINK); else linkTypes.remove(LinkType.INDIRECT_LINK);
                    if (suggestionItem.isSelected()) linkTypes.add(LinkType.SUGGESTION); else linkTypes.remove(LinkType.SUGGESTION);
                        
                    // Only the visible tab is refiltered right away. An index of 26 or -1 fails
                    // the range check, so nothing is refiltered for the "#" tab or when no tab is
                    // selected.
                    int selectedIndex = tabbedPane.getSelectedIndex();
                    
                    if (selectedIndex >= 0 && selectedIndex < letterTabs.size())
                    {
                        letterTabs.get(selectedIndex).getTableModel().filter();
                    }
                }};
                
            // Each item is first set from the filter's current contents and only then gets its
            // listener, so setting the initial state does not itself run the filter update.
            explicitLinkItem.setSelected(EntityLinkTableModel.getLinkTypeFilter().contains(LinkType.EXPLICIT_LINK));
            explicitLinkItem.addActionListener(menuActionListener);
            linkTypeMenu.add(explicitLinkItem);

            explicitUnlinkItem.setSelected(EntityLinkTableModel.getLinkTypeFilter().contains(LinkType.EXPLICIT_UNLINK));
            explicitUnlinkItem.addActionListener(menuActionListener);
            linkTypeMenu.add(explicitUnlinkItem);

            forwardLinkItem.setSelected(EntityLinkTableModel.getLinkTypeFilter().contains(LinkType.SAMEAS_LINK));
            forwardLinkItem.addActionListener(menuActionListener);
            linkTypeMenu.add(forwardLinkItem);
            
            backwardLinkItem.setSelected(EntityLinkTableModel.getLinkTypeFilter().contains(LinkType.BACKWARD_LINK));
            backwardLinkItem.addActionListener(menuActionListener);
            linkTypeMenu.add(backwardLinkItem);
            
            indirectLinkItem.setSelected(EntityLinkTableModel.getLinkTypeFilter().contains(LinkType.INDIRECT_LINK));
            indirectLinkItem.addActionListener(menuActionListener);
            linkTypeMenu.add(indirectLinkItem);
            
            suggestionItem.setSelected(EntityLinkTableModel.getLinkTypeFilter().contains(LinkType.SUGGESTION));
            suggestionItem.addActionListener(menuActionListener);
            linkTypeMenu.add(suggestionItem);
            
            menuBar.add(linkTypeMenu);
        }

        {
            JMenu dataSetMenu = new JMenu("Data Set");
            ActionListener menuActionListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event)
                {
                    // Works like the link-type listener, but on the static set of data-set name
                    // strings; ticked items add their name and unticked items remove it.
                    Set<String> dataSetNames = EntityLinkTableModel.getDataSetNameFilter();
                    if (expelledPriestsItem.isSelected()) dataSetNames.add("KFZG - Vertriebene Priester"); else dataSetNames.remove("KFZG - Vertriebene Priester");
                    if (blueSeriesItem.isSelected()) dataSetNames.add("KFZG - Blaue Reihe"); else dataSetNames.remove("KFZG - Blaue Reihe");
                    if (dbpediaItem.isSelected()) dataSetNames.add("Dbpedia"); else dataSetNames.remove("Dbpedia");
                    if (wikipediaItem.isSelected()) dataSetNames.add("Wikipedia"); else dataSetNames.remove("Wikipedia");
                    // The Unknown item stands for the lowercase name "unknown", so the name string
                    // must match the data-set name the model holds exactly.
                    if (unknownItem.isSelected()) dataSetNames.add("unknown"); else dataSetNames.remove("unknown");
                        
                    int selectedIndex = tabbedPane.getSelectedIndex();
                    
                    if (selectedIndex >= 0 && selectedIndex < letterTabs.size())
                    {
                        letterTabs.get(selectedIndex).getTableModel().filter();
                    }
                }
            };
                
            // Each item starts ticked only if its exact name string is already in the static
            // data-set filter.
            expelledPriestsItem.setSelected(EntityLinkTableModel.getDataSetNameFilter().contains("KFZG - Vertriebene Priester"));
            expelledPriestsItem.addActionListener(menuActionListener);
            dataSetMenu.add(expelledPriestsItem);

            blueSeriesItem.setSelected(EntityLinkTableModel.getDataSetNameFilter().contains("KFZG - Blaue Reihe"));
            blueSeriesItem.addActionListener(menuActionListener);
            dataSetMenu.add(blueSeriesItem);

            dbpediaItem.setSelected(EntityLinkTableModel.getDataSetNameFilter().contains("Dbpedia"));
            dbpediaItem.addActionListener(menuActionListener);
            dataSetMenu.add(dbpediaItem);
            
            wikipediaItem.setSelected(EntityLinkTableModel.getDataSetNameFilter().contains("Wikipedia"));
            wikipediaItem.addActionListener(menuActionListener);
            dataSetMenu.add(wikipediaItem);
            
            unknownItem.setSelected(EntityLinkTableModel.getDataSetNameFilter().contains("unknown"));
            unknownItem.addActionListener(menuActionListener);
            dataSetMenu.add(unknownItem);
            
            menuBar.add(dataSetMenu);
        }
        
        dialog.setJMenuBar(menuBar);
       
        // Three columns and three rows of zero-width borders, with only the middle column and row
        // growing, so the single centre cell takes all the space.
        FormLayout layout = new FormLayout("0dlu, pref:grow, 0dlu", "0dlu, pref:grow, 0dlu");
        PanelBuilder builder = new PanelBuilder(layout);
        
        // The tabbed pane sits in cell (2,2) and fills it both ways, so it grows with the dialog
        // when the user resizes it.
        builder.add(tabbedPane, new CellConstraints().xy(2, 2, "fill, fill"));
        
        dialog.setContentPane(builder.getPanel());

        dialog.setResizable(true);
        dialog.validate();
        // Packing gives a preferred size, but setVisible(true) later replaces it with a size based
        // on the screen.
        dialog.pack();
    }

    public JPanel getContentPanel()
    {
        return contentPanel;
    }

    public JDialog getDialog()
    {
        return this.dialog;
    }
    
    /**
     * Each time the dialog is shown, it is resized and centred again before it becomes visible;
     * hiding it skips the resizing.
     */
    @Override
    public void setVisible(boolean visible)
    {
        if (visible)
        {
            // Multiplying before dividing keeps integer precision; on a 1920x1080 screen this
            // gives 1280x720.
            getDialog().setSize(screenSize.width * 2/3, screenSize.height * 2/3);
            // Centres using the size just set: (1920-1280)/2 = 320 and (1080-720)/2 = 180 for that
            // same screen.
            getDialog().setLocation((screenSize.width - getDialog().getWidth()) / 2, (screenSize.height - getDialog().getHeight()) / 2);
        }
        
        getDialog().setVisible(visible);
    }

    /**
     * One tab's table, model and sorter, plus the handler for every action command raised from
     * that tab's popup menus and double-clicks.
     */
    class LetterTab implements ActionListener
    {
        /**
         * Displays the sorter, not the model, so every row index read from this table is a view
         * index that must go through sorter.getModelRowIndex.
         */
        final JTable tableView = new JTable();
        JScrollPane scrollPane = new JScrollPane(tableView);
        /**
         * Loads and filters the link entries for one letter; the renderers and action handlers
         * read and change entries through it.
         */
        private EntityLinkTableModel tableModel;
        /**
         * Sits between tableModel and tableView and maps view rows to model rows for the renderers
         * and every action.
         */
        private RowSorter sorter;
        
        public LetterTab(String letter) throws Exception
        {
            // The letter string chooses which entries this model holds; "#" is used for the extra
            // tab.
            this.tableModel = new EntityLinkTableModel(repositoryService, letter);
            this.sorter = new RowSorter(tableModel);

            // Object.class makes this comparator apply to all columns whose class is Object.
            this.sorter.setColumnComparator(Object.class, new Comparator<Object>()
            {
                @Override
                public int compare(Object o1, Object o2)
                {
                    // Compares the lowercased toString forms with compareNatural, so letter case
                    // does not affect the order; a null cell value would throw here.
                    int cmp = NaturalOrderComparator.compareNatural(o1.toString().toLowerCase(), o2.toString().toLowerCase());
                    
                    // equal values are never reported as equal
                    if (cmp == 0) cmp = -1;
                    
                    return cmp;
                }
            });
            
            // initial sort on the source column
            this.sorter.setSortingStatus(EntityLinkTableModel.COL_ENTITY_URI, RowSorter.ASCENDING);
            this.sorter.setTableHeader(tableView.getTableHeader());
            
            // Forwards every model change to the sorter so the sorted view is rebuilt after
            // filtering, reloading, editing or deleting.
            tableModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent event)
                {
                    sorter.fireTableDataChanged();
                }
            });
            
            // Must happen before the column setup below, because the table builds its columns from
            // the model it is given; before this call getColumn would find no columns.
            tableView.setModel(sorter);
            
            // Loads the tab's data when its scroll pane is shown, for example when its tab is
            // selected, instead of loading all 27 models up front.
            scrollPane.addComponentListener(new ComponentAdapter() {

                @Override
                public void componentShown(ComponentEvent e)
                {
                    try
                    {
                        // Passes false here, while the refresh command and the edit actions pass
                        // true. A failure is only printed to the error stream and the tab keeps
                        // its current rows.
                        LetterTab.this.tableModel.updateData(false);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }});

            // Caps the narrow columns so the two label columns, which get the two-line renderers,
            // take most of the width.
            tableView.getColumnModel().getColumn(EntityLinkTableModel.COL_ENTITY_POS).setMaxWidth(100);
            tableView.getColumnModel().getColumn(EntityLinkTableModel.COL_ENTITY_SOURCE_DATASET).setMaxWidth(250);
            // The source and target columns ignore the cell value and draw from the LinkEntry of
            // the row instead, which is why the renderers need the model and sorter.
            tableView.getColumnModel().getColumn(EntityLinkTableModel.COL_ENTITY_URI).setCellRenderer(new SourceLabelRenderer(tableView, tableModel, sorter));
            tableView.getColumnModel().getColumn(EntityLinkTableModel.COL_ENTITY_TARGET_DATASET).setMaxWidth(250);
            tableView.getColumnModel().getColumn(EntityLinkTableModel.COL_ENTITY_LINK).setCellRenderer(new TargetLabelRenderer(tableView, tableModel, sorter));
            tableView.getColumnModel().getColumn(EntityLinkTableModel.COL_LINK_TYPE).setWidth(150);
            
            new Hashtable<String, String>();
            
            // Handles clicks on the scroll pane outside the table itself, such as empty space
            // below the last row, offering only actions that need no selection.
            scrollPane.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    try
                    {
                        // BUTTON3 is the right mouse button; any other click just falls through to
                        // the default handler.
                        if (e.getButton() == MouseEvent.BUTTON3)
                        {
                            // Popup-Menu
                            JPopupMenu popup = new JPopupMenu();

                            {
                                PopupMenuBuilder menuBuilder = new PopupMenuBuilder(popup, true);
                             
                                JMenuItem addItem = new JMenuItem("Add Link");
                                addItem.setActionCommand("addlink");
                                addItem.addActionListener(LetterTab.this);
                                menuBuilder.add(addItem);
                                menuBuilder.addSeparatorIfNotEmpty();
                            }
                            
                            {
                                PopupMenuBuilder menuBuilder = new PopupMenuBuilder(popup, true);
                             
                                JMenuItem refreshItem = new JMenuItem("Refresh List");
                                menuBuilder.add(refreshItem);
                                refreshItem.addActionListener(LetterTab.this);
                                refreshItem.setActionCommand("refresh");
                            }
    
                            // The popup is built anew on each click and is gone once it closes;
                            // its items send commands to this LetterTab's actionPerformed.
                            popup.show(tableView, e.getX(), e.getY());
                        }

                        super.mouseClicked(e);
                    }
                    catch (Exception ex)
                    {
                        Viewer.showError(ex);
                    }
                }});
            
            // MouseListener for the link table
            tableView.addMouseListener(new MouseAdapter()
            {
                // Listens on the table itself, handling a left double-click and a right-click
                // popup whose items depend on the current selection.
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    try
                    {
                        // The selection is read before the checks below, so the popup reflects the
                        // rows selected at the moment of the click.
                        int[] selectedRows = tableView.getSelectedRows();

                        // A double-click with zero or several rows selected returns at once, which
                        // also skips the popup check and the default handler below.
                        if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
                        {
                            if (selectedRows.length != 1) return;
                            
                            // Sends a made-up "viewlink" event straight to this tab's handler,
                            // reusing the event's source and id.
                            actionPerformed(new ActionEvent(e.getSource(), e.getID(), "viewlink"));
                        }
                        
                        if (e.getButton() == MouseEvent.BUTTON3)
                        {
                            // Popup-Menu
                            JPopupMenu popup = new JPopupMenu();

                            {
                                PopupMenuBuilder menuBuilder = new PopupMenuBuilder(popup, true);
                             
                                JMenuItem editItem = new JMenuItem("Edit Link");
                                editItem.setActionCommand("editlink");
                                editItem.addActionListener(LetterTab.this);
                                // The second argument is whether exactly one row is selected,
                                // since editing works on a single entry.
                                menuBuilder.add(editItem, selectedRows.length == 1);
                                
                                JMenuItem addItem = new JMenuItem("Add Link");
                                addItem.setActionCommand("addlink");
                                addItem.addActionListener(LetterTab.this);
                                menuBuilder.add(addItem);
                                
                                JMenuItem deleteItem = new JMenuItem("Delete Link");
                                deleteItem.setActionCommand("deletelink");
                                deleteItem.addActionListener(LetterTab.this);
                                menuBuilder.add(deleteItem, selectedRows.length > 0);
                                menuBuilder.addSeparatorIfNotEmpty();
                            }
    
                            {
                                PopupMenuBuilder menuBuilder = new PopupMenuBuilder(popup, true);
                            
                                JMenu setMenu = new JMenu("Link Type");
                                // The Link Type submenu is passed whether any row is selected;
                                // each of its items sends a "setlink_" command that applies to all
                                // selected rows.
                                menuBuilder.add(setMenu, selectedRows.length > 0);
                
                                JMenuItem linkItem = new JMenuItem("Link");
                                linkItem.setActionCommand("setlink_link");
                                linkItem.addActionListener(LetterTab.this);
                                setMenu.add(linkItem);
                
                                JMenuItem unlinkItem = new JMenuItem("Unlink");
                                unlinkItem.setActionCommand("setlink_unlink");
                                unlinkItem.addActionListener(LetterTab.this);
                                setMenu.add(unlinkItem);
                
                                JMenuItem suggestionItem = new JMenuItem("Suggestion");
                                suggestionItem.setActionCommand("setlink_suggestion");
                                suggestionItem.addActionListener(LetterTab.this);
                                setMenu.add(suggestionItem);
                                menuBuilder.addSeparatorIfNotEmpty();
                            }

                            {
                                PopupMenuBuilder menuBuilder = new PopupMenuBuilder(popup, true);
                             
                                JMenuItem editItem = new JMenuItem("Edit Source");
                                editItem.setActionCommand("editsource");
                                editItem.addActionListener(LetterTab.this);
                                menuBuilder.add(editItem, selectedRows.length == 1);
                                
                                editItem = new JMenuItem("Edit Target");
                                editItem.setActionCommand("edittarget");
                                editItem.addActionListener(LetterTab.this);
                                menuBuilder.add(editItem, selectedRows.length == 1);
                                menuBuilder.addSeparatorIfNotEmpty();
                            }
                            
                            {
                                PopupMenuBuilder menuBuilder = new PopupMenuBuilder(popup, true);
                             
                                JMenuItem refreshItem = new JMenuItem("Refresh List");
                                menuBuilder.add(refreshItem);
                                refreshItem.addActionListener(LetterTab.this);
                                refreshItem.setActionCommand("refresh");
                            }
    
                            popup.show(tableView, e.getX(), e.getY());
                        }
                        
                        super.mouseClicked(e);
                    }
                    catch (Exception ex)
                    {
                        Viewer.showError(ex);
                    }
                }});
        }
        
        /**
         * Used by the dialog's filter menus to refilter the selected tab.
         */
        public EntityLinkTableModel getTableModel() { return this.tableModel; }
        
        /**
         * Dispatches on the action command string. Every branch except close and refresh does its
         * work on a new thread, so the menu action returns at once.
         */
        @Override
        public void actionPerformed(final ActionEvent event)
        {
            // The three Link Type submenu commands share this prefix; the text after it picks the
            // new type.
            if (event.getActionCommand().startsWith("setlink_"))
            {
                // The selection is read inside the thread, so it is taken when the thread runs,
                // not when the menu item was clicked.
                new Thread() 
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Returns quietly on an empty selection; errors in this thread are
                            // only logged.
                            int[] rows = tableView.getSelectedRows();

                            if (rows.length == 0)
                            {
                                return;
                            }
                            
                            // A suffix that matches none of the three checks below leaves the type
                            // at UNKNOWN.
                            LinkType linkType = LinkType.UNKNOWN;

                            // For "setlink_unlink" this yields "unlink", which selects
                            // EXPLICIT_UNLINK.
                            String cmd = event.getActionCommand().substring("setlink_".length());
                            
                            if (cmd.equals("link")) linkType = LinkType.EXPLICIT_LINK;
                            if (cmd.equals("unlink")) linkType = LinkType.EXPLICIT_UNLINK;
                            if (cmd.equals("suggestion")) linkType = LinkType.SUGGESTION;
                            
                            // Each selected view row is mapped to its model row before the type is
                            // set; with view rows {0, 3} sorted in reverse over four rows, the
                            // model rows are {3, 0}.
                            for (int row : rows)
                            {
                                tableModel.setLinkType(sorter.getModelRowIndex(row), linkType);
                            }
                            
                            // Refilters after all rows are changed, so entries whose new type is
                            // no longer allowed by the filter drop out in a single pass.
                            tableModel.filter();
                        }
                        catch (Exception ex)
                        {
                            LOG.error("", ex);
                        }
                    }
                }.start();
            }
            else if (event.getActionCommand().equals("viewlink"))
            {
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Runs only for exactly one selected row, the same rule as the
                            // double-click that sends this command.
                            int[] rows = tableView.getSelectedRows();
                            
                            if (rows.length != 1) return;
                            
                            EntityLinkTableModel.LinkEntry linkEntry = tableModel.getLinkEntry(sorter.getModelRowIndex(rows[0]));
                           
                            // Collects every identifier the store gives for the source URI of the
                            // selected entry, so the viewer can show all of them.
                            Collection<String> uris = repositoryService.getEntityIdentifiers(linkEntry.getSourceUri());
                            
                            Map<String, EntityData> entityDataMap = new Hashtable<String, EntityData>();
                            
                            // Identifiers that the cache has no data for are skipped, so they
                            // appear neither in the viewer nor in the link-set lookup.
                            for (String uri : uris)
                            {
                                EntityData entityData = RepositoryCache.getEntityData2(uri, false);
                                
                                if (entityData != null) entityDataMap.put(uri, entityData);
                            }
                            
                            // Copies the key set into a new HashSet before asking the store for
                            // the links among the entities that were found.
                            Map entityLinkSet = repositoryService.getEntityLinkSet(new HashSet<String>(entityDataMap.keySet()));
                            
                            // Opens the viewer on the main frame with the source URI, the link set
                            // and the loaded entity data; the order of the data list follows the
                            // Hashtable's values.
                            new EntityViewerDialog(Viewer.getMainFrame(), repositoryService, linkEntry.getSourceUri(), entityLinkSet, new ArrayList<EntityData>(entityDataMap.values())).setVisible(true);
                        }
                        catch (Exception ex)
                        {
                            LOG.error("", ex);
                        }
                    }
                }.start();
            }
            else if (event.getActionCommand().equals("editlink"))
            {
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            int[] rows = tableView.getSelectedRows();

                            if (rows.length != 1)
                            {
                                return;
                            }
                            
                            // The dialog is given this LinkEntry object, and the same object is
                            // stored back afterwards.
                            EntityLinkTableModel.LinkEntry linkEntry = tableModel.getLinkEntry(sorter.getModelRowIndex(rows[0]));
                           
                            // A null owner is passed; isConfirmed is checked after setVisible
                            // returns, so the code relies on setVisible blocking until the dialog
                            // closes.
                            EntityLinkDialog linkDialog = new EntityLinkDialog(null, linkEntry);
                                
                            linkDialog.setVisible(true);
                                
                            // On cancel nothing is written. The model row is mapped again from the
                            // view row taken before the dialog opened.
                            if (linkDialog.isConfirmed())
                            {
                                tableModel.setLinkEntry(sorter.getModelRowIndex(rows[0]), linkEntry);
                            }
                        }
                        catch (Exception ex)
                        {
                            LOG.error("", ex);
                        }
                    }
                }.start();
            }
            else if (event.getActionCommand().equals("deletelink"))
            {
                new Thread()
                {
                    @Override
                    public void run()
                    { 
                        try
                        {
                            // Final because the Runnable below reads it after this thread's run
                            // method has returned.
                            final int[] rows = tableView.getSelectedRows();
                        
                            if (rows.length == 0)
                            {
                                return;
                            }
    
                            // The row mapping and removal are handed to the Swing event thread, so
                            // the model and sorter change on the thread that also paints the
                            // table.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run()
                                {
                                    // All view rows are mapped to model rows before any entry is
                                    // removed, because removing entries changes what the sorter
                                    // maps afterwards.
                                    int[] modelRows = new int[rows.length];
                                
                                    for (int i=0;i < rows.length;i++)
                                    {
                                        modelRows[i] = sorter.getModelRowIndex(rows[i]);
                                    }
                                
                                    // Removes all the selected entries in one call with their
                                    // model indexes.
                                    tableModel.removeLinkEntry(modelRows);
                                }});
                        }
                        catch (Exception ex)
                        {
                            LOG.error("", ex);
                        }
                    }
                }.start();
            }
            else if (event.getActionCommand().equals("editsource"))
            {
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            final int[] rows = tableView.getSelectedRows();
                        
                            if (rows.length == 0)
                            {
                                return;
                            }
    
                            // Only the first selected row is used, even when several are selected.
                            EntityData entityData = tableModel.getSourceEntityInfo(sorter.getModelRowIndex(rows[0]));
                            
                            // Swaps the row's entity data for the data the model returns for the
                            // same URI before opening the editor.
                            entityData = tableModel.getEntityData(entityData.getUri());
                            
                            // The window factory comes from the plugin registry; if no plugin of
                            // that type is present, the action does nothing and gives no message.
                            WindowFactory windowFactory = (WindowFactory) ServiceLocator.getInstance().getPluginByType(WindowFactory.class);
                            
                            if (windowFactory != null)
                            {
                                // The returned window is cast to EntityDataDialog, so a factory
                                // that returns another window type would throw here and the error
                                // would only be logged.
                                EntityDataDialog entityDataDlg = (EntityDataDialog) windowFactory.openWindowWithOptions(Viewer.getMainFrame(), entityData);

                                entityDataDlg.setVisible(true);
                                
                                // Only confirmed edits are saved to the store, and the model is
                                // then reloaded with true so the table shows the stored values.
                                if (entityDataDlg.isConfirmed())
                                {
                                    repositoryService.setEntityData(entityDataDlg.getEntityData());

                                    tableModel.updateData(true);
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            LOG.error("", ex);
                        }
                    }
                }.start();
            }
            else if (event.getActionCommand().equals("edittarget"))
            {
                new Thread()
                {
                    @Override
                    public void run()
                    { 
                        try
                        {
                            final int[] rows = tableView.getSelectedRows();
                        
                            if (rows.length == 0)
                            {
                                return;
                            }
    
                            // Same flow as editsource, but it starts from the target entity of the
                            // first selected row.
                            EntityData entityData = tableModel.getTargetEntityInfo(sorter.getModelRowIndex(rows[0]));

                            entityData = tableModel.getEntityData(entityData.getUri());
                            
                            WindowFactory windowFactory = (WindowFactory) ServiceLocator.getInstance().getPluginByType(WindowFactory.class);
                             
                            if (windowFactory != null)
                            {
                                EntityDataDialog entityDataDlg = (EntityDataDialog) windowFactory.openWindowWithOptions(Viewer.getMainFrame(), entityData);
                                
                                entityDataDlg.setVisible(true);
                                
                                if (entityDataDlg.isConfirmed())
                                {
                                    repositoryService.setEntityData(entityDataDlg.getEntityData());
                                    
                                    tableModel.updateData(true);
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            LOG.error("", ex);
                        }
                    }
                }.start();
            }
            else if (event.getActionCommand().equals("close"))
            {
                // Hides the whole dialog through the outer setVisible, not just this tab; it runs
                // on the calling thread.
                try
                {
                    LinkListDialog.this.setVisible(false);
                }
                catch (Exception ex)
                {
                    LOG.error("", ex);
                }
            }
            else if (event.getActionCommand().equals("refresh"))
            {
                // Runs at once on the calling thread, and shows errors to the user instead of
                // logging them like the threaded branches.
                try
                {
                    tableModel.updateData(true);
                }
                catch (Exception ex)
                {
                    Viewer.showError(ex);
                }
            }
        }

        public JScrollPane getScrollPane()
        {
            return scrollPane;
        }
    }

    /**
     * Draws the source column as a two-line HTML label, with the source label on top and the
     * source URI below it.
     */
    class SourceLabelRenderer extends JLabel implements TableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        private JTable tableView;
        private EntityLinkTableModel tableModel;
        private RowSorter sorter;

        public SourceLabelRenderer(JTable tableView, EntityLinkTableModel tableModel, RowSorter sorter)
        {
            this.tableView = tableView;
            this.tableModel = tableModel;
            this.sorter = sorter;
            this.setOpaque(true);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // The value argument is ignored; the entry is looked up by mapping the view row
            // through the sorter, so the text matches the sorted row.
            EntityLinkTableModel.LinkEntry linkEntry = tableModel.getLinkEntry(sorter.getModelRowIndex(row));
            
            // The label and URI are put into the HTML as they are, so any markup characters in
            // them are read as HTML.
            setText("<html><font color='red'>" + linkEntry.getSourceLabel() + "</font><br/>" + linkEntry.getSourceUri() + "</html>");
            
            // Sets the row to three times the font size, for example 36 pixels for a 12-point
            // font, to make room for both lines; this is done on every render.
            tableView.setRowHeight(row, tableView.getFont().getSize() * 3);

            // The renderer is opaque, so the background has to be set on every call, or a row
            // could keep the selection colour after it is deselected.
            if (isSelected)
            {
                setBackground(tableView.getSelectionBackground());
            }
            else
            {
                setBackground(tableView.getBackground());
            }

            return this;
        }
    }
    
    /**
     * Same as SourceLabelRenderer, but shows the target label and target URI of the entry.
     */
    class TargetLabelRenderer extends JLabel implements TableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        private JTable tableView;
        private EntityLinkTableModel tableModel;
        private RowSorter sorter;

        public TargetLabelRenderer(JTable tableView, EntityLinkTableModel tableModel, RowSorter sorter)
        {
            this.tableView = tableView;
            this.tableModel = tableModel;
            this.sorter = sorter;
            this.setOpaque(true);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // As in the source renderer, the row is mapped through the sorter and the cell value
            // is not used.
            EntityLinkTableModel.LinkEntry linkEntry = tableModel.getLinkEntry(sorter.getModelRowIndex(row));
            
            setText("<html><font color='red'>" + linkEntry.getTargetLabel() + "</font><br/>" + linkEntry.getTargetUri() + "</html>");
            
            // Both renderers set the same height for a row, so whichever runs last gives the same
            // result.
            tableView.setRowHeight(row, tableView.getFont().getSize() * 3);

            if (isSelected)
            {
                setBackground(tableView.getSelectionBackground());
            }
            else
            {
                setBackground(tableView.getBackground());
            }

            return this;
        }
    }
}
