/*
 * Shows a two-step Swing dialog that exports the text of a range of document pages into a UTF-8
 * text file. Opening the dialog checks a viewer-level print permission and a document-level print
 * permission, then installs the page range step, which shows a location panel and a page range
 * panel. On "ok" the chosen path and range are copied into fields, a download permission is
 * checked for the chosen pages, and a new thread switches the handler to the save step. The save
 * step checks the target file, joins the block texts of each page under a header and writes the
 * result. Static fields keep the target path, file and name across dialog instances, so each new
 * dialog derives its default path from the one before.
 */
package de.lanvibex.mybib.el.print;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.el.access.PermissionAction;
import de.lanvibex.mybib.el.access.PermissionRegistry;
import de.lanvibex.mybib.el.document.BlockView;
import de.lanvibex.mybib.el.document.DocumentData;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.document.PageInfo;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.dialogs.ChoiceDialog;
import de.lanvibex.mybib.cache.DialogHelper;
import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.cache.RestrictedAccessManager;
import de.lanvibex.mybib.util.TextUtils;
import de.lanvibex.mybib.util.Settings;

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
import java.nio.charset.Charset;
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
 * Handlers installed with setHandler supply the content panel and buttons for one step each; their
 * actionPerformed methods compare the command strings passed to setButton3 and setButton4.
 */
public class DownloadTextDialog extends ChoiceDialog {

    // member variables
    ////////////////////////////////////////////////////////////////////////////

    private static final Log LOG = LogFactory.getLog(DownloadTextDialog.class);
    private static final SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy-HH:mm:ss");
    /**
     * Set from the path field when "ok" is pressed and read by SaveStep; being static, its folder
     * also becomes the default location in the next dialog's LocationPanel.
     */
    public static File targetFile;
    /**
     * Starts as the user's home folder; after the first constructor call it holds a full file
     * path, because the constructor appends "/" plus the current fileName.
     */
    public static String targetPath = System.getProperty("user.home");
    /**
     * Overwritten in every constructor with a name built from the media number; its old value is
     * used there to strip the previous name from targetPath.
     */
    public static String fileName = "download.txt";

    private DocumentData documentInfo = null;
    /**
     * Order of this list defines the zero-based page indexes that currentPageIndex, from, to and
     * the combo selections refer to.
     */
    private List<PageId> pageIds = null;
    private int currentPageIndex = 0;
    /**
     * from and to are an inclusive zero-based range into pageIds; indexOf gives -1 when a page id
     * is not in the list.
     */
    private int from = 0;
    private int to = 0;

    private PageRangeStep pageRangeStep = new PageRangeStep();
    private SaveStep saveStep = new SaveStep();
    private LocationPanel locationPanel = null;
    private PageRangePanel rangePanel = null;
    private JProgressBar progressBar = null;
    /**
     * Static, so counts add up across all dialogs for the same media number; only checkPrintLimits
     * reads and updates it.
     */
    private static Map<String, Integer> pageCountsByMedia = new Hashtable<String, Integer>();
    /**
     * Becomes true when "ok" is accepted and false on cancel; SaveStep writes the file only while
     * it is true, and getStatus reports it to the caller.
     */
    private boolean status = false;

    // constructors
    ////////////////////////////////////////////////////////////////////////////

    public DownloadTextDialog(JFrame owner, boolean modal, DocumentId documentId,
            PageId currentPageId) throws Exception {
        // Uses the current page as the default page too, so the initial range is that one page.
        this(owner, modal, documentId, currentPageId, currentPageId);
    }

