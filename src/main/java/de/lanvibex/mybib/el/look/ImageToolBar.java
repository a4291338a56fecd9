/*
 * Builds and runs the viewer's page toolbar: a three-row form panel with page navigation, an
 * editable page selector, a zoom slider and zoom-mode toggles, rotation, optional print, download,
 * feedback and search-result buttons, and a metadata label for the current page. Button clicks
 * arrive at actionPerformed as command strings, and selector choices arrive at itemStateChanged;
 * both drive the viewer through Viewer.getDocumentView(). The viewer reports back through
 * setPageCount, setPageNumber, setPosition and setDimensions, and through the listener from
 * getChangeListener, which handles zoom, page-scroll and chapter-scroll events. The controlling
 * thread set marks selector changes made from code, so itemStateChanged does not treat them as
 * user choices. setPageCount must fill the selector before positions or page numbers can select
 * anything.
 */
package de.lanvibex.mybib.el.look;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.looks.common.ComboBoxEditorTextField;

import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.el.viewer.Viewer.ViewMode;
import de.lanvibex.mybib.el.viewer.Viewer.WindowMode;
import de.lanvibex.mybib.el.chapter.ChapterId;
import de.lanvibex.mybib.el.chapter.ChapterInfo;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.el.print.DownloadTextDialog;
import de.lanvibex.mybib.el.print.PdfDownloadDialog;
import de.lanvibex.mybib.el.print.PrintDialog;
import de.lanvibex.mybib.dialogs.MetadataListDialog;
import de.lanvibex.mybib.el.document.DocumentData;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.document.PageInfo;
import de.lanvibex.mybib.el.laf.DocumentRenderer;
import de.lanvibex.mybib.plugin.ServiceLocator;
import de.lanvibex.mybib.cache.DialogHelper;
import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.el.pageview.ImageViewerPanel;
import de.lanvibex.mybib.el.pageview.PageNavigator;
import de.lanvibex.mybib.el.pageview.ViewerControl.ChapterScrollEvent;
import de.lanvibex.mybib.el.pageview.ViewerControl.PageScrollEvent;
import de.lanvibex.mybib.el.pageview.ViewerControl.ZoomEvent;
import de.lanvibex.mybib.el.pageview.ViewerControl.ZoomMode;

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
import java.util.regex.Matcher;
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
 * Serves as the viewer's PageNavigator and is also its own listener for button commands, selector
 * item events, and change events from Messages and the zoom slider.
 */
public class ImageToolBar implements PageNavigator, ActionListener, ItemListener, ChangeListener
{
  private static final Log      LOG = LogFactory.getLog(ImageToolBar.class);

  private JPanel                toolbarPanel  = new JPanel();
  private PanelBuilder          panelBuilder;
  private ButtonGroup           buttonGroup   = new ButtonGroup();
  private JButton               firstPageButton;
  private JButton               previousPageButton;
  private JButton               nextPageButton;
  private JButton               lastPageButton;
  public JComboBox              pageComboBox;
  private JButton               turnLeftButton;
  private JButton               turnRightButton;
  private JButton               printButton;
  private JButton               downloadButton;
  private JButton               downloadTextButton;
  private String                feedbackUrl;
  private JButton               feedbackButton;
  private JToggleButton         originalSizeButton;
  private JToggleButton         fitPageButton;
  private JToggleButton         fitWidthButton;
  private JToggleButton         twoPageToggle;
  private JSlider               zoomSlider;
  private JLabel                metadataLabel;
  private JButton               metadataButton;
  private JButton               viewSwitchButton;
  private JButton               newSearchButton;
  private JButton               previousResultButton;
  private JButton               searchResultsButton;
  private JButton               nextResultButton;
  /**
   * Read from settings in the constructor. When false, the four search buttons are created but
   * never added to the layout.
   */
  private boolean               searchEnabled = false;
  /**
   * Read from settings in the constructor. When false, the two-page toggle is created but never
   * added to the layout.
   */
  private boolean               twoPageView   = false;
  /**
   * Number of pages a normal forward or back move covers: 2 while the two-page toggle is selected,
   * 1 otherwise. Right-click moves and the first forward step from index 0 ignore it.
   */
  private int                   pageStep      = 1;
  /**
   * The two icons twoPageToggle swaps between when it is selected and deselected.
   */
  private ImageIcon             iconNormal    = null;
  private ImageIcon             iconTwoPage   = null;
  /**
   * Threads that are currently changing the page selector from code. While a thread is in this
   * set, itemStateChanged returns early for the selection events that thread raises, so a
   * programmatic selection neither reopens pages nor shows the invalid-page dialog. Each setter
   * adds the thread and removes it again in a finally block.
   */
  private Set<Thread>           controlling   = new HashSet<Thread>();
  /**
   * Built at the end of initComponents and handed out by getChangeListener.
   */
  private ChangeListener        listener;

  /**
   * Order matters here. Settings are read before initComponents because they decide which buttons
   * get laid out. setDocument(null) runs after it, so the navigation buttons and the selector
   * already exist when they are disabled.
   */
  public ImageToolBar(final ImageViewerPanel viewerPanel)
  {
    getPanel().setName("imagetoolbar");
    getPanel().setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    getPanel().setBackground(Color.white);
    getPanel().setFocusable(false);

    searchEnabled = Settings.getBoolean("el.viewer.search.enabled", false);
    twoPageView = Settings.getBoolean("el.viewer.toolbar.twopageview", false);

    initComponents();

    setDocument(null);

    getPanel().setVisible(true);

    // Registers for Messages changes; stateChanged refreshes the tooltips when the event source is
    // a Locale.
    Messages.addChangeListener(this);

    // Keeps the search-result buttons in step with the content view. With no results, all three
    // are disabled. With results, only the results button is enabled; enabling previous and next
    // is left to setDimensions.
    Viewer.getContentView().addChangeListener(new ChangeListener()
    {
      @Override
      public void stateChanged(final ChangeEvent e)
      {
        if (Viewer.getResultView().getNumberOfResults() == 0)
        {
          searchResultsButton.setEnabled(false);
          previousResultButton.setEnabled(false);
          nextResultButton.setEnabled(false);
        }
        else
        {
          searchResultsButton.setEnabled(true);
        }

        searchResultsButton.setBackground(Color.WHITE);

        searchResultsButton.setSelected(false);
      }
    });
  }

  @Override
  public JPanel getPanel()
  {
    return toolbarPanel;
  }

