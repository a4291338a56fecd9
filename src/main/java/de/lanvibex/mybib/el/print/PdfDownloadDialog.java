package de.lanvibex.mybib.el.print;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.cache.DialogHelper;
import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.cache.RestrictedAccessManager;
import de.lanvibex.mybib.dialogs.ChoiceDialog;
import de.lanvibex.mybib.el.access.PermissionAction;
import de.lanvibex.mybib.el.access.PermissionRegistry;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.DocumentData;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.document.PageInfo;
import de.lanvibex.mybib.el.session2.SessionPrincipals;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.el.workstation.WorkstationGroupId;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.TextUtils;
import de.lanvibex.mybib.el.viewer.Messages;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of a modal Download dialog window for saving PDF.
 * 
 */
public class PdfDownloadDialog extends ChoiceDialog {

	private static final Log LOG = LogFactory.getLog(PdfDownloadDialog.class);

	/**
	 * Date format used to print date and time settings.
	 */
	private static final SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy-HH:mm:ss");

	/**
	 * Selected target file for downloaded PDF.
	 */
	public static File targetFile;

	/**
	 * Path for downloaded PDF file.
	 */
	public static String downloadPath = Settings.getString("user.home", "");

	/**
	 * Default file name for downloaded PDF file.
	 */
	public static String downloadFileName = "download.pdf";

	/**
	 * Document to be downloaded.
	 */
	private DocumentData documentInfo = null;

	/**
	 * List of all page ids of the document.
	 */
	private List<PageId> pageIds = null;

	/**
	 * Current page index.
	 */
	private int currentPage = 0;

	/**
	 * First page to be downloaded.
	 */
	private int from = 0;

	/**
	 * Last page to be downloaded.
	 */
	private int to = 0;
	float scale = 1f;
	float quality = 1f;

	/**
	 * First download dialog step with download options.
	 */
	private OptionsStep optionsStep = new OptionsStep();

	/**
	 * Second download dialog step with downloading in progress.
	 */
	private DownloadStep downloadStep = new DownloadStep();

	/**
	 * Panel for selecting download location.
	 */
	private LocationPanel locationPanel = null;

	/**
	 * Panel for selecting page range.
	 */
	private PageRangePanel pageRangePanel = null;

	/**
	 * Progress bar during download.
	 */
	private JProgressBar progressBar = null;

	/**
	 * Map with page count downloaded per media number during session.
	 */
	private static Map<String, Integer> pageCounts = new Hashtable<String, Integer>();

	/**
	 * Returned status indicating if user has accepted or canceled the dialog.
	 */
	private boolean status = false;

	/**
	 * Creates a Download dialog window.
	 */
	public PdfDownloadDialog(JFrame owner, boolean modal, DocumentId documentId, PageId pageId) throws Exception {
		// A single page is both the start and the end of the range.
		this(owner, modal, documentId, pageId, pageId);
	}

	/**
	 * Creates a Download dialog window.
	 */
	public PdfDownloadDialog(JFrame owner, boolean modal, DocumentId documentId, PageId fromPageId, PageId toPageId) throws Exception {
		super(owner, modal);
		// These settings replace the 1f field defaults and fall back to 0.5 when unset. They are
		// passed on to the PDF renderer.
		scale = Settings.getFloat("el.viewer.pdf.scale", 0.5f);
		quality = Settings.getFloat("el.viewer.pdf.quality", 0.5f);

		// Load page list
		documentInfo = RepositoryCache.getDocumentInfo(documentId);
		pageIds = RepositoryCache.getPageIds(documentId);
		// indexOf gives -1 for a page id not in the list. checkPageLimits rejects a negative start
		// before anything is downloaded.
		currentPage = pageIds.indexOf(fromPageId);

		// Compute from / to values
		from = pageIds.indexOf(fromPageId);
		to = pageIds.indexOf(toPageId);

		// Define default file name for the download
		downloadFileName = documentInfo.getMediaNumber().replaceAll("/", "-").replaceAll("\\\\", "-").replaceAll(" ",
				"_")
				+ ".pdf";

		// downloadPath is static, so after an earlier download it holds a full file path. Only the
		// directory is kept and the new name is appended. For example, "/home/u/old.pdf" becomes
		// "/home/u/AB_12-3.pdf". An empty path stays empty.
		if (!downloadPath.equals("")) {
			// the path of an earlier download names a file: keep its directory only
			File previous = new File(downloadPath);
			if (!previous.isDirectory() && previous.getParent() != null)
				downloadPath = previous.getParent();
			downloadPath = downloadPath + "/" + downloadFileName;
		}

		// Create main dialog shell
		this.getDialog().setTitle(Messages.getString("CDownloadDialog.title"));
		locationPanel = new LocationPanel();
		pageRangePanel = new PageRangePanel();

	}

