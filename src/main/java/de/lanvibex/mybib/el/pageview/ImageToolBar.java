/*
 * Builds and drives the viewer's page toolbar: a white Swing panel laid out with a JGoodies
 * FormLayout holding page navigation buttons, an editable page selector combo box, a zoom slider
 * with zoom-mode toggles, rotation, window-mode and optional two-page, print, feedback and search
 * controls, plus a status label above them. User actions are routed to the viewer panel and
 * document view reached through the static Viewer accessors, while the listener returned by
 * getChangeListener carries zoom, page-scroll and chapter-scroll events back into the toolbar. The
 * combo box is the shared record of the current page: its selected index is the 0-based page
 * position that navigation reads and writes. Programmatic changes to it register the calling
 * thread in a set so that itemStateChanged can tell them apart from user input. The constructor
 * must run buildLayout before any other method, because every other method reaches for components
 * it creates.
 */
package de.lanvibex.mybib.el.pageview;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.looks.common.ComboBoxEditorTextField;

import de.lanvibex.mybib.el.document.DocumentData;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.document.PageInfo;
import de.lanvibex.mybib.el.chapter.ChapterId;
import de.lanvibex.mybib.el.chapter.ChapterInfo;
import de.lanvibex.mybib.el.laf.DocumentRenderer;
import de.lanvibex.mybib.el.pageview.ViewerPanel.ChapterScrollEvent;
import de.lanvibex.mybib.el.pageview.ViewerPanel.PageScrollEvent;
import de.lanvibex.mybib.el.pageview.ViewerPanel.ZoomEvent;
import de.lanvibex.mybib.el.pageview.ViewerPanel.ZoomMode;
import de.lanvibex.mybib.el.print.PrintDialog;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.el.viewer.Viewer.ViewMode;
import de.lanvibex.mybib.el.viewer.Viewer.WindowMode;
import de.lanvibex.mybib.search.ViewerTheme;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.el.service.ServiceLocator;
import de.lanvibex.mybib.cache.DialogHelper;
import de.lanvibex.mybib.cache.RepositoryCache;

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
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Acts as the PageNavigator for an image view and also listens to its own buttons
 * (ActionListener), the page combo box (ItemListener) and locale changes (ChangeListener).
 */
public class ImageToolBar implements PageNavigator, ActionListener, ItemListener, ChangeListener
{
	private final static Log LOG = LogFactory.getLog(ImageToolBar.class);

	private JPanel toolBarPanel = new JPanel();

	private PanelBuilder panelBuilder;

	private ButtonGroup zoomGroup = new ButtonGroup();

	private JButton fbackButton;

	private JButton backButton;

	private JButton forwardButton;

	private JButton fforwardButton;

	public JComboBox pageSelector;

	private JButton turnLeftButton;

	private JButton turnRightButton;

	private JButton printButton;

	/**
	 * Template read from the el.viewer.feedback.url setting; a null value keeps the feedback
	 * button out of the layout.
	 */
	private String feedbackUrl;

	private JButton feedbackButton;

	private JToggleButton originalSizeButton;

	private JToggleButton fitPageButton;

	private JToggleButton fitWidthButton;

	private JToggleButton twoPageToggle;

	private JSlider zoomSlider;

	private JLabel statusLabel;

	private JButton viewModeButton;

	private JButton newSearchButton;

	private JButton previousResultButton;

	private JButton showResultsButton;

	private JButton nextResultButton;

	/**
	 * Both flags are read from settings once in the constructor, before buildLayout, which uses
	 * them to decide whether the search buttons and the two-page toggle are placed.
	 */
	private boolean searchEnabled = false;

	private boolean twoPageView = false;

	/**
	 * Number of pages a normal forward/back step moves: 1 in single-page mode, 2 once the two-page
	 * toggle is selected.
	 */
	private int pageStep = 1;

	private ImageIcon singlePageIcon = null;

	private ImageIcon twoPageIcon = null;

	/**
	 * Threads currently changing the page combo box from code; itemStateChanged returns early for
	 * any thread in this set so that setting the selection does not trigger a second navigation.
	 */
	private Set<Thread> controlling = new HashSet<Thread>();

	/**
	 * Listener created at the end of buildLayout and handed out by getChangeListener; it reacts to
	 * ZoomEvent, PageScrollEvent and ChapterScrollEvent.
	 */
	private ChangeListener zoomListener;

