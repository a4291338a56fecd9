/*
 * Wraps one page hit from a page search as a row of the result list. The constructor copies the
 * page's ids, text, date and document fields out of the PageResult. getPanel then builds a Swing
 * panel from a Form through LayoutBuilder, passing a table of named string variables and a map of
 * lazily built components (permission icons, thumbnail, star rating). Unless unrestricted search
 * is configured, it checks search, read and print permission for the document, and read permission
 * decides whether the abstract and the thumbnail appear. The first panel built is cached, so later
 * calls return the same instance.
 */
package de.lanvibex.mybib.search;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.el.access.PermissionAction;
import de.lanvibex.mybib.el.access.PermissionRegistry;
import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.cache.RestrictedAccessManager;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.form.Form;
import de.lanvibex.mybib.el.form.LayoutBuilder;
import de.lanvibex.mybib.el.form.LayoutBuilder.ComponentHolder;
import de.lanvibex.mybib.pageimage.ImageLoader;
import de.lanvibex.mybib.pageimage.ImageTarget;
import de.lanvibex.mybib.el.pagesearch.PageResult;
import de.lanvibex.mybib.el.query.ResultItem;
import de.lanvibex.mybib.el.resultlist.AbstractStarRating;
import de.lanvibex.mybib.el.resultlist.PageLinkResult;
import de.lanvibex.mybib.el.transfer.DocumentAvailability;
import de.lanvibex.mybib.el.urlcache.ResourceId;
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
 * The relevance component comes from createStarRating, which this class calls without defining it;
 * the overridden getters expose the hit's positions, ids, text and text regions.
 */
public class PageResultEntry extends AbstractStarRating implements PageLinkResult {

  private static final Log LOG = LogFactory.getLog(PageResultEntry.class);

  protected int    indexPosition   = 0;
  protected int    resultPosition  = 0;
  protected String abstr           = "";
  protected String numDate         = "";
  protected DocumentId documentId        = null;
  protected PageId pageId            = null;
  protected String     text            = "";
  /**
   * Stored as the reference handed over by the result and returned by getTextRegions as is.
   */
  protected byte[]     textRegions     = null;
  protected float  score  = 0;
  protected String medianumber = "";
  protected String signature = "";
  protected String title = "";
  /**
   * Both stay -1 when the result has no value for the matching field.
   */
  protected int numberOfPages = -1;
  protected int pageNr = -1;

  // Caches the generated panel
  private JPanel panel = null;

  /**
   * Read once in the constructor from el.viewer.check.viewcounter; when true, getPanel adds
   * availability variables taken from holding.
   */
  private boolean viewCounterEnabled=false;
  private DocumentAvailability holding;

  private Form form;
  /**
   * Used only when el.viewer.docdate.parse is true, to turn a date stored as yyyyMMdd into
   * dd.MM.yyyy for display; both patterns can be overridden in the settings.
   */
  private SimpleDateFormat displayDateFormat = new SimpleDateFormat(Settings.getString("el.viewer.docdate.display.format", "dd.MM.yyyy"));
  private SimpleDateFormat storageDateFormat = new SimpleDateFormat(Settings.getString("el.viewer.docdate.storage.format", "yyyyMMdd"));

  /**
   * The cast means any ResultItem that is not a PageResult throws ClassCastException;
   * ResultListPlugin.load only calls this after an instanceof PageResult check.
   */
  public PageResultEntry(Form form, int indexPosition, int resultPosition, float score, ResultItem resultItem, String abstractText, DocumentAvailability documentAvailability) {
    this.form = form;
    PageResult result = (PageResult)resultItem;
    this.indexPosition = indexPosition;
    this.resultPosition = resultPosition;
    this.score = score;
    this.numDate = result.getNumDate();
    this.documentId = result.getDocumentId();
    this.pageId = result.getPageId();
    this.text = result.getText();
    this.textRegions = result.getTextRegions();
    this.abstr = abstractText;
    this.holding = documentAvailability;  
    this.medianumber=result.getField("document_medianumber");
    //if abstract not set (== empty string), use the page text.
    if (this.abstr.length() == 0){
      this.abstr = text;
    }
    // Caps the abstract at 1000 characters, so a page text of 1500 characters keeps only its first
    // 1000.
    if (this.abstr.length() > 1000){
      this.abstr = this.abstr.substring(0, 1000);
    }
    this.signature = result.getSignature();
    this.title = result.getTitle();
    String numberOfPagesValue = result.getField("document_numberofpages");
    // A missing field keeps -1, but a value that is not an integer throws NumberFormatException
    // out of the constructor; the same holds for page_pagenr below.
    if(numberOfPagesValue!=null)
    	this.numberOfPages = Integer.parseInt(numberOfPagesValue);
    String pageNrValue = result.getField("page_pagenr");
    if (pageNrValue != null)
    this.pageNr = Integer.parseInt(pageNrValue);
   
    //initialize viewCounterEnabled flag
    viewCounterEnabled = Settings.getBoolean("el.viewer.check.viewcounter", false);
    
  }