	/**
	 * Overrides super implementation to check permissions before showing the
	 * dialog.
	 */
	@Override
	public void setVisible(boolean visible) {
		// Any exception during the checks is only logged, and the dialog stays hidden.
		try {

			// Check if it is allowed to download according to permissions
			if (visible) {

				DocumentData documentData = null;

				documentData = RepositoryCache.getDocumentInfo(documentInfo.getDocumentId());

				// check authorization
				if (RestrictedAccessManager.checkAccess(PermissionRegistry.VIEWER_DOWNLOAD) != PermissionAction.ALLOW) {
					JLabel label = new JLabel(Messages.getString("CDownloadDialog.missingRight"));
					DialogHelper.showMessage(Viewer.getMainFrame(), label,
							Messages.getString("CDownloadDialog.missingRightTitle"), JOptionPane.ERROR_MESSAGE);
					return;
				} else if (RestrictedAccessManager.checkDocumentAccess(documentData.getDocumentId(),
						PermissionRegistry.DOCUMENT_DOWNLOAD) != PermissionAction.ALLOW) {
					JLabel label = new JLabel(Messages.getString("CDownloadDialog.missingRight"));
					DialogHelper.showMessage(Viewer.getMainFrame(), label,
							Messages.getString("CDownloadDialog.missingRightTitle"), JOptionPane.ERROR_MESSAGE);
					return;
				} else {
					// Check workstation right
					SessionPrincipals session = Viewer.getInstance().getSession();
					boolean found = false;
					for (Iterator<WorkstationGroupId> iter = session.getWorkstationInfo().getWorkstationGroupIds()
							.iterator(); iter.hasNext();) {
						WorkstationGroupId wId = iter.next();
						// The session passes only if one of its workstation group ids equals one
						// of these three literals. A session with no groups is always refused.
						if (wId.getId().equals("1a78636d35a267d805f2e96f90160f5b078fe00760d")
								|| wId.getId().equals("04aa821beb9ffe250026ca74c10160f5b07f09006855")
								|| wId.getId().equals("f44743b4ee96188700257d483001612334ba2d007d56")) {
							found = true;
						}
					}
					if (!found) {
						JLabel label = new JLabel(Messages.getString("CDownloadDialog.missingRight"));
						DialogHelper.showMessage(Viewer.getMainFrame(), label,
								Messages.getString("CDownloadDialog.missingRightTitle"), JOptionPane.ERROR_MESSAGE);
						return;
					}

				}

				// Start download dialog
				setHandler(optionsStep);
				super.setVisible(visible);
			} else {
				// Dispose dialog
				super.setVisible(visible);
			}

		} catch (Exception e) {
			LOG.error("", e);
		}

	}

	public boolean getStatus() {
		return status;
	}

	/**
	 * Returns the index of the first page downloaded.
	 */
	public int getFrom() {
		return from;
	}

	/**
	 * Returns the index of the last page downloaded.
	 */
	public int getTo() {
		return to;
	}

	/**
	 * Inner class for first download dialog step with download options.
	 */
	class OptionsStep implements ChoiceDialog.Handler {