    public DownloadTextDialog(JFrame owner, boolean modal, DocumentId documentId,
            PageId currentPageId, PageId defaultPageId) throws Exception {
        super(owner, modal);

        // Document info and page ids are loaded before the panels are built, since PageRangePanel
        // reads pageIds, from and to while constructing.
        documentInfo = RepositoryCache.getDocumentInfo(documentId);
        pageIds = RepositoryCache.getPageIds(documentId);
        currentPageIndex = pageIds.indexOf(currentPageId);
        from = pageIds.indexOf(currentPageId);
        to = pageIds.indexOf(defaultPageId);

        // Taken from the static name before it is replaced. Example: a prior dialog for media
        // number "AB 12" left fileName "AB_12.txt" and targetPath "/home/u/AB_12.txt"; for "CD/3"
        // previousName is "/AB_12.txt", the suffix is stripped to "/home/u", and targetPath
        // becomes "/home/u/CD-3.txt".
        String previousName = "/" + fileName;
        // Slashes and backslashes become "-" and spaces become "_", so the media number can be
        // used as one file name.
        fileName = documentInfo.getMediaNumber().replaceAll("/", "-").replaceAll("\\\\", "-")
                .replaceAll(" ", "_")
                + ".txt";
        // An empty path is left empty, so no file name is appended to it.
        if (!targetPath.equals("")) {
            // Only a path ending in the previous name is shortened; any other path keeps its text
            // and just gets the new name appended.
            if (targetPath.endsWith(previousName))
                targetPath = targetPath.substring(0, targetPath.length() - previousName.length());
            targetPath = targetPath + "/" + fileName;
        }

        getDialog().setTitle(Messages.getString("CDownloadTextDialog.title"));
        // Built after targetPath and fileName are updated, because the LocationPanel constructor
        // puts targetPath into its text field.
        locationPanel = new LocationPanel();
        rangePanel = new PageRangePanel();
    }

