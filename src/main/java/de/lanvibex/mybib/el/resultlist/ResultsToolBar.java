/*
 * Builds the toolbar above a paged result list: a hit count, the shown range,
 * first/previous/next/last buttons, a page-size box, a sort box, an index box when several indexes
 * exist, and new-search and reload buttons. Button clicks and box selections become calls on the
 * owning AbstractResultPager, which changes the page start, page size or sorting, or repeats the
 * search. Change events from the search panel and from Messages go to stateChanged: a locale
 * change relabels every widget, and a locale or search-panel change rebuilds the sort and index
 * models. The processItemStateChanges flag mutes the item listener while models or selections are
 * set by code, so that only user choices reach the pager.
 */
package de.lanvibex.mybib.el.resultlist;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.SystemInfo;
import de.lanvibex.mybib.el.query.SearchConfiguration.ConfigField;
import de.lanvibex.mybib.el.query.SearchConfiguration.ConfigLabel;
import de.lanvibex.mybib.el.query.QueryResult;
import de.lanvibex.mybib.el.query.SortField;
import de.lanvibex.mybib.el.query.SortField.SortType;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.el.viewer.Viewer.ViewMode;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResultsToolBar extends JPanel implements ActionListener, ItemListener, ChangeListener
{

	/**
	 * Receives the exceptions thrown inside the background reload threads started by
	 * itemStateChanged.
	 */
	private static Log LOG = LogFactory.getLog(ResultsToolBar.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Page size returned when the selected page-size entry is not all digits; it equals the entry
	 * "10", which buildToolBar preselects.
	 */
	private static final int NO_PER_PAGE = 10;
	/**
	 * Page-size choices; index 2 ("10") is the initial selection.
	 */
	private final static String[] RESULTS_PER_PAGE =  new String[] {"3","5","10","20","50"};

	/**
	 * Sort options built by reloadModels from the sortable fields plus two relevance entries;
	 * static, so every toolbar instance shares this list and each rebuild clears it.
	 */
	private static final List<SortOption> SORT_BY = new ArrayList<SortOption>();

	/**
	 * Same field options as SORT_BY but without the two "score" entries; put in the sort box while
	 * the search panel reports isSearching().
	 */
	private static final List<SortOption> SORT_BY_WITHOUT_RELEVANCE = new ArrayList<SortOption>();

	/**
	 * Index options, one per entry of indexNames, rebuilt by reloadModels.
	 */
	private final static List<IndexOption> indexEntries = new ArrayList<IndexOption>();

	/**
	 * Replaced by a new model on every reloadModels call; setResultInfo and reloadModels choose
	 * between it and the model without relevance.
	 */
	private javax.swing.DefaultComboBoxModel SORT_BY_MODEL = null;

	private javax.swing.DefaultComboBoxModel SORT_BY_WITHOUT_RELEVANCE_MODEL = null;

	private DefaultComboBoxModel INDEX_MODEL = null;

	private AbstractResultPager parent;
	private JLabel resultsLabel;
	private JLabel numberOfResultsLabel;
	private JButton fbackButton;
	private JButton backButton;
	private JLabel resultsRangeField;
	private JButton forwardButton;
	private JButton fforwardButton;
	private JLabel perPageLabel;
	private JComboBox<String> perPageBox;
	private JLabel sortLabel;
	private JComboBox<SortOption> sortBox;
	private JLabel indexLabel;
	private JComboBox<IndexOption> indexBox;
	private JButton newSearchButton;
	private JButton reloadButton;

	/**
	 * Index names read from the search panel once, in the constructor; with more than one name,
	 * buildToolBar creates the index box.
	 */
	private List<String> indexNames = new ArrayList<String>();

	private boolean showSearchToolBar = false;
	private boolean showReloadButton = false;
	private boolean searchEnabled = false;

	/**
	 * Result cap from settings, default 200000; a result count equal to it is shown as "(>N)"
	 * rather than as an exact or approximate number.
	 */
	private final int maxNumberOfResults;

	/**
	 * While false, itemStateChanged returns at once, so that model swaps and selections made by
	 * code do not send page, sort or index changes to the pager.
	 */
	private boolean processItemStateChanges = true;

	/**
	 * Order matters: reloadModels runs before buildToolBar, while sortBox and indexBox are still
	 * null, so at that point it only fills the lists and models; the widgets get their models when
	 * buildToolBar ends with its locale event.
	 */
	public ResultsToolBar(AbstractResultPager parent)
	{
		this.parent = parent;
		maxNumberOfResults = Settings.getInteger("el.viewer.search.maxresultcount", 200000);
		searchEnabled = Settings.getBoolean("el.viewer.search.enabled", false);
		indexNames = Viewer.getInstance().getSearchPanel().getIndexNames();
		reloadModels(Viewer.getInstance().getSearchPanel().getCurrentIndex());
		// Search-panel change events reach stateChanged, which rebuilds the models for the panel's
		// current index.
		Viewer.getInstance().getSearchPanel().addChangeListener(this);
		buildToolBar();
		setVisible(true);
		Messages.addChangeListener(this);
	}


	/**
	 * Places all widgets in one FormLayout row; the even columns 2 to 30 hold widgets, and the odd
	 * columns are gaps.
	 */
	private void buildToolBar()
	{
		showSearchToolBar = Settings.getBoolean("el.viewer.toolbar.search", false);
		showReloadButton = Settings.getBoolean("el.viewer.toolbar.reload.button", false);

		// Content sits in row 2, between two zero-height rows, so every widget uses cc.xy(col, 2).
		FormLayout layout = new FormLayout("0dlu, left:pref, 3dlu, pref, 5dlu, pref, 2dlu, pref, 3dlu, center:pref, 3dlu, pref, 2dlu, pref, 10dlu, right:pref, 5dlu, pref, 10dlu, right:pref, 5dlu, pref, 5dlu, right:pref, 5dlu, left:pref, 5dlu:grow, pref, 5dlu, pref", "0dlu, pref, 0dlu");
		// Columns 24 and 26, the index label and the index box, are grouped to get equal widths.
		layout.setColumnGroups(new int[][]
		{
			{24, 26}
		});
		PanelBuilder builder = new PanelBuilder(layout, this);
		builder.setDefaultDialogBorder();
		CellConstraints cc = new CellConstraints();

		resultsLabel = new JLabel();
		resultsLabel.setForeground(Viewer.getTheme().foregroundColor());
		builder.add(resultsLabel, cc.xy(2, 2));

		numberOfResultsLabel = new JLabel();
		numberOfResultsLabel.setForeground(new Color(204, 47, 68));
		builder.add(numberOfResultsLabel, cc.xy(4, 2));
		numberOfResultsLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// The pager runs its search in the background with the argument 1000000.
				parent.searchInBackground(1000000);
			}
		});

		fbackButton = new JButton(Viewer.getTheme().firstPageIcon());
		fbackButton.setBackground(Color.WHITE);
		fbackButton.setBorder(null);
		fbackButton.setOpaque(false);
		fbackButton.setActionCommand("fback");
		fbackButton.addActionListener(this);
		builder.add(fbackButton, cc.xy(6, 2));

		backButton = new JButton(Viewer.getTheme().previousPageIcon());
		backButton.setBackground(Color.WHITE);
		backButton.setBorder(null);
		backButton.setOpaque(false);
		backButton.setActionCommand("back");
		backButton.addActionListener(this);
		builder.add(backButton, cc.xy(8, 2));

		resultsRangeField = new JLabel();
		resultsRangeField.setForeground(Viewer.getTheme().foregroundColor());
		resultsRangeField.setVerticalAlignment(SwingConstants.CENTER);
		builder.add(resultsRangeField, cc.xy(10, 2));

		forwardButton = new JButton(Viewer.getTheme().nextPageIcon());
		forwardButton.setBackground(Color.WHITE);
		forwardButton.setBorder(null);
		forwardButton.setOpaque(false);
		forwardButton.setActionCommand("forward");
		forwardButton.addActionListener(this);
		builder.add(forwardButton, cc.xy(12, 2));

		fforwardButton = new JButton(Viewer.getTheme().lastPageIcon());
		fforwardButton.setBackground(Color.WHITE);
		fforwardButton.setBorder(null);
		fforwardButton.setOpaque(false);
		fforwardButton.setActionCommand("fforward");
		fforwardButton.addActionListener(this);
		builder.add(fforwardButton, cc.xy(14, 2));

		perPageLabel = new JLabel();
		perPageLabel.setForeground(Viewer.getTheme().foregroundColor());
		builder.add(perPageLabel, cc.xy(16, 2));

		perPageBox = new JComboBox<String>(RESULTS_PER_PAGE);
		perPageBox.setBorder(null);
		perPageBox.setFocusable(false);
		perPageBox.setForeground(Viewer.getTheme().shadowColor());
		perPageBox.setBackground(Color.WHITE);
		perPageBox.setSelectedIndex(2);
		// Selections are handled by itemStateChanged, which resizes the page on a separate thread.
		perPageBox.addItemListener(this);
		builder.add(perPageBox, cc.xy(18, 2));

		sortLabel = new JLabel();
		sortLabel.setForeground(Viewer.getTheme().foregroundColor());
		builder.add(sortLabel, cc.xy(20, 2));

		// Starts without a model; the stateChanged call at the end of this method installs one
		// through reloadModels.
		sortBox = new JComboBox<SortOption>();
		sortBox.setBorder(null);
		sortBox.setFocusable(false);
		sortBox.setForeground(Viewer.getTheme().shadowColor());
		sortBox.setBackground(Color.WHITE);
		sortBox.addItemListener(this);
		sortBox.setFocusable(false);
		builder.add(sortBox, cc.xy(22, 2));

		// With one index or none, indexLabel and indexBox stay null, a case that stateChanged and
		// reloadModels check.
		if (indexNames.size() > 1)
		{
			indexLabel = new JLabel();
			indexLabel.setForeground(Viewer.getTheme().foregroundColor());
			indexBox = new JComboBox<IndexOption>();
			indexBox.setUI(Viewer.getTheme().getComboBoxUI());
			indexBox.setFocusable(false);
			indexBox.setForeground(Viewer.getTheme().shadowColor());
			indexBox.setBackground(Color.WHITE);
			indexBox.addItemListener(this);
			indexBox.setFocusable(false);
			if (indexLabel != null)
			{
				builder.add(indexLabel, cc.xy(24, 2));
			}
			if (indexBox != null)
			{
				builder.add(indexBox, cc.xy(26, 2));
			}
		}

		newSearchButton = new JButton();
		// With the Resources theme, the button is replaced by an image button with hover and
		// pressed icons and gets no text in stateChanged; with other themes it gets a
		// toggle-button UI and a bold text label.
		if (Viewer.getTheme() instanceof de.lanvibex.mybib.el.look.Resources)
		{
			ImageIcon icon = new ImageIcon(de.lanvibex.mybib.el.look.Resources.class.getResource("button_search.png"));
			ImageIcon iconClick = new ImageIcon(de.lanvibex.mybib.el.look.Resources.class.getResource("button_search_click.png"));
			ImageIcon iconHover = new ImageIcon(de.lanvibex.mybib.el.look.Resources.class.getResource("button_search_hover.png"));
			newSearchButton = new JButton(icon);
			newSearchButton.setRolloverIcon(iconHover);
			newSearchButton.setPressedIcon(iconClick);
			newSearchButton.setBorder(BorderFactory.createEmptyBorder());
		}
		else
		{
			newSearchButton.setUI(Viewer.getTheme().getToggleButtonUI());
		}
		newSearchButton.setActionCommand("newsearch");
		newSearchButton.addActionListener(this);

		reloadButton = new JButton();
		reloadButton.setUI(Viewer.getTheme().getToggleButtonUI());
		reloadButton.setActionCommand("reload");
		reloadButton.addActionListener(this);

		// The buttons are added only when the search-toolbar setting is off; without the reload
		// button, new search moves to column 30 so it stays rightmost.
		if (!showSearchToolBar)
		{
			if (showReloadButton)
			{
				builder.add(newSearchButton, cc.xy(28, 2));
				builder.add(reloadButton, cc.xy(30, 2));
			}
			else
			{
				builder.add(newSearchButton, cc.xy(30, 2));
			}
		}

		// Navigation stays disabled until setRangeInField supplies a range.
		fbackButton.setEnabled(false);
		backButton.setEnabled(false);
		forwardButton.setEnabled(false);
		fforwardButton.setEnabled(false);

		setBackground(Color.white);
		setBorder(BorderFactory.createLineBorder(Color.WHITE, 1));

		// A change event whose source is a Locale sets all texts and builds the models, now that
		// the widgets exist.
		stateChanged(new javax.swing.event.ChangeEvent(SystemInfo.getLocale()));
	}

	/**
	 * Parses the selected entry only if it is all digits, e.g. "20" gives 20; otherwise it returns
	 * NO_PER_PAGE.
	 */
	public int getNumberPerPage()
	{
		String item = (String) perPageBox.getSelectedItem();
		if (Pattern.compile("[0-9]{1,}").matcher(item).matches())
		{
			return Integer.parseInt(item);
		}
		else
		{
			return NO_PER_PAGE;
		}
	}

	/**
	 * Reads the part before the dash of the range text, e.g. "11-20" gives 11; text that is not
	 * all digits, such as an empty label, gives 0.
	 */
	public int getFirstIndex()
	{
		String fIndexString = resultsRangeField.getText().split("-")[0];
		if (Pattern.compile("[0-9]{1,}").matcher(fIndexString).matches())
		{
			return Integer.parseInt(fIndexString);
		}
		else
		{
			return 0;
		}

	}

	/**
	 * Reads the part after the dash, e.g. "11-20" gives 20, and falls back to the current page
	 * size when that part is not all digits.
	 */
	public int getLastIndex()
	{
		String lIndexString = resultsRangeField.getText().split("-")[1];
		if (Pattern.compile("[0-9]{1,}").matcher(lIndexString).matches())
		{
			return Integer.parseInt(lIndexString);
		}
		else
		{
			return getNumberPerPage();
		}
	}

	/**
	 * Backward buttons are enabled unless the range starts at 1, and forward buttons unless it
	 * ends at the pager's result count; e.g. 1 to 10 of 10 results disables all four.
	 */
	public void setRangeInField(int firstIndex, int lastIndex)
	{
		if (firstIndex == 1)
		{
			fbackButton.setEnabled(false);
			backButton.setEnabled(false);
		}
		else
		{
			fbackButton.setEnabled(true);
			backButton.setEnabled(true);
		}
		if (lastIndex == parent.getNumberOfResults())
		{
			forwardButton.setEnabled(false);
			fforwardButton.setEnabled(false);
		}
		else
		{
			forwardButton.setEnabled(true);
			fforwardButton.setEnabled(true);
		}

		// An empty result (lastIndex 0) is shown as "0-0", not as "1-0".
		if (lastIndex == 0)
		{
			firstIndex = 0;
		}
		resultsRangeField.setText(firstIndex + "-" + lastIndex);
	}

	/**
	 * Plain bold count, without the brackets that setResultInfo adds.
	 */
	public void setNumberOfResults(int nOr)
	{
		numberOfResultsLabel.setText("<html><b>" + Integer.toString(nOr) + "</b></html>");
	}

	/**
	 * Refreshes the sort box for the current mode and the hit-count text, e.g. "(57)" for a
	 * completed search, "(~57)" for an incomplete one, and "(>200000)" when the count reaches the
	 * default cap.
	 */
	public void setResultInfo(QueryResult result)
	{
		if (Viewer.getInstance().getSearchPanel().isSearching())
		{
			sortBox.setModel(SORT_BY_WITHOUT_RELEVANCE_MODEL);
		}
		else
		{
			sortBox.setModel(SORT_BY_MODEL);
		}
		// the box shows the sorting the hits come in (a new model selects its first entry)
		processItemStateChanges = false;
		// SortOption equality ignores the label, so a null label still matches the listed entry
		// with the same criterion.
		SortOption current = new SortOption(parent.getSorting(), null);
		sortBox.setSelectedItem(current);
		if (!current.equals(sortBox.getSelectedItem()))
		{
			// relevance while browsing: not offered, no entry shown
			sortBox.setSelectedIndex(-1);
		}
		processItemStateChanges = true;
		if (result.getNumberOfResults() == maxNumberOfResults)
		{
			numberOfResultsLabel.setText("<html><b>(>" + result.getNumberOfResults() + ")</b></html>");
		}
		else
		{
			numberOfResultsLabel.setText("<html><b>" + (result.isCompleted() ? "(" : "(~") + result.getNumberOfResults() + ")</b></html>");
		}
	}

	/**
	 * Does nothing unless search is enabled in settings; each command changes the pager's page
	 * start or view mode, and a thrown exception is shown through Viewer.showError.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (searchEnabled)
		{
			try
			{
				if (e.getActionCommand().equals("fback"))
				{
					parent.setPageStart(0);
					parent.refreshPage();
				}
				else if (e.getActionCommand().equals("back"))
				{
					// Steps back by one page size, e.g. start 20 with 10 per page gives 10.
					parent.setPageStart(parent.getPageStart() - parent.getNumberPerPage());
					parent.refreshPage();
				}
				else if (e.getActionCommand().equals("forward"))
				{
					parent.setPageStart(parent.getPageStart() + parent.getNumberPerPage());
					parent.refreshPage();
				}
				else if (e.getActionCommand().equals("fforward"))
				{
					// Passes the total result count as the page start for the last page.
					parent.setPageStart(parent.getNumberOfResults());
					parent.refreshPage();
				}
				else if (e.getActionCommand().equals("reload"))
				{
					parent.repeatSearch();
					Viewer.setViewMode(ViewMode.RESULT);
				}
				else if (e.getActionCommand().equals("newsearch"))
				{
					Viewer.setViewMode(ViewMode.SEARCH);
				}
			}
			catch (Exception ex)
			{
				Viewer.showError(ex);
			}

		}

	}

	/**
	 * Acts only on SELECTED events, since Swing also fires DESELECTED for the old item; page-size
	 * and index changes run on new threads with input disabled and re-enabled in finally, while a
	 * sort change is passed straight to the pager.
	 */
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		if (!processItemStateChanges)
		{
			return;
		}
		try
		{
			if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED)
			{
				final Object source = e.getSource();
				if (source.equals(perPageBox))
				{

					Thread thrReload = new Thread("item changed page")
					{
						@Override
						public void run()
						{
							try
							{
								Viewer.setInputEnabled(false);
								// The selection is read inside the thread, when it runs.
								String item = (String) ((JComboBox<String>) source).getSelectedItem();
								if (Pattern.compile("[0-9]{1,}").matcher(item).matches())
								{
									int perPage = Integer.parseInt(item);
									parent.setPageSize(perPage);
									parent.refreshPage();
								}

							}
							catch (Exception ex)
							{
								LOG.error("", ex);
							}
							finally
							{
								Viewer.setInputEnabled(true);
							}
						}
					};
					thrReload.start();
				}
				if (source.equals(sortBox))
				{
					SortOption selected = (SortOption) ((JComboBox<SortOption>) source).getSelectedItem();
					// Only the criterion is passed on; the label is for display only.
					parent.setSorting(selected.criterion);
				}
				if (source.equals(indexBox))
				{
					Thread thrReload = new Thread("item changed index")
					{
						@Override
						public void run()
						{
							try
							{
								Viewer.setInputEnabled(false);
								IndexOption selected = (IndexOption) ((JComboBox<IndexOption>) source).getSelectedItem();
								String index = selected.indexName;
								// The index is set on the search panel before repeatSearch, so the
								// repeated search uses the new index.
								Viewer.getInstance().getSearchPanel().setCurrentIndex(index);
								parent.repeatSearch();
							}
							catch (Exception ex)
							{
								LOG.error("", ex);
							}
							finally
							{
								Viewer.setInputEnabled(true);
							}
						}
					};
					thrReload.start();
				}
			}
		}
		catch (Exception ex)
		{
			Viewer.showError(ex);
		}
	}

	/**
	 * A null sorting is ignored; because the box is not editable, a criterion missing from the
	 * current model leaves the selection unchanged, and while processItemStateChanges is true a
	 * successful selection also reaches the pager through itemStateChanged.
	 */
	public void setSorting(SortField sorting, String displayName)
	{
		if (sorting == null)
		{
			return;
		}
		sortBox.setSelectedItem(new SortOption(sorting, displayName));
	}

	/**
	 * Returns null when setResultInfo has cleared the selection with index -1.
	 */
	public SortOption getSorting()
	{
		return (SortOption) sortBox.getSelectedItem();
	}

	public IndexOption getIndex()
	{
		return (IndexOption) indexBox.getSelectedItem();
	}

	/**
	 * The label is left empty because IndexOption equality compares only the index name.
	 */
	public void setIndex(String indexName)
	{
		indexBox.setSelectedItem(new IndexOption(indexName, ""));
	}

	/**
	 * A Locale source relabels everything, and a Locale or search-panel source rebuilds the
	 * models; any other source only toggles the flag. The finally block restores item handling
	 * even if a rebuild throws.
	 */
	@Override
	public void stateChanged(ChangeEvent e)
	{
		try
		{
			// model rebuilds below must not trigger item listeners
			processItemStateChanges = false;
			if (e.getSource() instanceof java.util.Locale)
			{

				resultsLabel.setText("<html><b>" + Messages.getString("CResultsToolBar.results") + "</b></html>");
				fbackButton.setToolTipText(Messages.getString("CResultsToolBar.firstpage"));
				backButton.setToolTipText(Messages.getString("CResultsToolBar.previouspage"));
				forwardButton.setToolTipText(Messages.getString("CResultsToolBar.nextpage"));
				fforwardButton.setToolTipText(Messages.getString("CResultsToolBar.lastpage"));
				perPageLabel.setText(Messages.getString("CResultsToolBar.perpage") + ": ");
				sortLabel.setText(Messages.getString("CResultsToolBar.sortingorder") + ": ");
				if (indexLabel != null)
				{
					indexLabel.setText(Messages.getString("CResultsToolBar.view") + ": ");
				}
				// The image button from the Resources theme shows only its icon, so it gets a
				// tooltip but no text.
				if (!(Viewer.getTheme() instanceof de.lanvibex.mybib.el.look.Resources))
				{
					newSearchButton.setText("<html><b>" + Messages.getString("CResultsToolBar.newSearch") + "</b></html>");
				}
				newSearchButton.setToolTipText(Messages.getString("CResultsToolBar.newSearch"));
				reloadButton.setText("<html><b>" + Messages.getString("CResultsToolBar.reload") + "</b></html>");
				reloadButton.setToolTipText(Messages.getString("CResultsToolBar.reloadlist"));

			}
			if (e.getSource() instanceof java.util.Locale || e.getSource().equals(Viewer.getInstance().getSearchPanel()))
			{
				reloadModels(Viewer.getInstance().getSearchPanel().getCurrentIndex());
			}
		}
		finally
		{
			processItemStateChanges = true;
		}

	}

	/**
	 * Keeps the current sort selection, rebuilds both sort lists and the index list, installs new
	 * models in the boxes that exist, then restores the sort and index selections by criterion and
	 * index name.
	 */
	private void reloadModels(String indexName)
	{
		SortOption selectedSorting = sortBox != null ? (SortOption) sortBox.getSelectedItem() : null;
		SORT_BY.clear();
		SORT_BY_WITHOUT_RELEVANCE.clear();

		Map<String, ConfigField> fields = Viewer.getInstance().getSearchPanel().getFields(indexName);
		if (fields != null)
		{

			for (ConfigField configField : fields.values())
			{
				if (!configField.sortBy)
				{
					continue;
				}
				// The label is the first ConfigLabel whose language matches the locale's language;
				// if none matches, the field name is used.
				String fieldLabel = configField.name;
				for (ConfigLabel configLabel : configField.labels)
				{
					if (configLabel.lang.equals(SystemInfo.getLocale().getLanguage()))
					{
						fieldLabel = configLabel.label;
						break;
					}
				}
				// Each sortable field adds two entries to both lists: the SortField built with
				// true gets the label from getSortDirectionLabel(false), and the one built with
				// false gets the label from getSortDirectionLabel(true).
				SORT_BY.add(new SortOption(new SortField(configField.name, SortType.string, true), fieldLabel + getSortDirectionLabel(false)));
				SORT_BY.add(new SortOption(new SortField(configField.name, SortType.string, false), fieldLabel + getSortDirectionLabel(true)));
				SORT_BY_WITHOUT_RELEVANCE.add(new SortOption(new SortField(configField.name, SortType.string, true), fieldLabel + getSortDirectionLabel(false)));
				SORT_BY_WITHOUT_RELEVANCE.add(new SortOption(new SortField(configField.name, SortType.string, false), fieldLabel + getSortDirectionLabel(true)));
			}
		}

		// The two relevance entries are appended after all field entries, and only to SORT_BY;
		// here the SortField built with true gets getRelevanceLabel(true).
		SORT_BY.add(new SortOption(new SortField("score", SortType.score, true), getRelevanceLabel(true)));
		SORT_BY.add(new SortOption(new SortField("score", SortType.score, false), getRelevanceLabel(false)));

		SORT_BY_MODEL = new DefaultComboBoxModel<SortOption>(SORT_BY.toArray(new SortOption[SORT_BY.size()]));
		SORT_BY_WITHOUT_RELEVANCE_MODEL = new DefaultComboBoxModel<SortOption>(SORT_BY_WITHOUT_RELEVANCE.toArray(new SortOption[SORT_BY_WITHOUT_RELEVANCE.size()]));

		if (sortBox != null)
		{
			if (Viewer.getInstance().getSearchPanel().isSearching())
			{
				sortBox.setModel(SORT_BY_WITHOUT_RELEVANCE_MODEL);
			}
			else
			{
				sortBox.setModel(SORT_BY_MODEL);
			}
			// Reselects by criterion; an option missing from the new model leaves the new model's
			// own selection in place.
			if (selectedSorting != null)
			{
				setSorting(selectedSorting.criterion, null);
			}

		}
		indexEntries.clear();
		for (String ix : indexNames)
		{
			// The label shown for each index comes from the search panel, in the locale's
			// language.
			String indexLabel = Viewer.getInstance().getSearchPanel().getLabel(ix, SystemInfo.getLocale().getLanguage()).label;
			indexEntries.add(new IndexOption(ix, indexLabel));
		}
		INDEX_MODEL = new DefaultComboBoxModel<IndexOption>(indexEntries.toArray(new IndexOption[indexEntries.size()]));
		if (indexBox != null)
		{
			indexBox.setModel(INDEX_MODEL);
			setIndex(indexName);
		}

	}

	/**
	 * The leading space separates the direction from the field label it is appended to.
	 */
	private String getSortDirectionLabel(boolean ascending)
	{
		if (ascending)
		{
			return " " + Messages.getString("CResultsToolBar.sortascending");
		}
		else
		{
			return " " + Messages.getString("CResultsToolBar.sortdescending");
		}
	}

	private String getRelevanceLabel(boolean ascending)
	{
		if (ascending)
		{
			return Messages.getString("CResultsToolBar.relevanceasc");
		}
		else
		{
			return Messages.getString("CResultsToolBar.relevancedesc");
		}
	}

	/**
	 * Renders each cell with the padded, gray-bordered labelItem instead of itself, and casts the
	 * value to String, so it fits only lists of strings.
	 */
	class ResultsCellRenderer extends JLabel implements ListCellRenderer
	{
		JLabel labelItem = new JLabel();

		public ResultsCellRenderer()
		{
			labelItem.setOpaque(true);
			Border lineBorder = BorderFactory.createLineBorder(Color.LIGHT_GRAY);
			Border emptyBorder = BorderFactory.createEmptyBorder(8, 12, 8, 12);
			labelItem.setBorder(BorderFactory.createCompoundBorder(lineBorder, emptyBorder));

			setHorizontalAlignment(SwingConstants.LEFT);
			setVerticalAlignment(SwingConstants.CENTER);
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			if (isSelected)
			{
				labelItem.setBackground(list.getSelectionBackground());
				labelItem.setForeground(list.getSelectionForeground());
			}
			else
			{
				labelItem.setBackground(list.getBackground());
				labelItem.setForeground(list.getForeground());
			}
			String item = (String) value;
			labelItem.setText(item);
			labelItem.setFont(list.getFont());
			return labelItem;
		}
	}

	/**
	 * Equality and hashCode use only the criterion, so lookups built with any label match the
	 * listed entry; toString gives the text shown in the sort box.
	 */
	public static class SortOption
	{
		private SortField criterion;
		private String label;

		public SortOption(SortField criterion, String label)
		{
			this.criterion = criterion;
			this.label = label;
		}

		@Override
		public boolean equals(Object o)
		{
			if (o instanceof SortOption)
			{
				if (((SortOption) o).criterion.equals(criterion))
				{
					return true;
				}
			}
			return false;
		}

		@Override
		public int hashCode()
		{
			return criterion.hashCode();
		}

		@Override
		public String toString()
		{
			return label;
		}
	}

	/**
	 * Equality and hashCode use only the index name, so setIndex can match an entry with an empty
	 * label; toString gives the text shown in the box.
	 */
	public static class IndexOption
	{
		private String indexName;
		private String label;

		public IndexOption(String indexName, String label)
		{
			this.indexName = indexName;
			this.label = label;
		}

		@Override
		public boolean equals(Object o)
		{

			if (o instanceof IndexOption)
			{
				if (((IndexOption) o).indexName.equals(indexName))
				{
					return true;
				}
			}
			return false;
		}

		@Override
		public int hashCode()
		{
			return indexName.hashCode();
		}

		@Override
		public String toString()
		{
			return label;
		}
	}
}
