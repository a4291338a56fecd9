/*
 * Builds and drives the toolbar of an image document viewer: page stepping buttons and a page
 * combo, a zoom slider and zoom-mode toggles, rotation, optional print, download, feedback and
 * search-result buttons, and a metadata label above them. Most button presses arrive as action
 * commands in actionPerformed, which moves the combo and then tells the application's document
 * view which page to open and select. Viewer events reach the toolbar through the listener
 * returned by getChangeListener. The controlling thread set marks combo changes made by the
 * toolbar's own code, so itemStateChanged does not treat them as user navigation. buildUi must run
 * before any other method touches the widgets.
 */
package de.lanvibex.mybib.search;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.looks.common.ComboBoxEditorTextField;

import de.lanvibex.mybib.el.chapter.ChapterId;
import de.lanvibex.mybib.el.chapter.ChapterInfo;
import de.lanvibex.mybib.el.client.Application;
import de.lanvibex.mybib.el.client.Application.ViewMode;
import de.lanvibex.mybib.el.client.Application.WindowMode;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.el.document.DocumentData;
import de.lanvibex.mybib.el.data.MessageDialogs;
import de.lanvibex.mybib.el.export.DownloadDialog;
import de.lanvibex.mybib.el.print.DownloadTextDialog;
import de.lanvibex.mybib.el.print.PrintDialog;
import de.lanvibex.mybib.el.format.MetadataFormatter;
import de.lanvibex.mybib.el.metadata.MetadataDialog;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.model.DocumentInfo;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.document.PageInfo;
import de.lanvibex.mybib.el.module.ModuleRegistry;
import de.lanvibex.mybib.el.viewer.DocumentViewer;
import de.lanvibex.mybib.el.viewer.PageToolBar;
import de.lanvibex.mybib.el.viewer.image.ChapterScrollEvent;
import de.lanvibex.mybib.el.pageview.PageScrollEvent;
import de.lanvibex.mybib.el.viewer.image.ZoomChangeEvent;
import de.lanvibex.mybib.el.pageview.ZoomMode;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements the viewer's toolbar contract and is also its own listener: action commands from
 * buttons, item events from the page combo, and change events from the zoom slider and the message
 * bundle all land in methods of this class.
 */
public class ImageToolBar implements PageToolBar, ActionListener, ItemListener, ChangeListener {
    private static final Log LOG = LogFactory.getLog(ImageToolBar.class);
    /**
     * Root panel returned by getPanel; buildUi lays every widget onto it through panelBuilder.
     */
    private JPanel toolBarPanel = new JPanel();
    private PanelBuilder panelBuilder;
    /**
     * Makes the original-size, fit-page and fit-width toggles mutually exclusive; the zoom
     * listener clears it before selecting the toggle for the viewer's current mode.
     */
    private ButtonGroup zoomModeGroup = new ButtonGroup();

    private JButton fbackButton;
    private JButton backButton;
    private JButton forwardButton;
    private JButton fforwardButton;
    /**
     * Holds one entry per page in the form "number: name", built by setPageCount; its zero-based
     * selected index is the toolbar's notion of the current page, used by getCurrentPage,
     * setPosition and all stepping commands.
     */
    public JComboBox pageSelector;

    private JButton turnLeftButton;
    private JButton turnRightButton;
    private JButton printButton;
    private JButton downloadButton;
    private JButton downloadTextButton;
    /**
     * Feedback template read from settings; null keeps the feedback button off the panel,
     * otherwise actionPerformed fills in the media number and opens the result.
     */
    private String feedbackUrl;
    private JButton feedbackButton;
    private JToggleButton originalSizeButton;
    private JToggleButton fitPageButton;
    private JToggleButton fitWidthButton;
    private JToggleButton twoPageViewButton;
    private JSlider zoomSlider;

    private JLabel metadataLabel;
    private JButton metadataButton;
    private JButton switchViewButton;

    private JButton newSearchButton;
    private JButton previousResultButton;
    private JButton searchResultsButton;
    private JButton nextResultButton;
    /**
     * Both flags are read from settings in the constructor before buildUi, which uses them to
     * decide whether the search buttons and the two-page toggle are placed.
     */
    private boolean searchEnabled = false;
    private boolean twoPageViewEnabled = false;
    /**
     * Number of pages moved by the back and forward commands and by page-scroll events; the
     * two-page toggle switches it between 1 and 2.
     */
    private int pageStep = 1;
    private ImageIcon singlePageIcon = null;
    private ImageIcon twoPageIcon = null;

    /**
     * Threads that are currently changing the page combo from toolbar code. itemStateChanged
     * returns early for a thread found in this set, so a programmatic selection does not start a
     * second navigation through the viewer.
     */
    private Set<Thread> controlling = new HashSet<Thread>();
    /**
     * Listener for zoom, page-scroll and chapter-scroll events from the viewer; created at the end
     * of buildUi and handed out by getChangeListener.
     */
    private ChangeListener stateListener;