    // public methods
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public void setVisible(boolean visible) {
        try {
            if (visible) {
                // Document info is fetched again from the cache by id rather than using the copy
                // loaded in the constructor.
                DocumentData dInfo = RepositoryCache.getDocumentInfo(documentInfo.getDocumentId());
                // Both the viewer-wide print permission and the document's print permission must
                // be ALLOW; if either is not, an error message is shown and the dialog is not made
                // visible.
                if (RestrictedAccessManager.checkAccess(PermissionRegistry.VIEWER_PRINT) != PermissionAction.ALLOW) {
                    System.out.println("1");
                    JLabel errorLabel = new JLabel(Messages
                            .getString("CDownloadTextDialog.missingRight"));
                    DialogHelper.showMessage(Viewer.getMainFrame(), errorLabel, Messages
                            .getString("CDownloadTextDialog.missingRightTitle"),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if (RestrictedAccessManager.checkDocumentAccess(dInfo.getDocumentId(),
                        PermissionRegistry.DOCUMENT_PRINT) != PermissionAction.ALLOW) {
                    System.out.println("2");
                    JLabel errorLabel = new JLabel(Messages
                            .getString("CDownloadTextDialog.missingRight"));
                    DialogHelper.showMessage(Viewer.getMainFrame(), errorLabel, Messages
                            .getString("CDownloadTextDialog.missingRightTitle"),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The handler is reset each time the dialog is shown, so reopening it starts at
                // the page range step again even after a save.
                setHandler(pageRangeStep);
                super.setVisible(visible);
            } else {
                // Hiding needs no permission check and is passed straight to the parent.
                super.setVisible(visible);
            }
        } catch (Exception e) {
            // Any failure, including from the permission checks, is only logged and leaves the
            // dialog hidden.
            LOG.error("", e);
        }
    }

    /**
     * True after an accepted "ok" or a "close" in the save step, false after any cancel.
     */
    public boolean getStatus() {
        return status;
    }

    /**
     * Zero-based start index; it holds the constructor's value until "ok" copies the combo
     * selection into it.
     */
    public int getFrom() {
        return from;
    }

    /**
     * Zero-based inclusive end index, updated like getFrom.
     */
    public int getTo() {
        return to;
    }

    // inner classes
    ////////////////////////////////////////////////////////////////////////////

    class PageRangeStep implements ChoiceDialog.Handler {
        /**
         * Rebuilds the content panel from scratch on each call, so returning to this step does not
         * stack old components. With a location panel the first row holds it and the third row
         * holds the range panel; otherwise the first two rows have zero height and only the range
         * panel shows. Buttons three and four carry the "cancel" and "ok" commands handled below,
         * and pack resizes the dialog to the new content. A failure is logged and closes the
         * dialog.
         */
        @Override
        public void prepare() {
            try {
                getContentPanel().removeAll();

                FormLayout cpLayout = null;
                PanelBuilder cpBuilder;
                if (locationPanel != null)
                    cpLayout = new FormLayout("0dlu:grow, 20dlu, 0dlu:grow", "pref, 20dlu, pref, 20dlu");
                else
                    cpLayout = new FormLayout("0dlu:grow, 20dlu, 0dlu:grow",
                            "0dlu, 0dlu, pref, 20dlu");
                cpBuilder = new PanelBuilder(cpLayout, getContentPanel());
                CellConstraints cc = new CellConstraints();
                if (locationPanel != null) {
                    cpBuilder.add(locationPanel.getPanelBuilder().getPanel(), cc.xyw(1, 1, 3, "fill, center"));
                }
                cpBuilder.add(rangePanel.getPanelBuilder().getPanel(), cc.xyw(1, 3, 3, "fill, center"));

                setButton1(null, null);
                setButton2(null, null);
                setButton3("cancel", Messages.getString("CDownloadTextDialog.cancel"));
                setButton4("ok", Messages.getString("CDownloadTextDialog.ok"));
                getContentPanel().setBackground(Viewer.getTheme().baseColor());
                getContentPanel().validate();
                getDialog().validate();
                getDialog().pack();
            } catch (Exception e) {
                LOG.error("", e);
                setVisible(false);
            }
        }

        /**
         * On "ok" an empty path keeps the dialog on this step with an error. Otherwise the path is
         * stored, the range is read from the combos and a download permission is checked for those
         * pages; only an ALLOW result moves on to the save step. "cancel" clears status and hides
         * the dialog.
         */
        @Override
        public void actionPerformed(ActionEvent event) {
            try {
                if (event.getActionCommand().equals("ok")) {
                    if (locationPanel.getPath() == null || locationPanel.getPath().length() == 0) {
                        JOptionPane.showMessageDialog(getContentPanel(), Messages
                                .getString("CDownloadTextDialog.locationMissing"), Messages
                                .getString("CDownloadTextDialog.title"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // Stored in the static fields so SaveStep can use the file and the next dialog
                    // can start in the same folder.
                    targetPath = locationPanel.getPath();
                    targetFile = new File(targetPath);

                    try {
                        // Set before the permission check, so status is already true if the check
                        // is refused or throws.
                        status = true;
                        from = rangePanel.getFrom();
                        to = rangePanel.getTo();

                        // Prüfen, ob Right da ist für das Dokument
                        List<Integer> pages = new ArrayList<Integer>();
                        // Pages are passed 1-based: a range of indexes 2 to 4 gives the list [3,
                        // 4, 5].
                        for (int i = from; i <= to; i++) {
                            pages.add(i + 1);
                        }
                        DocumentData dInfo = RepositoryCache.getDocumentInfo(documentInfo
                                .getDocumentId());
                        PermissionAction result = RestrictedAccessManager.checkDownload(dInfo.getDocumentId(), pages);
                        if (result == PermissionAction.ALLOW) {
                            // The switch to the save step runs on a new thread instead of the
                            // event thread that called this method; any failure there is shown
                            // through Viewer.showError.
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        setHandler(saveStep);
                                    } catch (Exception e) {
                                        Viewer.showError(e);
                                    }
                                }
                            }.start();
                        } else {
                            // A refused download keeps the dialog on this step, so the user can
                            // pick a different range.
                            JLabel errorLabel = new JLabel(Messages
                                    .getString("CDownloadTextDialog.missingRight"));
                            DialogHelper.showMessage(Viewer.getMainFrame(), errorLabel, Messages
                                    .getString("CDownloadTextDialog.missingRightTitle"),
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    } catch (Exception e) {
                        Viewer.showError(e);
                        LOG.error("", e);
                    }
                } else if (event.getActionCommand().equals("cancel")) {
                    status = false;
                    setVisible(false);
                }
            } catch (Exception e) {
                Viewer.showError(e);
            }
        }

        /**
         * Returns false and shows one error message when the range is out of bounds or exceeds a
         * configured limit; returns true and records the pages for this media number otherwise.
         * Two optional settings are checked: a per-job limit and a per-session limit, each given
         * either as a percentage of the document's page count or as an absolute page count.
         */
        public boolean checkPrintLimits() {
            // Rejects a negative start, an end past the last page, or a reversed range; the
            // message is formatted with the total page count.
            if (from < 0 || to >= pageIds.size() || to < from) {
                DialogHelper.showMessage(getDialog(), TextUtils.format(Messages
                        .getString("CDownloadTextDialog.invalidpagerange"), pageIds.size()),
                        Messages.getString("CPrintDialog.error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Pages already accepted for the same media number by earlier checks, in any dialog; a
            // missing entry counts as zero.
            Integer pageCount = pageCountsByMedia.get(documentInfo.getMediaNumber());
            if (pageCount == null)
                pageCount = new Integer(0);
            // Adds the inclusive range size, e.g. from 4 to 9 adds 6 pages.
            Integer newPageCount = pageCount + (to - from + 1);

            int reducePagesJob = 0;
            String message1 = null;
            String maxPagesJobStr = Settings.getString(
                    "el.viewer.plugin.print.job.document.maxpagecount", null);
            if (maxPagesJobStr != null) {
                maxPagesJobStr = maxPagesJobStr.trim();
                if (maxPagesJobStr.endsWith("%")) {
                    // Number before the "%" sign; a value that is not an integer makes parseInt
                    // throw, which ends this method with that exception.
                    int p = Integer.parseInt(maxPagesJobStr.substring(0, maxPagesJobStr.length() - 1));
                    if (p >= 0) {
                        // Truncates toward zero: 45 pages at "10%" gives 4.5, which becomes 4.
                        int maxPages = (int) (pageIds.size() / 100.0 * p);
                        // to - from is the range size minus one, so a range of exactly maxPages
                        // pages passes; with maxPages 20, indexes 0 to 19 pass and 0 to 20 are
                        // refused.
                        if (to - from >= maxPages) {
                            message1 = TextUtils.format(Messages.getString("CPrintDialog.message1"),
                                    p, maxPages);
                            reducePagesJob = maxPages;
                        }
                    }
                } else {
                    int maxPages = Integer.parseInt(maxPagesJobStr);
                    if (maxPages >= 0 && to - from >= maxPages) {
                        message1 = TextUtils.format(Messages.getString("CPrintDialog.message2"),
                                maxPages);
                        reducePagesJob = maxPages;
                    }
                }
            }
            // A hint with the allowed page count is added only when it is positive; a limit of 0
            // gives the message without a hint.
            if (reducePagesJob > 0) {
                message1 += TextUtils.format(Messages.getString("CPrintDialog.reducepagerange"),
                        reducePagesJob);
            }

            int reducePagesSession = 0;
            String message2 = null;
            String maxPagesSessionStr = Settings.getString(
                    "el.viewer.plugin.print.session.document.maxpagecount", null);
            if (maxPagesSessionStr != null) {
                maxPagesSessionStr = maxPagesSessionStr.trim();
                if (maxPagesSessionStr.endsWith("%")) {
                    int p = Integer.parseInt(maxPagesSessionStr.substring(0,
                            maxPagesSessionStr.length() - 1));
                    if (p >= 0) {
                        int maxPages = (int) (pageIds.size() / 100.0 * p);
                        // Compares the running total with the limit. Example: limit 50 at 100
                        // pages as "50%", 40 pages already counted and a range of 15 gives 55 >
                        // 50, so the message offers 10 more pages.
                        if (newPageCount > maxPages) {
                            message2 = TextUtils.format(Messages.getString("CPrintDialog.message3"), p,
                                    maxPages - pageCount);
                            reducePagesSession = (maxPages - pageCount);
                        }
                    }
                } else {
                    int maxPages = Integer.parseInt(maxPagesSessionStr);
                    if (maxPages >= 0 && newPageCount > maxPages) {
                        message2 = TextUtils.format(Messages.getString("CPrintDialog.message4"),
                                maxPages);
                        // Can be zero or negative when earlier requests already used the session
                        // limit, e.g. limit 50 with 55 counted gives -5, and then no hint is added
                        // below.
                        reducePagesSession = maxPages - pageCount;
                    }
                }
            }
            if (reducePagesSession > 0) {
                message2 += TextUtils.format(Messages.getString("CPrintDialog.reducepagerange"),
                        reducePagesSession);
            }

            // When both limits are exceeded, the job message wins only if its page allowance is
            // not larger than the session allowance. Example: job allowance 20 and session
            // allowance 10 shows the session message; job 5 and session 10 shows the job message.
            if (message1 != null && (message2 == null || reducePagesJob <= reducePagesSession)) {
                DialogHelper.showMessage(getDialog(), "<html>" + message1 + "</html>", Messages
                        .getString("CPrintDialog.error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (message2 != null) {
                DialogHelper.showMessage(getDialog(), "<html>" + message2 + "</html>", Messages
                        .getString("CPrintDialog.error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // remember the pages counted for this media number
            pageCountsByMedia.put(documentInfo.getMediaNumber(), newPageCount);
            // Reached only when no limit was exceeded, so refused requests do not add to the
            // session count.
            return true;
        }
    }

    /**
     * Second step: checks the target file, shows a progress bar while it builds and writes the
     * text, then offers a close button.
     */
    class SaveStep implements ChoiceDialog.Handler {
        /**
         * A relative target path or a parent folder that cannot be written shows an error and
         * closes the dialog before anything is built. Otherwise the content panel is replaced by a
         * progress bar and label, the text is built for the range from to to and written when
         * status is true, and the label and button change to the finished state. Any failure is
         * shown, logged and closes the dialog.
         */
        @Override
        public void prepare() {
            try {
                if (!targetFile.isAbsolute()) {
                    DialogHelper.showMessage(Viewer.getMainFrame(), Messages
                            .getString("CDownloadTextDialog.locationNoPath")
                            + targetFile.getName(), Messages.getString("CDownloadTextDialog.error"),
                            JOptionPane.ERROR_MESSAGE);
                    setVisible(false);
                    return;
                }
                if (!targetFile.getParentFile().canWrite()) {
                    DialogHelper.showMessage(Viewer.getMainFrame(), Messages
                            .getString("CDownloadTextDialog.locationNoPermission")
                            + "  " + targetFile.getAbsolutePath(), Messages
                            .getString("CDownloadTextDialog.error"), JOptionPane.ERROR_MESSAGE);
                    setVisible(false);
                    return;
                }

                getContentPanel().removeAll();

                FormLayout cpLayout = new FormLayout("100dlu:grow", "pref, 5dlu, pref");
                PanelBuilder cpBuilder = new PanelBuilder(cpLayout, getContentPanel());
                CellConstraints cc = new CellConstraints();

                progressBar = new JProgressBar();
                progressBar.setIndeterminate(true);
                progressBar.setOpaque(true);
                JLabel progressLabel = new JLabel(Messages.getString("CDownloadTextDialog.inProgress"));
                cpBuilder.add(progressBar, cc.xy(1, 1, "fill, center"));
                cpBuilder.add(progressLabel, cc.xy(1, 3, "fill, center"));

                setButton1(null, null);
                setButton2(null, null);
                setButton3(null, null);
                // Only "cancel" is offered while the text is being built; it is replaced by
                // "close" once the file is written.
                setButton4("cancel", Messages.getString("CPrintDialog.cancel"));

                // subList excludes its end index, hence to + 1: from 2 and to 4 give the pages at
                // indexes 2, 3 and 4.
                List<PageId> pageIdList = pageIds.subList(from, to + 1);
                // Incremented before each use, so pages are numbered 1-based: from 2 labels them
                // 3, 4 and 5.
                int startPage = from;
                List<byte[]> pageContents = new ArrayList<byte[]>();
                String targetDocument = "";
                // The header gets the media number and the document name only when each is
                // non-empty; with neither, the text starts with the first page label.
                if (documentInfo.getMediaNumber() != null && documentInfo.getMediaNumber().length() > 0) 
                    targetDocument += Messages.getString("CPagePopupMenu.mediaNumber")
                    + documentInfo.getMediaNumber() + ", ";
                if (documentInfo.getDocumentName() != null && documentInfo.getDocumentName().length() > 0) 
                    targetDocument += Messages.getString("CPagePopupMenu.document")
                        + documentInfo.getDocumentName() + "'\r\n\n";
                // Each pass starts from the text built so far, so the header appears once at the
                // top and pages follow in list order.
                for (int i = 0; i < pageIdList.size(); i++) {
                    startPage = startPage + 1;
                    String content = targetDocument + Messages.getString("CDownloadTextDialog.page")
                            + startPage + "\r\n";
                    PageId pageId = pageIdList.get(i);
                    // Block texts follow the iteration order of the map's values, each followed by
                    // one space; pages are separated by two CRLF line breaks.
                    Iterator<?> blockIterator = RepositoryCache.getBlocks(pageId).values().iterator();
                    while (blockIterator.hasNext()) {
                        content += ((BlockView) blockIterator.next()).getText() + " ";
                    }
                    content += "\r\n\r\n";
                    targetDocument = content;
                }
                // Skipped when status was cleared by a cancel; the text is encoded as UTF-8 and
                // replaces any existing file.
                if (status) {
                    FileOutputStream fos = new FileOutputStream(targetFile);
                    fos.write(targetDocument.getBytes(Charset.forName("UTF-8")));
                    fos.flush();
                    fos.close();
                }

                // Signals completion by changing the label, hiding the bar and turning the last
                // button into "close".
                progressLabel.setText(Messages.getString("CDownloadTextDialog.finished"));
                progressBar.setVisible(false);

                setButton4("close", Messages.getString("CDownloadTextDialog.close"));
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
         * "cancel" clears status and "close" sets it, and both hide the dialog; other commands are
         * ignored.
         */
        @Override
        public void actionPerformed(ActionEvent event) {
            if (event.getActionCommand().equals("cancel")) {
                status = false;
                setVisible(false);
            }
            if (event.getActionCommand().equals("close")) {
                status = true;
                setVisible(false);
            }
        }
    }

    /**
     * Location section of the first step: a separator, a path text field and a browse button, with
     * this object handling the button's "browse" command.
     */
    class LocationPanel implements ActionListener {
        private PanelBuilder panelBuilder = null;
        private JLabel pathLabel = new JLabel();
        private JTextField pathField = new JTextField();
        private JButton browseButton = new JButton();

        /**
         * Components sit in odd rows, counted by k, with 5dlu gaps in the even rows.
         */
        public LocationPanel() {
            FormLayout layout = new FormLayout("pref, 5dlu, 0dlu:grow",
                    "pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref");
            CellConstraints cc = new CellConstraints();
            panelBuilder = new PanelBuilder(layout);

            int k = 1;
            panelBuilder.add(DefaultComponentFactory.getInstance().createSeparator(
                    Messages.getString("CDownloadTextDialog.location")), cc.xyw(1, k, 3,
                    "fill, center"));
            k = k + 2;

            pathLabel.setText(Messages.getString("CDownloadTextDialog.location"));
            pathLabel.setBackground(Viewer.getTheme().baseColor());
            pathField.setFont(Font.decode("Courier New"));
            pathField.setBackground(Viewer.getTheme().baseColor());
            pathField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(
                    Viewer.getTheme().borderColor(), 1), BorderFactory.createEmptyBorder(8, 8, 8,
                    8)));
            // Replaces the button created in the field initializer, so only this instance is added
            // and gets the listener.
            browseButton = new JButton(Messages.getString("CDownloadTextDialog.browse"));
            browseButton.setActionCommand("browse");
            browseButton.addActionListener(this);
            // Keeps the folder of the last chosen file but uses the current document's name.
            // Example: targetFile "/data/x/AB_12.txt" and fileName "CD-3.txt" give
            // "/data/x/CD-3.txt".
            if (targetFile != null && targetFile.getParentFile() != null)
                targetPath = new File(targetFile.getParentFile(), fileName).getAbsolutePath();
            pathField.setText(targetPath);
            panelBuilder.add(pathField, cc.xyw(1, k, 3, "fill, center"));
            k = k + 2;
            panelBuilder.add(browseButton, cc.xy(3, k, "right, center"));

            panelBuilder.getPanel().setBackground(Viewer.getTheme().baseColor());
            panelBuilder.getPanel().validate();
        }

        /**
         * Opens a save chooser at targetPath with only a TXT filter; on approval the chosen path,
         * with ".txt" appended if missing (e.g. "/tmp/notes" becomes "/tmp/notes.txt"), is put
         * into the text field. The static fields change only when "ok" is pressed in the first
         * step.
         */
        @Override
        public void actionPerformed(ActionEvent event) {
            try {
                if (event.getActionCommand().equals("browse")) {
                    JFileChooser chooser = new JFileChooser(targetPath);
                    FileNameExtensionFilter filter = new FileNameExtensionFilter("TXT", "txt");
                    chooser.addChoosableFileFilter(filter);
                    chooser.setFileFilter(filter);
                    chooser.setSelectedFile(new File(targetPath));
                    chooser.setAcceptAllFileFilterUsed(false);
                    chooser.setMultiSelectionEnabled(false);
                    int result = chooser.showSaveDialog(getDialog());
                    if (result == JFileChooser.APPROVE_OPTION) {
                        FileNameExtensionFilter fileFilter = (FileNameExtensionFilter) chooser
                                .getFileFilter();
                        String[] extensions = fileFilter.getExtensions();
                        if (extensions[0].equals("txt")) {
                            File file = chooser.getSelectedFile();
                            if (!file.getAbsolutePath().endsWith(".txt"))
                                file = new File(file.getAbsolutePath() + ".txt");
                            pathField.setText(file.getAbsolutePath());
                        }
                    }
                }
            } catch (Exception e) {
                Viewer.showError(e);
            }
        }

        public PanelBuilder getPanelBuilder() {
            return panelBuilder;
        }

        /**
         * Raw text of the field, which the user may also have typed; the "ok" handler rejects it
         * when empty.
         */
        public String getPath() {
            return pathField.getText();
        }
    }

    /**
     * Page range section: three radio buttons in one group and two combo boxes whose selected
     * indexes become the zero-based from and to used with pageIds.
     */
    class PageRangePanel {
        private PanelBuilder panelBuilder = null;
        private JRadioButton allPagesButton = new JRadioButton(Messages.getString("CPrintDialog.allpages"));
        private JRadioButton currentPageButton = new JRadioButton(Messages.getString("CPrintDialog.currentpage"));
        private JRadioButton pagesFromButton = new JRadioButton(Messages.getString("CPrintDialog.pagesfrom"));
        private JLabel pagesToLabel = new JLabel(Messages.getString("CPrintDialog.pagesto"));
        private JComboBox fromCombo = new JComboBox();
        private JComboBox toCombo = new JComboBox();

        public PageRangePanel() {
            ButtonGroup pageRangeGroup = new ButtonGroup();
            pageRangeGroup.add(currentPageButton);
            pageRangeGroup.add(pagesFromButton);
            pageRangeGroup.add(allPagesButton);

            allPagesButton.setBackground(Viewer.getTheme().baseColor());
            pagesFromButton.setBackground(Viewer.getTheme().baseColor());
            fromCombo.setBackground(Viewer.getTheme().baseColor());
            fromCombo.setBackground(Color.WHITE);
            fromCombo.setBorder(null);
            pagesToLabel.setBackground(Viewer.getTheme().baseColor());
            toCombo.setBackground(Viewer.getTheme().baseColor());
            toCombo.setBorder(null);
            currentPageButton.setBackground(Viewer.getTheme().baseColor());

            // Eight columns: radio or label, gap, from combo, gap, "to" label, gap, to combo and a
            // filler; the separator spans all of them.
            FormLayout layout = new FormLayout("pref, 5dlu, 50dlu:grow, 5dlu, "
                    + "pref:grow, 5dlu, 50dlu:grow, 0dlu:grow",
                    "pref, 5dlu, pref, 5dlu, pref, 5dlu, pref");
            CellConstraints cc = new CellConstraints();
            panelBuilder = new PanelBuilder(layout);

            int k = 1;
            panelBuilder.add(DefaultComponentFactory.getInstance().createSeparator(
                    Messages.getString("CDownloadTextDialog.contents")), cc.xyw(1, k, 8,
                    "fill, center"));
            k = k + 2;

            panelBuilder.add(allPagesButton, cc.xyw(1, k, 5, "left, center"));
            k = k + 2;
            panelBuilder.add(pagesFromButton, cc.xy(1, k, "left, center"));
            panelBuilder.add(fromCombo, cc.xy(3, k, "fill, center"));
            panelBuilder.add(pagesToLabel, cc.xy(5, k, "center, center"));
            panelBuilder.add(toCombo, cc.xy(7, k, "fill, center"));
            k = k + 2;
            panelBuilder.add(currentPageButton, cc.xyw(1, k, 5, "left, center"));

            panelBuilder.getPanel().setBackground(Viewer.getTheme().baseColor());
            panelBuilder.getPanel().validate();

            // Items must be loaded before any selection index is set, since setSelectedIndex needs
            // an item at that index.
            loadPages();

            // Starts as the full range, which the final selection of the current page button
            // narrows to one page.
            fromCombo.setSelectedIndex(0);
            toCombo.setSelectedIndex(pageIds.size() - 1);

            // Focusing either combo selects the custom range button, so editing the combos implies
            // that mode.
            fromCombo.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {
                    pagesFromButton.setSelected(true);
                }

                @Override
                public void focusLost(FocusEvent e) {
                }
            });

            // Keeps from not after to by moving the end: choosing from 7 while to is 3 sets to 7.
            fromCombo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (toCombo.getSelectedIndex() < fromCombo.getSelectedIndex())
                        toCombo.setSelectedIndex(fromCombo.getSelectedIndex());
                }
            });

            toCombo.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {
                    pagesFromButton.setSelected(true);
                }

                @Override
                public void focusLost(FocusEvent e) {
                }
            });

            // Keeps from not after to by moving the start: choosing to 2 while from is 5 sets from
            // 2.
            toCombo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (fromCombo.getSelectedIndex() > toCombo.getSelectedIndex())
                        fromCombo.setSelectedIndex(toCombo.getSelectedIndex());
                }
            });

            // Selecting "all pages" shows the whole document; deselecting it restores the from and
            // to fields, which still hold the constructor indexes until "ok" is pressed.
            allPagesButton.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent event) {
                    if (event.getStateChange() == ItemEvent.SELECTED) {
                        fromCombo.setSelectedIndex(0);
                        toCombo.setSelectedIndex(pageIds.size() - 1);
                    } else {
                        fromCombo.setSelectedIndex(from);
                        toCombo.setSelectedIndex(to);
                    }
                }
            });

            // Selecting "current page" sets both combos to currentPageIndex, giving a one-page
            // range.
            currentPageButton.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent event) {
                    if (event.getStateChange() == ItemEvent.SELECTED) {
                        fromCombo.setSelectedIndex(currentPageIndex);
                        toCombo.setSelectedIndex(currentPageIndex);
                    }
                }
            });

