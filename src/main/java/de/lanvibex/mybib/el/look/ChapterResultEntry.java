/*
 * Builds the result-list row for one chapter hit of a chapter search. The constructor copies the
 * display data out of a ChapterResult and caps the abstract. The synchronized getPanel builds the
 * Swing panel once and caches it. To do so it fills a map of named string variables and a map of
 * component holders, then hands both with the Form context to LayoutBuilder.buildPanel.
 * Per-document search, read and print permissions decide which variables and components go in, and
 * the page thumbnail is fetched on a background thread after the panel exists.
 */
package de.lanvibex.mybib.el.look;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.cache.RestrictedAccessManager;
import de.lanvibex.mybib.el.transfer.DocumentAvailability;
import de.lanvibex.mybib.el.chaptersearch.ChapterResult;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.pageimage.ImageLoader;
import de.lanvibex.mybib.pageimage.ImageTarget;
import de.lanvibex.mybib.el.form.Form;
import de.lanvibex.mybib.el.form.LayoutBuilder;
import de.lanvibex.mybib.el.form.LayoutBuilder.ComponentHolder;
import de.lanvibex.mybib.el.access.PermissionAction;
import de.lanvibex.mybib.el.access.PermissionRegistry;
import de.lanvibex.mybib.el.urlcache.ResourceId;
import de.lanvibex.mybib.el.resultlist.AbstractStarRating;
import de.lanvibex.mybib.el.resultlist.PageIdResult;
import de.lanvibex.mybib.el.query.ResultItem;
import de.lanvibex.mybib.util.LocalizedStrings;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.SystemInfo;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A {@link ChapterResult} representation in a result list.
 * 
 */