    /**
     * Sets up the root panel, builds all widgets and starts with no document. The message bundle
     * and search controller listeners are registered after buildUi, because both touch widgets
     * that buildUi creates.
     */
    public ImageToolBar(DocumentViewer viewerPanel) {
        getPanel().setName("imagetoolbar"); //$NON-NLS-1$
        getPanel().setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        getPanel().setBackground(Color.white);
        getPanel().setFocusable(false);
        // Settings must be read before buildUi, which places the search buttons and the two-page
        // toggle only when these flags are true; both default to false.
        this.searchEnabled = Settings.getBoolean("el.viewer.search.enabled", false); //$NON-NLS-1$
        this.twoPageViewEnabled = Settings.getBoolean("el.viewer.toolbar.twopageview", false); //$NON-NLS-1$

        this.buildUi();
        // Passing null disables the four stepping buttons and the page combo and blanks the
        // metadata label until a real document is set.
        this.setDocument(null);

        this.getPanel().setVisible(true);
        /* Listen to change in language */
        Messages.addChangeListener(this);
        // Keeps the search buttons in step with the current search result: with zero hits all
        // three are disabled; with hits only the results button is enabled here, and the previous
        // and next buttons are left for setDimensions to decide.
        Application.getSearchController().addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                if (Application.getSearchResult().getNumberOfResults() == 0) {
                    searchResultsButton.setEnabled(false);
                    previousResultButton.setEnabled(false);
                    nextResultButton.setEnabled(false);
                } else {
                    searchResultsButton.setEnabled(true);

                }
                // Runs on each search change, whatever the hit count, so the results button
                // returns to a white, unselected look.
                searchResultsButton.setBackground(Color.WHITE);
                searchResultsButton.setSelected(false);
            }
        });
    }

    @Override
    public JPanel getPanel() {
        return this.toolBarPanel;
    }

    /**
     * Creates each widget, wires its listener and places it into a FormLayout grid of 43 columns
     * and 4 rows. Optional widgets are created in any case but added to the grid only when the
     * matching setting is on, so their fields are not null even when the button is not shown.
     */
    private void buildUi() {
        this.singlePageIcon = Application.getTheme().getSinglePageIcon();
        this.twoPageIcon = Application.getTheme().getTwoPageIcon();
        // Columns are counted from 1: controls sit on even columns 2 to 42, with gaps on the odd
        // ones and zero-width borders at 1 and 43. Column 12 holds the zoom slider and grows from
        // 50dlu; the pref:grow columns 23, 27 and 33 push the rotation, print/download and
        // feedback/search groups apart. Rows are the metadata line (1), a 6dlu band for the
        // separator strip (2), the controls (3) and a bottom gap (4).
        FormLayout formLayout = new FormLayout(
                "0dlu, " + "pref, 2dlu, " + "pref, 3dlu, " + "pref, 3dlu, " + "pref, 2dlu, " + "pref, 10dlu, "
                        + "center:50dlu:grow, 10dlu, " + "right:pref, 2dlu, " + "right:pref, 2dlu, "
                        + "right:pref, 2dlu, " + "right:pref, 2dlu, " + "right:pref, " + "pref:grow, "
                        + // Spacer
                        "pref, 2dlu, " + "pref, " + "pref:grow, "
                        + // Spacer
                        "pref, 2dlu, " + "pref, 2dlu, " + "pref, pref:grow, " + "pref, 5dlu, " + "pref, 1px, "
                        + "pref, 1px, " + "pref, 1dlu, " + "pref, 0dlu", //$NON-NLS-1$

                "center:pref, top:6dlu, pref, 5dlu"); //$NON-NLS-1$//$NON-NLS-2$

        // The builder adds components straight into the root panel using the layout above.
        this.panelBuilder = new PanelBuilder(formLayout, this.getPanel());
        // One CellConstraints object is reused; each xy or xywh call resets it before the
        // component is added.
        CellConstraints constraints = new CellConstraints();

        // First-page button; like last-page, back, forward and the result buttons, it gets a
        // disabled icon the theme derives from its normal icon, so it looks different when
        // updateNavigationButtons disables it.
        this.fbackButton = new JButton(Application.getTheme().getFirstPageIcon());
        this.fbackButton.setBackground(Color.WHITE);
        this.fbackButton.setOpaque(false);
        this.fbackButton.setBorder(null);
        this.fbackButton.setActionCommand("fback"); //$NON-NLS-1$
        this.fbackButton.addActionListener(this);
        this.fbackButton.setDisabledIcon(
                Application.getTheme().toImageIcon(this.fbackButton.getIcon()));

        // The back button has no action listener; presses reach actionPerformed only through the
        // mouse listener below.
        this.backButton = new JButton(Application.getTheme().getPreviousPageIcon());
        this.backButton.setBackground(Color.WHITE);
        this.backButton.setOpaque(false);
        this.backButton.setBorder(null);
        this.backButton.setActionCommand("back"); //$NON-NLS-1$

        this.backButton.setDisabledIcon(
                Application.getTheme().toImageIcon(this.backButton.getIcon()));
        // Left click sends "back", which moves by pageStep; right click sends "back1", which moves
        // by exactly one page, so single pages stay reachable in two-page mode. Other mouse
        // buttons do nothing. actionPerformed reads only the command, not the event source.
        this.backButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    ImageToolBar.this.actionPerformed(
                            new ActionEvent(ImageToolBar.this.forwardButton, e.getID(), "back")); //$NON-NLS-1$
                } else if (e.getButton() == MouseEvent.BUTTON3) {
                    ImageToolBar.this.actionPerformed(
                            new ActionEvent(ImageToolBar.this.forwardButton, e.getID(), "back1")); //$NON-NLS-1$
                }
            }
        });

        this.forwardButton = new JButton(Application.getTheme().getNextPageIcon());
        this.forwardButton.setBackground(Color.WHITE);
        this.forwardButton.setOpaque(false);
        this.forwardButton.setBorder(null);
        this.forwardButton.setActionCommand("forward"); //$NON-NLS-1$

        this.forwardButton.setDisabledIcon(
                Application.getTheme().toImageIcon(this.forwardButton.getIcon()));
        // Mirrors the back button: left click sends "forward" (pageStep, except from the first
        // page), right click sends "forward1" (one page).
        this.forwardButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    ImageToolBar.this.actionPerformed(
                            new ActionEvent(ImageToolBar.this.forwardButton, e.getID(), "forward")); //$NON-NLS-1$
                } else if (e.getButton() == MouseEvent.BUTTON3) {
                    ImageToolBar.this.actionPerformed(
                            new ActionEvent(ImageToolBar.this.forwardButton, e.getID(), "forward1")); //$NON-NLS-1$
                }
            }
        });

        this.fforwardButton = new JButton(Application.getTheme().getLastPageIcon());
        this.fforwardButton.setBackground(Color.WHITE);
        this.fforwardButton.setOpaque(false);
        this.fforwardButton.setBorder(null);
        this.fforwardButton.setActionCommand("fforward"); //$NON-NLS-1$
        this.fforwardButton.addActionListener(this);
        this.fforwardButton.setDisabledIcon(
                Application.getTheme().toImageIcon(this.fforwardButton.getIcon()));

        // Editable, so the user can type a page; typed text and chosen entries are both parsed in
        // itemStateChanged, which receives this combo's item events.
        this.pageSelector = new JComboBox();
        this.pageSelector.setBorder(null);
        this.pageSelector.setEditable(true);
        this.pageSelector.addItemListener(this);
        this.pageSelector.setFocusable(true);
        this.pageSelector.setToolTipText(
                Messages.getString("CImageToolBar.pageselection")); //$NON-NLS-1$
        // Clears the editor when it gains focus so typing starts from an empty field, and writes
        // the selected entry back when focus leaves, so an abandoned edit does not stay visible.
        // The casts require the combo editor to be the JGoodies Looks text field.
        this.pageSelector.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {
                ComboBoxEditorTextField field = ((ComboBoxEditorTextField) ImageToolBar.this.pageSelector.getEditor()
                        .getEditorComponent());
                field.setText(""); //$NON-NLS-1$
                super.focusGained(e);
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Reads the selected item rather than the typed text, so the field reverts to the
                // current selection.
                String value = (String) ImageToolBar.this.pageSelector.getSelectedItem();
                ComboBoxEditorTextField field = ((ComboBoxEditorTextField) ImageToolBar.this.pageSelector.getEditor()
                        .getEditorComponent());
                field.setText(value);
                super.focusLost(e);
            }
        });

        this.turnLeftButton = new JButton(Application.getTheme().getTurnLeftIcon());
        this.turnLeftButton.setBackground(Color.WHITE);
        this.turnLeftButton.setOpaque(false);
        this.turnLeftButton.setBorder(null);
        this.turnLeftButton.setActionCommand("turnleft"); //$NON-NLS-1$
        this.turnLeftButton.addActionListener(this);

        this.turnRightButton = new JButton(Application.getTheme().getTurnRightIcon());
        this.turnRightButton.setBackground(Color.WHITE);
        this.turnRightButton.setOpaque(false);
        this.turnRightButton.setBorder(null);
        this.turnRightButton.setActionCommand("turnright"); //$NON-NLS-1$
        this.turnRightButton.addActionListener(this);

        // The print, download, text-download, feedback, metadata and search icons are loaded as
        // classpath resources next to SearchModeButton, not from the theme.
        this.printButton = new JButton(
                new ImageIcon(SearchModeButton.class
                        .getResource("button_print.png"))); //$NON-NLS-1$
        this.printButton.setBackground(Color.WHITE);
        this.printButton.setOpaque(false);
        this.printButton.setBorder(null);
        this.printButton.setActionCommand("print"); //$NON-NLS-1$
        this.printButton.addActionListener(this);
        this.downloadButton = new JButton(
                new ImageIcon(SearchModeButton.class
                        .getResource("button_download.png"))); //$NON-NLS-1$
        this.downloadButton.setBackground(Color.WHITE);
        this.downloadButton.setOpaque(false);
        this.downloadButton.setBorder(null);
        this.downloadButton.setActionCommand("download"); //$NON-NLS-1$
        this.downloadButton.addActionListener(this);
        this.downloadTextButton = new JButton(
                new ImageIcon(SearchModeButton.class
                        .getResource("button_download_txt.png"))); //$NON-NLS-1$
        this.downloadTextButton.setBackground(Color.WHITE);
        this.downloadTextButton.setOpaque(false);
        this.downloadTextButton.setBorder(null);
        this.downloadTextButton.setActionCommand("downloadtext"); //$NON-NLS-1$
        this.downloadTextButton.addActionListener(this);
        this.feedbackButton = new JButton(new ImageIcon(SearchModeButton.class.getResource("button_feedback.png"))); //$NON-NLS-1$
        this.feedbackButton.setBackground(Color.WHITE);
        this.feedbackButton.setOpaque(false);
        this.feedbackButton.setBorder(null);
        this.feedbackButton.setActionCommand("feedback"); //$NON-NLS-1$
        this.feedbackButton.addActionListener(this);

        this.originalSizeButton = new JToggleButton(Application.getTheme().getOriginalSizeIcon());
        this.originalSizeButton.setBackground(Color.WHITE);
        this.originalSizeButton.setOpaque(false);
        this.originalSizeButton.setBorder(null);
        // Each zoom toggle sets a zoom mode on the image viewer and then copies the zoom the
        // viewer computed into the slider. The slider's change event comes back to stateChanged,
        // which ignores slider sources, so this does not loop into another zoom.
        this.originalSizeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Application.getDocumentView().getImageViewerPanel().setZoomMode(ZoomMode.STANDARD);
                ImageToolBar.this.zoomSlider.setValue(
                        Application.getDocumentView().getImageViewerPanel().getZoom());
            }
        });

        this.fitPageButton = new JToggleButton(Application.getTheme().getFitPageIcon());
        this.fitPageButton.setBackground(Color.WHITE);
        this.fitPageButton.setOpaque(false);
        this.fitPageButton.setBorder(null);
        this.fitPageButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Application.getDocumentView().getImageViewerPanel().setZoomMode(ZoomMode.FIT_PAGE);
                ImageToolBar.this.zoomSlider.setValue(
                        Application.getDocumentView().getImageViewerPanel().getZoom());
            }
        });

        this.fitWidthButton = new JToggleButton(Application.getTheme().getFitWidthIcon());
        this.fitWidthButton.setBackground(Color.WHITE);
        this.fitWidthButton.setOpaque(false);
        this.fitWidthButton.setBorder(null);
        this.fitWidthButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Application.getDocumentView().getImageViewerPanel().setZoomMode(ZoomMode.FIT_WIDTH);
                ImageToolBar.this.zoomSlider.setValue(
                        Application.getDocumentView().getImageViewerPanel().getZoom());
            }
        });

        this.zoomModeGroup.add(this.originalSizeButton);
        this.zoomModeGroup.add(this.fitPageButton);
        this.zoomModeGroup.add(this.fitWidthButton);

        // Starts unselected with the single-page icon; it is placed on the panel only when
        // two-page view is enabled in settings.
        this.twoPageViewButton = new JToggleButton(this.singlePageIcon);
        this.twoPageViewButton.setBackground(Color.WHITE);
        this.twoPageViewButton.setOpaque(false);
        this.twoPageViewButton.setBorder(null);
        // Selected means two pages side by side: article mode on in the viewer, pageStep 2 and the
        // two-page icon. Deselecting reverses all three, keeping pageStep in line with the toggle
        // state.
        this.twoPageViewButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (ImageToolBar.this.twoPageViewButton.isSelected()) {
                    Application.getDocumentView().getImageViewerPanel().setArticleMode(true);
                    ImageToolBar.this.pageStep = 2;
                    ImageToolBar.this.twoPageViewButton.setIcon(ImageToolBar.this.twoPageIcon);
                } else {
                    Application.getDocumentView().getImageViewerPanel().setArticleMode(false);
                    ImageToolBar.this.pageStep = 1;
                    ImageToolBar.this.twoPageViewButton.setIcon(ImageToolBar.this.singlePageIcon);
                }
            }
        });

        this.switchViewButton = new JButton(Application.getTheme().getMaximizeIcon());
        this.switchViewButton.setBackground(Color.WHITE);
        this.switchViewButton.setOpaque(false);
        this.switchViewButton.setBorder(null);
        this.switchViewButton.setMultiClickThreshhold(0);
        this.switchViewButton.addMouseListener(new MouseAdapter() {

            // Flips between the embedded view (NONE) and a maximized one: from NONE a right click
            // chooses DESKTOP and any other button chooses WINDOW; from any other mode each click
            // returns to NONE. The icon shows what the next click does, restore while maximized
            // and maximize otherwise.
            @Override
            public void mouseClicked(MouseEvent e) {
                if (Application.getInstance().getWindowMode() == WindowMode.NONE) {
                    if (e.getButton() == MouseEvent.BUTTON3) {
                        Application.setWindowMode(WindowMode.DESKTOP);
                    } else {
                        Application.setWindowMode(WindowMode.WINDOW);
                    }
                    ImageToolBar.this.switchViewButton.setIcon(Application.getTheme().getRestoreIcon());
                } else {
                    Application.setWindowMode(WindowMode.NONE);
                    ImageToolBar.this.switchViewButton.setIcon(Application.getTheme().getMaximizeIcon());
                }
                ImageToolBar.this.switchViewButton.setOpaque(false);
            }
        });

        // Zoom range runs from 10 to 200; JSlider(min, max) starts at the midpoint 105 until a
        // zoom event or a toggle sets the real value.
        this.zoomSlider = new JSlider(10, 200);
        this.zoomSlider.addChangeListener(this);
        this.zoomSlider.setOpaque(false);
        this.zoomSlider.setMinorTickSpacing(10);
        this.zoomSlider.setMajorTickSpacing(20);
        this.zoomSlider.setFocusable(false);
        this.zoomSlider.setToolTipText(
                Messages.getString("CImageToolBar.imagezoomslider")); //$NON-NLS-1$
        // Dragging switches the viewer to FREE zoom and then zooms to the slider's current value.
        // The zoom is pushed from these mouse handlers rather than from stateChanged, which leaves
        // slider events alone, so setting the slider from code does not change the zoom.
        this.zoomSlider.addMouseMotionListener(new MouseMotionAdapter() {

            @Override
            public void mouseDragged(MouseEvent e) {
                Application.getDocumentView().getImageViewerPanel().setZoomMode(ZoomMode.FREE);
                Application.getDocumentView().getImageViewerPanel().zoomTo(ImageToolBar.this.zoomSlider.getValue());
            }
        });

        // A plain click applies the value too, so jumps made by clicking the track also reach the
        // viewer.
        this.zoomSlider.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Application.getDocumentView().getImageViewerPanel().setZoomMode(ZoomMode.FREE);
                Application.getDocumentView().getImageViewerPanel().zoomTo(ImageToolBar.this.zoomSlider.getValue());
            }
        });

        // Empty until reset formats the document, chapter and page of the current position into
        // it.
        this.metadataLabel = new JLabel(""); //$NON-NLS-1$
        // HTML label in white bold text drawn centered over a background image, with separate
        // images for hover and pressed states; updateTooltips rebuilds the same HTML after a
        // language change.
        this.metadataButton = new JButton("<html><font face=\"arial\" size=\"-1\" color=\"#FFFFFF\"><b>" //$NON-NLS-1$
                + Messages.getString("CImageToolBar.metadata") //$NON-NLS-1$
                + "</b></font></html>"); //$NON-NLS-1$
        this.metadataButton.setVerticalTextPosition(SwingConstants.CENTER);
        this.metadataButton.setHorizontalTextPosition(SwingConstants.CENTER);
        ImageIcon metadataIcon = new ImageIcon(SearchModeButton.class
                .getResource("button_l_bg.png")); //$NON-NLS-1$
        ImageIcon metadataRollover = new ImageIcon(SearchModeButton.class
                .getResource("button_l_bg_hover.png")); //$NON-NLS-1$
        ImageIcon metadataClick = new ImageIcon(SearchModeButton.class
                .getResource("button_l_bg_click.png")); //$NON-NLS-1$
        this.metadataButton.setIcon(metadataIcon);
        this.metadataButton.setRolloverIcon(metadataRollover);
        this.metadataButton.setPressedIcon(metadataClick);
        this.metadataButton.setForeground(Color.WHITE);
        this.metadataButton.setBorder(null);
        this.metadataButton.setActionCommand("showmetadata"); //$NON-NLS-1$
        this.metadataButton.addActionListener(this);

        // One-pixel-tall strip in the theme's separator color; it spans all 43 columns of row 2,
        // between the metadata line and the controls.
        JPanel seperationPanel = new JPanel();
        seperationPanel.setBackground(Application.getTheme().getSeparatorColor());
        seperationPanel.setPreferredSize(new Dimension(10, 1));

        ImageIcon searchIcon = new ImageIcon(SearchModeButton.class
                .getResource("button_search.png")); //$NON-NLS-1$
        this.newSearchButton = new JButton(searchIcon);
        this.newSearchButton.setBackground(Color.WHITE);
        this.newSearchButton.setBorder(null);
        this.newSearchButton.setActionCommand("newsearch"); //$NON-NLS-1$
        this.newSearchButton.addActionListener(this);

        ImageIcon searchResultClick = new ImageIcon(SearchModeButton.class
                .getResource("button_searchresult_bg_click.png")); //$NON-NLS-1$
        ImageIcon searchResultRollover = new ImageIcon(SearchModeButton.class
                .getResource("button_searchresult_bg_hover.png")); //$NON-NLS-1$
        ImageIcon searchResultIcon = new ImageIcon(SearchModeButton.class
                .getResource("button_searchresult_bg.png")); //$NON-NLS-1$

        ImageIcon backResIcon = new ImageIcon(SearchModeButton.class
                .getResource("button_result_back.png")); //$NON-NLS-1$
        ImageIcon backResRollover = new ImageIcon(SearchModeButton.class
                .getResource("button_result_back_hover.png")); //$NON-NLS-1$

        ImageIcon backResClick = new ImageIcon(SearchModeButton.class
                .getResource("button_result_back_click.png")); //$NON-NLS-1$

        ImageIcon forwardResIcon = new ImageIcon(SearchModeButton.class
                .getResource("button_result_next.png")); //$NON-NLS-1$
        ImageIcon forwardResRollover = new ImageIcon(SearchModeButton.class
                .getResource("button_result_next_hover.png")); //$NON-NLS-1$
        ImageIcon forwardResClick = new ImageIcon(SearchModeButton.class
                .getResource("button_result_next_click.png")); //$NON-NLS-1$

        // The previous and next result buttons start disabled near the end of buildUi and are
        // switched later by setDimensions and the search controller listener.
        this.previousResultButton = new JButton(backResIcon);
        this.previousResultButton.setPressedIcon(backResClick);
        this.previousResultButton.setRolloverIcon(backResRollover);
        this.previousResultButton.setBackground(Color.WHITE);
        this.previousResultButton.setBorder(null);
        this.previousResultButton.setActionCommand("backres"); //$NON-NLS-1$
        this.previousResultButton.addActionListener(this);
        this.previousResultButton.setDisabledIcon(
                Application.getTheme().toImageIcon(this.previousResultButton.getIcon()));

        // Label text is HTML drawn over a background image, built the same way as the metadata
        // button.
        this.searchResultsButton = new JButton(
                "<html><font face=\"arial\" size=\"-2\" color=\"#FFFFFF\"><b>" //$NON-NLS-1$
                        + Messages.getString("CImageToolBar.searchresults") + "</b></font></html>", //$NON-NLS-1$ //$NON-NLS-2$
                searchResultIcon);
        this.searchResultsButton.setVerticalTextPosition(SwingConstants.CENTER);
        this.searchResultsButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.searchResultsButton.setBackground(Color.WHITE);

        this.searchResultsButton.setBorder(null);
        this.searchResultsButton.setRolloverIcon(searchResultRollover);
        this.searchResultsButton.setPressedIcon(searchResultClick);
        this.searchResultsButton.setActionCommand("results"); //$NON-NLS-1$
        this.searchResultsButton.addActionListener(this);

        this.nextResultButton = new JButton(forwardResIcon);
        this.nextResultButton.setRolloverIcon(forwardResRollover);
        this.nextResultButton.setPressedIcon(forwardResClick);
        this.nextResultButton.setBackground(Color.WHITE);
        this.nextResultButton.setBorder(null);
        this.nextResultButton.setActionCommand("forwardres"); //$NON-NLS-1$
        this.nextResultButton.addActionListener(this);
        this.nextResultButton.setDisabledIcon(
                Application.getTheme().toImageIcon(this.nextResultButton.getIcon()));

        // Controls go into row 3 at fixed columns; a skipped optional button leaves its pref
        // column empty, and an empty pref column takes no width.
        this.panelBuilder.add(this.fbackButton, constraints.xy(2, 3));
        this.panelBuilder.add(this.backButton, constraints.xy(4, 3));
        this.panelBuilder.add(this.pageSelector, constraints.xy(6, 3));
        this.panelBuilder.add(this.forwardButton, constraints.xy(8, 3));
        this.panelBuilder.add(this.fforwardButton, constraints.xy(10, 3));
        this.panelBuilder.add(this.zoomSlider, constraints.xy(12, 3));
        this.panelBuilder.add(this.originalSizeButton, constraints.xy(14, 3));
        this.panelBuilder.add(this.fitWidthButton, constraints.xy(16, 3));
        this.panelBuilder.add(this.fitPageButton, constraints.xy(18, 3));
        if (this.twoPageViewEnabled) {
            this.panelBuilder.add(this.twoPageViewButton, constraints.xy(20, 3));
        }
        this.panelBuilder.add(this.switchViewButton, constraints.xy(22, 3));
        this.panelBuilder.add(this.turnLeftButton, constraints.xy(24, 3));
        this.panelBuilder.add(this.turnRightButton, constraints.xy(26, 3));
        // Print, PDF download and text download each appear only when their setting is true; all
        // three default to off.
        if (Settings.getBoolean("el.viewer.print.enabled", false)) //$NON-NLS-1$
        {
            this.panelBuilder.add(this.printButton, constraints.xy(28, 3));
        }
        if (Settings.getBoolean("el.viewer.download.pdf.enabled", false)) //$NON-NLS-1$
        {
            this.panelBuilder.add(this.downloadButton, constraints.xy(30, 3));
        }
        if (Settings.getBoolean("el.viewer.download.text.enabled", false)) //$NON-NLS-1$
        {
            this.panelBuilder.add(this.downloadTextButton, constraints.xy(32, 3));
        }
        // A missing key yields null and hides the feedback button; the same field is used later to
        // build the feedback link.
        this.feedbackUrl = Settings.getString("el.viewer.feedback.url", null); //$NON-NLS-1$
        if (this.feedbackUrl != null) {
            this.panelBuilder.add(this.feedbackButton, constraints.xy(34, 3));
        }

        JSeparator leftSep = new JSeparator(SwingConstants.VERTICAL);
        leftSep.setForeground(Color.BLACK);
        leftSep.setBackground(null);

        JSeparator rightSep = new JSeparator(SwingConstants.VERTICAL);
        rightSep.setForeground(Color.BLACK);
        rightSep.setBackground(null);

        // The four search widgets are added together or not at all, in columns 36 to 42.
        if (this.searchEnabled) {
            this.panelBuilder.add(this.previousResultButton, constraints.xy(36, 3));
            this.panelBuilder.add(this.searchResultsButton, constraints.xy(38, 3));
            this.panelBuilder.add(this.nextResultButton, constraints.xy(40, 3));

            this.panelBuilder.add(this.newSearchButton, constraints.xy(42, 3));
        }
        // With the metadata list setting on, the label and the metadata button share a nested
        // two-column panel in row 1, the label taking the growing column; otherwise the label
        // alone spans columns 2 to 42.
        if (Settings.getBoolean("el.viewer.metadatalist", false)) //$NON-NLS-1$
        {

            FormLayout metaDataLayout = new FormLayout("pref:grow, 5dlu, pref", //$NON-NLS-1$
                    "pref"); //$NON-NLS-1$
            PanelBuilder metaDataBuilder = new PanelBuilder(metaDataLayout);
            CellConstraints metaConstraints = new CellConstraints();
            metaDataBuilder.add(this.metadataLabel, metaConstraints
                    .xy(1, 1, "fill, center")); //$NON-NLS-1$
            metaDataBuilder.add(this.metadataButton, metaConstraints
                    .xy(3, 1, "center, top")); //$NON-NLS-1$
            this.panelBuilder.add(metaDataBuilder.getPanel(), constraints.xywh(2, 1, 41, 1, "fill, top")); //$NON-NLS-1$

        } else {
            this.panelBuilder.add(this.metadataLabel, constraints.xywh(2, 1, 41, 1, "fill, center")); //$NON-NLS-1$
        }

        this.panelBuilder.add(seperationPanel, constraints.xywh(1, 2, 43, 1));

        // Disabled until setDimensions reports a hit position.
        this.previousResultButton.setEnabled(false);
        this.nextResultButton.setEnabled(false);
        // Sets tooltips and label texts in the current language; it ends with reset, which returns
        // at once when the application has no document view yet.
        this.updateTooltips();
        // Handles the three viewer event types by class; any other event is ignored.
        this.stateListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {

                // Syncs the slider with the new zoom and selects the toggle for the viewer's zoom
                // mode. The group is cleared first, so FREE mode leaves no toggle selected.
                if (e instanceof ZoomChangeEvent) {
                    ImageToolBar.this.zoomSlider.setValue(
                            ((ZoomChangeEvent) e).getZoom());
                    ImageToolBar.this.zoomModeGroup.clearSelection();

                    switch (Application.getDocumentView().getImageViewerPanel().getZoomMode()) {
                        case STANDARD:
                            ImageToolBar.this.originalSizeButton.setSelected(true);
                            break;

                        case FIT_PAGE:
                            ImageToolBar.this.fitPageButton.setSelected(true);
                            break;

                        case FIT_WIDTH:
                            ImageToolBar.this.fitWidthButton.setSelected(true);
                            break;
                        case FREE:
                            break;
                    }
                } else if (e instanceof PageScrollEvent) {
                    // Only steps of exactly +1 or -1 act; each moves pageStep pages from the
                    // combo's index. Example: at index 4 in two-page mode, +1 selects index 6 in
                    // the combo and asks the viewer to open and select 6.
                    int scrolled = ((PageScrollEvent) e).getPageScrolled();
                    if (scrolled == 1) {
                        int current = ImageToolBar.this.getCurrentPage();
                        ImageToolBar.this.setPosition(current + ImageToolBar.this.pageStep);
                        // The viewer is told directly here, because setPosition runs under
                        // controlling and so does not reach the navigation in itemStateChanged.
                        Application.getDocumentView().getImageViewerPanel()
                                .openPageAt(current + ImageToolBar.this.pageStep);
                        Application.getDocumentView().select(current + ImageToolBar.this.pageStep);
                    } else if (scrolled == -1) {
                        int current = ImageToolBar.this.getCurrentPage();
                        ImageToolBar.this.setPosition(current - ImageToolBar.this.pageStep);
                        Application.getDocumentView().getImageViewerPanel()
                                .openPageAt(current - ImageToolBar.this.pageStep);
                        Application.getDocumentView().select(current - ImageToolBar.this.pageStep);
                    }
                } else if (e instanceof ChapterScrollEvent) {
                    // Moves to the neighbouring chapter in the chapter tree. The current chapter
                    // is the last entry in chapterInfos whose page list holds the current page,
                    // since the loop does not stop at the first match; if no chapter holds the
                    // page nothing happens.
                    int currentIndex = ImageToolBar.this.getCurrentPage();

                    // The combo index is used directly as an index into the document view's page
                    // list.
                    List<PageId> pageIds = Application.getDocumentView().getDocumentPageIds();
                    PageId currentPageId = pageIds.get(currentIndex);
                    ChapterInfo currentChapter = null;
                    List<ChapterInfo> chapterInfos = Application.getDocumentView().getChapterInfos();
                    for (ChapterInfo chapterInfo : chapterInfos) {
                        if (chapterInfo.getPageIds().contains(currentPageId)) {
                            currentChapter = chapterInfo;
                        }
                    }
                    if (currentChapter == null) {
                        return;
                    }
                    // The sign gives the direction; the value is added to the current chapter's
                    // index among the chapters that share its parent.
                    int chapterScrolled = ((ChapterScrollEvent) e).getChapterScrolled();

                    ChapterInfo chapterInfo = null;
                    // step up to the next siblings
                    List<ChapterId> childrenChapterIds = findChildChapterIds(chapterInfos,
                            currentChapter.getParentId());
                    int indexOfCurrentChapter = childrenChapterIds.indexOf(currentChapter.getId()) + chapterScrolled;
                    if (indexOfCurrentChapter >= 0 && indexOfCurrentChapter < childrenChapterIds.size()) {
                        chapterInfo = findChapterById(chapterInfos, childrenChapterIds.get(indexOfCurrentChapter));
                    }

                    PageId firstPageInChapter = null;
                    int watchdog = 10;
                    // While there is no candidate, or the candidate yields no page, the search
                    // climbs one level and tries the sibling of the parent in the same direction.
                    // Scrolling backward looks for the candidate's last page, forward for its
                    // first; the page lookup runs only when a candidate exists. The walk ends at a
                    // top-level chapter, whose parent id is null, or after ten climbs.
                    while (chapterInfo == null || (firstPageInChapter = findPageInChapter(chapterInfos, chapterInfo,
                            chapterScrolled < 0)) == null) {
                        // continue with parents to step up to the next
                        // neighbors
                        chapterInfo = null;
                        // Continuing the example at B2 with +1: B is looked up, its siblings under
                        // the null parent are [A, B], index 1 + 1 = 2 is out of range, then B has
                        // no parent and the walk stops with no page found.
                        currentChapter = findChapterById(chapterInfos, currentChapter.getParentId());
                        if (currentChapter == null) {
                            break;
                        }
                        List<ChapterId> childrenOfCurrentParent = findChildChapterIds(chapterInfos,
                                currentChapter.getParentId());
                        int indexOfParent = childrenOfCurrentParent.indexOf(currentChapter.getId())
                                + chapterScrolled;
                        if (indexOfParent >= 0 && indexOfParent < childrenOfCurrentParent.size()) {
                            chapterInfo = findChapterById(chapterInfos, childrenOfCurrentParent.get(indexOfParent));
                        }
                        // Counts climbs; after ten the search gives up with a warning, which
                        // bounds the loop even if parent ids form a cycle.
                        if (--watchdog == 0) {
                            LOG.warn("break search for the next chapter likely due to endless loop"); //$NON-NLS-1$
                            break;
                        }
                    }
                    // Only the combo position changes here, through setPosition; the page's index
                    // in the document's page list becomes the new position.
                    if (firstPageInChapter != null) {
                        int pageIndex = pageIds.indexOf(firstPageInChapter);
                        ImageToolBar.this.setPosition(pageIndex);
                    }
                }
            }
        };
    }

    /**
     * Returns the listener built at the end of buildUi, which reacts to zoom, page-scroll and
     * chapter-scroll events passed to it.
     */
    @Override
    public ChangeListener getChangeListener() {
        return this.stateListener;
    }

    /**
     * Chooses between the two page lookups; the chapter-scroll code passes true when scrolling
     * backward.
     */
    private static PageId findPageInChapter(List<ChapterInfo> chapterInfos,
                                            ChapterInfo chapterInfo,
                                            boolean last) {
        if (last) {
            return findLastPageInChapter(chapterInfos, chapterInfo);
        }
        return findFirstPageInChapter(chapterInfos, chapterInfo);
    }

    /**
     * Returns the chapter's own first page when it lists any pages. A chapter with no pages of its
     * own is searched depth-first through its children in chapterInfos order, returning the first
     * page found, or null when no descendant has a page. Children are not consulted when the
     * chapter has pages itself.
     */
    private static PageId findFirstPageInChapter(
            List<ChapterInfo> chapterInfos,
            ChapterInfo chapterInfo) {
        PageId firstPageInChapter = null;
        List<PageId> pagesInChapter = chapterInfo.getPageIds();
        if (pagesInChapter.size() == 0) {
            List<ChapterId> children = findChildChapterIds(chapterInfos,
                    chapterInfo.getId());
            for (ChapterId id : children) {
                ChapterInfo chapter = findChapterById(chapterInfos, id);
                firstPageInChapter = findFirstPageInChapter(chapterInfos, chapter);
                if (firstPageInChapter != null) {
                    return firstPageInChapter;
                }
            }
        } else {
            firstPageInChapter = pagesInChapter.get(0);
        }
        return firstPageInChapter;
    }

    /**
     * Searches the children first, from the last child to the first, recursing into each, and
     * returns the first page found that way. Only when no descendant yields a page does it use the
     * chapter's own list, taking the entry at index 0; an empty list gives null.
     */
    private static PageId findLastPageInChapter(
            List<ChapterInfo> chapterInfos,
            ChapterInfo chapterInfo) {
        PageId lastPageInChapter = null;

        List<ChapterId> children = findChildChapterIds(chapterInfos,
                chapterInfo.getId());
        // Reversing does not affect chapterInfos, since findChildChapterIds builds a new list on
        // each call.
        Collections.reverse(children);
        for (ChapterId id : children) {
            ChapterInfo chapter = findChapterById(chapterInfos, id);
            lastPageInChapter = findLastPageInChapter(chapterInfos, chapter);
            if (lastPageInChapter != null) {
                break;
            }
        }
        // no page found in the children -> fall back to chapter
        if (lastPageInChapter == null) {
            List<PageId> pagesInChapter = chapterInfo.getPageIds();
            if (pagesInChapter.size() > 0) {
                lastPageInChapter = pagesInChapter.get(0);
            }
        }

        return lastPageInChapter;
    }

    /**
     * Collects ids of the chapters whose parent id equals the given id, in chapterInfos order. A
     * null id asks for the top-level chapters, those with a null parent; the null checks keep
     * equals from being called on null.
     */
    private static List<ChapterId> findChildChapterIds(
            List<ChapterInfo> chapterInfos, ChapterId chapterId) {
        List<ChapterId> childChapterIds = new ArrayList<ChapterId>();
        for (ChapterInfo chapterInfo : chapterInfos) {
            if ((chapterId == null && chapterInfo.getParentId() == null)
                    || (chapterId != null && chapterInfo.getParentId() != null
                    && chapterId.equals(chapterInfo.getParentId()))) {
                childChapterIds.add(chapterInfo.getId());
            }
        }
        return childChapterIds;
    }

    /**
     * Linear search returning the first chapter with the given id, or null for a null id or no
     * match.
     */
    private static ChapterInfo findChapterById(
            List<ChapterInfo> chapterInfos, ChapterId id) {
        if (id == null) {
            return null;
        }
        for (ChapterInfo chapterInfo : chapterInfos) {
            if (id.equals(chapterInfo.getId())) {
                return chapterInfo;
            }
        }
        return null;
    }

    /**
     * Zero-based index of the combo selection; 0 when the combo is empty. With items present but
     * nothing selected, JComboBox reports -1.
     */
    @Override
    public int getCurrentPage() {
        int value = 0;
        if (this.pageSelector.getItemCount() > 0) {
            value = this.pageSelector.getSelectedIndex();
        }
        return value;
    }

    /**
     * Moves the combo to a zero-based position, clamped into range: with 10 entries, 12 selects
     * index 9 and -3 selects index 0. The thread is in controlling during the change, so
     * itemStateChanged skips the resulting event and the viewer is not told; actionPerformed
     * follows with openPageAt and select itself.
     */
    @Override
    public void setPosition(int pagePosition) {
        try {
            this.controlling.add(Thread.currentThread());
            if ((pagePosition >= 0) && (pagePosition < this.pageSelector.getItemCount())) {
                this.pageSelector
                        .setSelectedIndex(pagePosition);

            } else if (pagePosition < 0) {
                this.pageSelector.setSelectedIndex(0);
            } else if (pagePosition >= this.pageSelector.getItemCount()) {
                this.pageSelector.setSelectedIndex(this.pageSelector
                        .getItemCount() - 1);
            }
        } finally {
            // Removal in finally keeps the thread from staying marked if setSelectedIndex throws,
            // which would otherwise silence later user selections on that thread.
            this.controlling.remove(Thread.currentThread());
        }
    }

    /**
     * Takes a one-based page number: 0 or less selects the first entry, n selects index n - 1. It
     * then sets the stepping buttons for that number.
     */
    @Override
    public void setPageNumber(int pageNumber) {
        try {
            this.controlling.add(Thread.currentThread());
            if (pageNumber <= 0) {
                this.pageSelector.setSelectedIndex(0);
                this.updateNavigationButtons(1);
            } else {
                this.pageSelector.setSelectedIndex(pageNumber - 1);
                this.updateNavigationButtons(pageNumber);
            }
        } finally {
            this.controlling.remove(Thread.currentThread());
        }
        // Runs after the controlling mark is cleared and refreshes the metadata label for the new
        // position.
        this.reset();
    }

    /**
     * Enables stepping buttons from a one-based page number and the combo size. Example with 5
     * entries: page 1 disables first and back, page 5 disables forward and last, pages 2 to 4
     * enable all four. With one entry or none, all four are disabled.
     */
    private void updateNavigationButtons(int pageNumber) {
        int itemCount = this.pageSelector.getItemCount();
        if (itemCount > 1) {
            if (pageNumber == 1) {
                this.fbackButton.setEnabled(false);
                this.backButton.setEnabled(false);
                this.forwardButton.setEnabled(true);
                this.fforwardButton.setEnabled(true);
            } else if (pageNumber == itemCount) {
                this.fbackButton.setEnabled(true);
                this.backButton.setEnabled(true);
                this.forwardButton.setEnabled(false);
                this.fforwardButton.setEnabled(false);
            } else {
                this.fbackButton.setEnabled(true);
                this.backButton.setEnabled(true);
                this.forwardButton.setEnabled(true);
                this.fforwardButton.setEnabled(true);
            }
        } else {
            this.fbackButton.setEnabled(false);
            this.backButton.setEnabled(false);
            this.forwardButton.setEnabled(false);
            this.fforwardButton.setEnabled(false);
        }
    }

    /**
     * Rebuilds the combo from the page infos of the document in the image viewer; pageCount only
     * decides between rebuilding and clearing, while the number of entries follows the page infos.
     * The thread is in controlling throughout, so selection events from removing and adding items,
     * including the first added item becoming selected, do not trigger navigation.
     */
    @Override
    public void setPageCount(int pageCount) {
        try {
            this.controlling.add(Thread.currentThread());
            if (pageCount > 0) {
                this.pageSelector.removeAllItems();
                try {

                    Map<PageId, PageInfo> pageInfos = DocumentData
                            .getPageInfos(Application.getDocumentView().getImageViewerPanel()
                                    .getDocumentId());
                    int nr = 1;

                    // Orders pages by page id, the same ordering reset gets from a TreeSet of page
                    // ids, so a combo index maps to the same page in both.
                    class PageComparator implements Comparator<PageInfo> {

                        @Override
                        public int compare(PageInfo o1, PageInfo o2) {
                            return o1.getPageId().compareTo(o2.getPageId());
                        }
                    }
                    ;
                    // A TreeSet keeps one entry per page id under this comparator, so pages whose
                    // ids compare equal appear once.
                    TreeSet<PageInfo> sortedPages = new TreeSet<PageInfo>(new PageComparator());
                    sortedPages.addAll(pageInfos.values());
                    // Numbers follow the sorted order starting at 1. Names longer than 20
                    // characters are cut to their first 20 plus "...", so a 25-character name
                    // shows as 23 characters.
                    for (PageInfo page : sortedPages) {
                        String pageName = page.getName();
                        if (pageName.length() > 20) {
                            pageName = pageName.substring(0, 20) + "..."; //$NON-NLS-1$
                        }

                        this.pageSelector.addItem(Integer.toString(nr) + ": " //$NON-NLS-1$
                                + pageName);
                        nr++;
                    }
                } catch (Exception e) {
                    LOG.error("", e); //$NON-NLS-1$
                }
            } else {
                this.pageSelector.removeAllItems();
            }
        } finally {
            this.controlling.remove(Thread.currentThread());
        }
    }

    /**
     * A null document blanks the label and disables stepping and the combo; a real one only
     * re-enables the combo, leaving the stepping buttons to updateNavigationButtons via
     * setPageNumber.
     */
    @Override
    public void setDocument(DocumentId documentId) {

        if (documentId == null) {
            this.metadataLabel.setText(""); //$NON-NLS-1$
            this.fbackButton.setEnabled(false);
            this.backButton.setEnabled(false);
            this.forwardButton.setEnabled(false);
            this.fforwardButton.setEnabled(false);
            this.pageSelector.setEnabled(false);
        } else {
            this.pageSelector.setEnabled(true);
        }
    }

    /**
     * Rebuilds the metadata label for the page at the combo's position. Page ids are sorted with
     * the ordering setPageCount uses, so the combo index picks the matching id. The chapter is the
     * first in the list whose pages include that id, or null; the registered MetadataFormatter
     * turns document, chapter and page into the text. Any exception is logged and leaves the
     * previous text.
     */
    @Override
    public void reset() {
        if (Application.getDocumentView() == null) {
            return;
        }
        DocumentId documentId = Application.getDocumentView().getDocumentId();
        if (documentId != null) {
            try {
                MetadataFormatter documentRenderer = (MetadataFormatter) ModuleRegistry
                        .getModule().getComponent(MetadataFormatter.class);

                String text = ""; //$NON-NLS-1$

                List<PageId> pagesInArticle = DocumentData
                        .getPageIds(documentId);
                TreeSet<PageId> sortedArticlePageIds = new TreeSet<PageId>(pagesInArticle);
                List<PageId> sortedArticlePagesList = new ArrayList<PageId>(
                        sortedArticlePageIds);
                // Throws when the combo index lies outside the sorted list, for instance -1 with
                // nothing selected; the catch below logs it.
                PageId currentPageId = sortedArticlePagesList
                        .get(this.getCurrentPage());
                Map<PageId, PageInfo> pageInfos = DocumentData
                        .getPageInfos(documentId);

                DocumentInfo articleInfo = DocumentData.getDocumentInfo(
                        documentId);
                ChapterInfo currentChapterInfo = null;

                PageInfo currentPageInfo = pageInfos.get(currentPageId);

                List<ChapterInfo> chapterInfos = DocumentData.getChapterInfos(
                        documentId);
                for (ChapterInfo chapterInfo : chapterInfos) {
                    if (chapterInfo.getPageIds().contains(currentPageId)) {
                        currentChapterInfo = chapterInfo;
                        break;
                    }
                }
                text = documentRenderer.formatLabel(articleInfo,
                        currentChapterInfo, currentPageInfo);
                this.metadataLabel.setText(text);
            } catch (Exception e) {
                LOG.error("", e); //$NON-NLS-1$
            }
        }
    }

    /**
     * Receives the zero-based position of the shown hit and the hit count. Tooltips use one-based
     * numbers: previous names hit currentPos and next names hit currentPos + 2. Example: position
     * 2 with 5 hits enables both and labels previous as hit 2 and next as hit 4; position 4
     * disables next.
     */
    @Override
    public void setDimensions(int currentPos, int hitCount) {
        if (currentPos == 0) {
            this.previousResultButton.setEnabled(false);
            this.previousResultButton.setToolTipText(
                    Messages.getString("CImagePanel.previoussearchresult")); //$NON-NLS-1$
        } else {
            this.previousResultButton.setEnabled(true);
            this.previousResultButton.setToolTipText("<html>" //$NON-NLS-1$
                    + Messages.getString("CImagePanel.show") + currentPos //$NON-NLS-1$
                    + Messages.getString("CImagePanel.of") + hitCount + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (currentPos == (hitCount - 1)) {
            this.nextResultButton.setEnabled(false);
            this.nextResultButton.setToolTipText(
                    Messages.getString("CImagePanel.nextsearchresult")); //$NON-NLS-1$
        } else {
            this.nextResultButton.setEnabled(true);
            this.nextResultButton.setToolTipText("<html>" //$NON-NLS-1$
                    + Messages.getString("CImagePanel.show") + (currentPos + 2) //$NON-NLS-1$
                    + Messages.getString("CImagePanel.of") + hitCount + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * True only when the whole string is one or more ASCII digits; an empty string fails.
     */
    private boolean isNumeric(String toTest) {
        return Pattern.compile("[0-9]{1,}").matcher(toTest).matches(); //$NON-NLS-1$
    }

    /**
     * Dispatches on the action command, ignoring case. Page commands first move the combo through
     * setPosition, which clamps and suppresses item handling, then read the resulting index back
     * so the viewer opens and selects the clamped page. Any exception not caught inside a branch
     * is logged and shown to the user.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getActionCommand().equalsIgnoreCase("fback")) //$NON-NLS-1$
            {
                this.setPosition(0);
                Application.getDocumentView().getImageViewerPanel().openPageAt(
                        this.pageSelector.getSelectedIndex());
                Application.getDocumentView().select(
                        this.pageSelector.getSelectedIndex());

            } else if (e.getActionCommand().equalsIgnoreCase("back")) //$NON-NLS-1$
            {
                this.setPosition(this.pageSelector.getSelectedIndex()
                        - this.pageStep);
                Application.getDocumentView().getImageViewerPanel().openPageAt(
                        this.pageSelector.getSelectedIndex());
                Application.getDocumentView().select(
                        this.pageSelector.getSelectedIndex());
            } else if (e.getActionCommand().equalsIgnoreCase("back1")) //$NON-NLS-1$
            {
                this.setPosition(this.pageSelector.getSelectedIndex() - 1);
                Application.getDocumentView().getImageViewerPanel().openPageAt(
                        this.pageSelector.getSelectedIndex());
                Application.getDocumentView().select(
                        this.pageSelector.getSelectedIndex());
            } else if (e.getActionCommand().equalsIgnoreCase("forward")) //$NON-NLS-1$
            {
                // From the first page "forward" moves a single page even in two-page mode, and
                // pageStep after that: with pageStep 2 the indices go 0, 1, 3, 5.
                if (this.pageSelector.getSelectedIndex() == 0) {
                    this.setPosition(this.pageSelector
                            .getSelectedIndex() + 1);
                } else {
                    this.setPosition(this.pageSelector
                            .getSelectedIndex() + this.pageStep);
                }
                Application.getDocumentView().getImageViewerPanel().openPageAt(
                        this.pageSelector.getSelectedIndex());
                Application.getDocumentView().select(
                        this.pageSelector.getSelectedIndex());

            } else if (e.getActionCommand().equalsIgnoreCase("forward1")) //$NON-NLS-1$
            {
                this.setPosition(this.pageSelector.getSelectedIndex() + 1);
                Application.getDocumentView().getImageViewerPanel().openPageAt(
                        this.pageSelector.getSelectedIndex());
                Application.getDocumentView().select(
                        this.pageSelector.getSelectedIndex());
            } else if (e.getActionCommand().equalsIgnoreCase("fforward")) //$NON-NLS-1$
            {
                this.setPosition(this.pageSelector.getItemCount() - 1);
                Application.getDocumentView().getImageViewerPanel().openPageAt(
                        this.pageSelector.getSelectedIndex());
                Application.getDocumentView().select(
                        this.pageSelector.getSelectedIndex());
            } else if (e.getActionCommand().equalsIgnoreCase("results")) //$NON-NLS-1$
            {
                // The results and new-search buttons only switch the application's view mode.
                Application.setViewMode(ViewMode.RESULT);
            } else if (e.getActionCommand().equalsIgnoreCase("newsearch")) //$NON-NLS-1$
            {
                Application.setViewMode(ViewMode.SEARCH);
            } else if (e.getActionCommand().equalsIgnoreCase("backres")) //$NON-NLS-1$
            {
                // Result-stepping errors are shown here and do not reach the outer log.
                try {
                    Application.showPreviousResult();
                } catch (Exception ex) {
                    Application.showError(ex);
                }
            } else if (e.getActionCommand().equalsIgnoreCase("forwardres")) //$NON-NLS-1$
            {
                try {
                    Application.showNextResult();
                } catch (Exception ex) {
                    Application.showError(ex);
                }
            } else if (e.getActionCommand().equalsIgnoreCase("turnleft")) //$NON-NLS-1$
            {
                Application.getDocumentView().getImageViewerPanel().rotate(-90);
            } else if (e.getActionCommand().equalsIgnoreCase("turnright")) //$NON-NLS-1$
            {
                Application.getDocumentView().getImageViewerPanel().rotate(90);
            } else if (e.getActionCommand().equalsIgnoreCase("print")) {
                // The print and both download dialogs receive the main frame, the current document
                // and the page the image viewer shows.
                DocumentId documentId = Application.getDocumentView().getDocumentId();
                new PrintDialog(
                        Application.getMainFrame(), true, documentId,
                        Application.getDocumentView().getImageViewerPanel().getPageId()).setVisible(true);
            } else if (e.getActionCommand().equalsIgnoreCase("download")) {
                DocumentId documentId = Application.getDocumentView().getDocumentId();
                new DownloadDialog(
                        Application.getMainFrame(), true, documentId,
                        Application.getDocumentView().getImageViewerPanel().getPageId()).setVisible(true);
            } else if (e.getActionCommand().equalsIgnoreCase("downloadtext")) {
                DocumentId documentId = Application.getDocumentView().getDocumentId();
                new DownloadTextDialog(
                        Application.getMainFrame(), true, documentId,
                        Application.getDocumentView().getImageViewerPanel().getPageId()).setVisible(true);
            } else if (e.getActionCommand().equalsIgnoreCase("feedback")) {
                // The feedback template gets the media number filled in and opens in the system's
                // default browser through Desktop.
                URI feedbackUri = this.buildFeedbackUri(this.feedbackUrl);
                Desktop.getDesktop().browse(feedbackUri);
            } else if (e.getActionCommand().equalsIgnoreCase("showmetadata")) {
                new MetadataDialog(
                        Application.getMainFrame(), DocumentData
                        .getDocumentInfo(Application.getDocumentView().getDocumentId()));

            }
        } catch (Exception ex) {
            LOG.error("", ex); //$NON-NLS-1$
            Application.showError(ex);
        }

    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Only SELECTED events count; a selection change also fires DESELECTED for the old item,
        // which is ignored.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            Object source = e.getSource();

            if (source.equals(this.pageSelector)) {

                // Selections made by toolbar code, including the setSelectedIndex call further
                // down, arrive here with the thread in controlling and are skipped.
                if (this.controlling.contains(Thread.currentThread())) {
                    return;
                }
                try {
                    this.controlling.add(Thread.currentThread());
                    // Busy cursor and the controlling mark are both undone in finally.
                    Application.setBusyCursor(true);

                    int selectedIndex = -1;

                    JComboBox pageSelection = (JComboBox) source;

                    String stringSelected = (String) pageSelection
                            .getSelectedItem();

                    // Entries have the form "number: name". Text with a colon is read by its part
                    // before the first colon as a one-based number; text without one is matched
                    // against the digits in each entry's name.
                    int idx = stringSelected.indexOf(':');

                    if (idx == -1) {
                        int itemCount = pageSelection.getItemCount();
                        for (int i = 0; i < itemCount; i++) {
                            String currentItem = (String) pageSelection
                                    .getItemAt(i);
                            // Drops everything up to the last ": " and then each non-digit,
                            // leaving the digits of the page name. Example: "3: Page 12" becomes
                            // "12", so typing 12 selects index 2, the entry whose name holds 12,
                            // not the twelfth entry.
                            currentItem = currentItem.replaceAll(".*: ", ""); //$NON-NLS-1$ //$NON-NLS-2$
                            currentItem = currentItem.replaceAll("[^0-9]", ""); //$NON-NLS-1$ //$NON-NLS-2$
                            if (currentItem
                                    .equalsIgnoreCase(stringSelected)) {
                                selectedIndex = i;
                                break;
                            }
                        }
                    } else {
                        // Example: "12: Title" with 20 entries gives index 11; a prefix that is
                        // not all digits, or a number outside 1 to the entry count, leaves
                        // selectedIndex at -1.
                        String subString = stringSelected.substring(0, idx);
                        if (this.isNumeric(subString)) {
                            int index = Integer.parseInt(subString) - 1;
                            if (index >= 0 && index < pageSelection.getItemCount()) {
                                selectedIndex = index;
                            }
                        }
                    }

                    if (selectedIndex != -1) {
                        // Re-selects the resolved entry so the combo shows its full text instead
                        // of what was typed; the nested item event is skipped through controlling.
                        pageSelection.setSelectedIndex(selectedIndex);

                        // The viewer's current page is compared one-based, so the page is opened
                        // and selected only when it differs from the chosen entry.
                        if (Application.getDocumentView().getImageViewerPanel()
                                .getCurrentPage() - 1 != selectedIndex) {
                            Application.getDocumentView().getImageViewerPanel()
                                    .openPageAt(selectedIndex);
                            Application.getDocumentView().select(
                                    selectedIndex);
                        }
                        this.pageSelector.setFocusable(false);
                        this.pageSelector.setEditable(false);
                        this.pageSelector.setFocusable(true);
                        this.pageSelector.setEditable(true);
                    } else {
                        // Unresolvable input shows an error naming the typed text and puts the
                        // combo back on the viewer's page, converting its one-based number to an
                        // index.
                        MessageDialogs.showMessage(
                                pageSelection, stringSelected
                                        + Messages
                                        .getString("CPageNavigationToolBar.isnotavalidpagenumber"), //$NON-NLS-1$
                                Messages.getString("CPageNavigationToolBar.errortitle"), //$NON-NLS-1$
                                JOptionPane.ERROR_MESSAGE);
                        pageSelection.setSelectedIndex(Application.getDocumentView()
                                .getImageViewerPanel().getCurrentPage() - 1);
                    }
                } finally {
                    Application.setBusyCursor(false);
                    this.controlling.remove(Thread.currentThread());
                }
            }
        }
    }

    /**
     * Registered on the zoom slider and with Messages; slider changes are ignored, since the
     * slider's mouse handlers push the zoom, and only events whose source is a Locale refresh the
     * texts.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        if (!(e.getSource() instanceof JSlider) && e.getSource() instanceof Locale) {
            this.updateTooltips();
        }
    }

    /**
     * Sets tooltips on the controls, including those not placed on the panel, and rebuilds the
     * HTML labels of the results and metadata buttons, then calls reset so the metadata label is
     * formatted anew.
     */
    private void updateTooltips() {
        this.fbackButton.setToolTipText(
                Messages.getString("CImagePanel.firstpage")); //$NON-NLS-1$
        this.backButton.setToolTipText(
                Messages.getString("CImagePanel.previouspage")); //$NON-NLS-1$
        this.forwardButton.setToolTipText(
                Messages.getString("CImagePanel.nextpage")); //$NON-NLS-1$
        this.fforwardButton.setToolTipText(
                Messages.getString("CImagePanel.lastpage")); //$NON-NLS-1$
        this.turnLeftButton.setToolTipText(
                Messages.getString("CImagePanel.turnleft")); //$NON-NLS-1$
        this.turnRightButton.setToolTipText(
                Messages.getString("CImagePanel.turnright")); //$NON-NLS-1$
        this.printButton.setToolTipText(
                Messages.getString("CImageToolBar.print")); //$NON-NLS-1$
        this.downloadButton.setToolTipText(
                Messages.getString("CImageToolBar.download")); //$NON-NLS-1$
        this.downloadTextButton.setToolTipText(
                Messages.getString("CImageToolBar.downloadtext")); //$NON-NLS-1$
        this.originalSizeButton.setToolTipText(
                Messages.getString("CImagePanel.originalsize")); //$NON-NLS-1$
        this.fitPageButton.setToolTipText(
                Messages.getString("CImagePanel.topageheight")); //$NON-NLS-1$
        this.fitWidthButton.setToolTipText(
                Messages.getString("CImagePanel.topagewidth")); //$NON-NLS-1$
        this.twoPageViewButton.setToolTipText(Messages.getString("CImagePanel.toggleOneTwoPageView")); //$NON-NLS-1$
        this.switchViewButton.setToolTipText(
                Messages.getString("CImagePanel.switchview")); //$NON-NLS-1$
        this.newSearchButton.setToolTipText(
                Messages.getString("CImageToolBar.newsearch")); //$NON-NLS-1$
        this.previousResultButton.setToolTipText(
                Messages.getString("CImagePanel.previoussearchresult")); //$NON-NLS-1$
        this.searchResultsButton.setToolTipText(
                Messages.getString("CImagePanel.showsearchresult")); //$NON-NLS-1$
        this.nextResultButton.setToolTipText(
                Messages.getString("CImagePanel.nextsearchresult")); //$NON-NLS-1$
        this.feedbackButton.setToolTipText(
                Messages.getString("CImageToolBar.feedback")); //$NON-NLS-1$
        this.zoomSlider.setToolTipText(
                Messages.getString("CImageToolBar.imagezoomslider")); //$NON-NLS-1$
        this.pageSelector.setToolTipText(
                Messages.getString("CImageToolBar.pageselection")); //$NON-NLS-1$
        this.searchResultsButton.setText("<html>" + //$NON-NLS-1$
                "<font face=\"arial\" size=\"-2\" color=\"#FFFFFF\"><b>" //$NON-NLS-1$
                + Messages.getString("CImageToolBar.searchresults") //$NON-NLS-1$
                + "</b></font></html>"); //$NON-NLS-1$
        this.metadataButton.setText("<html>" + //$NON-NLS-1$
                "<font face=\"arial\" size=\"-1\" color=\"#FFFFFF\"><b>" //$NON-NLS-1$
                + Messages.getString("CImageToolBar.metadata") //$NON-NLS-1$
                + "</b></font></html>"); //$NON-NLS-1$

        this.reset();
    }

    /**
     * Replaces each literal ${medianumber} in the template with the current document's media
     * number and parses the result; a template without the placeholder is used as it is. Example:
     * a template ending in m=${medianumber} with media number 123 ends in m=123. URI.create throws
     * IllegalArgumentException on invalid syntax, which actionPerformed catches.
     */
    private URI buildFeedbackUri(String feedbackUrl) throws Exception {
        String url = feedbackUrl;

        DocumentInfo documentInfo = DocumentData
                .getDocumentInfo(
                        Application.getDocumentView()
                                .getDocumentId());

        url = url.replaceAll("\\$\\{medianumber\\}", documentInfo //$NON-NLS-1$
                .getMediaNumber());

        return URI.create(url);
    }
}