	public ImageToolBar(ImageViewerPanel imageViewerPanel)
	{
		getPanel().setName("imagetoolbar");

		getPanel().setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		getPanel().setBackground(Color.white);
		getPanel().setFocusable(false);

		// These settings have to be read before buildLayout, which places the two-page toggle and
		// the search buttons only when they are true.
		searchEnabled = Settings.getBoolean("el.viewer.search.enabled", false);
		twoPageView = Settings.getBoolean("el.viewer.toolbar.twopageview", false);

		buildLayout();

		// A null document disables the navigation buttons and the combo box and clears the status,
		// so the toolbar starts out inert until a document is set.
		setDocument(null);

		getPanel().setVisible(true);

		// Registered only after buildLayout because the locale callback calls updateTooltips,
		// which touches every button.
		Messages.addChangeListener(this);

		Viewer.getContentView().addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// With zero results all three result buttons are disabled; with results only the
				// show-results button is enabled here, and setDimensions decides the previous/next
				// buttons.
				if (Viewer.getResultView().getNumberOfResults() == 0)
				{
					showResultsButton.setEnabled(false);
					previousResultButton.setEnabled(false);
					nextResultButton.setEnabled(false);
				}
				else
				{
					showResultsButton.setEnabled(true);
				}

				showResultsButton.setBackground(Color.WHITE);
				showResultsButton.setSelected(false);
			}
		});
	}

	@Override
	public JPanel getPanel()
	{
		return toolBarPanel;
	}

	private void buildLayout()
	{
		singlePageIcon = Viewer.getTheme().singlePageIcon();
		twoPageIcon = Viewer.getTheme().twoPagesIcon();

		// 39 columns and 4 rows; the controls sit in the even columns 2 to 38 of row 3, row 1
		// holds the status label and row 2 the one-pixel separator, and the grow columns push the
		// later groups to the right.
		FormLayout layout = new FormLayout("0dlu, pref, 2dlu, pref, 3dlu, pref, 3dlu, pref, 2dlu, pref, 10dlu, " //$NON-NLS-1$
				+ "center:50dlu:grow, 10dlu, " //$NON-NLS-1$
				+ "right:pref, 2dlu, " //$NON-NLS-1$
				+ "right:pref, 2dlu, " //$NON-NLS-1$
				+ "right:pref, 2dlu, " //$NON-NLS-1$
				+ "right:pref, 2dlu, " //$NON-NLS-1$
				+ "right:pref, " //$NON-NLS-1$
				+ "pref:grow, " //$NON-NLS-1$
				+ "pref, 2dlu, " //$NON-NLS-1$
				+ "pref, " //$NON-NLS-1$
				+ "pref:grow, " //$NON-NLS-1$
				+ "pref, " //$NON-NLS-1$
				+ "pref:grow, " //$NON-NLS-1$
				+ "pref, " //$NON-NLS-1$
				+ "5dlu, " //$NON-NLS-1$
				+ "pref, " //$NON-NLS-1$
				+ "1dlu, " //$NON-NLS-1$
				+ "pref, " //$NON-NLS-1$
				+ "1dlu, " //$NON-NLS-1$
				+ "pref, " //$NON-NLS-1$
				+ "1dlu, " //$NON-NLS-1$
				+ "pref, " //$NON-NLS-1$
				+ "0dlu", //$NON-NLS-1$
				"center:pref, top:6dlu, pref, 5dlu"); //$NON-NLS-1$

		panelBuilder = new PanelBuilder(layout, getPanel());
		CellConstraints constraints = new CellConstraints();

		// Every button is created even when it is not placed, so updateTooltips and the listeners
		// can always refer to it.
		fbackButton = new JButton(Viewer.getTheme().firstPageIcon());
		fbackButton.setUI(Viewer.getTheme().getButtonUI());
		fbackButton.setActionCommand("fback"); //$NON-NLS-1$
		fbackButton.addActionListener(this);
		fbackButton.setDisabledIcon(Viewer.getTheme().toImageIcon(fbackButton.getIcon()));

		backButton = new JButton(Viewer.getTheme().previousPageIcon());
		backButton.setUI(Viewer.getTheme().getButtonUI());
		backButton.setActionCommand("back"); //$NON-NLS-1$
		backButton.setDisabledIcon(Viewer.getTheme().toImageIcon(backButton.getIcon()));
		// The back and forward buttons get no ActionListener; this mouse listener turns a left
		// click into a step of pageStep and a right click into a single-page step.
		backButton.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getButton() == MouseEvent.BUTTON1)
				{
					actionPerformed(new ActionEvent(forwardButton, e.getID(), "back")); //$NON-NLS-1$
				}
				else if (e.getButton() == MouseEvent.BUTTON3)
				{
					actionPerformed(new ActionEvent(forwardButton, e.getID(), "back1")); //$NON-NLS-1$
				}
			}
		});

		forwardButton = new JButton(Viewer.getTheme().nextPageIcon());
		forwardButton.setUI(Viewer.getTheme().getButtonUI());
		forwardButton.setActionCommand("forward"); //$NON-NLS-1$
		forwardButton.setDisabledIcon(Viewer.getTheme().toImageIcon(forwardButton.getIcon()));
		forwardButton.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getButton() == MouseEvent.BUTTON1)
				{
					actionPerformed(new ActionEvent(forwardButton, e.getID(), "forward")); //$NON-NLS-1$
				}
				else if (e.getButton() == MouseEvent.BUTTON3)
				{
					actionPerformed(new ActionEvent(forwardButton, e.getID(), "forward1")); //$NON-NLS-1$
				}
			}
		});

		fforwardButton = new JButton(Viewer.getTheme().lastPageIcon());
		fforwardButton.setUI(Viewer.getTheme().getButtonUI());
		fforwardButton.setActionCommand("fforward"); //$NON-NLS-1$
		fforwardButton.addActionListener(this);
		fforwardButton.setDisabledIcon(Viewer.getTheme().toImageIcon(fforwardButton.getIcon()));

		pageSelector = new JComboBox();
		pageSelector.setBorder(null);
		pageSelector.setEditable(true);
		pageSelector.addItemListener(this);
		pageSelector.setFocusable(true);
		pageSelector.setToolTipText(Messages.getString("CImageToolBar.pageselection")); //$NON-NLS-1$

		// While the editor has focus its text is cleared so a page can be typed fresh; on focus
		// loss the text of the selected item is put back. Both handlers cast the editor component
		// to the JGoodies ComboBoxEditorTextField.
		pageSelector.getEditor().getEditorComponent().addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				((ComboBoxEditorTextField) pageSelector.getEditor().getEditorComponent()).setText(""); //$NON-NLS-1$

				super.focusGained(e);
			}

			@Override
			public void focusLost(FocusEvent e)
			{
				String targetPage = (String) pageSelector.getSelectedItem();

				((ComboBoxEditorTextField) pageSelector.getEditor().getEditorComponent()).setText(targetPage);

				super.focusLost(e);
			}
		});

		turnLeftButton = new JButton(Viewer.getTheme().rotateLeftIcon());
		turnLeftButton.setUI(Viewer.getTheme().getButtonUI());
		turnLeftButton.setActionCommand("turnleft"); //$NON-NLS-1$
		turnLeftButton.addActionListener(this);

		turnRightButton = new JButton(Viewer.getTheme().rotateRightIcon());
		turnRightButton.setUI(Viewer.getTheme().getButtonUI());
		turnRightButton.setActionCommand("turnright"); //$NON-NLS-1$
		turnRightButton.addActionListener(this);

		// The print icon is loaded relative to ViewerTheme when that theme is active and relative
		// to Viewer otherwise.
		if (Viewer.getTheme() instanceof ViewerTheme)
		{
			printButton = new JButton(new ImageIcon(ViewerTheme.class.getResource("button_print.png"))); //$NON-NLS-1$
		}
		else
		{
			printButton = new JButton(new ImageIcon(Viewer.class.getResource("button_print.png"))); //$NON-NLS-1$
		}
		printButton.setUI(Viewer.getTheme().getButtonUI());
		printButton.setActionCommand("print"); //$NON-NLS-1$
		printButton.addActionListener(this);

		feedbackButton = new JButton(new ImageIcon(Viewer.class.getResource("button_feedback.png"))); //$NON-NLS-1$
		feedbackButton.setUI(Viewer.getTheme().getButtonUI());
		feedbackButton.setActionCommand("feedback"); //$NON-NLS-1$
		feedbackButton.addActionListener(this);

		originalSizeButton = new JToggleButton(Viewer.getTheme().originalSizeIcon());
		originalSizeButton.setUI(Viewer.getTheme().getButtonUI());
		// Each zoom-mode toggle sets the mode on the viewer panel and then reads the resulting
		// zoom back, so the slider shows the value the panel computed for that mode.
		originalSizeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Viewer.getDocumentView().getViewerPanel().setZoomMode(ZoomMode.STANDARD);
				zoomSlider.setValue(Viewer.getDocumentView().getViewerPanel().getZoom());
			}
		});

		fitPageButton = new JToggleButton(Viewer.getTheme().fitPageIcon());
		fitPageButton.setUI(Viewer.getTheme().getButtonUI());
		fitPageButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Viewer.getDocumentView().getViewerPanel().setZoomMode(ZoomMode.FIT_PAGE);
				zoomSlider.setValue(Viewer.getDocumentView().getViewerPanel().getZoom());
			}
		});

		fitWidthButton = new JToggleButton(Viewer.getTheme().restoreIcon());
		fitWidthButton.setUI(Viewer.getTheme().getButtonUI());
		fitWidthButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Viewer.getDocumentView().getViewerPanel().setZoomMode(ZoomMode.FIT_WIDTH);
				zoomSlider.setValue(Viewer.getDocumentView().getViewerPanel().getZoom());
			}
		});

		// In a ButtonGroup at most one zoom mode appears selected; the zoom listener clears and
		// re-selects it when the mode changes from elsewhere.
		zoomGroup.add(originalSizeButton);
		zoomGroup.add(fitPageButton);
		zoomGroup.add(fitWidthButton);

		twoPageToggle = new JToggleButton(singlePageIcon);
		twoPageToggle.setUI(Viewer.getTheme().getButtonUI());
		// Switching article mode also changes pageStep, so later forward/back clicks and
		// page-scroll events move by two pages instead of one.
		twoPageToggle.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (twoPageToggle.isSelected())
				{
					Viewer.getDocumentView().getViewerPanel().setArticleMode(true);
					pageStep = 2;
					twoPageToggle.setIcon(twoPageIcon);
				}
				else
				{
					Viewer.getDocumentView().getViewerPanel().setArticleMode(false);
					pageStep = 1;
					twoPageToggle.setIcon(singlePageIcon);
				}
			}
		});

		viewModeButton = new JButton(Viewer.getTheme().maximizeIcon());
		viewModeButton.setUI(Viewer.getTheme().getButtonUI());
		viewModeButton.setMultiClickThreshhold(0);
		// From WindowMode.NONE a right click switches to DESKTOP and any other click to WINDOW;
		// from any other mode a click goes back to NONE, and the icon is swapped to match.
		viewModeButton.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent arg0)
			{
				if (Viewer.getInstance().getWindowMode() == WindowMode.NONE)
				{
					if (arg0.getButton() == MouseEvent.BUTTON3)
					{
						Viewer.setWindowMode(WindowMode.DESKTOP);
					}
					else
					{
						Viewer.setWindowMode(WindowMode.WINDOW);
					}

					viewModeButton.setIcon(Viewer.getTheme().warningIcon());
				}
				else
				{
					Viewer.setWindowMode(WindowMode.NONE);
					viewModeButton.setIcon(Viewer.getTheme().maximizeIcon());
				}

				viewModeButton.setOpaque(false);
			}
		});

		// Slider range is 10 to 200. Zoom is applied from the mouse drag and click listeners, not
		// from the slider's change events, which stateChanged ignores.
		zoomSlider = new JSlider(10, 200);
		zoomSlider.addChangeListener(this);
		zoomSlider.setOpaque(false);
		zoomSlider.setMinorTickSpacing(10);
		zoomSlider.setMajorTickSpacing(20);
		zoomSlider.setFocusable(false);
		zoomSlider.setToolTipText(Messages.getString("CImageToolBar.imagezoomslider")); //$NON-NLS-1$
		zoomSlider.addMouseMotionListener(new MouseMotionAdapter()
		{
			@Override
			public void mouseDragged(MouseEvent e)
			{
				Viewer.getDocumentView().getViewerPanel().setZoomMode(ZoomMode.FREE);
				Viewer.getDocumentView().getViewerPanel().zoomTo(zoomSlider.getValue());
			}
		});
		zoomSlider.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				Viewer.getDocumentView().getViewerPanel().setZoomMode(ZoomMode.FREE);
				Viewer.getDocumentView().getViewerPanel().zoomTo(zoomSlider.getValue());
			}
		});

		statusLabel = new JLabel(""); //$NON-NLS-1$

		JPanel panel = new JPanel();
		panel.setBackground(Viewer.getTheme().borderColor());
		panel.setPreferredSize(new Dimension(10, 1));

		newSearchButton = new JButton();
		newSearchButton.setUI(Viewer.getTheme().getToggleButtonUI());
		newSearchButton.setActionCommand("newsearch"); //$NON-NLS-1$
		newSearchButton.addActionListener(this);

		previousResultButton = new JButton(Viewer.getTheme().previousPageIcon());
		previousResultButton.setUI(Viewer.getTheme().getButtonUI());
		previousResultButton.setActionCommand("backres"); //$NON-NLS-1$
		previousResultButton.addActionListener(this);
		previousResultButton.setDisabledIcon(Viewer.getTheme().toImageIcon(previousResultButton.getIcon()));

		showResultsButton = new JButton();
		showResultsButton.setUI(Viewer.getTheme().getToggleButtonUI());
		showResultsButton.setActionCommand("results"); //$NON-NLS-1$
		showResultsButton.addActionListener(this);

		nextResultButton = new JButton(Viewer.getTheme().nextPageIcon());
		nextResultButton.setUI(Viewer.getTheme().getButtonUI());
		nextResultButton.setActionCommand("forwardres"); //$NON-NLS-1$
		nextResultButton.addActionListener(this);
		nextResultButton.setDisabledIcon(Viewer.getTheme().toImageIcon(nextResultButton.getIcon()));

		// Optional controls are placed below only when their setting is on, leaving their columns
		// empty otherwise.
		panelBuilder.add(fbackButton, constraints.xy(2, 3));
		panelBuilder.add(backButton, constraints.xy(4, 3));

		panelBuilder.add(pageSelector, constraints.xy(6, 3));

		panelBuilder.add(forwardButton, constraints.xy(8, 3));
		panelBuilder.add(fforwardButton, constraints.xy(10, 3));

		panelBuilder.add(zoomSlider, constraints.xy(12, 3));

		panelBuilder.add(originalSizeButton, constraints.xy(14, 3));
		panelBuilder.add(fitWidthButton, constraints.xy(16, 3));
		panelBuilder.add(fitPageButton, constraints.xy(18, 3));

		if (twoPageView)
		{
			panelBuilder.add(twoPageToggle, constraints.xy(20, 3));
		}

		panelBuilder.add(viewModeButton, constraints.xy(22, 3));

		panelBuilder.add(turnLeftButton, constraints.xy(24, 3));
		panelBuilder.add(turnRightButton, constraints.xy(26, 3));

		if (Settings.getBoolean("el.viewer.print.enabled", false)) //$NON-NLS-1$
		{
			panelBuilder.add(printButton, constraints.xy(28, 3));
		}

		feedbackUrl = Settings.getString("el.viewer.feedback.url", null); //$NON-NLS-1$

		if (feedbackUrl != null)
		{
			panelBuilder.add(feedbackButton, constraints.xy(30, 3));
		}

		if (searchEnabled)
		{
			panelBuilder.add(newSearchButton, constraints.xy(32, 3));
			panelBuilder.add(previousResultButton, constraints.xy(34, 3));
			panelBuilder.add(showResultsButton, constraints.xy(36, 3));
			panelBuilder.add(nextResultButton, constraints.xy(38, 3));
		}

		// The status label spans 35 columns of row 1 and the separator spans all 39 columns of row
		// 2.
		panelBuilder.add(statusLabel, constraints.xywh(2, 1, 35, 1, "fill, center")); //$NON-NLS-1$
		panelBuilder.add(panel, constraints.xywh(1, 2, 39, 1));

		// Result navigation starts disabled until setDimensions reports a match.
		previousResultButton.setEnabled(false);
		nextResultButton.setEnabled(false);

		updateTooltips();

		zoomListener = new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// The slider is synced to the new zoom, then the toggle matching the panel's mode
				// is selected; a mode without a case here, such as FREE, leaves every toggle
				// unselected.
				if (e instanceof ZoomEvent)
				{
					zoomSlider.setValue(((ZoomEvent) e).getZoom());

					zoomGroup.clearSelection();

					switch (Viewer.getDocumentView().getViewerPanel().getZoomMode())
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
					}
				}
				else if (e instanceof PageScrollEvent)
				{
					// Only +1 and -1 are handled, each moving pageStep pages from the combo box
					// position; other values do nothing.
					int pageScrolled = ((PageScrollEvent) e).getPageScrolled();

					if (pageScrolled == 1)
					{
						int currentPage = getCurrentPage();

						setPosition(currentPage + pageStep);
						Viewer.getDocumentView().getViewerPanel().openPageAt(currentPage + pageStep);
						Viewer.getDocumentView().select(currentPage + pageStep);
					}
					else if (pageScrolled == -1)
					{
						int currentPage = getCurrentPage();

						setPosition(currentPage - pageStep);
						Viewer.getDocumentView().getViewerPanel().openPageAt(currentPage - pageStep);
						Viewer.getDocumentView().select(currentPage - pageStep);
					}
				}
				else if (e instanceof ChapterScrollEvent)
				{
					// The current chapter is the last chapter in the list whose page list contains
					// the current page, because the loop does not stop at the first match.
					int currentPageIndex = getCurrentPage();
					List<PageId> pageIds = Viewer.getDocumentView().getDocumentPageIds();
					PageId currentPageId = pageIds.get(currentPageIndex);

					ChapterInfo currentChapter = null;
					List<ChapterInfo> chapters = Viewer.getDocumentView().getChapterInfos();

					for (ChapterInfo chapterInfo : chapters)
					{
						if (chapterInfo.getPageIds().contains(currentPageId))
						{
							currentChapter = chapterInfo;
						}
					}

					if (currentChapter != null)
					{
						int scrolled = ((ChapterScrollEvent) e).getChapterScrolled();

						ChapterInfo nextChapterInfo = null;
						// The target is the sibling at distance scrolled among chapters with the
						// same parent. Example: siblings [A, B, C], current B, scrolled +1 gives
						// nextpos 2, so C.
						List<ChapterId> chapterIds = chapterIdsUnder(chapters, currentChapter.getParentId());

						int nextpos = chapterIds.indexOf(currentChapter.getId()) + scrolled;

						if (nextpos >= 0 && nextpos < chapterIds.size())
						{
							nextChapterInfo = chapterById(chapters, chapterIds.get(nextpos));
						}

						// Caps the climb at 10 levels so a chapter tree that points back into
						// itself cannot loop forever.
						int remainingTries = 10;
						PageId nextPageId = null;

						// climb up the chapter tree until a neighbouring chapter with a page is found
						while (nextChapterInfo == null
								|| (nextPageId = findPageInChapter(chapters, nextChapterInfo, scrolled < 0)) == null)
						{
							nextChapterInfo = null;
							currentChapter = chapterById(chapters, currentChapter.getParentId());

							if (currentChapter == null)
							{
								break;
							}

							chapterIds = chapterIdsUnder(chapters, currentChapter.getParentId());
							nextpos = chapterIds.indexOf(currentChapter.getId()) + scrolled;

							if (nextpos >= 0 && nextpos < chapterIds.size())
							{
								nextChapterInfo = chapterById(chapters, chapterIds.get(nextpos));
							}

							if (--remainingTries == 0)
							{
								LOG.warn("break search for the next chapter likely due to endless loop"); //$NON-NLS-1$
								break;
							}
						}

						// setPosition clamps the index, and the viewer is then opened at the combo
						// box's clamped index.
						if (nextPageId != null)
						{
							setPosition(pageIds.indexOf(nextPageId));
							Viewer.getDocumentView().getViewerPanel().openPageAt(pageSelector.getSelectedIndex());
							Viewer.getDocumentView().select(pageSelector.getSelectedIndex());
						}
					}
				}
			}
		};
	}

	@Override
	public ChangeListener getChangeListener()
	{
		return zoomListener;
	}

	/**
	 * Scrolling backwards lands on the last page of the target chapter and scrolling forwards on
	 * its first page.
	 */
	private static PageId findPageInChapter(List<ChapterInfo> chapters, ChapterInfo chapter, boolean scrollUp)
	{
		if (scrollUp)
		{
			return lastPageOfChapter(chapters, chapter);
		}
		else
		{
			return firstPageOfChapter(chapters, chapter);
		}
	}

	/**
	 * Keeps the chapters whose parent id equals parentId, with two nulls counting as equal, so a
	 * null parentId returns the top-level chapters; the list order is preserved.
	 */
	private static List<ChapterId> chapterIdsUnder(List<ChapterInfo> chapters, ChapterId parentId)
	{
		List<ChapterId> chapterIds;

		chapterIds = new ArrayList<ChapterId>();

		for (ChapterInfo chapterInfo : chapters)
		{
			if (parentId == null && chapterInfo.getParentId() != null
					|| parentId != null && chapterInfo.getParentId() == null
					|| (parentId != null || chapterInfo.getParentId() != null)
					&& !parentId.equals(chapterInfo.getParentId()))
			{
				continue;
			}

			chapterIds.add(chapterInfo.getId());
		}

		return chapterIds;
	}

	/**
	 * Linear search; returns null for a null id or when no chapter has that id, which ends the
	 * parent climb in the chapter-scroll handler.
	 */
	private static ChapterInfo chapterById(List<ChapterInfo> chapters, ChapterId chapterId)
	{
		if (chapterId == null)
		{
			return null;
		}

		for (ChapterInfo chapterInfo : chapters)
		{
			if (chapterId.equals(chapterInfo.getId()))
			{
				return chapterInfo;
			}
		}

		return null;
	}

	/**
	 * Returns the 0-based index of the selected combo box item, or 0 when the combo box is empty.
	 */
	@Override
	public int getCurrentPage()
	{
		if (pageSelector.getItemCount() > 0)
		{
			return pageSelector.getSelectedIndex();
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Clamps out-of-range positions: with 5 items, 7 selects index 4 and -2 selects index 0. The
	 * thread is registered so that the resulting item event is ignored.
	 */
	@Override
	public void setPosition(int position)
	{
		try
		{
			controlling.add(Thread.currentThread());

			if (position >= 0 && position < pageSelector.getItemCount())
			{
				pageSelector.setSelectedIndex(position);
			}
			else if (position < 0)
			{
				pageSelector.setSelectedIndex(0);
			}
			else if (position >= pageSelector.getItemCount())
			{
				pageSelector.setSelectedIndex(pageSelector.getItemCount() - 1);
			}
		}
		finally
		{
			controlling.remove(Thread.currentThread());
		}
	}

	/**
	 * targetPage is 1-based; zero or negative values select the first page. Afterwards reset
	 * refreshes the status label for the new position.
	 */
	@Override
	public void setPageNumber(int targetPage)
	{
		try
		{
			controlling.add(Thread.currentThread());

			if (targetPage <= 0)
			{
				pageSelector.setSelectedIndex(0);
				updateNavigationButtons(1);
			}
			else
			{
				pageSelector.setSelectedIndex(targetPage - 1);
				updateNavigationButtons(targetPage);
			}
		}
		finally
		{
			controlling.remove(Thread.currentThread());
		}

		reset();
	}

	/**
	 * currentPage is 1-based. Example with 5 pages: page 1 disables first/back, page 5 disables
	 * forward/last, page 3 enables all four; with one page or none all four are disabled.
	 */
	private void updateNavigationButtons(int currentPage)
	{
		int pageCount = pageSelector.getItemCount();

		if (pageCount > 1)
		{
			if (currentPage == 1)
			{
				fbackButton.setEnabled(false);
				backButton.setEnabled(false);

				forwardButton.setEnabled(true);
				fforwardButton.setEnabled(true);
			}
			else if (currentPage == pageCount)
			{
				fbackButton.setEnabled(true);
				backButton.setEnabled(true);

				forwardButton.setEnabled(false);
				fforwardButton.setEnabled(false);
			}
			else
			{
				fbackButton.setEnabled(true);
				backButton.setEnabled(true);

				forwardButton.setEnabled(true);
				fforwardButton.setEnabled(true);
			}
		}
		else
		{
			fbackButton.setEnabled(false);
			backButton.setEnabled(false);

			forwardButton.setEnabled(false);
			fforwardButton.setEnabled(false);
		}
	}

	/**
	 * pageCount only decides whether the list is refilled; the items come from the document's page
	 * map, so their number follows that map.
	 */
	@Override
	public void setPageCount(int pageCount)
	{
		try
		{
			controlling.add(Thread.currentThread());

			if (pageCount > 0)
			{
				pageSelector.removeAllItems();

				try
				{
					// The document id is taken from the viewer panel, not from an argument, so the
					// panel must already hold the new document.
					Map<PageId, PageInfo> pageMap = RepositoryCache.getPageInfos(Viewer.getDocumentView()
							.getViewerPanel().getDocumentId());
					int page = 1;
					// Pages are ordered by PageId, and the combo box index therefore matches the
					// PageId sort order that reset also uses.
					TreeSet<PageInfo> infos = new TreeSet<PageInfo>(new Comparator()
					{
						public int comparePageInfos(PageInfo p1, PageInfo p2)
						{
							return p1.getPageId().compareTo(p2.getPageId());
						}

						public int compare(Object o1, Object o2)
						{
							return comparePageInfos((PageInfo) o1, (PageInfo) o2);
						}
					});

					infos.addAll(pageMap.values());

					for (PageInfo info : infos)
					{
						String pageName = info.getName();

						// Names over 20 characters are cut to 20 plus "...": a third page named
						// "Introduction to the History" is listed as "3: Introduction to the ...".
						if (pageName.length() > 20)
						{
							pageName = pageName.substring(0, 20) + "..."; //$NON-NLS-1$
						}

						pageSelector.addItem(Integer.toString(page) + ": " + pageName); //$NON-NLS-1$

						page++;
					}
				}
				catch (Exception ex)
				{
					LOG.error("", ex); //$NON-NLS-1$
				}
			}
			else
			{
				pageSelector.removeAllItems();
			}
		}
		finally
		{
			controlling.remove(Thread.currentThread());
		}
	}

	@Override
	public void setDocument(DocumentId documentId)
	{
		if (documentId == null)
		{
			statusLabel.setText(""); //$NON-NLS-1$

			fbackButton.setEnabled(false);
			backButton.setEnabled(false);

			forwardButton.setEnabled(false);
			fforwardButton.setEnabled(false);

			pageSelector.setEnabled(false);
		}
		else
		{
			pageSelector.setEnabled(true);
		}
	}

	/**
	 * Returns the first id in the chapter's own page list; a chapter without pages is searched
	 * through its sub-chapters in list order, recursively, and null means no page anywhere below
	 * it.
	 */
	private static PageId firstPageOfChapter(List<ChapterInfo> chapters, ChapterInfo chapterInfo)
	{
		PageId newPageId;
		List<PageId> pageIds;

		newPageId = null;
		pageIds = chapterInfo.getPageIds();

		if (pageIds.size() == 0)
		{
			List<ChapterId> chapterIds;

			chapterIds = chapterIdsUnder(chapters, chapterInfo.getId());

			for (ChapterId chapterId : chapterIds)
			{
				newPageId = firstPageOfChapter(chapters, chapterById(chapters, chapterId));

				if (newPageId != null)
				{
					break;
				}
			}
		}
		else
		{
			newPageId = pageIds.get(0);
		}

		return newPageId;
	}

	/**
	 * Searches sub-chapters from the last one backwards, recursively, and only when none of them
	 * yields a page does it fall back to a page from the chapter's own list; null means no page
	 * anywhere in the subtree.
	 */
	private static PageId lastPageOfChapter(List<ChapterInfo> chapters, ChapterInfo chapterInfo)
	{
		PageId newPageId;
		List<ChapterId> chapterIds;

		newPageId = null;
		chapterIds = chapterIdsUnder(chapters, chapterInfo.getId());
		Collections.reverse(chapterIds);

		for (ChapterId chapterId : chapterIds)
		{
			newPageId = lastPageOfChapter(chapters, chapterById(chapters, chapterId));

			if (newPageId != null)
			{
				break;
			}
		}

		if (newPageId == null)
		{
			List<PageId> pageIds;

			pageIds = chapterInfo.getPageIds();

			if (pageIds.size() > 0)
			{
				newPageId = pageIds.get(0);
			}
		}

		return newPageId;
	}

	/**
	 * Rebuilds the status label for the current page; does nothing when there is no document view
	 * or no document.
	 */
	@Override
	public void reset()
	{
		if (Viewer.getDocumentView() == null)
		{
			return;
		}

		DocumentId documentId = Viewer.getDocumentView().getDocumentId();

		if (documentId != null)
		{
			try
			{
				DocumentRenderer renderer = (DocumentRenderer) ServiceLocator.getModule().getService(
						DocumentRenderer.class);
				String status = ""; //$NON-NLS-1$
				// The page ids are sorted with a TreeSet, which also drops duplicates, so that the
				// combo box index selects the same page that setPageCount listed at that position.
				List<PageId> p = RepositoryCache.getPageIds(documentId);

				TreeSet<PageId> sortedIds = new TreeSet<PageId>(p);
				List<PageId> ids = new ArrayList<PageId>(sortedIds);

				PageId pageId = ids.get(getCurrentPage());
				Map<PageId, PageInfo> pageInfos = RepositoryCache.getPageInfos(documentId);

				DocumentData documentData = RepositoryCache.getDocumentInfo(documentId);
				ChapterInfo actualChapter = null;
				PageInfo actualPage = pageInfos.get(pageId);

				// Unlike the chapter-scroll handler, this stops at the first chapter containing
				// the page.
				for (ChapterInfo info : RepositoryCache.getChapterInfos(documentId))
				{
					if (info.getPageIds().contains(pageId))
					{
						actualChapter = info;
						break;
					}
				}

				status = renderer.formatLabel(documentData, actualChapter, actualPage);

				statusLabel.setText(status);
			}
			catch (Exception ex)
			{
				LOG.error("", ex); //$NON-NLS-1$
			}
		}
	}

	/**
	 * match is a 0-based result index and results the total count. Example with 5 results and
	 * match 2: previous is enabled with a tooltip built from 2 and 5, next with one built from 4
	 * (match + 2) and 5; match 4 disables next.
	 */
	@Override
	public void setDimensions(int match, int results)
	{
		if (match == 0)
		{
			previousResultButton.setEnabled(false);
			previousResultButton.setToolTipText(Messages.getString("CImagePanel.previoussearchresult")); //$NON-NLS-1$
		}
		else
		{
			previousResultButton.setEnabled(true);

			String	previousResultTooltip	= "<html>" + Messages.getString("CImagePanel.show") + (match) + Messages.getString("CImagePanel.of") + results + "</html>"; //$NON-NLS-1$ //$NON-NLS-2$
			previousResultButton.setToolTipText(previousResultTooltip);
		}

		if (match == results - 1)
		{
			nextResultButton.setEnabled(false);
			nextResultButton.setToolTipText(Messages.getString("CImagePanel.nextsearchresult")); //$NON-NLS-1$
		}
		else
		{
			nextResultButton.setEnabled(true);

			String	nextResultTooltip	= "<html>" + Messages.getString("CImagePanel.show") + (match + 2) + Messages.getString("CImagePanel.of") + results + "</html>"; //$NON-NLS-1$ //$NON-NLS-2$
			nextResultButton.setToolTipText(nextResultTooltip);
		}
	}

	/**
	 * True only if the whole text is one or more ASCII digits.
	 */
	private boolean isNumeric(String text)
	{
		return Pattern.compile("[0-9]{1,}").matcher(text).matches(); //$NON-NLS-1$
	}

	/**
	 * Dispatches on the action command, ignoring case. Each navigation command first moves the
	 * combo box through setPosition, which clamps and suppresses the item event, and then opens
	 * and selects the resulting index in the document view.
	 */
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getActionCommand().equalsIgnoreCase("fback")) //$NON-NLS-1$
			{
				setPosition(0);
				Viewer.getDocumentView().getViewerPanel().openPageAt(pageSelector.getSelectedIndex());
				Viewer.getDocumentView().select(pageSelector.getSelectedIndex());
			}
			else if (e.getActionCommand().equalsIgnoreCase("back")) //$NON-NLS-1$
			{
				setPosition(pageSelector.getSelectedIndex() - pageStep);
				Viewer.getDocumentView().getViewerPanel().openPageAt(pageSelector.getSelectedIndex());
				Viewer.getDocumentView().select(pageSelector.getSelectedIndex());
			}
			else if (e.getActionCommand().equalsIgnoreCase("back1")) //$NON-NLS-1$
			{
				setPosition(pageSelector.getSelectedIndex() - 1);
				Viewer.getDocumentView().getViewerPanel().openPageAt(pageSelector.getSelectedIndex());
				Viewer.getDocumentView().select(pageSelector.getSelectedIndex());
			}
			else if (e.getActionCommand().equalsIgnoreCase("forward")) //$NON-NLS-1$
			{
				// From the first page a forward step always moves one page, so in two-page mode
				// with pageStep 2 the sequence runs 0, 1, 3, 5.
				if (pageSelector.getSelectedIndex() == 0)
				{
					setPosition(pageSelector.getSelectedIndex() + 1);
				}
				else
				{
					setPosition(pageSelector.getSelectedIndex() + pageStep);
				}

				Viewer.getDocumentView().getViewerPanel().openPageAt(pageSelector.getSelectedIndex());
				Viewer.getDocumentView().select(pageSelector.getSelectedIndex());
			}
			else if (e.getActionCommand().equalsIgnoreCase("forward1")) //$NON-NLS-1$
			{
				setPosition(pageSelector.getSelectedIndex() + 1);
				Viewer.getDocumentView().getViewerPanel().openPageAt(pageSelector.getSelectedIndex());
				Viewer.getDocumentView().select(pageSelector.getSelectedIndex());
			}
			else if (e.getActionCommand().equalsIgnoreCase("fforward")) //$NON-NLS-1$
			{
				setPosition(pageSelector.getItemCount() - 1);
				Viewer.getDocumentView().getViewerPanel().openPageAt(pageSelector.getSelectedIndex());
				Viewer.getDocumentView().select(pageSelector.getSelectedIndex());
			}
			else if (e.getActionCommand().equalsIgnoreCase("results")) //$NON-NLS-1$
			{
				Viewer.setViewMode(ViewMode.RESULT);
			}
			else if (e.getActionCommand().equalsIgnoreCase("newsearch")) //$NON-NLS-1$
			{
				Viewer.setViewMode(ViewMode.SEARCH);
			}
			else if (e.getActionCommand().equalsIgnoreCase("backres")) //$NON-NLS-1$
			{
				// Result navigation failures are shown directly here rather than reaching the
				// outer catch, which would also log them.
				try
				{
					Viewer.showPreviousResult();
				}
				catch (Exception ex)
				{
					Viewer.showError(ex);
				}
			}
			else if (e.getActionCommand().equalsIgnoreCase("forwardres")) //$NON-NLS-1$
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
			else if (e.getActionCommand().equalsIgnoreCase("turnleft")) //$NON-NLS-1$
			{
				Viewer.getDocumentView().getViewerPanel().rotate(-90);
			}
			else if (e.getActionCommand().equalsIgnoreCase("turnright")) //$NON-NLS-1$
			{
				Viewer.getDocumentView().getViewerPanel().rotate(90);
			}
			else if (e.getActionCommand().equalsIgnoreCase("print")) //$NON-NLS-1$
			{
				DocumentId documentId = Viewer.getDocumentView().getDocumentId();
				PrintDialog printDialog = new PrintDialog(Viewer.getMainFrame(), true, documentId, Viewer
						.getDocumentView().getViewerPanel().getPageId());
				printDialog.setVisible(true);
			}
			else if (e.getActionCommand().equalsIgnoreCase("feedback")) //$NON-NLS-1$
			{
				// The ${medianumber} placeholder in the configured URL is replaced by the current
				// document's media number before the system browser opens it.
				URI uri = buildFeedbackUri(feedbackUrl);

				Desktop.getDesktop().browse(uri);
			}
		}
		catch (Exception ex)
		{
			LOG.error("", ex); //$NON-NLS-1$
			Viewer.showError(ex);
		}
	}

	/**
	 * Handles a page picked or typed in the combo box; only SELECTED events from the combo box
	 * count, and events caused by this class's own selection changes are skipped through the
	 * controlling set.
	 */
	public void itemStateChanged(ItemEvent itemEvent)
	{
		if (itemEvent.getStateChange() == ItemEvent.SELECTED)
		{
			Object source = itemEvent.getSource();

			if (source.equals(pageSelector))
			{
				if (controlling.contains(Thread.currentThread()))
				{
					return;
				}

				try
				{
					// The thread is registered so that the setSelectedIndex call below, which
					// fires another item event, does not re-enter this method.
					controlling.add(Thread.currentThread());
					Viewer.setBusyCursor(true);

					int position = -1;
					JComboBox comboBox = (JComboBox) source;
					String targetPage = (String) comboBox.getSelectedItem();

					// Text without a colon is treated as typed input; text with a colon is an item
					// of the form "N: name" chosen from the list.
					int dot = targetPage.indexOf(':');

					if (dot == -1)
					{
						int item = 0;
						int maxItems = comboBox.getItemCount();

						for (item = 0; item < maxItems; item++)
						{
							String page = ((String) comboBox.getItemAt(item));

							// Each item is reduced to the digits of its page name after the "N: "
							// prefix, so "12: Seite 7" becomes "7" and typing 7 selects that item.
							page = page.replaceAll(".*: ", "").replaceAll("[^0-9]", ""); //$NON-NLS-1$ //$NON-NLS-2$

							if (page.equalsIgnoreCase(targetPage))
							{
								position = item;
								break;
							}
						}
					}
					else
					{
						// The number before the colon is 1-based: "12: ..." gives index 11,
						// accepted only when it is within the item count.
						String pageNumberText = targetPage.substring(0, dot);

						if (isNumeric(pageNumberText))
						{
							int pageNumber = Integer.parseInt(pageNumberText) - 1;

							if (pageNumber >= 0 && pageNumber < comboBox.getItemCount())
							{
								position = pageNumber;
							}
						}
					}

					if (position != -1)
					{
						comboBox.setSelectedIndex(position);

						// The viewer's current page is 1-based, so it is opened only when it
						// differs from the chosen 0-based position.
						if (Viewer.getDocumentView().getViewerPanel().getCurrentPage() - 1 != position)
						{
							Viewer.getDocumentView().getViewerPanel().openPageAt(position);
							Viewer.getDocumentView().select(position);
						}

						// Switching focusability and editability off and on again resets the combo
						// box editor after a successful selection.
						pageSelector.setFocusable(false);
						pageSelector.setEditable(false);
						pageSelector.setFocusable(true);
						pageSelector.setEditable(true);
					}
					else
					{
						DialogHelper
								.showMessage(
										comboBox,
										targetPage + Messages.getString("CPageNavigationToolBar.isnotavalidpagenumber"), //$NON-NLS-1$
										Messages.getString("CPageNavigationToolBar.errortitle"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
						// After an invalid entry the selection goes back to the page the viewer
						// panel is showing.
						comboBox.setSelectedIndex(Viewer.getDocumentView().getViewerPanel().getCurrentPage() - 1);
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
	 * Receives both zoom slider changes and the locale notifications from Messages; slider changes
	 * are ignored because zoom is applied by the slider's mouse listeners, and only a Locale
	 * source refreshes the texts.
	 */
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
	 * Every button gets its tooltip even when it was not placed in the layout; the two search
	 * buttons also get bold HTML labels, and reset rebuilds the status label.
	 */
	private void updateTooltips()
	{
		fbackButton.setToolTipText(Messages.getString("CImagePanel.firstpage")); //$NON-NLS-1$
		backButton.setToolTipText(Messages.getString("CImagePanel.previouspage")); //$NON-NLS-1$
		forwardButton.setToolTipText(Messages.getString("CImagePanel.nextpage")); //$NON-NLS-1$
		fforwardButton.setToolTipText(Messages.getString("CImagePanel.lastpage")); //$NON-NLS-1$
		turnLeftButton.setToolTipText(Messages.getString("CImagePanel.turnleft")); //$NON-NLS-1$
		turnRightButton.setToolTipText(Messages.getString("CImagePanel.turnright")); //$NON-NLS-1$
		printButton.setToolTipText(Messages.getString("CImageToolBar.print")); //$NON-NLS-1$
		originalSizeButton.setToolTipText(Messages.getString("CImagePanel.originalsize")); //$NON-NLS-1$
		fitPageButton.setToolTipText(Messages.getString("CImagePanel.topageheight")); //$NON-NLS-1$
		fitWidthButton.setToolTipText(Messages.getString("CImagePanel.topagewidth")); //$NON-NLS-1$
		viewModeButton.setToolTipText(Messages.getString("CImagePanel.switchview")); //$NON-NLS-1$
		newSearchButton.setToolTipText(Messages.getString("CImageToolBar.newsearch")); //$NON-NLS-1$
		previousResultButton.setToolTipText(Messages.getString("CImagePanel.previoussearchresult")); //$NON-NLS-1$
		showResultsButton.setToolTipText(Messages.getString("CImagePanel.showsearchresult")); //$NON-NLS-1$
		nextResultButton.setToolTipText(Messages.getString("CImagePanel.nextsearchresult")); //$NON-NLS-1$
		feedbackButton.setToolTipText(Messages.getString("CImageToolBar.feedback")); //$NON-NLS-1$
		zoomSlider.setToolTipText(Messages.getString("CImageToolBar.imagezoomslider")); //$NON-NLS-1$
		pageSelector.setToolTipText(Messages.getString("CImageToolBar.pageselection")); //$NON-NLS-1$

		newSearchButton.setText("<html><b>" + Messages.getString("CImageToolBar.newsearch") + "</b></html>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		showResultsButton.setText("<html><b>" + Messages.getString("CImageToolBar.searchresults") + "</b></html>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		reset();
	}

	/**
	 * Throws if no document is open or if the substituted text is not a valid URI; actionPerformed
	 * catches this and shows the error.
	 */
	private URI buildFeedbackUri(String feedbackUrl) throws Exception
	{
		return URI.create(feedbackUrl.replaceAll("\\$\\{medianumber\\}", RepositoryCache.getDocumentInfo(Viewer //$NON-NLS-1$
				.getDocumentView().getDocumentId()).getMediaNumber()));
	}
}