public class ChapterResultEntry extends AbstractStarRating 
implements PageIdResult {
  
  /**
   * Used only in getPanel, which logs failures with an empty message and the exception.
   */
  private static final Log LOG = LogFactory.getLog(ChapterResultEntry.class);
  
  
  /** Display supplied data */
  
  /* the chapter result => "user data" */
  protected ChapterResult resultItem = null;
  
  /* index position of this entry */
  protected int indexPosition = 0;
  
  /* position in the order of the result list */
  protected int resultPosition = 0;

  /* abstract shown for this chapter */
  protected String abstr = "";
  
  /* date information */
  protected String numDate = "";
  
  /* the document id */
  protected DocumentId documentId;
  
  /* the page id */
  protected PageId pageId;
  
  /* the search text */
  protected String text = "";
  
  /* the search text regions */
  protected byte[] textRegions = null;
  
  /* relevance score of this document */
  protected float score = 0.0f;
  
  /* the media number of the document */
  protected String medianumber = "";
  
  /* document identifier */
  protected String signature = "";
  
  /* chapter title */  
  protected String title = "";

  /* number of pages in this chapter */
  protected int numberOfPages = 0;
  
  /** Internal data */
  
  /* the panel that contains all GUI elements */
  private JPanel panel = null;
  
   
  /* should the view counter be used for active documents */
  private boolean viewCounterEnabled = false;
  
  /**
   * Copy counts, read only in getPanel and only when the view counter setting is on.
   */
  private DocumentAvailability availability;
  
  /**
   * Layout definition passed to LayoutBuilder.buildPanel, which places the variables and
   * components collected in getPanel.
   */
  private Form context;
  
  /* formatter for the display date information */
  private SimpleDateFormat displayDateFormat = new SimpleDateFormat(
      Settings.getString("el.viewer.docdate.display.format", "dd.MM.yyyy"));
  /* formatter for the storage date information */
  private SimpleDateFormat storageDateFormat = new SimpleDateFormat(
      Settings.getString("el.viewer.docdate.storage.format", "yyyyMMdd"));
  
  /** 
   * Copies the displayed data from the result item.
   * 
   */
  public ChapterResultEntry(Form context, int indexPosition, int resultPosition, float score, 
      ResultItem resultItem, String abstr, DocumentAvailability availability) {
    // The cast on the next line requires a ChapterResult; any other ResultItem throws
    // ClassCastException before the remaining fields are copied.
    this.context = context;
    this.resultItem = (ChapterResult)resultItem;
    this.indexPosition = indexPosition;
    this.resultPosition = resultPosition;
    this.score = score;
    
    this.numDate = this.resultItem.getNumDate();
    this.documentId = this.resultItem.getDocumentId();
    this.pageId = this.resultItem.getPageId();
    this.text = this.resultItem.getText();
    this.textRegions = this.resultItem.getTextRegions();
    this.abstr = abstr;
    this.availability = availability;
    this.medianumber = this.resultItem.getField("document_medianumber");
    
    // The abstr argument must not be null. An empty abstract falls back to the chapter's search
    // text.
    if (this.abstr.length() == 0) {
      this.abstr = this.text;
    }
    // Keeps at most the first 1000 characters, so a 1500-character abstract keeps indices 0 to
    // 999.
    if (this.abstr.length() > 1000) {
      this.abstr = this.abstr.substring(0, 1000);
    }
    
    this.signature = this.resultItem.getSignature();
    this.title = this.resultItem.getTitle();
    this.numberOfPages = this.resultItem.getNumberOfPages();

    // Read once per entry, so a later change to the setting only affects entries built after it.
    viewCounterEnabled = Settings.getBoolean("el.viewer.check.viewcounter", false);
  }
  
  public String getSignature() {
    return signature;
  }
  
  public String getTitle() {
    return title;
  }
  
  public int getNumberOfPages() {
    return numberOfPages;
  }
  
  /**
   * Returns the index position.
   * 
   * @return the index position
   */
  @Override
  public int getIndexPosition() {
    return this.indexPosition;
  }
  
  /**
   * Sets the index position.
   * 
   * @param indexPosition the index position
   */
  public void setIndexPosition(int indexPosition) {
    this.indexPosition = indexPosition;
  }
  
  /**
   * Returns the result position.
   * 
   * @return the result position
   */
  public int getResultPosition() {
    return this.resultPosition;
  }
  
  /**
   * Sets the result position.
   * 
   * @param resultPosition the result position
   */
  public void setResultPosition(int resultPosition) {
    this.resultPosition = resultPosition;
  }
  
  /**
   * Returns the relevance score.
   * 
   * @return the relevance score
   */
  public float getScore() {
    return this.score;
  }
  
  /**
   * Sets the relevance score.
   * 
   * @param score the relevance score
   */
  public void setScore(float score) {
    this.score = score;
  }

  /**
   * Returns the numeric string field.
   * 
   * @return the numeric string field
   */
  public String getNumDate() {
    return numDate;
  }
  
  /**
   * Sets the numeric string field.
   * 
   * @param numDate the numeric string field
   */
  public void setNumDate(String numDate) {
    this.numDate = numDate;
  }

  /**
   * Returns the document id.
   * 
   * @return the document id
   */
  @Override
  public DocumentId getDocumentId() {
    return this.documentId;
  }
  
  /**
   * Sets the document id.
   * 
   * @param documentId the document id
   */
  public void setDocumentId(DocumentId documentId) {
    this.documentId = documentId;
  }
  
  /**
   * Returns the page id.
   * 
   * @return the page id
   */
  @Override
  public PageId getPageId() {
    return this.pageId;
  }
  
  /**
   * Sets the page id.
   * 
   * @param pageId the page id
   */
  public void setPageId(PageId pageId) {
    this.pageId = pageId;
  }
  
  
  /**
   * Returns the abstract.
   * 
   * @return the abstract
   */
  public String getAbstract() {
    return abstr;
  }
  
  /**
   * Sets the abstract.
   * 
   * @param abstr the abstract
   */
  public void setAbstract(String abstr) {
    this.abstr = abstr;
  }
    
  /**
   * Returns the text.
   * 
   * @return the text
   */
  @Override
  public String getText() {
    return this.text;
  }
  
  /**
   * Sets the text.
   * 
   * @param text the text
   */
  public void setText(String text) {
    this.text = text;
  }
  
  /**
   * Returns the text regions.
   * 
   * @return the text regions
   */
  @Override
  public byte[] getTextRegions() {
    return this.textRegions;
  }


  /**
   * The panel is built on the first call and returned from the cache afterwards. Being
   * synchronized, concurrent first calls build it only once.
   */
  @Override
  @SuppressWarnings("rawtypes")
  public synchronized JPanel getPanel() {
    if (panel != null) return panel;
    try {
      
      Viewer.getTheme();
    
    
      // vars maps placeholder names to display strings, and comps maps names to ComponentHolders
      // that create their component when resetToLabel is called.
      Hashtable vars = new Hashtable();
      Map comps = new Hashtable();
      
      
      // PERMISSION DECISION
      PermissionAction readPermission;
      // In unrestricted mode read counts as allowed and no access checks run, so no permission
      // variables or permission_icons component are added.
      if (Settings.getBoolean("el.viewer.search.unrestricted", false)) {
        readPermission = PermissionAction.ALLOW;
      } else {
        // Three separate checks against the same documentId: one each for search, read and print.
        PermissionAction searchPermission = RestrictedAccessManager.
            checkDocumentAccess(documentId, PermissionRegistry.DOCUMENT_SEARCH);
        readPermission = RestrictedAccessManager.
            checkDocumentAccess(documentId, PermissionRegistry.DOCUMENT_READ);
        PermissionAction printPermission = RestrictedAccessManager.
            checkDocumentAccess(documentId, PermissionRegistry.DOCUMENT_PRINT);
        
        // A permission variable is set only for an allowed action; a denied action leaves its key
        // absent from vars.
        if (searchPermission.equals(PermissionAction.ALLOW)) {
          putVariable(vars, "permission_search", 
              Messages.getString("CChapterResultListEntry.searchingAllowed"));
        }
        if (readPermission.equals(PermissionAction.ALLOW)) {
          putVariable(vars, "permission_read", 
              Messages.getString("CChapterResultListEntry.readingAllowed"));
        }
        if (printPermission.equals(PermissionAction.ALLOW)) {
          putVariable(vars, "permission_print", 
              Messages.getString("CChapterResultListEntry.printingAllowed"));
        }
        // Final copies are needed because readPermission is assigned in both branches and so
        // cannot be captured by the anonymous class.
        final PermissionAction readPermissionF = readPermission;
        final PermissionAction searchPermissionF = searchPermission;
        final PermissionAction printPermissionF = printPermission;
        // Builds a one-column icon stack with search in row 1, read in row 3 and print in row 5.
        // Each row shows the allowed or not-allowed icon according to the captured permissions.
        comps.put("permission_icons", new ComponentHolder() {
          @Override
          public void resetToLabel() {
            ImageIcon iconRead = new ImageIcon(
                Resources.class.getResource("icon_read_allowed.png"));
            ImageIcon iconReadNo = new ImageIcon(
                Resources.class.getResource("icon_read_not_allowed.png"));
            ImageIcon iconSearch = new ImageIcon(
                Resources.class.getResource("icon_search_allowed.png"));
            ImageIcon iconSearchNo = new ImageIcon(
                Resources.class.getResource("icon_search_not_allowed.png"));
            ImageIcon iconPrint = new ImageIcon(
                Resources.class.getResource("icon_print_allowed.png"));
            ImageIcon iconPrintNo = new ImageIcon(
                Resources.class.getResource("icon_print_not_allowed.png"));
            CellConstraints cc = new CellConstraints();
            // Three 22px icon rows separated by 5px gaps, giving a 76px-tall column.
            FormLayout layout = new FormLayout(
                "pref", "22px, 5px, 22px, 5px, 22px");
            PanelBuilder builder = new PanelBuilder(layout);
            
            if (searchPermissionF.equals(PermissionAction.ALLOW)) {
              builder.add(new JLabel(iconSearch), cc.xy(1, 1));      
            } else {
              builder.add(new JLabel(iconSearchNo), cc.xy(1, 1));    
            }
            if (readPermissionF.equals(PermissionAction.ALLOW)) {
              builder.add(new JLabel(iconRead), cc.xy(1, 3));      
            } else {
              builder.add(new JLabel(iconReadNo), cc.xy(1, 3));    
            }
            if (printPermissionF.equals(PermissionAction.ALLOW)) {
              builder.add(new JLabel(iconPrint), cc.xy(1, 5));   
            } else {
              builder.add(new JLabel(iconPrintNo), cc.xy(1, 5)); 
            }  
            setComponent(builder.getPanel());
          }
        });
        
      }
          
            
      // THUMBNAIL IMAGE RETRIEVAL
      if (readPermission.equals(PermissionAction.ALLOW)) {
        // The thumbnail is added only when reading is allowed, so a denied document shows no page
        // image.
        comps.put("chapter_thumbnail", new ComponentHolder() {
          @Override
          public void resetToLabel() {
            try {
              
            
              // Resolves the media asset behind this chapter's page, which the loader fetches.
              ResourceId rid = RepositoryCache.getMediaAssetId(pageId);
              
              final JLabel thumbnailLabel = new JLabel();
              // The empty label is installed and sized at once, so the layout reserves the
              // thumbnail space before the image arrives.
              setComponent(thumbnailLabel);
              thumbnailLabel.setPreferredSize(new Dimension(thumbWidth, thumbHeight));
              
              // The image loads on its own named thread. When ready, the ImageTarget callback sets
              // it as the label's icon and repaints the result view panel.
              final Thread loader = new Thread(new ImageLoader(rid, thumbWidth, thumbHeight, 
                  thumbQuality, new ImageTarget() {
                @Override
                public void setImage(Image image) {
                  thumbnailLabel.setIcon(new ImageIcon(image));
                  Viewer.getResultView().getPanel().repaint();
                }
              }), "image retriever " + rid);
              loader.start();
              
            } catch (Exception e) {
              // A failure here is only logged; the holder keeps whatever component was set before
              // the exception, or none.
              LOG.error("", e);
            }
          }
        });
      }
      
      // RELEVANCE
      if (!Viewer.getInstance().getSearchPanel().isSearching()) {
        //show the relevance
        comps.put("relevance", this.createStarRating(getScore()));
      } 
      
      // A null or empty date becomes "". Otherwise, when parsing is enabled, the value is read
      // with the storage pattern (default yyyyMMdd) and rewritten with the display pattern
      // (default dd.MM.yyyy). On a parse error the raw value is kept.
      String year = getNumDate();
      if (year != null && year.length() != 0) {
        if (Settings.getBoolean("el.viewer.docdate.parse", false)) {
          try {
            year = displayDateFormat.format(storageDateFormat.parse(year));
          } catch (Exception e) {
            year = getNumDate();
          }
        } 
      } else {
        year = "";
      }
      
      putVariable(vars, "document_year_label", Messages
          .getString("CERoomResultPublication.yearlabel") + ":");
      putVariable(vars, "document_year", year);
      
      // Missing page fields become "". If both ends are equal, one number is shown: "12" and "12"
      // give "12", while "12" and "15" give "12 - 15". With both missing the range is "", and with
      // only the end "15" it is " - 15".
      String startPage = resultItem.getField("chapter_first_page");
      if(startPage == null) startPage = "";
      String endPage = resultItem.getField("chapter_last_page");
      if(endPage == null) endPage = "";
      String stringPageRange = "";
      if(endPage.equals(startPage)) {
        stringPageRange = startPage;
      } else {
        stringPageRange = startPage + " - " + endPage;
      }
      
      putVariable(vars, "chapter_pages", stringPageRange);
      
      String numberValue = "";
      this.getNumberOfPages();
      
      putVariable(vars, "number_of_pages_label", Messages
          .getString("CERoomResultPublication.pages") + ":");
      if (viewCounterEnabled) {
        CellConstraints cc = new CellConstraints();
        FormLayout layout = new FormLayout(
            "10px, 10px, 10px, 10px, 10px, 10px, 20px",
            "pref, 2dlu, pref, 0dlu, pref");
        PanelBuilder builder = new PanelBuilder(layout);
        String borrowLink="";
        // A count of 0 shows the lent-out label with an empty value, and 1 or more shows the
        // copies label with the count, e.g. 3 gives "3". A negative count sets neither variable.
        if (availability.getAvailable() == 0) {
          putVariable(vars, "document_available_label", Messages
              .getString("CERoomResultPublication.lendout"));
          putVariable(vars, "document_available", borrowLink);
        } else if (availability.getAvailable()==1) {
          putVariable(vars, "document_available_label", Messages
              .getString("CERoomResultPublication.copiesavailablelabel") + ":");
          putVariable(vars, "document_available", availability.getAvailable()+"");
        } else if (availability.getAvailable() > 1) {
          putVariable(vars, "document_available_label", Messages
              .getString("CERoomResultPublication.copiesavailablelabel") + ":");
          putVariable(vars, "document_available", availability.getAvailable()+"");
        }
        builder.add(new JLabel(borrowLink), cc.xyw(1, 5, 7, "left, top"));
      }
      // The result position is shown as a plain decimal string.
      putVariable(vars, "position", Integer
          .toString(getResultPosition()));
      putVariable(vars, "chapter_title", title);
      
      putVariable(vars, "document_identifier_label", 
          Messages.getString("CERoomResultPublication.signatureLabel")+ ":");
      putVariable(vars, "document_identifier", signature);

      //Medianumber
      putVariable(vars, "document_medianumber_label", 
          Messages.getString("CERoomResultPublication.medianumberLabel")+ ":");
      putVariable(vars, "document_medianumber", medianumber);
      
      
      // The document title is taken directly from the result's field, with no null handling.
      putVariable(vars, "document_title", 
          resultItem.getField("document_title") );
      
      
      // PERMISSION DECISION
      if (readPermission.equals(PermissionAction.ALLOW)) {
        // The abstract is shown only with read permission. Otherwise the configured localized
        // placeholder for the current locale's language is used, or "" when none is configured.
        putVariable(vars, "chapter_abstract", abstr);
      } else {
        LocalizedStrings notVisible = (LocalizedStrings) Settings.get("el.viewer.search.notvisible.text", null);
        putVariable(vars, "chapter_abstract", notVisible == null ? "" :
            notVisible.get(SystemInfo.getLocale().getLanguage()));
      }
      
      // The built panel is given an opaque white background, so it does not show the list's
      // background through it.
      panel = LayoutBuilder.buildPanel(context, vars, comps);
      panel.setBackground(Color.WHITE);
      panel.setOpaque(true);
      // Marks the new panel for layout before it is first displayed.
      panel.invalidate();
      
    } catch (Exception e) {
      // Any exception caches an empty JPanel, so later calls return that blank panel without
      // retrying the build.
      panel = new JPanel();
      LOG.error("", e);
    }
  
    return panel;
  }

}