  /**
   * Creates every control, wires it to this toolbar or to an inline listener, and places it in the
   * form; the viewer-facing change listener is built last. Components are created even when
   * settings keep them off the panel, because updateTooltips touches all of them.
   */
  private void initComponents()
  {
    iconNormal = Viewer.getTheme().singlePageIcon();
    iconTwoPage = Viewer.getTheme().twoPagesIcon();
    
    // The layout has 43 columns. Controls sit on the even columns 2 to 42 of row 3, with spacing
    // columns between them, and columns 12, 23, 27 and 33 grow. A control left out by settings
    // leaves its pref column empty, so that column takes no width. Row 1 holds the metadata line,
    // row 2 the 6dlu spacer line and row 4 the bottom padding.
    FormLayout layout = new FormLayout(
        "0dlu, pref, 2dlu, pref, 3dlu, pref, 3dlu, pref, 2dlu, pref, 10dlu, center:50dlu:grow, 10dlu, right:pref, 2dlu, right:pref, 2dlu, right:pref, 2dlu, right:pref, 2dlu, right:pref, pref:grow, pref, 2dlu, pref, pref:grow, pref, 2dlu, pref, 2dlu, pref, pref:grow, pref, 5dlu, pref, 1px, pref, 1px, pref, 1dlu, pref, 0dlu",
        "center:pref, top:6dlu, pref, 5dlu");

    panelBuilder = new PanelBuilder(layout, getPanel());
    CellConstraints cc = new CellConstraints();

    firstPageButton = new JButton(Viewer.getTheme().firstPageIcon());
    firstPageButton.setBackground(Color.WHITE);
    firstPageButton.setOpaque(false);
    firstPageButton.setBorder(null);
    // fback and fforward reach actionPerformed through an ActionListener. The previous and next
    // buttons get no ActionListener and are driven only by their mouse listeners below.
    firstPageButton.setActionCommand("fback");
    firstPageButton.addActionListener(this);
    firstPageButton.setDisabledIcon(Viewer.getTheme().toImageIcon(firstPageButton.getIcon()));
    firstPageButton.setFocusable(false);

    previousPageButton = new JButton(Viewer.getTheme().previousPageIcon());
    previousPageButton.setBackground(Color.WHITE);
    previousPageButton.setOpaque(false);
    previousPageButton.setBorder(null);
    previousPageButton.setActionCommand("back");
    previousPageButton.setDisabledIcon(Viewer.getTheme().toImageIcon(previousPageButton.getIcon()));
    previousPageButton.setFocusable(false);
    // A left click steps back by pageStep through the back command. A right click (BUTTON3) sends
    // back1, which is a one-page step even in two-page mode.
    previousPageButton.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        if (e.getButton() == MouseEvent.BUTTON1)
        {
          ImageToolBar.this.actionPerformed(new ActionEvent(nextPageButton, e.getID(), "back"));
        }
        else if (e.getButton() == MouseEvent.BUTTON3)
        {
          ImageToolBar.this.actionPerformed(new ActionEvent(nextPageButton, e.getID(), "back1"));
        }
      }
    });

    nextPageButton = new JButton(Viewer.getTheme().nextPageIcon());
    nextPageButton.setBackground(Color.WHITE);
    nextPageButton.setOpaque(false);
    nextPageButton.setBorder(null);
    nextPageButton.setActionCommand("forward");
    nextPageButton.setDisabledIcon(Viewer.getTheme().toImageIcon(nextPageButton.getIcon()));
    nextPageButton.setFocusable(false);
    // A left click sends forward, which moves by pageStep. A right click sends forward1, which
    // always moves one page.
    nextPageButton.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        if (e.getButton() == MouseEvent.BUTTON1)
        {
          ImageToolBar.this.actionPerformed(new ActionEvent(nextPageButton, e.getID(), "forward"));
        }
        else if (e.getButton() == MouseEvent.BUTTON3)
        {
          ImageToolBar.this.actionPerformed(new ActionEvent(nextPageButton, e.getID(), "forward1"));
        }
      }
    });

    lastPageButton = new JButton(Viewer.getTheme().lastPageIcon());
    lastPageButton.setBackground(Color.WHITE);
    lastPageButton.setOpaque(false);
    lastPageButton.setBorder(null);
    lastPageButton.setActionCommand("fforward");
    lastPageButton.addActionListener(this);
    lastPageButton.setDisabledIcon(Viewer.getTheme().toImageIcon(lastPageButton.getIcon()));
    lastPageButton.setFocusable(false);

    // setPageCount fills the items as "number: name". The box is editable so a user can type a
    // page number, which itemStateChanged then parses.
    pageComboBox = new JComboBox<String>();
    pageComboBox.setBorder(null);
    pageComboBox.setEditable(true);
    pageComboBox.addItemListener(this);
    pageComboBox.setFocusable(true);
    pageComboBox.setToolTipText(Messages.getString("CImageToolBar.pageselection"));
    // Clearing the editor on focus gain lets the user type a number without first deleting the
    // current entry. On focus loss, the selected item's text is put back, so an abandoned entry
    // does not stay visible.
    pageComboBox.getEditor().getEditorComponent().addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusGained(FocusEvent e)
      {
        ((ComboBoxEditorTextField) pageComboBox.getEditor().getEditorComponent()).setText("");
        super.focusGained(e);
      }

      @Override
      public void focusLost(FocusEvent e)
      {
        String text = (String) pageComboBox.getSelectedItem();
        ((ComboBoxEditorTextField) pageComboBox.getEditor().getEditorComponent()).setText(text);
        super.focusLost(e);
      }
    });

    turnLeftButton = new JButton(Viewer.getTheme().rotateLeftIcon());
    turnLeftButton.setBackground(Color.WHITE);
    turnLeftButton.setOpaque(false);
    turnLeftButton.setBorder(null);
    turnLeftButton.setActionCommand("turnleft");
    turnLeftButton.addActionListener(this);

    turnRightButton = new JButton(Viewer.getTheme().rotateRightIcon());
    turnRightButton.setBackground(Color.WHITE);
    turnRightButton.setOpaque(false);
    turnRightButton.setBorder(null);
    turnRightButton.setActionCommand("turnright");
    turnRightButton.addActionListener(this);

    printButton = new JButton(new ImageIcon(Resources.class.getResource("button_print.png")));
    printButton.setBackground(Color.WHITE);
    printButton.setOpaque(false);
    printButton.setBorder(null);
    printButton.setActionCommand("print");
    printButton.addActionListener(this);

    downloadButton = new JButton(new ImageIcon(Resources.class.getResource("button_download.png")));
    downloadButton.setBackground(Color.WHITE);
    downloadButton.setOpaque(false);
    downloadButton.setBorder(null);
    downloadButton.setActionCommand("download");
    downloadButton.addActionListener(this);

    downloadTextButton = new JButton(new ImageIcon(Resources.class.getResource("button_download_txt.png")));
    downloadTextButton.setBackground(Color.WHITE);
    downloadTextButton.setOpaque(false);
    downloadTextButton.setBorder(null);
    downloadTextButton.setActionCommand("downloadtext");
    downloadTextButton.addActionListener(this);

    feedbackButton = new JButton(new ImageIcon(Resources.class.getResource("button_feedback.png")));
    feedbackButton.setBackground(Color.WHITE);
    feedbackButton.setOpaque(false);
    feedbackButton.setBorder(null);
    feedbackButton.setActionCommand("feedback");
    feedbackButton.addActionListener(this);

    originalSizeButton = new JToggleButton(Viewer.getTheme().originalSizeIcon());
    originalSizeButton.setBackground(Color.WHITE);
    originalSizeButton.setOpaque(false);
    originalSizeButton.setBorder(null);
    // Each zoom-mode toggle sets the viewer's mode and then reads back the zoom the viewer
    // computed, so the slider shows the resulting value.
    originalSizeButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        Viewer.getDocumentView().getViewer().setZoomMode(ZoomMode.STANDARD);
        zoomSlider.setValue(Viewer.getDocumentView().getViewer().getZoom());
      }
    });

    fitPageButton = new JToggleButton(Viewer.getTheme().fitPageIcon());
    fitPageButton.setBackground(Color.WHITE);
    fitPageButton.setOpaque(false);
    fitPageButton.setBorder(null);
    fitPageButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        Viewer.getDocumentView().getViewer().setZoomMode(ZoomMode.FIT_PAGE);
        zoomSlider.setValue(Viewer.getDocumentView().getViewer().getZoom());
      }
    });

    fitWidthButton = new JToggleButton(Viewer.getTheme().fitWidthIcon());
    fitWidthButton.setBackground(Color.WHITE);
    fitWidthButton.setOpaque(false);
    fitWidthButton.setBorder(null);
    fitWidthButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        Viewer.getDocumentView().getViewer().setZoomMode(ZoomMode.FIT_WIDTH);
        zoomSlider.setValue(Viewer.getDocumentView().getViewer().getZoom());
      }
    });

    // The group makes the three zoom-mode toggles mutually exclusive; the change listener below
    // clears it when the viewer reports a mode without a button.
    buttonGroup.add(originalSizeButton);
    buttonGroup.add(fitPageButton);
    buttonGroup.add(fitWidthButton);

    twoPageToggle = new JToggleButton(iconNormal);
    twoPageToggle.setBackground(Color.WHITE);
    twoPageToggle.setOpaque(false);
    twoPageToggle.setBorder(null);
    // Switches the viewer's article mode and the step size together. Selected means two-page steps
    // and the two-page icon; deselected returns to single steps and the normal icon.
    twoPageToggle.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        if (twoPageToggle.isSelected())
        {
          Viewer.getDocumentView().getViewer().setArticleMode(true);
          pageStep = 2;
          twoPageToggle.setIcon(iconTwoPage);
        }
        else
        {
          Viewer.getDocumentView().getViewer().setArticleMode(false);
          pageStep = 1;
          twoPageToggle.setIcon(iconNormal);
        }
      }
    });

    viewSwitchButton = new JButton(Viewer.getTheme().maximizeIcon());
    viewSwitchButton.setBackground(Color.WHITE);
    viewSwitchButton.setOpaque(false);
    viewSwitchButton.setBorder(null);
    viewSwitchButton.setMultiClickThreshhold(0);
    // From window mode NONE, a right click selects DESKTOP and any other button selects WINDOW,
    // and the icon changes to restore. From any other mode, a click returns to NONE with the
    // maximize icon.
    viewSwitchButton.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        if (Viewer.getInstance().getWindowMode() == WindowMode.NONE)
        {
          if (e.getButton() == MouseEvent.BUTTON3)
          {
            Viewer.setWindowMode(WindowMode.DESKTOP);
          }
          else
          {
            Viewer.setWindowMode(WindowMode.WINDOW);
          }
          viewSwitchButton.setIcon(Viewer.getTheme().restoreIcon());
        }
        else
        {
          Viewer.setWindowMode(WindowMode.NONE);
          viewSwitchButton.setIcon(Viewer.getTheme().maximizeIcon());
        }
        viewSwitchButton.setOpaque(false);
      }
    });

    // The range is 10 to 200, in the same units as the viewer's getZoom and zoomTo. The slider's
    // ChangeListener is this toolbar, whose stateChanged ignores slider events. Zoom changes
    // therefore reach the viewer only through the drag and click handlers below, which switch the
    // viewer to FREE mode before zooming.
    zoomSlider = new JSlider(10, 200);
    zoomSlider.addChangeListener(this);
    zoomSlider.setOpaque(false);
    zoomSlider.setMinorTickSpacing(10);
    zoomSlider.setMajorTickSpacing(20);
    zoomSlider.setFocusable(false);
    zoomSlider.setToolTipText(Messages.getString("CImageToolBar.imagezoomslider"));
    zoomSlider.addMouseMotionListener(new MouseMotionAdapter()
    {
      @Override
      public void mouseDragged(MouseEvent e)
      {
        Viewer.getDocumentView().getViewer().setZoomMode(ZoomMode.FREE);
        Viewer.getDocumentView().getViewer().zoomTo(zoomSlider.getValue());
      }
    });
    zoomSlider.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        Viewer.getDocumentView().getViewer().setZoomMode(ZoomMode.FREE);
        Viewer.getDocumentView().getViewer().zoomTo(zoomSlider.getValue());

      }
    });

    metadataLabel = new JLabel("");

    ImageIcon searchResultPressedIcon = new ImageIcon(Resources.class.getResource("button_searchresult_bg_click.png"));
    ImageIcon searchResultRolloverIcon = new ImageIcon(Resources.class.getResource("button_searchresult_bg_hover.png"));
    ImageIcon searchResultIcon = new ImageIcon(Resources.class.getResource("button_searchresult_bg.png"));

    // The HTML text draws the caption in white bold on the button's background icons;
    // updateTooltips rebuilds it when the language changes.
    metadataButton = new JButton("<html><font face=\"arial\" size=\"-1\" color=\"#FFFFFF\"><b>"
        + Messages.getString("CImageToolBar.metadata") + "</b></font></html>");
    metadataButton.setVerticalTextPosition(JButton.CENTER);
    metadataButton.setHorizontalTextPosition(JButton.CENTER);
    ImageIcon metadataIcon = new ImageIcon(Resources.class.getResource("button_l_bg.png"));
    ImageIcon metadataRolloverIcon = new ImageIcon(Resources.class.getResource("button_l_bg_hover.png"));
    ImageIcon metadataPressedIcon = new ImageIcon(Resources.class.getResource("button_l_bg_click.png"));
    metadataButton.setIcon(metadataIcon);
    metadataButton.setRolloverIcon(metadataRolloverIcon);
    metadataButton.setPressedIcon(metadataPressedIcon);

    metadataButton.setForeground(Color.WHITE);
    metadataButton.setBorder(null);
    metadataButton.setActionCommand("showmetadata");
    metadataButton.addActionListener(this);

    // Draws the one-pixel line in the theme border color; it spans all 43 columns in row 2.
    JPanel spacerPanel = new JPanel();
    spacerPanel.setBackground(Viewer.getTheme().borderColor());
    spacerPanel.setPreferredSize(new Dimension(10, 1));

    ImageIcon newSearchIcon = new ImageIcon(Resources.class.getResource("button_search.png"));
    newSearchButton = new JButton(newSearchIcon);
    newSearchButton.setBackground(Color.WHITE);
    newSearchButton.setBorder(null);
    newSearchButton.setActionCommand("newsearch");
    newSearchButton.addActionListener(this);

    ImageIcon previousResultIcon = new ImageIcon(Resources.class.getResource("button_result_back.png"));
    ImageIcon previousResultRolloverIcon = new ImageIcon(Resources.class.getResource("button_result_back_hover.png"));
    ImageIcon previousResultPressedIcon = new ImageIcon(Resources.class.getResource("button_result_back_click.png"));

    ImageIcon nextResultIcon = new ImageIcon(Resources.class.getResource("button_result_next.png"));
    ImageIcon nextResultRolloverIcon = new ImageIcon(Resources.class.getResource("button_result_next_hover.png"));
    ImageIcon nextResultPressedIcon = new ImageIcon(Resources.class.getResource("button_result_next_click.png"));

    previousResultButton = new JButton(previousResultIcon);
    previousResultButton.setPressedIcon(previousResultPressedIcon);
    previousResultButton.setRolloverIcon(previousResultRolloverIcon);
    previousResultButton.setBackground(Color.WHITE);
    previousResultButton.setBorder(null);
    previousResultButton.setActionCommand("backres");
    previousResultButton.addActionListener(this);
    previousResultButton.setDisabledIcon(Viewer.getTheme().toImageIcon(previousResultButton.getIcon()));

    searchResultsButton = new JButton("<html><font face=\"arial\" size=\"-2\" color=\"#FFFFFF\"><b>"
        + Messages.getString("CImageToolBar.searchresults") + "</b></font></html>", searchResultIcon);
    searchResultsButton.setVerticalTextPosition(JButton.CENTER);
    searchResultsButton.setHorizontalTextPosition(JButton.CENTER);
    searchResultsButton.setBackground(Color.WHITE);
    searchResultsButton.setBorder(null);
    searchResultsButton.setRolloverIcon(searchResultRolloverIcon);
    searchResultsButton.setPressedIcon(searchResultPressedIcon);
    searchResultsButton.setActionCommand("results");
    searchResultsButton.addActionListener(this);

    nextResultButton = new JButton(nextResultIcon);
    nextResultButton.setRolloverIcon(nextResultRolloverIcon);
    nextResultButton.setPressedIcon(nextResultPressedIcon);
    nextResultButton.setBackground(Color.WHITE);
    nextResultButton.setBorder(null);
    nextResultButton.setActionCommand("forwardres");
    nextResultButton.addActionListener(this);
    nextResultButton.setDisabledIcon(Viewer.getTheme().toImageIcon(nextResultButton.getIcon()));

    // Navigation, zoom, view-switch and rotation controls are always placed. The two-page toggle,
    // print, PDF download, text download, feedback and search buttons are placed only when their
    // setting is on.
    panelBuilder.add(firstPageButton, cc.xy(2, 3));
    panelBuilder.add(previousPageButton, cc.xy(4, 3));
    panelBuilder.add(pageComboBox, cc.xy(6, 3));
    panelBuilder.add(nextPageButton, cc.xy(8, 3));
    panelBuilder.add(lastPageButton, cc.xy(10, 3));
    panelBuilder.add(zoomSlider, cc.xy(12, 3));
    panelBuilder.add(originalSizeButton, cc.xy(14, 3));
    panelBuilder.add(fitWidthButton, cc.xy(16, 3));
    panelBuilder.add(fitPageButton, cc.xy(18, 3));
    if (twoPageView)
    {
      panelBuilder.add(twoPageToggle, cc.xy(20, 3));
    }
    panelBuilder.add(viewSwitchButton, cc.xy(22, 3));
    panelBuilder.add(turnLeftButton, cc.xy(24, 3));
    panelBuilder.add(turnRightButton, cc.xy(26, 3));
    
    if (Settings.getBoolean("el.viewer.print.enabled", false))
    {
      panelBuilder.add(printButton, cc.xy(28, 3));
    }
    
    if (Settings.getBoolean("el.viewer.download.pdf.enabled", false))
    {
      panelBuilder.add(downloadButton, cc.xy(30, 3));
    }
    
    if (Settings.getBoolean("el.viewer.download.text.enabled", false))
    {
      panelBuilder.add(downloadTextButton, cc.xy(32, 3));
    }
    
    // The feedback button appears only when a URL template is configured; buildFeedbackUri fills
    // in the template when the button is clicked.
    feedbackUrl = Settings.getString("el.viewer.feedback.url", null);
    if (feedbackUrl != null)
    {
      panelBuilder.add(feedbackButton, cc.xy(34, 3));
    }

    JSeparator leftSeparator = new JSeparator(SwingConstants.VERTICAL);
    leftSeparator.setForeground(Color.BLACK);
    leftSeparator.setBackground(null);

    JSeparator rightSeparator = new JSeparator(SwingConstants.VERTICAL);
    rightSeparator.setForeground(Color.BLACK);
    rightSeparator.setBackground(null);

    if (searchEnabled)
    {
      panelBuilder.add(previousResultButton, cc.xy(36, 3));
      panelBuilder.add(searchResultsButton, cc.xy(38, 3));
      panelBuilder.add(nextResultButton, cc.xy(40, 3));
      panelBuilder.add(newSearchButton, cc.xy(42, 3));
    }

    // With the metadata list setting, row 1 holds a nested panel with the label in a growing
    // column and the metadata button beside it. Otherwise, the label alone spans columns 2 to 42.
    if (Settings.getBoolean("el.viewer.metadatalist", false))
    {
      FormLayout metadataLayoutLines = new FormLayout("pref:grow, 5dlu, pref", "pref");
      PanelBuilder metadataBuilderLines = new PanelBuilder(metadataLayoutLines);
      CellConstraints ccMetadataLines = new CellConstraints();

      metadataBuilderLines.add(metadataLabel, ccMetadataLines.xy(1, 1, "fill, center"));
      metadataBuilderLines.add(metadataButton, ccMetadataLines.xy(3, 1, "center, top"));

      panelBuilder.add(metadataBuilderLines.getPanel(), cc.xywh(2, 1, 41, 1, "fill, top"));
    }
    else
    {
      panelBuilder.add(metadataLabel, cc.xywh(2, 1, 41, 1, "fill, center"));
    }

    panelBuilder.add(spacerPanel, cc.xywh(1, 2, 43, 1));

    // Result stepping starts disabled; setDimensions enables the buttons once a result position is
    // known.
    previousResultButton.setEnabled(false);
    nextResultButton.setEnabled(false);

    // Sets all tooltips and calls reset, which returns early while no document is shown.
    updateTooltips();

    // Receives the viewer's events. A ZoomEvent copies the zoom into the slider and selects the
    // toggle for the current mode. A PageScrollEvent of +1 or -1 moves by pageStep. A
    // ChapterScrollEvent jumps to the first page of a following chapter, or to the last page of a
    // preceding one.
    listener = new ChangeListener()
    {
      @Override
      public void stateChanged(final ChangeEvent e)
      {
        if (e instanceof ZoomEvent)
        {
          zoomSlider.setValue(((ZoomEvent) e).getZoom());
          // Clearing first means that FREE, or any mode without a button, leaves no toggle
          // selected.
          buttonGroup.clearSelection();
          switch (Viewer.getDocumentView().getViewer().getZoomMode())
          {
            case STANDARD:
              originalSizeButton.setSelected(true);
              break;
            case FIT_PAGE:
              fitPageButton.setSelected(true);
              break;
            case FIT_WIDTH:
              fitWidthButton.setSelected(true);
              break;
            default:
              break;
          }
        }
        else if (e instanceof PageScrollEvent)
        {
          int action = ((PageScrollEvent) e).getPageScrolled();
          // Example: in two-page mode at index 4, +1 moves the selector to index 6, then opens and
          // selects page 6. setPosition clamps the selector index to the list bounds.
          if (action == +1)
          {
            int currentPage = getCurrentPage();
            setPosition(currentPage + pageStep);
            Viewer.getDocumentView().getViewer().openPageAt(currentPage + pageStep);
            Viewer.getDocumentView().select(currentPage + pageStep);
          }
          else if (action == -1)
          {
            int currentPage = getCurrentPage();
            setPosition(currentPage - pageStep);
            Viewer.getDocumentView().getViewer().openPageAt(currentPage - pageStep);
            Viewer.getDocumentView().select(currentPage - pageStep);
          }
        }
        else if (e instanceof ChapterScrollEvent)
        {
          // Finds the chapter holding the current page. The loop has no break, so the last
          // matching chapter in the list wins.
          int currentPage = getCurrentPage();
          List<PageId> pageIds = Viewer.getDocumentView().getDocumentPageIds();
          PageId pageId = pageIds.get(currentPage);

          ChapterInfo currentChapter = null;
          List<ChapterInfo> chapterInfos = Viewer.getDocumentView().getChapterInfos();
          for (ChapterInfo chapterInfo : chapterInfos)
          {
            if (chapterInfo.getPageIds().contains(pageId))
            {
              currentChapter = chapterInfo;
            }
          }
          // If the current page belongs to no chapter, the event ends without moving.
          if (currentChapter == null)
          {
            return;
          }

          int chapterScrolled = ((ChapterScrollEvent) e).getChapterScrolled();

          ChapterInfo nextChapter = null;
          // Siblings are the chapters that share the current chapter's parent, in list order. The
          // event's offset picks the target among them: positive moves forward, negative moves
          // backward.
          List<ChapterId> siblings = findChapterIds(chapterInfos, currentChapter.getParentId());

          int nextIndex = siblings.indexOf(currentChapter.getId()) + chapterScrolled;
          if (nextIndex >= 0 && nextIndex < siblings.size())
          {
            nextChapter = findChapterById(chapterInfos, siblings.get(nextIndex));
          }

          // Limits the upward climb below to ten levels, so a parent chain that never reaches a
          // root cannot loop forever.
          int findAttempts = 10;

          // we need the last page of the last chapter if we browse backward
          PageId nextPageId = null;
          // The loop runs while there is no target chapter or the target yields no page. Each pass
          // climbs to the parent and tries the parent's sibling at the same offset. Example: at
          // the last subchapter of chapter 2, scrolling +1 finds no later sibling, so the search
          // climbs to chapter 2 and lands on the first page of chapter 3. Reaching a root with no
          // parent stops the search with no page.
          while (nextChapter == null || (nextPageId = findPageForChapter(chapterInfos, nextChapter, chapterScrolled < 0)) == null)
          {
            nextChapter = null;

            currentChapter = findChapterById(chapterInfos, currentChapter.getParentId());
            if (currentChapter != null)
            {
              siblings = findChapterIds(chapterInfos, currentChapter.getParentId());
              nextIndex = siblings.indexOf(currentChapter.getId()) + chapterScrolled;
              if (nextIndex >= 0 && nextIndex < siblings.size())
              {
                nextChapter = findChapterById(chapterInfos, siblings.get(nextIndex));
              }
            }
            else
            {
              break;
            }

            findAttempts--;
            if (findAttempts == 0)
            {
              LOG.warn("break search for the next chapter likely due to endless loop");
              break;
            }
          }

          // Converts the found page id to its position in the document's page list, moves the
          // selector there, and opens the page the selector ended on.
          if (nextPageId != null)
          {
            int index = pageIds.indexOf(nextPageId);
            setPosition(index);
            Viewer.getDocumentView().getViewer().openPageAt(pageComboBox.getSelectedIndex());
            Viewer.getDocumentView().select(pageComboBox.getSelectedIndex());
          }
        }
      }
    };

  }

  @Override
  public ChangeListener getChangeListener()
  {
    return listener;
  }

  /**
   * Backward chapter moves land on a chapter's last page; forward moves land on its first page.
   */
  private static PageId findPageForChapter(List<ChapterInfo> chapterInfos, ChapterInfo chapterInfo, boolean reverse)
  {
    if (reverse)
    {
      return findLastPage(chapterInfos, chapterInfo);
    }
    else
    {
      return findFirstPage(chapterInfos, chapterInfo);
    }
  }

  /**
   * Searches depth-first. A chapter with its own pages yields its first page id. A chapter without
   * pages yields the first page found among its children in list order, or null when no descendant
   * has pages.
   */
  private static PageId findFirstPage(List<ChapterInfo> chapterInfos, ChapterInfo chapterInfo)
  {
    PageId pageId = null;

    List<PageId> pageIds = chapterInfo.getPageIds();
    if (pageIds.size() == 0)
    {
      // take the next available page with increased depth

      // remark there are may not be any pages at this index
      List<ChapterId> childIds = findChapterIds(chapterInfos, chapterInfo.getId());

      for (ChapterId childId : childIds)
      {
        ChapterInfo childInfo = findChapterById(chapterInfos, childId);

        pageId = findFirstPage(chapterInfos, childInfo);
        if (pageId != null)
        {
          break;
        }
      }
    }
    else
    {
      pageId = pageIds.get(0);
    }

    return pageId;
  }

  /**
   * Searches the children from the last one backward, recursing into each, and returns the first
   * page found. Only when no child yields a page does it fall back to the chapter's own pages,
   * taking the first id of that list. A leaf chapter without pages gives null.
   */
  private static PageId findLastPage(List<ChapterInfo> chapterInfos, ChapterInfo chapterInfo)
  {
    PageId pageId = null;

    // remark there are may not be any pages at this index
    List<ChapterId> childIds = findChapterIds(chapterInfos, chapterInfo.getId());
    // findChapterIds builds a new list, so reversing it leaves the chapter data unchanged.
    Collections.reverse(childIds);

    for (ChapterId childId : childIds)
    {
      ChapterInfo childInfo = findChapterById(chapterInfos, childId);

      pageId =  findLastPage(chapterInfos, childInfo);
      if (pageId != null)
      {
        break;
      }
    }

    if (pageId == null)
    {
      List<PageId> pageIds = chapterInfo.getPageIds();
      if (pageIds.size() > 0)
      {
        pageId = pageIds.get(0);
      }
    }
    return pageId;
  }

  /**
   * Collects the ids of chapters whose parent equals parentId, keeping list order. A null parentId
   * selects the root chapters, which are those with a null parent.
   */
  private static List<ChapterId> findChapterIds(List<ChapterInfo> chapterInfos, ChapterId parentId)
  {
    List<ChapterId> siblings = new ArrayList<ChapterId>();

    for (ChapterInfo chapterInfo : chapterInfos)
    {
      // Skips a chapter when exactly one of the two parents is null. Past this test, both parents
      // are null or both are non-null, so the equals call below never runs on a null parentId.
      if (parentId != null && chapterInfo.getParentId() == null || parentId == null
          && chapterInfo.getParentId() != null)
      {
        continue;
      }

      if (parentId != null || chapterInfo.getParentId() != null)
      {
        if (!parentId.equals(chapterInfo.getParentId()))
        {
          continue;
        }
      }

      siblings.add(chapterInfo.getId());
    }

    return siblings;
  }

  /**
   * Searches the list linearly by id. A null id, or an id not in the list, gives null; the
   * chapter-scroll loop treats that null as having reached the root.
   */
  private static ChapterInfo findChapterById(List<ChapterInfo> chapterInfos, ChapterId chapterId)
  {
    if (chapterId == null)
    {
      return null;
    }

    for (ChapterInfo chapterInfo : chapterInfos)
    {
      if (chapterId.equals(chapterInfo.getId()))
      {
        return chapterInfo;
      }
    }

    return null;
  }

  /**
   * Returns the selector's 0-based index: 0 when the list is empty, and -1 when items exist but
   * none is selected.
   */
  @Override
  public int getCurrentPage()
  {
    if (pageComboBox.getItemCount() > 0)
    {
      return pageComboBox.getSelectedIndex();
    }
    return 0;
  }

  /**
   * Selects a 0-based index clamped to the list: -3 selects index 0, and 12 in a ten-item list
   * selects index 9. With an empty list, the last branch passes -1, which clears the selection.
   * Marking the thread keeps itemStateChanged from reacting to this selection.
   */
  @Override
  public void setPosition(final int value)
  {
    try
    {
      controlling.add(Thread.currentThread());

      if (value >= 0 && value < pageComboBox.getItemCount())
      {
        pageComboBox.setSelectedIndex(value);
      }
      else if (value < 0)
      {
        pageComboBox.setSelectedIndex(0);
      }
      else if (value >= pageComboBox.getItemCount())
      {
        pageComboBox.setSelectedIndex(pageComboBox.getItemCount() - 1);
      }
    }
    finally
    {
      controlling.remove(Thread.currentThread());
    }

  }

  /**
   * Takes a 1-based page number from the viewer: page 5 selects index 4 and sets the buttons as
   * for page 5. Zero or negative numbers are treated as page 1. After the guarded selection, reset
   * refreshes the metadata label.
   */
  @Override
  public void setPageNumber(final int pageNumber)
  {
    try
    {
      controlling.add(Thread.currentThread());

      if (pageNumber <= 0)
      {
        pageComboBox.setSelectedIndex(0);
        updateNavigationButtons(1);
      }
      else
      {
        pageComboBox.setSelectedIndex(pageNumber - 1);
        updateNavigationButtons(pageNumber);
      }
    }
    finally
    {
      controlling.remove(Thread.currentThread());
    }

    reset();
  }

  /**
   * Compares 1-based page numbers against the item count. Example with 5 pages: page 1 disables
   * first and previous, page 5 disables next and last, and page 3 enables all four. With one page
   * or none, all four are disabled.
   */
  private void updateNavigationButtons(final int pageNumber)
  {
    int pages = pageComboBox.getItemCount();
    if (pages > 1)
    {
      if (pageNumber == 1)
      {
        firstPageButton.setEnabled(false);
        previousPageButton.setEnabled(false);
        nextPageButton.setEnabled(true);
        lastPageButton.setEnabled(true);
      }
      else if (pageNumber == pages)
      {
        firstPageButton.setEnabled(true);
        previousPageButton.setEnabled(true);
        nextPageButton.setEnabled(false);
        lastPageButton.setEnabled(false);
      }
      else
      {
        firstPageButton.setEnabled(true);
        previousPageButton.setEnabled(true);
        nextPageButton.setEnabled(true);
        lastPageButton.setEnabled(true);
      }
    }
    else
    {
      firstPageButton.setEnabled(false);
      previousPageButton.setEnabled(false);
      nextPageButton.setEnabled(false);
      lastPageButton.setEnabled(false);
    }
  }

  /**
   * Rebuilds the selector items. The value only decides between filling and clearing. The items
   * come from the cached page infos of the viewer's document, so their count follows that map
   * rather than the argument.
   */
  @Override
  public void setPageCount(final int value)
  {
    try
    {
      controlling.add(Thread.currentThread());

      if (value > 0)
      {
        pageComboBox.removeAllItems();

        Map<PageId, PageInfo> pageInfos;
        try
        {
          pageInfos = RepositoryCache.getPageInfos(Viewer.getDocumentView().getViewer().getDocumentId());

          int pageNumber = 1;

          // Orders pages by PageId compareTo, the same ordering reset gets from its TreeSet of
          // page ids, so item index n and page position n agree. Pages whose ids compare equal
          // collapse into one item.
          TreeSet<PageInfo> pageInfoSet = new TreeSet<PageInfo>(new Comparator<Object>()
          {
            public int comparePages(PageInfo pageInfo1, PageInfo pageInfo2)
            {
              return pageInfo1.getPageId().compareTo(pageInfo2.getPageId());
            }

            @Override
            public int compare(Object o1, Object o2)
            {
              return comparePages((PageInfo) o1, (PageInfo) o2);
            }
          });

          pageInfoSet.addAll(pageInfos.values());
          for (PageInfo pageInfo : pageInfoSet)
          {
            String pageName = pageInfo.getName();
            // Names longer than 20 characters are cut to their first 20 characters plus "..."; for
            // example, a 25-character name shows 20 characters and the dots. Item numbers count
            // from 1.
            if (pageName.length() > 20)
            {
              pageName = pageName.substring(0, 20) + "...";
            }
            pageComboBox.addItem(Integer.toString(pageNumber) + ": " + pageName);
            pageNumber++;
          }

        }
        catch (Exception e)
        {
          LOG.error("", e);
        }
      }
      else
      {
        pageComboBox.removeAllItems();
      }
    }
    finally
    {
      controlling.remove(Thread.currentThread());
    }

  }

  /**
   * With no document, the label is cleared and navigation is disabled. With a document, only the
   * selector is enabled; the four buttons wait for updateNavigationButtons, which setPageNumber
   * calls.
   */
  @Override
  public void setDocument(final DocumentId documentId)
  {
    if (documentId == null)
    {
      metadataLabel.setText("");

      firstPageButton.setEnabled(false);
      previousPageButton.setEnabled(false);
      nextPageButton.setEnabled(false);
      lastPageButton.setEnabled(false);

      pageComboBox.setEnabled(false);
    }
    else
    {
      pageComboBox.setEnabled(true);
    }
  }

  /**
   * Rebuilds the metadata label for the selected page. It takes the page id at the selector index
   * in sorted order, then that page's info, the first chapter containing it and the document data,
   * and passes them to the DocumentRenderer service for formatting. It returns silently when no
   * view or document exists. Any lookup failure, such as an index outside the page list, is logged
   * and leaves the label unchanged.
   */
  @Override
  public void reset()
  {
    if (Viewer.getDocumentView() == null)
    {
      return;
    }

    DocumentId documentId = Viewer.getDocumentView().getDocumentId();
    if (documentId == null)
    {
      return;
    }

    try
    {
      DocumentRenderer instance = ServiceLocator.getInstance().getService(DocumentRenderer.class);

      String metadata = "";

      List<PageId> pageIds = RepositoryCache.getPageIds(documentId);
      TreeSet<PageId> orderedPageIds = new TreeSet<PageId>(pageIds);

      PageId currentPage = new ArrayList<PageId>(orderedPageIds).get(getCurrentPage());

      Map<PageId, PageInfo> pageInfos = RepositoryCache.getPageInfos(documentId);

      DocumentData documentInfo = RepositoryCache.getDocumentInfo(documentId);

      ChapterInfo currentChapterInfo = null;
      List<ChapterInfo> allChapterInfos = RepositoryCache.getChapterInfos(documentId);
      PageInfo currentPageInfo = pageInfos.get(currentPage);
      for (ChapterInfo chapterInfo : allChapterInfos)
      {
        if (chapterInfo.getPageIds().contains(currentPage))
        {
          currentChapterInfo = chapterInfo;
          break;
        }
      }

      metadata = instance.formatLabel(documentInfo, currentChapterInfo, currentPageInfo);

      metadataLabel.setText(metadata);

    }
    catch (Exception e)
    {
      LOG.error("", e);
    }
  }

  /**
   * currentResult is 0-based. Previous is disabled at result 0; otherwise its tooltip names the
   * previous result in 1-based form, which equals currentResult. Next is disabled at the last
   * index; otherwise its tooltip names currentResult + 2. Example: result index 2 of 5 gives
   * tooltips naming 2 and 4 of 5.
   */
  @Override
  public void setDimensions(final int currentResult, final int resultCount)
  {
    if (currentResult == 0)
    {
      previousResultButton.setEnabled(false);
      previousResultButton.setToolTipText(Messages.getString("CImagePanel.previoussearchresult"));
    }
    else
    {
      previousResultButton.setEnabled(true);
      previousResultButton.setToolTipText("<html>" + Messages.getString("CImagePanel.show") + currentResult + Messages.getString("CImagePanel.of") + resultCount
          + "</html>");
    }

    if (currentResult == resultCount - 1)
    {
      nextResultButton.setEnabled(false);
      nextResultButton.setToolTipText(Messages.getString("CImagePanel.nextsearchresult"));
    }
    else
    {
      nextResultButton.setEnabled(true);
      nextResultButton.setToolTipText("<html>" + Messages.getString("CImagePanel.show") + (currentResult + 2) + Messages.getString("CImagePanel.of") + resultCount
          + "</html>");
    }

  }

  /**
   * Returns true only when the whole string is one or more ASCII digits; an empty string gives
   * false.
   */
  private boolean isNumeric(String str)
  {
    Pattern pattern = Pattern.compile("[0-9]{1,}");
    Matcher matcher = pattern.matcher(str);
    return matcher.matches();
  }

  /**
   * Dispatches on the action command, ignoring case. Navigation commands move the selector through
   * setPosition, which clamps, and then open and select whatever index the selector ended on. Any
   * exception escaping a branch is logged and shown to the user.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      if (e.getActionCommand().equalsIgnoreCase("fback"))
      {

        setPosition(0);
        Viewer.getDocumentView().getViewer().openPageAt(pageComboBox.getSelectedIndex());
        Viewer.getDocumentView().select(pageComboBox.getSelectedIndex());

      }
      else if (e.getActionCommand().equalsIgnoreCase("back"))
      {
        setPosition(pageComboBox.getSelectedIndex() - pageStep);
        Viewer.getDocumentView().getViewer().openPageAt(pageComboBox.getSelectedIndex());
        Viewer.getDocumentView().select(pageComboBox.getSelectedIndex());
      }
      else if (e.getActionCommand().equalsIgnoreCase("back1"))
      {
        setPosition(pageComboBox.getSelectedIndex() - 1);
        Viewer.getDocumentView().getViewer().openPageAt(pageComboBox.getSelectedIndex());
        Viewer.getDocumentView().select(pageComboBox.getSelectedIndex());
      }
      else if (e.getActionCommand().equalsIgnoreCase("forward"))
      {
        // From the first page, a forward step is always one page; otherwise it is pageStep.
        // Example with pageStep 2: index 0 goes to 1, then 1 goes to 3.
        if (pageComboBox.getSelectedIndex() == 0)
        {
          setPosition(pageComboBox.getSelectedIndex() + 1);
        }
        else
        {
          setPosition(pageComboBox.getSelectedIndex() + pageStep);
        }
        Viewer.getDocumentView().getViewer().openPageAt(pageComboBox.getSelectedIndex());
        Viewer.getDocumentView().select(pageComboBox.getSelectedIndex());
      }
      else if (e.getActionCommand().equalsIgnoreCase("forward1"))
      {
        setPosition(pageComboBox.getSelectedIndex() + 1);
        Viewer.getDocumentView().getViewer().openPageAt(pageComboBox.getSelectedIndex());
        Viewer.getDocumentView().select(pageComboBox.getSelectedIndex());
      }
      else if (e.getActionCommand().equalsIgnoreCase("fforward"))
      {
        setPosition(pageComboBox.getItemCount() - 1);
        Viewer.getDocumentView().getViewer().openPageAt(pageComboBox.getSelectedIndex());
        Viewer.getDocumentView().select(pageComboBox.getSelectedIndex());
      }
      else if (e.getActionCommand().equalsIgnoreCase("results"))
      {
        Viewer.setViewMode(ViewMode.RESULT);
      }
      else if (e.getActionCommand().equalsIgnoreCase("newsearch"))
      {
        Viewer.setViewMode(ViewMode.SEARCH);
      }
      else if (e.getActionCommand().equalsIgnoreCase("backres"))
      {
        // Errors from result stepping are shown here directly and do not reach the outer log.
        try
        {
          Viewer.showPreviousResult();
        }
        catch (Exception ex)
        {
          Viewer.showError(ex);
        }
      }
      else if (e.getActionCommand().equalsIgnoreCase("forwardres"))
      {
        try
        {
          Viewer.showNextResult();
        }
        catch (Exception ex)
        {
          Viewer.showError(ex);
        }
      }
      else if (e.getActionCommand().equalsIgnoreCase("turnleft"))
      {
        Viewer.getDocumentView().getViewer().rotate(-90);
      }
      else if (e.getActionCommand().equalsIgnoreCase("turnright"))
      {
        Viewer.getDocumentView().getViewer().rotate(90);
      }
      else if (e.getActionCommand().equalsIgnoreCase("print"))
      {
        // Print and the two download dialogs are modal, and each receives the document and the
        // page the viewer currently shows.
        DocumentId documentId = Viewer.getDocumentView().getDocumentId();
        PrintDialog dialog = new PrintDialog(Viewer.getMainFrame(), true, documentId, Viewer.getDocumentView().getViewer().getPageId());
        dialog.setVisible(true);
      }
      else if (e.getActionCommand().equalsIgnoreCase("download"))
      {
        DocumentId documentId = Viewer.getDocumentView().getDocumentId();
        PdfDownloadDialog dialog = new PdfDownloadDialog(Viewer.getMainFrame(), true, documentId, Viewer.getDocumentView().getViewer()
            .getPageId());
        dialog.setVisible(true);
      }
      else if (e.getActionCommand().equalsIgnoreCase("downloadtext"))
      {
        DocumentId documentId = Viewer.getDocumentView().getDocumentId();
        DownloadTextDialog dialog = new DownloadTextDialog(Viewer.getMainFrame(), true, documentId, Viewer.getDocumentView().getViewer()
            .getPageId());
        dialog.setVisible(true);
      }
      else if (e.getActionCommand().equalsIgnoreCase("feedback"))
      {
        // Fills in the configured template and opens it in the platform browser. A malformed URI,
        // or a desktop without browse support, ends up in the outer catch.
        URI uri = buildFeedbackUri(feedbackUrl);
        Desktop.getDesktop().browse(uri);
      }
      else if (e.getActionCommand().equalsIgnoreCase("showmetadata"))
      {
        new MetadataListDialog(Viewer.getMainFrame(), RepositoryCache.getDocumentInfo(Viewer.getDocumentView().getDocumentId()));
      }
    }
    catch (Exception ex)
    {
      LOG.error("", ex);
      Viewer.showError(ex);
    }
  }

  /**
   * Handles a selection in the page selector, whether picked from the list or typed in. Selections
   * made by setPosition, setPageNumber, setPageCount or this method itself are ignored through the
   * controlling set, so only user choices open pages.
   */
  @Override
  public void itemStateChanged(final ItemEvent e)
  {
    if (e.getStateChange() == ItemEvent.SELECTED)
    {
      final Object source = e.getSource();

      if (source.equals(pageComboBox))
      {
        if (controlling.contains(Thread.currentThread()))
        {
          return;
        }
        try
        {
          controlling.add(Thread.currentThread());
          Viewer.setBusyCursor(true);

          int found = -1;

          JComboBox pageSelection = (JComboBox) source;
          String selectedItem = (String) pageSelection.getSelectedItem();
          // Text without a colon is a typed value. Text with a colon is a list item, or a typed
          // "number: ..." entry.
          int pos = selectedItem.indexOf(':');
          if (pos == -1)
          {
            int itemCount = pageSelection.getItemCount();
            for (int index = 0; index < itemCount; index++)
            {
              String value = (String) pageSelection.getItemAt(index);
              // Each item is reduced to the digits of its page name: the prefix through ": " is
              // removed, then every non-digit. Example: the item "3: p. 12" becomes "12", so
              // typing 12 selects it. The first match wins.
              value = value.replaceAll(".*: ", "");
              value = value.replaceAll("[^0-9]", "");
              if (value.equalsIgnoreCase(selectedItem))
              {
                found = index;
                break;
              }
            }
          }
          else
          // numerical based selection with added page name
          {
            // Uses the number before the colon: "7: title" selects index 6 if it lies within the
            // list. A non-numeric prefix leaves found at -1. A digit string too large for int
            // makes parseInt throw; the finally block still restores the cursor and the guard.
            String selected = selectedItem.substring(0, pos);

            if (isNumeric(selected))
            {
              int value = Integer.parseInt(selected) - 1;
              if (value >= 0 && value < pageSelection.getItemCount())
              {
                found = value;
              }
            }
          }

          if (found != -1)
          {
            pageSelection.setSelectedIndex(found);

            // The viewer's getCurrentPage is treated as 1-based here, so the page is reopened only
            // when it differs from the selection.
            if ((Viewer.getDocumentView().getViewer().getCurrentPage() - 1) != found)
            {
              Viewer.getDocumentView().getViewer().openPageAt(found);
              Viewer.getDocumentView().select(found);
            }

            pageComboBox.setFocusable(false);
            pageComboBox.setEditable(false);
            pageComboBox.setFocusable(true);
            pageComboBox.setEditable(true);
          }
          else
          {
            // An unmatched entry shows an error and reselects the viewer's current page. The
            // thread is still marked, so that reselection does not re-enter this method.
            DialogHelper.showMessage(
                (JComboBox) source,
                selectedItem + Messages.getString("CPageNavigationToolBar.isnotavalidpagenumber"),
                Messages.getString("CPageNavigationToolBar.errortitle"), JOptionPane.ERROR_MESSAGE);
            pageSelection.setSelectedIndex(Viewer.getDocumentView().getViewer().getCurrentPage() - 1);
          }
        }
        finally
        {
          Viewer.setBusyCursor(false);
          controlling.remove(Thread.currentThread());
        }
      }
    }
  }

  /**
   * Slider changes are ignored here. A change whose source is a Locale, as sent by Messages,
   * refreshes all texts.
   */
  @Override
  public void stateChanged(ChangeEvent e)
  {
    if (!(e.getSource() instanceof JSlider))
    {
      if (e.getSource() instanceof Locale)
      {
        updateTooltips();
      }
    }
  }

  /**
   * Reapplies every tooltip and both HTML button texts from Messages, including buttons that
   * settings kept off the panel, and then rebuilds the metadata label.
   */
  private void updateTooltips()
  {
    firstPageButton.setToolTipText(Messages.getString("CImagePanel.firstpage"));
    previousPageButton.setToolTipText(Messages.getString("CImagePanel.previouspage"));
    nextPageButton.setToolTipText(Messages.getString("CImagePanel.nextpage"));
    lastPageButton.setToolTipText(Messages.getString("CImagePanel.lastpage"));
    turnLeftButton.setToolTipText(Messages.getString("CImagePanel.turnleft"));
    turnRightButton.setToolTipText(Messages.getString("CImagePanel.turnright"));
    printButton.setToolTipText(Messages.getString("CImageToolBar.print"));
    downloadButton.setToolTipText(Messages.getString("CImageToolBar.download"));
    downloadTextButton.setToolTipText(Messages.getString("CImageToolBar.downloadtext"));
    originalSizeButton.setToolTipText(Messages.getString("CImagePanel.originalsize"));
    fitPageButton.setToolTipText(Messages.getString("CImagePanel.topageheight"));
    fitWidthButton.setToolTipText(Messages.getString("CImagePanel.topagewidth"));
    twoPageToggle.setToolTipText(Messages.getString("CImagePanel.toggleOneTwoPageView"));
    viewSwitchButton.setToolTipText(Messages.getString("CImagePanel.switchview"));
    newSearchButton.setToolTipText(Messages.getString("CImageToolBar.newsearch"));
    previousResultButton.setToolTipText(Messages.getString("CImagePanel.previoussearchresult"));
    searchResultsButton.setToolTipText(Messages.getString("CImagePanel.showsearchresult"));
    nextResultButton.setToolTipText(Messages.getString("CImagePanel.nextsearchresult"));
    feedbackButton.setToolTipText(Messages.getString("CImageToolBar.feedback"));
    zoomSlider.setToolTipText(Messages.getString("CImageToolBar.imagezoomslider"));
    pageComboBox.setToolTipText(Messages.getString("CImageToolBar.pageselection"));

    searchResultsButton.setText("<html><font face=\"arial\" size=\"-2\" color=\"#FFFFFF\"><b>" + Messages.getString("CImageToolBar.searchresults")
        + "</b></font></html>");
    metadataButton.setText("<html><font face=\"arial\" size=\"-1\" color=\"#FFFFFF\"><b>" + Messages.getString("CImageToolBar.metadata") + "</b></font></html>");

    // update the metadata headers
    reset();
  }

  /**
   * Replaces each ${medianumber} placeholder in the template with the current document's media
   * number. Example: the template "x?id=${medianumber}" with media number 123 gives "x?id=123". A
   * template without the placeholder is used unchanged, and URI.create throws on an invalid
   * result.
   */
  private URI buildFeedbackUri(String url) throws Exception
  {
    DocumentData documentData = RepositoryCache.getDocumentInfo(Viewer.getDocumentView().getDocumentId());
    String mediaNumber = documentData.getMediaNumber();
    mediaNumber = url.replaceAll("\\$\\{medianumber\\}", mediaNumber);
    return URI.create(mediaNumber);
  }
}