  public String getSignature(){
    return this.signature;
  }

  public String getTitle(){
    return this.title;
  }

  public int getNumberOfPages() {
    return numberOfPages;
  }

  @Override
  public int getIndexPosition(){
    return indexPosition;
  }
  
  /**
   * Setters change only the fields, and a panel already cached by getPanel keeps showing the old
   * values.
   */
  public void setIndexPosition(int indexPosition) {
    this.indexPosition = indexPosition;
  }
  
  public int getResultPosition() {
    return this.resultPosition;
  }
  public void setResultPosition(int resultPosition){
      this.resultPosition=resultPosition;
  }
  
  public float getScore() {
    return score;
  }
  public void setScore(float score){
      this.score=score;
  }
  public String getNumDate() {
    return this.numDate;
  }
  
  public void setNumDate(String numdate) {
    this.numDate = numdate;
  }

  @Override
  public DocumentId getDocumentId() {
    return this.documentId;
  }
  
  public void setDocumentId(DocumentId document) {
    this.documentId = document;
  }

  @Override
  public PageId getPageId(){
    return this.pageId;
  }
  public void setPageId(PageId page){
      this.pageId=page;
  }

  public String getAbstract(){
    return this.abstr;
  }
  
  public void setAbstract(String abstr){
      this.abstr=abstr;
  }
  
  @Override
  public String getText() {
    return text;
  }

  public void setText(String text){
      this.text=text;
  }
  
  @Override
  public byte[] getTextRegions() {
    return this.textRegions;
  }