		@Override
		public void prepare() {
			try {

				// Clear content and button panel for the dialog
				getContentPanel().removeAll();

				FormLayout layout;
				CellConstraints constraints;

				// Create layout manager
				if (locationPanel != null) {
					// Without a location panel, the first two rows collapse to 0dlu and only the
					// page range is shown.
					layout = new FormLayout("0dlu:grow, 20dlu, 0dlu:grow", "pref, 20dlu, pref, 20dlu");
				} else {
					layout = new FormLayout("0dlu:grow, 20dlu, 0dlu:grow", "0dlu, 0dlu, pref, 20dlu");
				}

				// Fill content panel
				PanelBuilder builder = new PanelBuilder(layout, getContentPanel());
				constraints = new CellConstraints();
				if (locationPanel != null) {
					builder.add(locationPanel.getBuilder().getPanel(), constraints.xyw(1, 1, 3, "fill, center"));
				}

				builder.add(pageRangePanel.getBuilder().getPanel(), constraints.xyw(1, 3, 3, "fill, center"));

				// Setup buttons starting with right most button

				setButton1(null, null);
				setButton2(null, null);
				setButton3("cancel", Messages.getString("CDownloadDialog.cancel"));
				setButton4("ok", Messages.getString("CDownloadDialog.ok"));

				getContentPanel().setBackground(Viewer.getTheme().baseColor());

				// Layout all panels and show dialog
				getContentPanel().validate();
				getDialog().validate();
				getDialog().pack();
			} catch (Exception e) {
				LOG.error("", e);
				setVisible(false);
			}
		}

