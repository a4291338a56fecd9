/*
 * Runs a print dialog for a range of document pages and starts the print job only after viewer,
 * document, host and per-page print rights and the configured page limits allow it. Two handlers
 * take turns on one content panel: ControlPanel shows the printer and range choices and checks the
 * OK press, then ProgressPanel builds the paper, scaling, orientation, header and footer and
 * passes the page sublist to ViewerPrinter. PrinterPanel writes the user's choices straight into
 * the outer dialog's fields, and PageRangePanel returns combo indices that become from and to. A
 * static map counts the pages requested per media number for the running JVM and feeds the session
 * limit check. PaperSize, Orientation and ScaleMode are named constants that compare by name.
 */
package de.lanvibex.mybib.el.print;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.el.access.PermissionAction;
import de.lanvibex.mybib.el.access.PermissionRegistry;
import de.lanvibex.mybib.cache.DialogHelper;
import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.cache.RestrictedAccessManager;
import de.lanvibex.mybib.dialogs.ChoiceDialog;
import de.lanvibex.mybib.el.document.DocumentData;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.document.PageInfo;
import de.lanvibex.mybib.util.TextUtils;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.SystemInfo;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.print.PrintException;
import javax.print.PrintService;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class defines a print dialog.
 */
public class PrintDialog 
       extends ChoiceDialog
{
	private static final Log LOG = LogFactory.getLog(PrintDialog.class);
	
    /**
     * Formats the ${printdate} placeholder as day.month.year-hour:minute:second in 24-hour time.
     * It is static, so every dialog uses this one instance.
     */
    private static final SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy-HH:mm:ss");
    
    /**
     * Document being printed. setVisible and the OK handler re-read its entry from RepositoryCache
     * by id, while the header, footer, job name, media number and recordPageRange use this stored
     * object.
     */
    private DocumentData documentInfo = null;
    
    /**
     * Page ids in repository order. from, to and currentPageIndex are indices into this list, and
     * ProgressPanel prints subList(from, to + 1).
     */
    private List<PageId> pageIds = null;
    
    /**
     * Index of the page the dialog was opened on. The current-page radio button selects it in both
     * combos, and it is -1 when that page id is not in pageIds.
     */
    private int currentPageIndex = 0;
    
    /**
     * Zero-based, inclusive start of the range. The constructor takes it from the preselected page
     * id, and OK overwrites it with the from combo's index.
     */
    private int from = 0;
    
    /**
     * Zero-based, inclusive end of the range. to - from + 1 is the page count used for the
     * progress bar, the listener's completion test and the limit checks.
     */
    private int to = 0;
    
    /**
     * Both handlers are created once and reused: setVisible installs controlPanel, and the OK path
     * switches to progressPanel.
     */
    private ControlPanel controlPanel = new ControlPanel();
    
    private ProgressPanel progressPanel = new ProgressPanel();
        
    /**
     * Built in the constructor. ControlPanel.prepare also has a layout for a dialog without it,
     * for the case where this is null.
     */
    private PrinterPanel printerPanel = null;
    
    private PageRangePanel pageRangePanel = null;
    
    /**
     * Created again by each ProgressPanel.prepare with the range size as its maximum, and advanced
     * by the print listener.
     */
    private JProgressBar progressBar = null;
    
    /**
     * Printer the job goes to, set from the default service in populateChoices and then by the
     * printer combo's listener. It stays null when no print service is listed.
     */
    private javax.print.PrintService printService = null;
    
    /**
     * These defaults are assigned again by PrinterPanel.populateChoices and then replaced by its
     * combo listeners. ProgressPanel turns them into a Paper, an ImageScaling and the print
     * package's Orientation.
     */
    private PaperSize paperSize = PaperSize.A4;
    
    private ScaleMode scaleMode = ScaleMode.FIT;
    
    private Orientation orientation = Orientation.PORTRAIT;
    
    /**
     * Number of pages printed per media number in this session.
     */
    private static Map<String, Integer> pagesPrintedByMedia = new Hashtable<String, Integer>();
    
    /**
     * Set to true as soon as OK is pressed, before the range is checked, and also on Close. Cancel
     * sets it to false. Callers read it through getStatus.
     */
    private boolean status = false;
    
    /**
     * Constructs a new PrintDialog object. 
     * 
     * @param frame      the parent frame
     * @param modal      the modal switch 
     * @param documentId the documentid
     * @param pageId     the pageid
     */
    public PrintDialog(JFrame frame, boolean modal, 
                             DocumentId documentId, PageId pageId)
    throws Exception
    {
        // Opening on a single page makes from and to equal, so PageRangePanel starts with all
        // pages selected.
        this(frame, modal, documentId, pageId, pageId);
    }

    /**
     * Constructs a new PrintDialog object. 
     * 
     * @param frame      the parent frame
     * @param modal      the modal switch 
     * @param documentId the documentid
     * @param fromPageId the current pageid
     * @param toPageId   the last pageid of the preselected range
     */
    public PrintDialog(JFrame frame, boolean modal, 
                             DocumentId documentId, PageId fromPageId, PageId toPageId)
    throws Exception
    {
        super(frame, modal);
        
        // The document entry and page list come from RepositoryCache, and the page ids are located
        // in that list right after.
        this.documentInfo = RepositoryCache.getDocumentInfo(documentId);
        this.pageIds = RepositoryCache.getPageIds(documentId);
        // List.indexOf gives -1 for a page id that is not in pageIds, so any of these three
        // indices can be -1.
        this.currentPageIndex = this.pageIds.indexOf(fromPageId);
        this.from = this.pageIds.indexOf(fromPageId);
        this.to   = this.pageIds.indexOf(toPageId);
        this.getDialog().setTitle(Messages.getString("CPrintDialog.title"));
        
        // The panels are built here, after pageIds, from and to are set, because PageRangePanel's
        // constructor reads them to fill and preselect its combos. PrinterPanel's constructor also
        // assigns printService, paperSize, scaleMode and orientation.
        this.printerPanel = new PrinterPanel();
        this.pageRangePanel = new PageRangePanel();
    }

    /**
     * Sets the dialogs visible state. 
     * Before showing the dialog the print permissions are checked.
     *
     * @param visible the visible state to set
     */
    public void setVisible(boolean visible)
    {
        try
        {
            // Only showing is guarded by the permission checks. Hiding always goes straight to the
            // superclass.
            if (visible == true)
            {
                // Reloads the document entry by id, so the document-level check uses the cache's
                // current data rather than the object stored at construction.
                DocumentData documentInfo = 
                    RepositoryCache.getDocumentInfo(this.documentInfo.getDocumentId());             
                
                // The viewer-wide print right is checked first. Any answer other than ALLOW shows
                // an error and returns without showing the dialog.
                if (RestrictedAccessManager.checkAccess(PermissionRegistry.VIEWER_PRINT)
                    != PermissionAction.ALLOW)
                {
                    JLabel iconLabel = new JLabel(Messages.getString("CPrintDialog.missingRight"));
            
                	DialogHelper.showMessage(
                			Viewer.getMainFrame(),	iconLabel,
                			Messages.getString("CPrintDialog.missingRightTitle"), 
                			JOptionPane.ERROR_MESSAGE);
                	
                    return;
                }
                
                // The same error is shown when the print right for this particular document is not
                // ALLOW.
                if (RestrictedAccessManager.checkDocumentAccess(
                		documentInfo.getDocumentId(), PermissionRegistry.DOCUMENT_PRINT)
                    != PermissionAction.ALLOW)
                {
                    JLabel iconLabel = new JLabel(Messages.getString("CPrintDialog.missingRight"));
            
                	DialogHelper.showMessage(
                			Viewer.getMainFrame(),	iconLabel,
                			Messages.getString("CPrintDialog.missingRightTitle"), 
                			JOptionPane.ERROR_MESSAGE);
                	
                    return;
                }
                
                // The control handler is installed on every showing, so a dialog opened again
                // after printing starts on the printer and range view.
                this.setHandler(this.controlPanel);
                
                super.setVisible(visible);
            }
            else
            {
                super.setVisible(visible);
            }
        }
        catch (Exception exception)
        {
        	// A failure in the checks or while showing is only logged, and the dialog then simply
        	// does not appear.
        	LOG.error("", exception);
        }
    }
    
    /**
     * Returns the status (true = OK, false = CANCEL) 
     * 
     * @return the status 
     */
    public boolean getStatus()
    {
        return this.status;
    }
    
    /**
     * Zero-based start index of the chosen range. ProgressPanel and the print listener compute the
     * range size as getTo() - getFrom() + 1.
     */
    public int getFrom()
    {
        return this.from;
    }
    
    /**
     * Zero-based, inclusive end index of the chosen range.
     */
    public int getTo()
    {
        return this.to;
    }
    
    /**
     * Handler for the first view. It lays out the printer and range panels and, when OK is
     * pressed, runs the limit and permission checks before moving the dialog to ProgressPanel.
     */
    class ControlPanel
        implements ChoiceDialog.Handler
    {
        public void prepare()
        {
            try
            {
                // Clears whatever the previous handler put on the shared content panel before
                // rebuilding it.
                PrintDialog.this.getContentPanel().removeAll();
                
                FormLayout layout = null;
                
                // Rows are printer panel, gap, range panel and bottom gap. Without a printer panel
                // the first two rows shrink to zero height, so the range panel sits at the top.
                if (PrintDialog.this.printerPanel != null)
                {
                    layout = new FormLayout(// columns 
                                            "0dlu:grow, 20dlu, 0dlu:grow",
                                            // rows
                                            "pref, 20dlu, pref, 20dlu");
                }
                else
                {
                    layout = new FormLayout(// columns 
                                            "0dlu:grow, 20dlu, 0dlu:grow",
                                            // rows
                                            "0dlu, 0dlu, pref, 20dlu");
                }
                
                PanelBuilder panelBuilder = new PanelBuilder(layout,
                                PrintDialog.this.getContentPanel());
                
                CellConstraints constraints = new CellConstraints();
                
                if (PrintDialog.this.printerPanel != null)
                {
                    // Both panels span all three columns (xyw width 3), and the two grow columns
                    // share any extra width.
                    panelBuilder.add(
                        PrintDialog.this.printerPanel.getPanelBuilder().getPanel(), 
                        constraints.xyw(1, 1, 3, "fill, center"));
                }
                    
                panelBuilder.add(PrintDialog.this.pageRangePanel.getPanelBuilder().getPanel(), 
                        constraints.xyw(1, 3, 3, "fill, center"));
                
                // Passing null hides buttons 1 and 2. The action commands "cancel" and "ok" given
                // to buttons 3 and 4 are the strings actionPerformed compares.
                PrintDialog.this.setButton1(null, null);
                PrintDialog.this.setButton2(null, null);
                PrintDialog.this.setButton3("cancel", Messages.getString("CPrintDialog.cancel"));
                PrintDialog.this.setButton4("ok", "Ok");
                
                // Revalidating and packing resizes the dialog to fit the newly added panels.
                PrintDialog.this.getContentPanel().validate();
                PrintDialog.this.getDialog().validate();
                PrintDialog.this.getDialog().pack();
            }
            catch (Exception exception)
            {
            	LOG.error("", exception);
                // If the layout fails, the dialog is hidden rather than left half built.
                PrintDialog.this.setVisible(false);
            }
        }
        
        /**
         * Handles only the ok and cancel commands set up in prepare; any other command is ignored.
         */
        public void actionPerformed(ActionEvent event)
        {
            if (event.getActionCommand().equals("ok") == true)
            {
                try
                {
                    PrintDialog.this.status = true;
                    // The combo indices replace from and to here, so the checks, the session count
                    // and ProgressPanel all use the user's range.
                    PrintDialog.this.from = PrintDialog.this.pageRangePanel.getFrom();
                    PrintDialog.this.to = PrintDialog.this.pageRangePanel.getTo();
                    
                    List<Integer> pageNumbers = 
                        new ArrayList<Integer>();
                    
                    // Builds one-based page numbers for the permission calls. For example, from =
                    // 4 and to = 6 give [5, 6, 7]. If to is below from the list stays empty, and
                    // validatePageRange then rejects the range.
                    for (int index = PrintDialog.this.from; index <= PrintDialog.this.to; index++)
                    {
                        pageNumbers.add(index + 1);
                    }
                    
                    // The limit checks run before the permission calls. On failure
                    // validatePageRange has already shown its message, so this only returns.
                    if (this.validatePageRange() == false)
                    {
                        return;
                    }
                    
                    DocumentData documentInfo = 
                        RepositoryCache.getDocumentInfo(PrintDialog.this.documentInfo.getDocumentId());
                    
                    // The host service decides from the document id and the page count alone, for
                    // example 3 for the list above.
                    if (!Viewer.getInstance().getHostService().mayPrint(PrintDialog.this.documentInfo.getDocumentId(), pageNumbers.size()))
                    {
                        JLabel iconLabel = new JLabel(Messages.getString("CPrintDialog.missingRight"));
                
                        DialogHelper.showMessage(
                        		Viewer.getMainFrame(), iconLabel, 
                        		Messages.getString("CPrintDialog.missingRightTitle"), 
                        		JOptionPane.ERROR_MESSAGE);
                        
                        return;
                    }
                    
                    // Range-level restriction check that receives the full list of one-based page
                    // numbers.
                    if (RestrictedAccessManager.checkPrint(
                        documentInfo.getDocumentId(),
                        pageNumbers) != PermissionAction.ALLOW)
                    {
                        JLabel iconLabel = new JLabel(Messages.getString("CPrintDialog.missingRight"));
                
                    	DialogHelper.showMessage(
                        		Viewer.getMainFrame(), iconLabel, 
                        		Messages.getString("CPrintDialog.missingRightTitle"), 
                        		JOptionPane.ERROR_MESSAGE);
                        
                        return; 
                    }
                    
                    // check the print restriction of each page
                    for (int pageNumber : pageNumbers)
                    {
                        // Each page is checked on its own. The first page that may not be printed
                        // aborts the whole job, so no part of the range is printed.
                        if (RestrictedAccessManager.canPrintPage(
                                RepositoryCache.getDocumentInfo(
                                    PrintDialog.this.documentInfo.getDocumentId()
                                ).getDocumentId(), pageNumber) == true)
                        {
                            continue;
                        }
                        else
                        {
                            String msg = "";
                    
                            // The message depends on whether the configured limit is a percentage.
                            // A value such as "10%" selects the first message and a plain count
                            // the second; in both cases the raw setting text, "10%" by default,
                            // fills the placeholder.
                            if (Settings.getString("el.viewer.restricted.page.print.limit", "10%")
                                .endsWith("%"))
                            {
                                msg = TextUtils.format(
                                		Messages.getString("CPrintDialog.copyrightLawRestrictions1"), 
                                        Settings.getString("el.viewer.restricted.page.print.limit", "10%"));
                            }
                            else
                            {
                                msg = TextUtils.format(
                                		Messages.getString("CPrintDialog.copyrightLawRestrictions2"), 
                                        Settings.getString("el.viewer.restricted.page.print.limit", "10%"));
                            }
                            
                            JLabel iconLabel = new JLabel(msg);
                    
                        	DialogHelper.showMessage(
                            		Viewer.getMainFrame(), iconLabel, 
                            		Messages.getString("CPrintDialog.missingRightTitle"), 
                            		JOptionPane.ERROR_MESSAGE);
                            
                            return; 
                        }
                    }
                    
                    // The session count rises by the number of requested pages when the job is
                    // started, not as pages finish, and nothing shown here lowers it again. For
                    // example, 15 earlier pages plus a 10-page job stores 25. The key is the media
                    // number, so documents that share a media number share one count.
                    Integer pagesPrinted = 
                        PrintDialog.pagesPrintedByMedia.get(PrintDialog.this.documentInfo.getMediaNumber());
                    
                    PrintDialog.pagesPrintedByMedia.put(
                            PrintDialog.this.documentInfo.getMediaNumber(), 
                            (pagesPrinted == null ? 0 : pagesPrinted.intValue()) + pageNumbers.size());
                    
                    // The switch to the progress view runs on a new thread, so this action handler
                    // returns without waiting for it. Errors during the switch go to
                    // Viewer.showError.
                    Thread t = new Thread()
                               {
                                   public void run()
                                   {
                                       try
                                       {
                                           PrintDialog.this.setHandler(PrintDialog.this.progressPanel);
                                       }
                                       catch (Exception exception1)
                                       {
                                           Viewer.showError(exception1);
                                       }
                                   }
                               };
                     
                    t.start();
                }
                catch (Exception exception)
                {
                	// Any failure is both shown and logged, including a NumberFormatException from
                	// a malformed limit setting read in validatePageRange.
                	Viewer.showError(exception);
                	LOG.error("", exception);
                }
            }
            else if (event.getActionCommand().equals("cancel") == true)
            {
                // Cancel records a negative status before hiding the dialog.
                PrintDialog.this.status = false;
                PrintDialog.this.setVisible(false);
            }
        }
        
        /**
         * Checks the selected page range against the configured job and session limits.
         * 
         * @return true if the range may be printed
         */
        public boolean validatePageRange()
        {
            // The range must lie inside pageIds and must not be reversed; otherwise the
            // invalid-range message, filled in with the page total, is shown. With 200 pages, from
            // = 10 and to = 5 fails here, and so does an index of -1.
            if ((PrintDialog.this.from >= 0) &&
                (PrintDialog.this.to < PrintDialog.this.pageIds.size()) &&
                (PrintDialog.this.to >= PrintDialog.this.from))
            {
                // Pages already counted for this media number in this JVM. A missing entry means
                // none.
                Integer pagesPrinted = 
                    PrintDialog.pagesPrintedByMedia.
                        get(PrintDialog.this.documentInfo.getMediaNumber());
                
                if (pagesPrinted == null)
                {
                    pagesPrinted = new Integer(0);
                }
                
                // Total the session would reach with this job: earlier pages plus to - from + 1.
                // For example, 15 earlier pages with from = 0 and to = 9 give 25.
                Integer newPagesPrintedCount = pagesPrinted.intValue() +
                            (PrintDialog.this.to - PrintDialog.this.from + 1);
                
                // job limits
                String msg = null;
                int messageLevel = 0;
                // Job limit. A trailing % means a share of the document's page count and anything
                // else an absolute count. A negative value turns the check off, and a non-numeric
                // one makes Integer.parseInt throw.
                String setting = Settings.getString(
                           "el.viewer.plugin.print.job.document.maxpagecount", null);
                
                if (setting != null)
                {
                    setting = setting.trim();
                    
                    if (setting.endsWith("%"))
                    {
                        int limit = Integer.parseInt(setting.substring(0, setting.length() - 1));
                    
                        if (limit  >= 0)
                        {
                            // The share is rounded down: 10% of 200 pages gives 20, and 10% of 15
                            // pages gives 1 because 1.5 is truncated.
                            int pageCount = (int)((double)PrintDialog.this.pageIds.size() / 100.0 * limit);
                           
                            // to - from is one less than the page count, so the >= test rejects
                            // any job larger than pageCount. With a limit of 20, a 20-page range
                            // (to - from = 19) passes and a 21-page range (20) fails.
                            if ((PrintDialog.this.to - PrintDialog.this.from) >= pageCount)
                            {
                                msg = TextUtils.format(
                                        Messages.getString("CPrintDialog.message1"), 
                                        limit, pageCount);
                                // messageLevel keeps the limit so the smaller of two exceeded
                                // limits can be chosen below, and so the hint to reduce the range
                                // can name it.
                                messageLevel = pageCount;
                            }
                        }
                    }
                    else
                    {
                        // An absolute setting of "10" flags ranges of 11 or more pages, because
                        // the test is to - from >= 10.
                        int pageCount = Integer.parseInt(setting); 
                    
                        if (pageCount >= 0)
                        {
                            if ((PrintDialog.this.to - PrintDialog.this.from) >= pageCount)
                            {
                                msg = TextUtils.format(
                                		Messages.getString("CPrintDialog.message2"), 
                                        pageCount);
                                messageLevel = pageCount;
                            }
                        }
                    }
                }
                
                // The hint to shrink the range is added only when the level is positive. With a
                // limit of 0 every range is rejected, and the message carries no count to reduce
                // to.
                if (messageLevel > 0)
                {
                    msg = msg + TextUtils.format(
                    		Messages.getString("CPrintDialog.reducepagerange"), 
                            messageLevel);
                }
                
                // session limits
                String msg1 = null;
                int messageLevel1 = 0;
                // Session limit. It reads the same setting format but compares the running total
                // newPagesPrintedCount with > instead of comparing the job size.
                setting = Settings.getString(
                  "el.viewer.plugin.print.session.document.maxpagecount", null);
                
                if (setting != null)
                {
                    setting = setting.trim();
                    
                    if (setting.endsWith("%"))
                    {
                        int limit = Integer.parseInt(setting.substring(0, setting.length() - 1));
                    
                        if (limit  >= 0)
                        {
                            // With 200 pages and "10%" the cap is 20. Then 15 earlier pages plus
                            // 10 requested gives 25 > 20, and the message offers the 20 - 15 = 5
                            // pages that remain.
                            int pageCount = (int)((double)PrintDialog.this.pageIds.size() / 100.0 * limit);
                           
                            if (newPagesPrintedCount.intValue() > pageCount)
                            {
                                msg1 = TextUtils.format(
                                		Messages.getString("CPrintDialog.message3"), 
                                        limit, (pageCount - pagesPrinted.intValue()));
                                // Remaining allowance. It is zero or negative once earlier jobs
                                // have used up the cap; for example, 25 earlier pages against a
                                // cap of 20 gives -5.
                                messageLevel1 = (pageCount - pagesPrinted.intValue());
                            }
                        }
                    }
                    else
                    {
                        // An absolute session cap of "30" with 25 earlier pages rejects any job of
                        // more than 5 pages.
                        int pageCount = Integer.parseInt(setting); 
                    
                        if (pageCount >= 0)
                        {
                            if (newPagesPrintedCount.intValue() > pageCount)
                            {
                                msg1 = TextUtils.format(
                                		Messages.getString("CPrintDialog.message4"), 
                                        pageCount);
                                messageLevel1 = (pageCount - pagesPrinted.intValue());
                            }
                        }
                    }
                }
                
                // As above, the hint is left out when nothing remains, so an exhausted session
                // shows only the limit text.
                if (messageLevel1 > 0)
                {
                    msg1 = msg1 + TextUtils.format(
                    		Messages.getString("CPrintDialog.reducepagerange"), 
                            messageLevel1);
                }
                
                // When both limits are exceeded, the job message is shown only if its level does
                // not exceed the remaining session allowance. A job cap of 20 with 5 pages
                // remaining shows the session message. Because the job level is never negative, a
                // negative allowance always selects the session message.
                if ((msg != null) &&
                    (msg1 == null || messageLevel <= messageLevel1))
                {
                    // The text is wrapped in html tags so Swing renders the combined limit and
                    // hint text as HTML.
                    DialogHelper.showMessage(
                        PrintDialog.this.getDialog(), 
                        "<html>" + msg + "</html>", 
                        Messages.getString("CPrintDialog.error"), 
                        JOptionPane.ERROR_MESSAGE);
                    
                    return false;
                }
                else if (msg1 != null)
                {
                    DialogHelper.showMessage(
                        PrintDialog.this.getDialog(), 
                        "<html>" + msg1 + "</html>", 
                        Messages.getString("CPrintDialog.error"), 
                        JOptionPane.ERROR_MESSAGE);
                    
                    return false;
                }
                
                return true;
            }
            else
            {
            	DialogHelper.showMessage(
                    PrintDialog.this.getDialog(), 
                    TextUtils.format(
                    		Messages.getString("CPrintDialog.invalidpagerange"),
                            PrintDialog.this.pageIds.size()), 
                    Messages.getString("CPrintDialog.error"), 
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
    }
    
    
    /**
     * Handler for the second view. It shows a progress bar and a status line, builds the page
     * format and the header and footer, and starts ViewerPrinter on the selected sublist; its
     * Cancel and Close buttons end the dialog.
     */
    class ProgressPanel
    	implements ChoiceDialog.Handler
    {
        /**
         * Created in prepare. actionPerformed cancels through it, so Cancel depends on prepare
         * having got that far.
         */
        private PrinterJobHandler printer = null;
        
        public void prepare()
        {
            try
            {
                PrintDialog.this.getContentPanel().removeAll();
                
                FormLayout layout = new FormLayout(// columns 
                                                   "100dlu:grow",
                                                   // rows
                                                   "pref, 5dlu, pref");
                
                PanelBuilder panelBuilder = new PanelBuilder(layout,
                                PrintDialog.this.getContentPanel());
                
                CellConstraints constraints = new CellConstraints();
                
                // The bar runs from 0 to the range size, for example 3 when from = 4 and to = 6.
                // afterPage sets its value to pageNumber + 1.
                PrintDialog.this.progressBar = new JProgressBar(0,
                                PrintDialog.this.getTo() - PrintDialog.this.getFrom() + 1);
            
                PrintDialog.this.progressBar.setOpaque(true);
                
                // Declared final so the anonymous print listener can update this label.
                final JLabel statusLabel = new JLabel(" ");
                
                panelBuilder.add(PrintDialog.this.progressBar,
                                constraints.xy(1, 1, "fill, center"));
                
                panelBuilder.add(statusLabel,
                        constraints.xy(1, 3, "fill, center"));
                
                // Only button 4 stays, carrying cancel. The listener later relabels it to close, a
                // command actionPerformed handles separately.
                PrintDialog.this.setButton1(null, null);
                PrintDialog.this.setButton2(null, null);
                PrintDialog.this.setButton3(null, null);
                PrintDialog.this.setButton4("cancel", Messages.getString("CPrintDialog.cancel"));
                
                this.printer = new PrinterJobHandler();
                
                // Hands over the printer chosen in PrinterPanel.
                this.printer.setPrintService(PrintDialog.this.printService);
                // Sizes are given in millimetres and converted to points at 72 per inch, that is
                // per 25.4 mm; A4 at 210 x 297 mm becomes about 595.3 x 841.9 points. Any size
                // other than A3 and Letter is treated as A4.
                Paper paper = new Paper();
                
                if (PrintDialog.this.paperSize.equals(PaperSize.A3))
                {		
                    paper.setSize(297 * 72.0 / 25.4, 420 * 72.0 / 25.4);
                }
                else if (PrintDialog.this.paperSize.equals(PaperSize.LETTER))
                {		
                    paper.setSize(215.9 * 72.0 / 25.4, 279.4 * 72.0 / 25.4);
                }
                else 
                {		
                    paper.setSize(210 * 72.0 / 25.4, 297 * 72.0 / 25.4);
                }
                
                // Leaves a 5 mm margin on every side: the origin moves in by 5 mm (about 14.17
                // points) and width and height shrink by 10 mm. For A4 this gives about 566.9 x
                // 813.5 printable points.
                paper.setImageableArea(5 * 72.0 / 25.4, 5 * 72.0 / 25.4, paper.getWidth() - 10 * 72.0 / 25.4, paper.getHeight() - 10 * 72.0 / 25.4);
                
                ImageScaling scaling = null;
                
                // Maps the dialog's ScaleMode onto the printing package's ImageScaling. An unknown
                // mode prints at original size.
                if (PrintDialog.this.scaleMode.equals(ScaleMode.ORIGINAL))
                {
                    scaling = ImageScaling.ORIGINAL;
                }
                else if (PrintDialog.this.scaleMode.equals(ScaleMode.FIT))
                {
                    scaling = ImageScaling.FIT;                    
                }
                else if (PrintDialog.this.scaleMode.equals(ScaleMode.STRETCH))
                {
                    scaling = ImageScaling.STRETCH;                    
                }
                else
                {
                    scaling = ImageScaling.ORIGINAL;
                }
                
                // Starts from the printer's default format and replaces only its paper. The
                // orientation is passed to printDocument separately rather than set on the
                // PageFormat.
                PageFormat pageFormat = this.printer.getDefaultPageFormat();
                
                // Fully qualified because inside this class the plain name Orientation means the
                // nested PrintDialog.Orientation. Unknown values fall back to portrait.
                de.lanvibex.mybib.el.print.Orientation orientation = null;
                
                if (PrintDialog.this.orientation.equals(Orientation.PORTRAIT))
                {
                    orientation = de.lanvibex.mybib.el.print.Orientation.PORTRAIT;
                }
                else if (PrintDialog.this.orientation.equals(Orientation.LANDSCAPE))
                {         
                    orientation = de.lanvibex.mybib.el.print.Orientation.LANDSCAPE;
                }
                else if (PrintDialog.this.orientation.equals(Orientation.AUTO))
                {         
                    orientation = de.lanvibex.mybib.el.print.Orientation.AUTO;
                }
                else
                {
                    orientation = de.lanvibex.mybib.el.print.Orientation.PORTRAIT;
                }
                
                pageFormat.setPaper(paper);
                
                // Uses <unknown> when the user.name property gives no value.
                String username = SystemInfo.getSystemProperty("user.name", "<unknown>");
                
                // The header and footer settings default to empty templates, which expand to empty
                // strings.
                String header = this.expandTemplate(Settings.getString("el.viewer.plugin.print.header", ""), 
                                                   PrintDialog.this.documentInfo, 
                                                   username);
                
                String footer = this.expandTemplate(Settings.getString("el.viewer.plugin.print.footer", ""), 
                        						   PrintDialog.this.documentInfo, 
                        						   username);
                            
                this.printer.setJobName(PrintDialog.this.documentInfo.getDocumentName());
                
                // The zero-based from and to indices are recorded before the job is handed to
                // ViewerPrinter.
                RestrictedAccessManager.recordPageRange(
                				PrintDialog.this.documentInfo, 
                				PrintDialog.this.from, PrintDialog.this.to);
                
                ViewerPrinter viewerPrinter = new ViewerPrinter();
                
                // subList(from, to + 1) makes the end inclusive, so from = 4 and to = 6 print
                // pageIds 4, 5 and 6. The listener treats pageNumber as a zero-based position in
                // that sublist and compares pageNumber + 1 with the range size.
                viewerPrinter.printDocument(
                        this.printer, 
                        pageFormat, 
                        scaling, 
                        orientation,
                        header, 
                        footer,
                        PrintDialog.this.pageIds.subList(PrintDialog.this.from, PrintDialog.this.to + 1), 
                        new ViewerPrinter.PrintListener()
                        {
                            public void beforePage(int pageNumber)
                            {
                                // For pageNumber 1 in a three-page range the status shows page 2
                                // of 3.
                                statusLabel.setText("Drucke Seite " + Integer.toString(pageNumber + 1) + " von " + (PrintDialog.this.getTo() - PrintDialog.this.getFrom() + 1));
                            }
                            
                            public void afterPage(int pageNumber)
                            {
                                PrintDialog.this.progressBar.setValue(pageNumber + 1);
                                
                                // When the last page of the range is done, the Cancel button
                                // becomes Close, so leaving the dialog no longer cancels the job
                                // and reports status true.
                                if (pageNumber + 1 >= 
                                    (PrintDialog.this.getTo() - PrintDialog.this.getFrom() + 1))
                                {
                                   statusLabel.setText(Messages.getString("CPrintDialog.printingcompletedsuccessfully"));
                                    
                                   PrintDialog.this.setButton4("close", Messages.getString("CPrintDialog.close"));
                                }
                            }
                            
                            // A failure also offers Close, whose handler sets status true just as
                            // after success.
                            public void onFailed()
                            {
                            	statusLabel.setText("Printing failed");
                                    
                                PrintDialog.this.setButton4("close", Messages.getString("CPrintDialog.close"));
                            }
                        });
                
                PrintDialog.this.getContentPanel().validate();
                PrintDialog.this.getDialog().validate();
                PrintDialog.this.getDialog().pack();
            }
            catch (Exception exception)
            {
            	LOG.error("", exception);
            	PrintDialog.this.setVisible(false);
            }
        }
        
        /**
         * Replaces the placeholders of a header or footer template.
         */
        private String expandTemplate(
                              String     template, 
                              DocumentData documentData,
                              String     username)
        {
            // Each ${name} placeholder is matched as a regular expression with the $ and braces
            // escaped, and every occurrence is replaced; placeholders not listed here stay in the
            // text. For example, "${documentname} / ${username}" becomes the document name, a
            // slash and the login name.
            String output = 
                template.replaceAll("\\$\\{medianumber\\}", documentData.getMediaNumber());
            
            output = output.replaceAll("\\$\\{identifier\\}", documentData.getIdentifier());
            output = output.replaceAll("\\$\\{documentname\\}", documentData.getDocumentName());
            // The date is taken each time a template is expanded, so the header and footer can
            // differ by a second if expansion crosses a second boundary.
            output = output.replaceAll("\\$\\{printdate\\}", df.format(new Date()));
            output = output.replaceAll("\\$\\{username\\}", username);
            
            return output; 
        }
        
        /**
         * The two checks are independent, and only one command can match a given event.
         */
        public void actionPerformed(ActionEvent event)
        {
            if (event.getActionCommand().equals("cancel") == true)
            {
                // Cancels the running job first, then reports status false.
                this.printer.cancel();
                PrintDialog.this.status = false;
                PrintDialog.this.setVisible(false);
            }
            
            if (event.getActionCommand().equals("close") == true)
            {
                // Close reports true whether the job completed or failed.
                PrintDialog.this.status = true;
                PrintDialog.this.setVisible(false);
            }
        }
    }
    
    /**
     * Builds the printer, paper format, scaling and orientation choices and writes each selection
     * straight into the outer dialog's fields.
     */
    class PrinterPanel
    {
        private PanelBuilder panelBuilder = null;
        
        private JLabel printerLabel = new JLabel(Messages.getString("CPrintDialog.name"));
        
        /**
         * Holds PrinterItem entries. Its row is laid out only when at least one printer exists.
         */
        private JComboBox printerCombo = new JComboBox();
        
        private JLabel formatLabel = new JLabel("Format");
        
        private JComboBox formatCombo = new JComboBox();
        
        private JLabel sizeLabel = new JLabel(Messages.getString("CPrintDialog.size"));
        
        private JComboBox sizeCombo = new JComboBox();
        
        private JLabel orientationLabel = new JLabel(Messages.getString("CPrintDialog.orientation"));
        
        private JComboBox orientationCombo = new JComboBox();
        
        /**
         * Constructs the PrinterPanel class. 
         */
        public PrinterPanel()
        {
            try
            {
                // The combos are filled before the layout because the printer row depends on the
                // combo's item count. A PrintException is only logged, so the panel is still built
                // with whatever was added.
                this.populateChoices();
            }
            catch (Exception exception)
            {
            	LOG.error("", exception);
            }
        
            // Three columns: label, 5dlu gap and a growing control. Rows alternate between content
            // and 5dlu gaps, and row 1 holds the separator.
            FormLayout layout = new FormLayout(// columns 
                                               "pref, 5dlu, 0dlu:grow",
                                               // rows
                                               "pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref");
    
            CellConstraints constraints = new CellConstraints();
    
            this.panelBuilder = new PanelBuilder(layout);
    
            this.panelBuilder.add(DefaultComponentFactory.getInstance().createSeparator(Messages.getString("CPrintDialog.printer")),
                    constraints.xyw(1, 1, 3, "fill, center"));
            
            // row advances by 2 to skip each gap row. With printers the controls sit in rows 3, 5,
            // 7 and 9; without printers they move up to 3, 5 and 7 and row 9 stays empty.
            int row = 3;
            
            if (this.printerCombo.getItemCount() > 0)
            {
                this.panelBuilder.add(this.printerLabel, constraints.xy(1, row, "left, center"));
                this.panelBuilder.add(this.printerCombo, constraints.xy(3, row, "fill, center"));
                row = row + 2;
            }
            
            this.panelBuilder.add(this.formatLabel, constraints.xy(1, row, "left, center"));
            this.panelBuilder.add(this.formatCombo, constraints.xy(3, row, "fill, center"));    
            row = row + 2;
            
            this.panelBuilder.add(this.sizeLabel, constraints.xy(1, row, "left, center"));
            this.panelBuilder.add(this.sizeCombo, constraints.xy(3, row, "fill, center"));
            row = row + 2;
            
            this.panelBuilder.add(this.orientationLabel, constraints.xy(1, row, "left, center"));
            this.panelBuilder.add(this.orientationCombo, constraints.xy(3, row, "fill, center"));
            
            this.panelBuilder.getPanel().validate();
        }
        
        /**
         * Fills the printer, format, size and orientation choices.
         */
        public void populateChoices()
          throws PrintException
        {
            // Each listed printer becomes a combo entry. With none listed the combo stays empty
            // and printService is not assigned here.
            PrintService[] printServices = 
                PrinterJobHandler.listPrintServices();
            
            if (printServices.length > 0)
            {
                // Adding to an empty JComboBox selects the first item. The listener is attached
                // afterwards, so that automatic selection never reaches printService.
                for (PrintService printService : printServices)
                {
                    this.printerCombo.addItem(new PrinterItem(printService));
                }
                
                this.printerCombo.addItemListener(
                    new ItemListener()
                    {
                        public void itemStateChanged(ItemEvent event)
                        {
                            if (event.getStateChange() == ItemEvent.SELECTED)
                            {
                                PrinterItem printerItem = 
                                    (PrinterItem)event.getItem(); 
                                PrintDialog.this.printService =
                                    printerItem.getPrintService();
                            }
                        }
                    });
                
                PrintService printService = 
                    PrinterJobHandler.getDefaultPrintService();
            
                // A new PrinterItem matches the listed entry because PrinterItem compares by
                // printer name. The listener fires only if this differs from the current
                // selection.
                this.printerCombo.setSelectedItem(new PrinterItem(printService));
            
                // Also assigned directly, because no SELECTED event fires when the default printer
                // is already the first entry.
                PrintDialog.this.printService = printService;
            }
        
            // A3 is added first and so becomes selected before the listener exists. Selecting A4
            // afterwards fires the listener.
            this.formatCombo.addItem(PaperSize.A3);
            this.formatCombo.addItem(PaperSize.A4);
            this.formatCombo.addItem(PaperSize.LETTER);
        
            this.formatCombo.addItemListener(
                new ItemListener()
                {
                    public void itemStateChanged(ItemEvent event)
                    {
                        if (event.getStateChange() == ItemEvent.SELECTED)
                        {
                            PaperSize paperSize = 
                                (PaperSize)event.getItem(); 
                            PrintDialog.this.paperSize =
                                paperSize;
                        }
                    }
                });
        
            this.formatCombo.setSelectedItem(PaperSize.A4);
        
            // Also set explicitly, so the field holds A4 whether or not the event was delivered.
            PrintDialog.this.paperSize = PaperSize.A4;
        
            this.sizeCombo.addItem(ScaleMode.FIT);
            this.sizeCombo.addItem(ScaleMode.STRETCH);
            this.sizeCombo.addItem(ScaleMode.ORIGINAL);
        
            this.sizeCombo.addItemListener(
                new ItemListener()
                {
                    public void itemStateChanged(ItemEvent event)
                    {
                        if (event.getStateChange() == ItemEvent.SELECTED)
                        {
                            ScaleMode scaleMode = 
                                (ScaleMode)event.getItem(); 
                            PrintDialog.this.scaleMode = scaleMode;
                        }
                    }
                });
        
            // FIT is the first entry and already selected, so this fires no SELECTED event. The
            // explicit assignment below is what sets scaleMode.
            this.sizeCombo.setSelectedItem(ScaleMode.FIT);
        
            PrintDialog.this.scaleMode = ScaleMode.FIT;
                
            this.orientationCombo.addItem(Orientation.PORTRAIT);
            this.orientationCombo.addItem(Orientation.LANDSCAPE);
            this.orientationCombo.addItem(Orientation.AUTO);
        
            this.orientationCombo.addItemListener(
                new ItemListener()
                {
                    public void itemStateChanged(ItemEvent event)
                    {
                        if (event.getStateChange() == ItemEvent.SELECTED)
                        {
                            Orientation orientation = 
                                (Orientation)event.getItem(); 
                            PrintDialog.this.orientation =
                                orientation;
                        }
                    }
                });
        
            // As with scaling, PORTRAIT is the first entry, so the field is assigned directly
            // below.
            this.orientationCombo.setSelectedItem(Orientation.PORTRAIT);
        
            PrintDialog.this.orientation = Orientation.PORTRAIT;
        }
        
        /** 
         * Returns the panel builder.
         */
        public PanelBuilder getPanelBuilder()
        {
            return this.panelBuilder;
        }
    }
    
    /**
     * Offers all pages, a from/to range and the current page as three exclusive radio buttons over
     * two page combos. getFrom and getTo return the combos' zero-based indices.
     */
    class PageRangePanel
    {
        private PanelBuilder panelBuilder = null;
        
        private JRadioButton allPagesButton = new JRadioButton(
        		Messages.getString("CPrintDialog.allpages"));
        
        private JRadioButton currentPageButton = new JRadioButton(
        		Messages.getString("CPrintDialog.currentpage"));
        
        private JRadioButton pagesFromButton = new JRadioButton(
        		Messages.getString("CPrintDialog.pagesfrom"));
        
        private JLabel pagesToLabel = new JLabel(
        		Messages.getString("CPrintDialog.pagesto"));
        
        /**
         * Both combos get their entries in the same order, so an index means the same page in
         * either one.
         */
        private JComboBox fromCombo = new JComboBox();
        
        private JComboBox toCombo = new JComboBox();
        
        /**
         * Constructs the PageRangePanel class. 
         */
        public PageRangePanel()
        {
            // Grouping makes the three choices exclusive, so choosing another option sends a
            // DESELECTED event to the all-pages item listener.
            ButtonGroup valueGroup = new ButtonGroup();
            valueGroup.add(this.currentPageButton);
            valueGroup.add(this.pagesFromButton);
            valueGroup.add(this.allPagesButton);

            // Eight columns: radio button, gap, from combo, gap, the to label, gap, to combo and a
            // trailing grow column. The all-pages and current-page buttons span the first five.
            FormLayout layout = new FormLayout(// columns 
                                               "pref, 5dlu, 50dlu:grow, 5dlu, pref:grow, 5dlu, 50dlu:grow, 0dlu:grow",
                                               // rows
                                               "pref, 5dlu, pref, 5dlu, pref, 5dlu, pref");
    
            CellConstraints constraints = new CellConstraints();
    
            this.panelBuilder = new PanelBuilder(layout);
    
            this.panelBuilder.add(DefaultComponentFactory.getInstance().createSeparator(Messages.getString("CPrintDialog.printsettings")),
                    constraints.xyw(1, 1, 8, "fill, center"));
            
            this.panelBuilder.add(this.allPagesButton, constraints.xyw(1, 3, 5, "left, center"));
            
            this.panelBuilder.add(this.pagesFromButton, constraints.xy(1, 5, "left, center"));
            this.panelBuilder.add(this.fromCombo, constraints.xy(3, 5, "fill, center"));    
            this.panelBuilder.add(this.pagesToLabel, constraints.xy(5, 5, "center, center"));
            this.panelBuilder.add(this.toCombo, constraints.xy(7, 5, "fill, center"));
            
            this.panelBuilder.add(this.currentPageButton, constraints.xyw(1, 7, 5, "left, center"));
            
            this.panelBuilder.getPanel().validate();
        
            // The combos are filled after the layout but before the preselection, because the
            // preselection sets indices that must already exist.
            this.populateRanges();
        
            // Different from and to values mean a range was passed to the constructor. Equal
            // values, including a single current page, start with the whole document selected.
            if (PrintDialog.this.from != PrintDialog.this.to)
            {
                // a chapter's or article's pages were given: keep them
                this.pagesFromButton.setSelected(true);
            }
            else
            {
                this.allPagesButton.setSelected(true);
            
                this.fromCombo.setSelectedIndex(0);
                // For a 200-page document this selects index 199, the last page.
                this.toCombo.setSelectedIndex(PrintDialog.this.pageIds.size() - 1);
            }
        
            // The listeners are attached after the initial selection, so preselecting all pages
            // above does not reset the combos. Focusing either combo switches to the range choice,
            // and if all pages was selected, its DESELECTED handler then resets both combos to the
            // dialog's from and to.
            this.fromCombo.addFocusListener(
                new FocusListener()
                {
                    public void focusGained(FocusEvent event)
                    {
                        PageRangePanel.this.pagesFromButton.setSelected(true);
                    }
                        
                    public void focusLost(FocusEvent event)
                    {
                    }
                });  
        
            // Keeps to at or after from. Choosing from index 8 while to is 5 moves to up to 8.
            this.fromCombo.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent f)
                    {
                        if (PageRangePanel.this.toCombo.getSelectedIndex() < 
                            PageRangePanel.this.fromCombo.getSelectedIndex())
                        {
                            PageRangePanel.this.toCombo.setSelectedIndex(
                                PageRangePanel.this.fromCombo.getSelectedIndex());
                        }
                    }
                });
            
            this.toCombo.addFocusListener(
                new FocusListener()
                {
                    public void focusGained(FocusEvent event)
                    {
                        PageRangePanel.this.pagesFromButton.setSelected(true);
                    }
                        
                    public void focusLost(FocusEvent event)
                    {
                    }
                });  
            
            // The mirror rule: choosing to index 3 while from is 6 moves from back to 3.
            this.toCombo.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent f)
                    {
                        if (PageRangePanel.this.fromCombo.getSelectedIndex() > 
                            PageRangePanel.this.toCombo.getSelectedIndex())
                        {
                            PageRangePanel.this.fromCombo.setSelectedIndex(
                                PageRangePanel.this.toCombo.getSelectedIndex());
                        }
                    }
                });
            
            // Selecting all pages spans index 0 to size - 1. Leaving it restores the dialog's from
            // and to, which keep the constructor's values until OK stores the user's range. For
            // example, when opened on page index 5 with all pages selected, clicking into a combo
            // puts both combos back to 5.
            this.allPagesButton.addItemListener(
                new ItemListener()
                {
                    public void itemStateChanged(ItemEvent event)
                    {
                        if (event.getStateChange() == ItemEvent.SELECTED)
                        {
                            PageRangePanel.this.fromCombo.setSelectedIndex(0);
                            PageRangePanel.this.toCombo.setSelectedIndex(PrintDialog.this.pageIds.size() - 1);
                        }
                        else
                        {
                            PageRangePanel.this.fromCombo.setSelectedIndex(PrintDialog.this.from);
                            PageRangePanel.this.toCombo.setSelectedIndex(PrintDialog.this.to);
                        }
                    }
                });
            
            // The current-page choice selects currentPageIndex in both combos. Leaving this choice
            // changes nothing.
            this.currentPageButton.addItemListener(
                new ItemListener()
                {
                    public void itemStateChanged(ItemEvent event)
                    {
                        if (event.getStateChange() == ItemEvent.SELECTED)
                        {
                            PageRangePanel.this.fromCombo.setSelectedIndex(PrintDialog.this.currentPageIndex);
                            PageRangePanel.this.toCombo.setSelectedIndex(PrintDialog.this.currentPageIndex);
                        }
                    }
                });
        }
        
        /**
         * Fills the page combos with the pages sorted by page id.
         */
        private void populateRanges()
        {
            try
            {
                // Page details are looked up by document id. Only the map's values are used, and
                // they are sorted below.
                Map pageInfos = RepositoryCache.getPageInfos(PrintDialog.this.documentInfo.getDocumentId());
        
                int pageIndex = 1;
            
                // Sorting by page id gives a fixed order. Pages whose ids compare as equal
                // collapse into one TreeSet entry. Combo index i is later used as index i into
                // pageIds, so this sorted order must match the order of pageIds.
                Set<PageInfo> sortedPageInfos = 
                    new TreeSet<PageInfo>(
                        new Comparator()
                        {
                            public int compare(Object o1, Object o2)
                            {
                                PageInfo pageInfo1 = (PageInfo)o1;
                                PageInfo pageInfo2 = (PageInfo)o2;
                            
                                return pageInfo1.getPageId().compareTo(pageInfo2.getPageId()); 
                            }
                        });
            
                sortedPageInfos.addAll(pageInfos.values());
                            
                for (PageInfo pageInfo : sortedPageInfos)
                {
                    String pageName = pageInfo.getName();
                    
                    // Names longer than 20 characters are cut to their first 20 characters plus
                    // "...", so a 25-character name shows as 23 characters.
                    if (pageName.length() > 20)
                    {
                        pageName = pageName.substring(0, 20) + "...";
                    }
                    
                    // Entries are numbered from 1, as in "3: " followed by the name, while combo
                    // indices start at 0.
                    this.fromCombo.addItem(Integer.toString(pageIndex) + ": " + pageName);
                    this.toCombo.addItem(Integer.toString(pageIndex) + ": " + pageName);
                    
                    pageIndex++;
                }
                
                // Preselects the constructor's range. An index of -1 leaves the combo without a
                // selection.
                this.fromCombo.setSelectedIndex(PrintDialog.this.from);
                this.toCombo.setSelectedIndex(PrintDialog.this.to);
            }
            catch (Exception exception)
            {
            	// A lookup failure is only logged and leaves the combos empty or partly filled.
            	LOG.error("", exception);
            }
        }
    
        /** 
         * Returns the panel builder.
         */
        public PanelBuilder getPanelBuilder()
        {
            return this.panelBuilder;
        }
        
        /**
         * Returns -1 when nothing is selected, and validatePageRange rejects that.
         */
        public int getFrom()
        {
            return this.fromCombo.getSelectedIndex();
        }
        
        /**
         * Returns -1 when nothing is selected. validatePageRange then fails because to < from, or
         * because from is -1 too.
         */
        public int getTo()
        {
            return this.toCombo.getSelectedIndex();
        }
    }
    
    /**
     * Combo entry that pairs a PrintService with its name. Equality and hash use only the name, so
     * an item built for the default service matches the listed one.
     */
    public class PrinterItem
    {
        private String display;
        private PrintService service;
        
        public PrinterItem(PrintService service) 
        {
            // The name is read at construction, so the service passed in must not be null.
            this.display = service.getName();
            this.service = service;
        }
        
        public boolean equals(Object object)
        {
            if (object instanceof PrinterItem && 
                ((PrinterItem)object).display.equals(this.display) == true)
            {
                return true;
            }
            
            return false;
        }
        
        public int hashCode()
        {
            return this.display.hashCode();
        }
        
        public String toString()
        {
            // The printer combo displays this name.
            return this.display;
        }
           
        public PrintService getPrintService()
        {
            return this.service;
        }
    }
    
    /**
     * Named paper constant: name drives equals and hashCode, and label is what the format combo
     * shows. ProgressPanel turns A3, Letter and anything else into millimetre sizes.
     */
    public static class PaperSize
    {
        private String name;
        private String label;
        
        /**
         * ProgressPanel compares against these with equals, so any PaperSize named dina3 counts as
         * A3.
         */
        public static PaperSize A3 = new PaperSize("dina3", "A3");
        public static PaperSize A4 = new PaperSize("dina4", "A4");
        public static PaperSize LETTER = new PaperSize("letter", "Letter");
        
        public PaperSize(String name, String label)
        {
            this.name = name;
            this.label = label;
        }
        
        public String getName()
        {
            return this.name;
        }
        
        /**
         * Renaming an instance also changes how it compares with the constants and what hashCode
         * returns.
         */
        public void setName(String name)
        {
            this.name = name;
        }

        public String getLabel()
        {
            return this.label;
        }
        
        public void setLabel(String label)
        {
            this.label = label;
        }
        
        public String toString()
        {
            return this.label;
        }
        
        public int hashCode()
        {
            return this.name.hashCode();
        }
        
        public boolean equals(Object object)
        {
            if (object instanceof PaperSize && 
                ((PaperSize)object).name.equals(this.name) == true)
            {
                return true;
            }
            
            return false;
        }
    }
    
    /**
     * Dialog-side orientation choice, separate from the print package's Orientation that
     * ProgressPanel maps it to. Its label is looked up in Messages by key on every call.
     */
    public static class Orientation
    {
        private String name;
        private String labelKey;
        
        public static Orientation PORTRAIT = 
                   new Orientation("portrait", "CPrintDialog.portrait");
        public static Orientation LANDSCAPE = 
                   new Orientation("landscape", "CPrintDialog.landscape");
        public static Orientation AUTO = 
                   new Orientation("auto", "CPrintDialog.auto");
        
        public Orientation(String name, String labelKey)
        {
            this.name = name;
            this.labelKey = labelKey;
        }
        
        public String getName()
        {
            return this.name;
        }
        
        public void setName(String name)
        {
            this.name = name;
        }
        
        public String getLabel()
        {
            return Messages.getString(this.labelKey);
        }
        
        /**
         * The orientation combo shows this localized label.
         */
        public String toString()
        {
            return Messages.getString(this.labelKey);
        }
        
        public int hashCode()
        {
            return this.name.hashCode();
        }
        
        public boolean equals(Object object)
        {
            if (object instanceof Orientation && 
                ((Orientation)object).name.equals(this.name) == true)
            {
                return true;
            }
            
            return false;
        }
    }
    
    /**
     * Dialog-side scaling choice that ProgressPanel maps to ImageScaling. Like the other constants
     * it compares by name, and its label comes from Messages on each call.
     */
    public static class ScaleMode
    {
        private String name;
        private String labelKey;
        
        public static ScaleMode ORIGINAL = new ScaleMode("original", "CPrintDialog.original");
        public static ScaleMode FIT = new ScaleMode("fit", "CPrintDialog.fit");
        public static ScaleMode STRETCH = new ScaleMode("stretch", "CPrintDialog.stretch");
        
        public ScaleMode(String name, String labelKey)
        {
            this.name = name;
            this.labelKey = labelKey;
        }
        
        public String getName()
        {
            return this.name;
        }
        
        public void setName(String name)
        {
            this.name = name;
        }
        
        public String getLabel()
        {
            return Messages.getString(this.labelKey);
        }
        
        public String toString()
        {
            return Messages.getString(this.labelKey);
        }
        
        public int hashCode()
        {
            return this.name.hashCode();
        }
        
        public boolean equals(Object object)
        {
            if (object instanceof ScaleMode && 
                ((ScaleMode)object).name.equals(this.name) == true)
            {
                return true;
            }
            
            return false;
        }
    }
}