  @Override
  public synchronized JPanel getPanel() {
    if (panel != null) {
      return panel;
    }

    try {
      Viewer.getTheme();

      // Create the variable lookup table about values in *this* object
      Hashtable<String, String>       variables  = new Hashtable<String, String>();
      // Component holders passed to LayoutBuilder along with the string variables; each holder
      // builds its Swing component in resetToLabel and registers it with setComponent.
      Map<String, ComponentHolder> components = new Hashtable<String, ComponentHolder>();

      PermissionAction viewAction;
      // With unrestricted search, read counts as allowed and the permission variables and the
      // permission icon column are left out entirely.
      if (Settings.getBoolean("el.viewer.search.unrestricted", false)) {
        viewAction=PermissionAction.ALLOW;
      }
      else {
        // The three results must stay effectively final because the anonymous icon holder below
        // reads them.
        PermissionAction searchAction=RestrictedAccessManager.checkDocumentAccess(this.documentId, PermissionRegistry.DOCUMENT_SEARCH);
        viewAction=RestrictedAccessManager.checkDocumentAccess(this.documentId, PermissionRegistry.DOCUMENT_READ);
        PermissionAction printAction=RestrictedAccessManager.checkDocumentAccess(this.documentId, PermissionRegistry.DOCUMENT_PRINT);


        // A denied action adds no variable at all, rather than a "denied" text.
        if (searchAction.equals(PermissionAction.ALLOW))
          this.putVariable(variables, "permission_search", Messages.getString("CPageResultListEntry.searchingAllowed"));
        if (viewAction.equals(PermissionAction.ALLOW))
          this.putVariable(variables, "permission_read", Messages.getString("CPageResultListEntry.readingAllowed"));
        if (printAction.equals(PermissionAction.ALLOW))
          this.putVariable(variables, "permission_print", Messages.getString("CPageResultListEntry.printingAllowed"));

        // Builds a one-column panel with three 22-pixel rows separated by 5-pixel gaps: the search
        // icon in row 1, read in row 3 and print in row 5, each in its allowed or not-allowed
        // variant.
        components.put("permission_icons", new ComponentHolder() {
          @Override
          public void resetToLabel() {
            // Icons are loaded as resources relative to ViewerTheme on every call of resetToLabel.
            ImageIcon imageIconReadAllowed    =new ImageIcon(ViewerTheme.class.getResource("icon_read_allowed.png"));
            ImageIcon imageIconReadNotAllowed =new ImageIcon(ViewerTheme.class.getResource("icon_read_not_allowed.png"));
            ImageIcon imageIconSearchAllowed  =new ImageIcon(ViewerTheme.class.getResource("icon_search_allowed.png"));
            ImageIcon imageIconSearchNotAllowed=new ImageIcon(ViewerTheme.class.getResource("icon_search_not_allowed.png"));
            ImageIcon imageIconPrintAllowed   =new ImageIcon(ViewerTheme.class.getResource("icon_print_allowed.png"));
            ImageIcon imageIconPrintNotAllowed=new ImageIcon(ViewerTheme.class.getResource("icon_print_not_allowed.png"));
            CellConstraints cc = new CellConstraints();
            FormLayout layout = new FormLayout("pref", "22px, 5px, 22px, 5px, 22px");
            PanelBuilder builder = new PanelBuilder(layout);


            if (searchAction.equals(PermissionAction.ALLOW))
              builder.add(new JLabel(imageIconSearchAllowed),cc.xy(1, 1));
            else
              builder.add(new JLabel(imageIconSearchNotAllowed),cc.xy(1, 1));

            if (viewAction.equals(PermissionAction.ALLOW))
              builder.add(new JLabel(imageIconReadAllowed),cc.xy(1, 3));
            else
              builder.add(new JLabel(imageIconReadNotAllowed),cc.xy(1, 3));

            if (printAction.equals(PermissionAction.ALLOW))
              builder.add(new JLabel(imageIconPrintAllowed),cc.xy(1, 5));
            else
              builder.add(new JLabel(imageIconPrintNotAllowed),cc.xy(1, 5));

            // set the panel as the holding component...
            setComponent(builder.getPanel());
          }
        });
      }

      if (viewAction.equals(PermissionAction.ALLOW)) {
        // Registers an empty, sized label first so the layout has a placeholder, then loads the
        // image on a new thread named after the asset id. The ImageTarget callback sets the icon
        // and repaints the whole result view panel.
        components.put("page_thumbnail", new ComponentHolder() {
          @Override
          public void resetToLabel() {
            try {
              ResourceId assetId=RepositoryCache.getMediaAssetId(pageId);
              final JLabel thumbnailLabel = new JLabel();
              setComponent(thumbnailLabel);
              thumbnailLabel.setPreferredSize(new Dimension(PageResultEntry.thumbWidth, PageResultEntry.thumbHeight));
              Thread loader=new Thread(new ImageLoader(assetId, PageResultEntry.thumbWidth, PageResultEntry.thumbHeight, PageResultEntry.thumbQuality, new ImageTarget() {
                @Override
                public void setImage(Image image) {
                  thumbnailLabel.setIcon(new ImageIcon(image));
                  Viewer.getResultView().getPanel().repaint();
                }
              }),"image retriever "+assetId);

              loader.start();
            }
            catch (Exception e) {
              // An exception thrown before setComponent leaves this holder without a component;
              // one thrown after it leaves the empty label in place.
              LOG.error("", e);
            }
          }
        });
      }

      // Stars appear only while the search panel does not hide relevance; the raw score goes to
      // createStarRating unchanged.
      if (!Viewer.getInstance().getSearchPanel().isRelevanceHidden()) {
        components.put("relevance", createStarRating(getScore()));
      }

      String date = this.getNumDate();
      // A null or empty date becomes "". Otherwise, when docdate parsing is enabled, the stored
      // form is reformatted for display, and any parse failure falls back to the raw stored value.
      if((date != null) && (date.length()!=0)) {
        if (Settings.getBoolean("el.viewer.docdate.parse", false)) {
          try {
            date = displayDateFormat.format(storageDateFormat.parse(date));
          }
          catch(Exception ex) {
            date = this.getNumDate();
          }
        }
      }
      else{
        date = "";
      } 
    
      this.putVariable(variables, "document_year_label", Messages.getString("CERoomResultPublication.yearlabel")+":");
      this.putVariable(variables, "document_year", date);

      String numberOfPagesLabel = "";
      // A missing page count or page number shows up as the text "-1".
      String numberOfPages = ""+getNumberOfPages();
      this.putVariable(variables, "number_of_pages_label", Messages.getString("CERoomResultPublication.pages")+":");
      this.putVariable(variables, "number_of_pages", ""+numberOfPages);
      
      String pageNumberLabel = "";
      String pageNumber = ""+this.pageNr;
      this.putVariable(variables, "page_number_label", Messages.getString("CPageResultListEntry.page"));
      this.putVariable(variables, "page_number", ""+pageNumber);

      // holding must be non-null when this check is enabled. An availability of 0 sets the
      // lent-out label with an empty value, and 1 or more sets the copies-available label with the
      // count, so 3 copies give "3". A negative value sets neither variable.
      if(viewCounterEnabled){
        CellConstraints cc = new CellConstraints();
        FormLayout fLayout = new FormLayout("10px, 10px, 10px, 10px, 10px, 10px, 20px", "pref, 2dlu, pref, 0dlu, pref");
        PanelBuilder builder = new PanelBuilder(fLayout);
        String availableText;
        if (this.holding.getAvailable() == 0){
            availableText = "";
            this.putVariable(variables, "document_available_label", Messages.getString("CERoomResultPublication.lendout"));
            this.putVariable(variables, "document_available", "");
        }
        else if(this.holding.getAvailable() == 1){
          availableText = "";
          this.putVariable(variables, "document_available_label", Messages.getString("CERoomResultPublication.copiesavailablelabel")+":");
          this.putVariable(variables, "document_available", ""+this.holding.getAvailable());
        }
        else if(this.holding.getAvailable() > 1){
          availableText = "";
          this.putVariable(variables, "document_available_label", Messages.getString("CERoomResultPublication.copiesavailablelabel")+":");
          this.putVariable(variables, "document_available", ""+this.holding.getAvailable());
        }
        else availableText = "";
        builder.add(new JLabel(availableText), cc.xyw(1, 5, 7, "left, top"));
      }

      // The position shown is the result position, not the index position.
      this.putVariable(variables, "position", Integer.toString(this.getResultPosition()));
      this.putVariable(variables, "document_title", this.title);
      this.putVariable(variables, "document_identifier_label", Messages.getString("CERoomResultPublication.signatureLabel")+":");
      this.putVariable(variables, "document_identifier", this.signature);
      this.putVariable(variables, "document_medianumber_label", Messages.getString("CERoomResultPublication.medianumberLabel")+":");
      this.putVariable(variables, "document_medianumber", this.medianumber);
      // Without read permission, the abstract is replaced by the configured not-visible text in
      // the current locale's language, or by "" when that setting is not a LocalizedStrings.
      if(viewAction.equals(PermissionAction.ALLOW))
        this.putVariable(variables, "page_abstract", this.abstr);
      else {
        Object notVisibleText = Settings.get("el.viewer.search.notvisible.text", "");
        this.putVariable(variables, "page_abstract", notVisibleText instanceof LocalizedStrings ? ((LocalizedStrings) notVisibleText).get(SystemInfo.getLocale().getLanguage()) : "");
      }

      // Create the result row
      panel=LayoutBuilder.buildPanel(form, variables, components);

      // An opaque white background lets the row paint its own background across its full area.
      panel.setBackground(Color.WHITE);
      panel.setOpaque(true);
      panel.invalidate();
    }
    catch (Exception e) {
      // Any failure during the build, from the permission checks to LayoutBuilder, is logged, and
      // an empty panel is cached and returned instead.
      panel=new JPanel();
      LOG.error("", e);
    }

    return panel;
  }
}