		/**
		 * Processes dialog close buttons.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				// If ok, then start download or cancel otherwise
				if (e.getActionCommand().equals("ok")) {

					// Check download location
					if (locationPanel.getPath() == null || locationPanel.getPath().length() == 0) {
						JOptionPane.showMessageDialog(getContentPanel(),
								Messages.getString("CDownloadDialog.locationMissing"),
								Messages.getString("CDownloadDialog.title"), JOptionPane.ERROR_MESSAGE);
						return;
					}
					downloadPath = locationPanel.getPath();
					targetFile = new File(downloadPath);
					try {
						status = true;
						from = pageRangePanel.getFrom();
						to = pageRangePanel.getTo();

						// The indices are 0-based, but the permission checks take 1-based page
						// numbers. For example, from=0 and to=2 give [1, 2, 3].
						List<Integer> sortedPages = new ArrayList<Integer>();

						for (int i = from; i <= to; ++i) {
							sortedPages.add(i + 1);
						}

						// Do page range limit check
						if (!checkPageLimits()) {
							return;
						}

						// Check permissions for page range requested
						if (RestrictedAccessManager.checkDownload(
								RepositoryCache.getDocumentInfo(documentInfo.getDocumentId()).getDocumentId(),
								sortedPages) != PermissionAction.ALLOW) {
							JLabel label = new JLabel(Messages.getString("CDownloadDialog.missingRight"));
							DialogHelper.showMessage(Viewer.getMainFrame(), label,
									Messages.getString("CDownloadDialog.missingRightTitle"), JOptionPane.ERROR_MESSAGE);
							return;
						} else {
							// Check every page
							String message = "";
							for (Iterator<Integer> iter = sortedPages.iterator(); iter.hasNext();) {
								int page = iter.next();
								boolean allowed = RestrictedAccessManager.canDownloadPage(RepositoryCache
										.getDocumentInfo(documentInfo.getDocumentId()).getDocumentId(), page);

								if (!allowed) {
									// A limit ending in '%' selects the percentage wording of the
									// message. Any other value selects the absolute wording.
									if (Settings.getString("el.viewer.restricted.page.download.limit", "10%").endsWith(
											"%")) {
										message = TextUtils.format(
												Messages.getString("CDownloadDialog.copyrightLawRestrictions1"),
												Settings.getString("el.viewer.restricted.page.download.limit", "10%"));
									} else {
										message = TextUtils.format(
												Messages.getString("CDownloadDialog.copyrightLawRestrictions2"),
												Settings.getString("el.viewer.restricted.page.download.limit", "10%"));
									}
									JLabel label = new JLabel(message);
									DialogHelper.showMessage(Viewer.getMainFrame(), label,
											Messages.getString("CDownloadDialog.missingRightTitle"),
											JOptionPane.ERROR_MESSAGE);
									return;
								}
							}
						}

						// increase overall page count for current session
						Integer pageCount = pageCounts.get(documentInfo.getMediaNumber());
						pageCounts.put(documentInfo.getMediaNumber(),
								(pageCount == null ? 0 : pageCount.intValue()) + sortedPages.size());

						// After checking the requested pages start
						// downloading
						new Thread() {
							@Override
							public void run() {
								try {
									setHandler(downloadStep);
								} catch (Exception e) {
									Viewer.showError(e);
								}
							}
						}.start();

					} catch (Exception ex) {
						Viewer.showError(ex);
						LOG.error("", ex);
					}
					// If canceled then return
				} else if (e.getActionCommand().equals("cancel")) {
					status = false;
					setVisible(false);
				}
			} catch (Exception ex) {
				Viewer.showError(ex);
			}
		}

		/**
		 * Checks if the page count selected has not exceeded the limits for
		 * download jobs and for the session.
		 */
		public boolean checkPageLimits() {

			// First check the limit per download job
			String message1 = null;
			int max = 0;

			// Check if page range is correct
			if (from < 0 || to >= pageIds.size() || to < from) {
				String message = Messages.getString("CDownloadDialog.invalidpagerange");
				DialogHelper.showMessage(getDialog(), TextUtils.format(message, pageIds.size()),
						Messages.getString("CDownloadDialog.error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// Calculate page count for the session

			Integer downloadedCount = pageCounts.get(documentInfo.getMediaNumber());
			if (downloadedCount == null) {
				downloadedCount = new Integer(0);
			}
			// sessionCount is the pages already counted for this media number plus the pages in
			// this request. For example, 20 earlier pages plus a range from 0 to 9 gives 30.
			Integer sessionCount = new Integer(downloadedCount.intValue() + to - from + 1);
			int limitJob = 0;
			int limitSession = 0;

			String s = Settings.getString("el.viewer.plugin.download.job.document.maxpagecount", null);
			if (s != null) {
				s = s.trim();

				// check percentage limit
				if (s.endsWith("%")) {
					// The percentage is taken of the document's page count and rounded down. For
					// example, "10%" of 250 pages gives 25. A negative limit disables the check. A
					// value that is not an integer throws to the caller.
					int limit = Integer.parseInt(s.substring(0, s.length() - 1));
					if (limit >= 0) {
						int max0 = (int) (pageIds.size() / 100.0 * limit);
						// to - from is one less than the page count, so this fires when more than
						// max0 pages are requested. With max0 = 25, a 25-page range passes and a
						// 26-page range fails.
						if (to - from >= max0) {
							message1 = TextUtils.format(Messages.getString("CDownloadDialog.message1"), limit, max0);
							limitJob = max0;
						}
					}
				} else {
					// limit is absolute

					int limit = Integer.parseInt(s);
					if (limit >= 0) {
						max = limit;
						if (to - from >= max) {
							message1 = TextUtils.format(Messages.getString("CDownloadDialog.message2"), limit);
							limitJob = max;
						}
					}
				}
			}

			// add hint on page limit per download job
			if (limitJob > 0) {
				message1 += TextUtils.format(Messages.getString("CDownloadDialog.reducepagerange"), limitJob);
			}

			// Session download count
			String message2 = null;
			max = 0;

			s = Settings.getString("el.viewer.plugin.download.session.document.maxpagecount", null);
			if (s != null) {
				s = s.trim();

				// check percentage limit
				if (s.endsWith("%")) {
					int limit = Integer.parseInt(s.substring(0, s.length() - 1));
					if (limit >= 0) {
						int max0 = (int) (pageIds.size() / 100.0 * limit);
						// Here the whole session total is compared against the limit. The hint
						// gives the pages still left. For example, 20 pages already counted
						// against a limit of 25 gives 5.
						if (sessionCount.intValue() > max0) {
							message2 = TextUtils.format(Messages.getString("CDownloadDialog.message3"), limit,
									max0 - downloadedCount.intValue());
							limitSession = max0 - downloadedCount.intValue();
						}
					}
				} else {

					// limit is absolute
					int limit = Integer.parseInt(s);
					if (limit >= 0) {
						max = limit;
						if (sessionCount.intValue() > max) {
							message2 = TextUtils.format(Messages.getString("CDownloadDialog.message4"), limit);
							limitSession = max - downloadedCount.intValue();
						}
					}
				}
			}

			// add hint on page limit per session
			if (limitSession > 0) {
				message2 += TextUtils.format(Messages.getString("CDownloadDialog.reducepagerange"), limitSession);
			}

			// error if download job page count limit exceeded
			if (message1 != null && (message2 == null || limitJob <= limitSession)) {
				DialogHelper.showMessage(getDialog(), "<html>" + message1 + "</html>",
						Messages.getString("CDownloadDialog.error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// error if session count limit exceeded
			if (message2 != null) {
				DialogHelper.showMessage(getDialog(), "<html>" + message2 + "</html>",
						Messages.getString("CDownloadDialog.error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// In all other cases return true
			return true;
		}

	}

	/**
	 * Inner class for second download dialog step with download in progress.
	 */
	class DownloadStep implements ChoiceDialog.Handler {

		@Override
		public void prepare() {
			try {

				// Check permission to write the file to file system
				if (!targetFile.isAbsolute()) {

					DialogHelper.showMessage(Viewer.getMainFrame(),
							Messages.getString("CDownloadDialog.locationNoPath") + targetFile.getName(),
							Messages.getString("CDownloadDialog.error"), JOptionPane.ERROR_MESSAGE);
					setVisible(false);
					return;
				}
				if (!targetFile.getParentFile().canWrite()) {

					DialogHelper.showMessage(Viewer.getMainFrame(),
							Messages.getString("CDownloadDialog.locationNoPermission") + "  "
									+ targetFile.getAbsolutePath(),
							Messages.getString("CDownloadDialog.error"), JOptionPane.ERROR_MESSAGE);
					setVisible(false);
					return;
				}

				// Clear content and button panel for the dialog
				getContentPanel().removeAll();

				// Create layout manager
				FormLayout layout = new FormLayout("100dlu:grow", "pref, 5dlu, pref");

				// Create content panel
				PanelBuilder builder = new PanelBuilder(layout, getContentPanel());
				CellConstraints constraints = new CellConstraints();
				progressBar = new JProgressBar();
				progressBar.setIndeterminate(true);
				progressBar.setOpaque(true);
				JLabel label = new JLabel(Messages.getString("CDownloadDialog.inProgress"));
				builder.add(progressBar, constraints.xy(1, 1, "fill, center"));
				builder.add(label, constraints.xy(1, 3, "fill, center"));

				// Setup buttons
				setButton1(null, null);
				setButton2(null, null);
				setButton3(null, null);
				setButton4("cancel", Messages.getString("CPrintDialog.cancel"));

				// to is inclusive, so the end of the sublist is to + 1.
				List<PageId> selectedPageIds = pageIds.subList(from, to + 1);

				// Generate PDF

				int i = from;

				List<PageId> pIds = new ArrayList<PageId>();
				for (int x = 0; x < selectedPageIds.size(); x++) {
					pIds.add(selectedPageIds.get(x));
					i++;
				}
				byte[] pdfFileData = Viewer.getInstance().getPdfService().renderPdfPages(pIds, "", 150, scale, quality,
						false, false);

				// Save PDF file
				if (status) {
					// Save PDF to disk
					FileOutputStream fos = new FileOutputStream(targetFile);
					fos.write(pdfFileData);
					fos.flush();
					fos.close();
				}

				label.setText(Messages.getString("CDownloadDialog.finished"));
				progressBar.setVisible(false);
				setButton4("close", Messages.getString("CDownloadDialog.close"));

				// Layout all panels and show dialog
				getContentPanel().validate();
				getDialog().validate();
				getDialog().pack();
			} catch (Exception e) {
				Viewer.showError(e);
				e.printStackTrace();
				LOG.error("", e);
				setVisible(false);
			}
		}

		/**
		 * Handler for dialog buttons
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// Cancel ends the dialog with status false. Close is offered only after the file was
			// saved, so it ends with status true.
			if (e.getActionCommand().equals("cancel")) {
				status = false;
				setVisible(false);
			}
			if (e.getActionCommand().equals("close")) {
				status = true;
				setVisible(false);
			}
		}
	}

	/**
	 * Implementation of the panel for managing the download location.
	 * 
	 */
	class LocationPanel implements ActionListener {

		/**
		 * Panel builder for this panel.
		 */
		private PanelBuilder panelBuilder = null;

		/**
		 * Label.
		 */
		private JLabel pathLabel = new JLabel();

		/**
		 * Path field.
		 */
		private JTextField pathField = new JTextField();

		/**
		 * Browse button.
		 */
		private JButton browseButton = new JButton();

		/**
		 * Creates a new Location Panel object.
		 */
		public LocationPanel() {
			CellConstraints constraints;

			FormLayout layout = new FormLayout("pref, 5dlu, 0dlu:grow",
					"pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref");
			constraints = new CellConstraints();

			// Create content panel
			panelBuilder = new PanelBuilder(layout);
			panelBuilder.add(DefaultComponentFactory.getInstance().createSeparator(
					Messages.getString("CDownloadDialog.location")), constraints.xyw(1, 1, 3, "fill, center"));

			pathLabel.setText(Messages.getString("CDownloadDialog.location"));
			pathLabel.setBackground(Viewer.getTheme().baseColor());

			pathField.setFont(Font.decode("Courier New"));
			pathField.setBackground(Viewer.getTheme().baseColor());
			pathField.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder(Viewer.getTheme().borderColor(), 1),
					BorderFactory.createEmptyBorder(8, 8, 8, 8)));

			browseButton = new JButton(Messages.getString("CDownloadDialog.browse"));
			browseButton.setActionCommand("browse");
			browseButton.addActionListener(this);

			// After a download in this JVM, the same directory is offered again with the current
			// default file name.
			if (targetFile != null && targetFile.getParentFile() != null)
				downloadPath = new File(targetFile.getParentFile(), downloadFileName).getAbsolutePath();
			pathField.setText(downloadPath);

			panelBuilder.add(pathField, constraints.xyw(1, 3, 3, "fill, center"));

			panelBuilder.add(browseButton, constraints.xy(3, 5, "right, center"));
			panelBuilder.getPanel().setBackground(Viewer.getTheme().baseColor());
			panelBuilder.getPanel().validate();
		}

		/**
		 * Computes panel actions.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			try {

				if (e.getActionCommand().equals("browse")) {

					// Open file dialog for the file to save the PDF to
					JFileChooser fc = new JFileChooser(downloadPath);
					FileNameExtensionFilter filter = new FileNameExtensionFilter("PDF", "pdf");
					fc.addChoosableFileFilter(filter);
					fc.setFileFilter(filter);
					fc.setSelectedFile(new File(downloadPath));
					// The accept-all filter is disabled, so the filter read back after approval is
					// the PDF filter.
					fc.setAcceptAllFileFilterUsed(false);
					fc.setMultiSelectionEnabled(false);
					if (fc.showSaveDialog(getDialog()) == JFileChooser.APPROVE_OPTION) {
						// If not canceled ...
						FileNameExtensionFilter selectedFilter = (FileNameExtensionFilter) fc.getFileFilter();
						if (selectedFilter.getExtensions()[0].equals("pdf")) {
							// Get selected file
							File file = fc.getSelectedFile();
							// Correct extension if file name
							if (!file.getAbsolutePath().endsWith(".pdf")) {
								file = new File(file.getAbsolutePath() + ".pdf");
							}
							// Store selected file
							pathField.setText(file.getAbsolutePath());
						}
					}
				}

			} catch (Exception ex) {
				Viewer.showError(ex);
			}
		}

		/**
		 * Returns panel builder used to render this panel.
		 */
		public PanelBuilder getBuilder() {
			return panelBuilder;
		}

		/**
		 * Returns the path selected.
		 */
		public String getPath() {
			return pathField.getText();
		}

	}

	/**
	 * Implementation of the panel for managing the page range for the download.
	 * 
	 */
	class PageRangePanel {

		/**
		 * Panel builder for this panel.
		 */
		private PanelBuilder panelBuilder = null;

		/**
		 * Radio buttons for selecting page range to be downloaded in connection
		 * to "to" label and combo boxes.
		 */
		private JRadioButton allPagesButton = new JRadioButton(Messages.getString("CPrintDialog.allpages"));
		private JRadioButton currentPageButton = new JRadioButton(Messages.getString("CPrintDialog.currentpage"));
		private JRadioButton pageRangeButton = new JRadioButton(Messages.getString("CPrintDialog.pagesfrom"));

		/**
		 * Label for "Page to ..." combo box.
		 */
		private JLabel pagesToLabel = new JLabel(Messages.getString("CPrintDialog.pagesto"));

		/**
		 * First page of the page range.
		 */
		private JComboBox fromBox = new JComboBox();

		/**
		 * Last page of the page range.
		 */
		private JComboBox toBox = new JComboBox();

		/**
		 * Creates a new Page Range Panel object.
		 */
		public PageRangePanel() {
			CellConstraints constraints;

			// Create layout for panel
			ButtonGroup group = new ButtonGroup();
			group.add(currentPageButton);
			group.add(pageRangeButton);
			group.add(allPagesButton);
			allPagesButton.setBackground(Viewer.getTheme().baseColor());
			pageRangeButton.setBackground(Viewer.getTheme().baseColor());
			fromBox.setBackground(Viewer.getTheme().baseColor());

			fromBox.setBackground(Color.WHITE);
			fromBox.setBorder(null);
			pagesToLabel.setBackground(Viewer.getTheme().baseColor());
			toBox.setBackground(Viewer.getTheme().baseColor());
			toBox.setBorder(null);
			currentPageButton.setBackground(Viewer.getTheme().baseColor());

			FormLayout layout = new FormLayout("pref, 5dlu, 50dlu:grow, 5dlu, pref:grow, 5dlu, 50dlu:grow, 0dlu:grow",
					"pref, 5dlu, pref, 5dlu, pref, 5dlu, pref");
			constraints = new CellConstraints();

			// Create content panel
			panelBuilder = new PanelBuilder(layout);
			panelBuilder.add(DefaultComponentFactory.getInstance().createSeparator(
					Messages.getString("CDownloadDialog.contents")), constraints.xyw(1, 1, 8, "fill, center"));

			panelBuilder.add(allPagesButton, constraints.xyw(1, 3, 5, "left, center"));
			panelBuilder.add(pageRangeButton, constraints.xy(1, 5, "left, center"));
			panelBuilder.add(fromBox, constraints.xy(3, 5, "fill, center"));

			panelBuilder.add(pagesToLabel, constraints.xy(5, 5, "center, center"));
			panelBuilder.add(toBox, constraints.xy(7, 5, "fill, center"));
			panelBuilder.add(currentPageButton, constraints.xyw(1, 7, 5, "left, center"));

			// Layout all panels and show dialog
			panelBuilder.getPanel().setBackground(Viewer.getTheme().baseColor());
			panelBuilder.getPanel().validate();

			// Populate selection lists
			populatePages();
			// The default selection is set before any listener is added, so it triggers no
			// adjustment.
			fromBox.setSelectedIndex(0);
			toBox.setSelectedIndex(pageIds.size() - 1);

			// Add all listeners
			fromBox.addFocusListener(new FocusListener() {
				@Override
				public void focusGained(FocusEvent e) {
					pageRangeButton.setSelected(true);
				}

				@Override
				public void focusLost(FocusEvent e) {
				}
			});
			// The from and to listeners keep from <= to by moving the other box. For example,
			// choosing from=5 while to=3 sets to to 5.
			fromBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (toBox.getSelectedIndex() < fromBox.getSelectedIndex()) {
						toBox.setSelectedIndex(fromBox.getSelectedIndex());
					}
				}
			});
			toBox.addFocusListener(new FocusListener() {
				@Override
				public void focusGained(FocusEvent e) {
					pageRangeButton.setSelected(true);
				}

				@Override
				public void focusLost(FocusEvent e) {
				}
			});
			toBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (fromBox.getSelectedIndex() > toBox.getSelectedIndex()) {
						fromBox.setSelectedIndex(toBox.getSelectedIndex());
					}
				}
			});
			allPagesButton.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						fromBox.setSelectedIndex(0);
						toBox.setSelectedIndex(pageIds.size() - 1);
					} else {
						fromBox.setSelectedIndex(from);
						toBox.setSelectedIndex(to);
					}
				}
			});
			currentPageButton.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						fromBox.setSelectedIndex(currentPage);
						toBox.setSelectedIndex(currentPage);
					}
				}
			});
			// Selecting this button fires its listener, which sets both boxes to the current page.
			currentPageButton.setSelected(true);
		}

		/**
		 * Populates the page selection lists.
		 */
		private void populatePages() {
			try {
				// Sort pages by page id
				Map<PageId, PageInfo> pageInfos = RepositoryCache.getPageInfos(documentInfo.getDocumentId());
				int number = 1;
				// The boxes are filled in page id order, and their indices are used as indices
				// into pageIds. Page infos with equal page ids collapse into one entry.
				TreeSet<PageInfo> pages = new TreeSet<PageInfo>(new Comparator() {
					public int comparePages(PageInfo page1, PageInfo page2) {
						return page1.getPageId().compareTo(page2.getPageId());
					}

					@Override
					public int compare(Object arg0, Object arg1) {
						return comparePages((PageInfo) arg0, (PageInfo) arg1);
					}

				});
				pages.addAll(pageInfos.values());

				// Iterate over all sorted pages
				Iterator<PageInfo> iterator = pages.iterator();
				while (iterator.hasNext()) {
					// Add page entry
					PageInfo pageData = iterator.next();
					String name = pageData.getName();
					// Names longer than 20 characters are cut to 20 and followed by "...". The
					// number shown is 1-based.
					if (name.length() > 20) {
						name = name.substring(0, 20) + "...";
					}
					fromBox.addItem(Integer.toString(number) + ": " + name);
					toBox.addItem(Integer.toString(number) + ": " + name);
					number++;
				}
				// An index of -1, from a page id not in the list, leaves the box without a
				// selection.
				fromBox.setSelectedIndex(from);
				toBox.setSelectedIndex(to);
			} catch (Exception e) {
				LOG.error("", e);
			}
		}

		/**
		 * Returns builder used for rendering this panel.
		 */
		public PanelBuilder getBuilder() {
			return panelBuilder;
		}

		/**
		 * Returns the index of the first page selected.
		 */
		public int getFrom() {
			return fromBox.getSelectedIndex();
		}

		/**
		 * Returns the index of the last page selected.
		 */
		public int getTo() {
			return toBox.getSelectedIndex();
		}

	}
}