            // Fires the listener above, so the dialog opens with only the current page selected.
            currentPageButton.setSelected(true);
        }

        /**
         * Fills both combos with the same numbered labels from the document's page infos, sorted
         * by page id, then selects the from and to indexes. Numbering starts at 1, and names
         * longer than 20 characters are cut to 20 plus "...". Failures, such as a selection index
         * outside the list, are only logged.
         */
        private void loadPages() {
            try {
                Map<PageId, PageInfo> pageInfos = RepositoryCache.getPageInfos(documentInfo
                        .getDocumentId());

                int j = 1;
                String pageLabel;
                // A TreeSet keeps one element per comparator-equal key, so page infos with equal
                // page ids appear only once in the combos.
                TreeSet<PageInfo> pageInfoset = new TreeSet<PageInfo>(new Comparator() {
                    public int comparePages(PageInfo page1, PageInfo page2) {
                        return (page1.getPageId()).compareTo(page2.getPageId());
                    }

                    @Override
                    public int compare(Object obj1, Object obj2) {
                        return comparePages((PageInfo) obj1, (PageInfo) obj2);
                    }
                });

                pageInfoset.addAll(pageInfos.values());

                for (PageInfo info : pageInfoset) {
                    pageLabel = info.getName();
                    if (pageLabel.length() > 20)
                        pageLabel = info.getName().substring(0, 20) + "...";
                    fromCombo.addItem(new Integer(j).toString() + ": " + pageLabel);
                    toCombo.addItem(new Integer(j).toString() + ": " + pageLabel);
                    j++;
                }

                fromCombo.setSelectedIndex(from);
                toCombo.setSelectedIndex(to);
            } catch (Exception e) {
                LOG.error("", e);
            }
        }

        public PanelBuilder getPanelBuilder() {
            return panelBuilder;
        }

        /**
         * Selected zero-based index, or -1 when nothing is selected.
         */
        public int getFrom() {
            return fromCombo.getSelectedIndex();
        }

        /**
         * Selected zero-based end index, inclusive, or -1 when nothing is selected.
         */
        public int getTo() {
            return toCombo.getSelectedIndex();
        }
    }
}
