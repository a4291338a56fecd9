/*
 * Plugin that gives the viewer its theme, title, search panels, page toolbar, contact menu item
 * and result-list rows. load maps each search result type to its matching entry class and form.
 * formatLabel builds the HTML headline for a document view, either by expanding a configured
 * per-language template through expandTemplate or from a fixed table with German labels. The
 * constructor registers the plugin as a Messages change listener, so a locale change reloads
 * MessageBundle and relabels the contact item.
 */
package de.lanvibex.mybib.search;

import de.lanvibex.mybib.el.chapter.ChapterInfo;
import de.lanvibex.mybib.el.document.DocumentData;
import de.lanvibex.mybib.el.document.PageInfo;
import de.lanvibex.mybib.el.laf.DocumentRenderer;
import de.lanvibex.mybib.el.laf.MenuProvider;
import de.lanvibex.mybib.el.laf.PluginBase;
import de.lanvibex.mybib.el.laf.SwitchPanel;
import de.lanvibex.mybib.el.laf.SwitchProvider;
import de.lanvibex.mybib.el.laf.ThemeResources;
import de.lanvibex.mybib.el.laf.TitledEntry;
import de.lanvibex.mybib.el.laf.ViewerContext;
import de.lanvibex.mybib.el.module.Module;
import de.lanvibex.mybib.el.pageview.ImageViewerPanel;
import de.lanvibex.mybib.el.pageview.PageNavigator;
import de.lanvibex.mybib.el.query.AbstractResultItem;
import de.lanvibex.mybib.el.resultlist.SearchResult;
import de.lanvibex.mybib.el.transfer.DocumentAvailability;
import de.lanvibex.mybib.el.util.HtmlUtil;
import de.lanvibex.mybib.util.LocalizedStrings;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.SystemInfo;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ResultListPlugin extends PluginBase implements Module, TitledEntry, ViewerContext, DocumentRenderer, MenuProvider, SwitchProvider, ChangeListener {

  public static final String THUMBNAIL_SCALE_KEY="el.viewer.plugin.iwc.resultlist.thumbnail.scale";
  public static final String THUMBNAIL_QUALITY_KEY="el.viewer.plugin.iwc.resultlist.thumbnail.quality";

  private ThemeResources theme = new ViewerTheme();

  /**
   * A single instance that getMenuItems hands out on every call and stateChanged relabels.
   */
  private JMenuItem contactItem = new JMenuItem();

  /**
   * Read once in the constructor; when set, formatLabel expands it instead of building the fixed
   * HTML.
   */
  private LocalizedStrings headlineTemplate = null;
  
  /**
   * Static because the static expandTemplate uses them; the patterns are read from the settings
   * once, when the class loads.
   */
  private static SimpleDateFormat displayDateFormat = new SimpleDateFormat(Settings.getString("el.viewer.docdate.display.format", "dd.MM.yyyy"));
  private static SimpleDateFormat storageDateFormat = new SimpleDateFormat(Settings.getString("el.viewer.docdate.storage.format", "yyyyMMdd"));

  public ResultListPlugin() {
    Messages.addChangeListener(this);

    // A setting that is present but not a LocalizedStrings throws ClassCastException here.
    headlineTemplate = (LocalizedStrings)Settings.get("el.viewer.template.detailview.headline", null);
  }
  
  @Override
  public void initialize() throws Exception {
    super.initialize();
  }
  
  @Override
  public String formatLabel(DocumentData documentData, ChapterInfo chapterInfo, PageInfo pageInfo) {
    if (headlineTemplate != null) {
      // The template is chosen by the language of the current system locale.
      return expandTemplate(headlineTemplate.get(SystemInfo.getLocale().getLanguage()), documentData, chapterInfo, pageInfo);
    }

    // builds the document info label showing signature, PPN and title

    String signatureHtml="";
    // getIdentifier and getDocumentName must not return null here; an empty identifier leaves the
    // signature cell empty, and an empty name shows the no-publication message instead.
    if(documentData.getIdentifier().length()>0)
      signatureHtml = "<b>Signatur:</b> <font color=\"#00997F\"><b>"+HtmlUtil.escape(documentData.getIdentifier())+"</b></font>";

    String layout = "<html><font color=\"#000000\"><table border='0' width=\"100%\">";

    String line1=layout;
    line1+="<tr><td>";
    if (documentData.getDocumentName().length()>0)
      line1 += "<b>Publikation:</b> <font color=\"#00997F\"><b>"+HtmlUtil.escape(documentData.getDocumentName())+"</b></font>";
    else
      line1 += "<font color=\"#00997F\"><b>"+MessageBundle.getString("CPlugin.noPublicationInfo")+"</b></font>";
    line1+="</td>";

    // A null media number is concatenated as the literal text "null".
    String line2 = "<td> | <b>PPN:</b> <font color=\"#00997F\"><b>"+(documentData.getMediaNumber() != null ? HtmlUtil.escape(documentData.getMediaNumber()) : null)+"</b></font>"+" | </td>";

    String line3 = "<td>";
    line3+=signatureHtml;
    line3+="</td>";

    String line4 = "<tr>";

    // Metadata values are HTML-escaped before they go into the table, but the message bundle text
    // is inserted as it is.
    String toprow = line1 + line2 + line3 + line4;

    toprow+="</table></font></html>";

    return toprow;
  }

  @Override
  public PageNavigator createRenderer(ImageViewerPanel viewer) {
    return new ImageToolBar(viewer);
  }
  
  @Override
  public SearchResult load(AbstractResultItem resultItem, DocumentAvailability documentAvailability) throws Exception {
    if (resultItem instanceof de.lanvibex.mybib.el.documentsearch.DocumentResult) {
      return new DocumentResultEntry(this.getDocumentForm(), resultItem.getIndexPosition(), resultItem.getResultPosition(), resultItem.getScore(), resultItem, resultItem.getAbstract(), documentAvailability);
    }
    else if (resultItem instanceof de.lanvibex.mybib.el.chaptersearch.ChapterResult) {
      return new ChapterResultEntry(this.getChapterForm(), resultItem.getIndexPosition(), resultItem.getResultPosition(), resultItem.getScore(), resultItem, resultItem.getAbstract(), documentAvailability);
    }
    else if (resultItem instanceof de.lanvibex.mybib.el.articlesearch.ArticleResult) {
        return new ArticleResultEntry(this.getArticleForm(), resultItem.getIndexPosition(), resultItem.getResultPosition(), resultItem.getScore(), resultItem, resultItem.getAbstract(), documentAvailability);
    }
    else if (resultItem instanceof de.lanvibex.mybib.el.pagesearch.PageResult) {
      return new PageResultEntry(this.getPageForm(), resultItem.getIndexPosition(), resultItem.getResultPosition(), resultItem.getScore(), resultItem, resultItem.getAbstract(), documentAvailability);
    }
    else if (resultItem instanceof de.lanvibex.mybib.el.entitysearch.EntityResult) {
      return new EntityResultEntry(resultItem.getIndexPosition(), resultItem.getResultPosition(), resultItem.getScore(), resultItem, resultItem.getAbstract(), documentAvailability);
    }
    else
      throw new Exception("unhandled result entry class: "+resultItem.getClass());
  }

  @Override
  public SwitchPanel getFirstSwitch() {
    // Returns a new panel on every call, and so does getSecondSwitch.
    return new SearchPanel3();
  }
  
  @Override
  public SwitchPanel getSecondSwitch(){
	  return new SearchPanel2();
  }

  @Override
  public ThemeResources getTheme() {
    return this.theme;
  }

  @Override
  public String getTitle() {
    return "eLS - elektronischer Lesesaal";
  }

  @Override
  public List<JMenuItem> getMenuItems() {
    // Builds a new list on each call but always returns the same shared contactItem, relabelled
    // from the current bundle.
    List<JMenuItem> menuItems = new ArrayList<JMenuItem>();

    contactItem.setText(MessageBundle.getString("CPlugin.contact"));
    contactItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        try{
          // Opens the configured contact URL in the desktop browser; an invalid URI, missing
          // desktop support or a browse failure all end in Viewer.showError.
          String url=Settings.getString("el.viewer.contact.url", "https://www.vendor.example/kontakt/");
          Desktop.getDesktop().browse(URI.create(url));
        }
        catch(Exception e2){
          Viewer.showError(e2);
        }
      }
    });
    menuItems.add(contactItem);

    return menuItems;
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    // Only events whose source is a Locale trigger a reload; all other change events are ignored.
    if (e.getSource() instanceof Locale) {
      MessageBundle.loadBundle((Locale)e.getSource());
      contactItem.setText(MessageBundle.getString("CPlugin.contact"));
    }
  }

  /**
   * Collects every non-null value under a dotted key, then HTML-escapes all values and lets
   * Settings.resolve substitute them into the template. For example, a page number of 12 is stored
   * under page.metadata.number, and an extra-data key isbn becomes publication.extradata.isbn. A
   * null chapterInfo or pageInfo just leaves its keys out, but each getExtraData must return a
   * map.
   */
  public static String expandTemplate(String template, DocumentData documentData, ChapterInfo chapterInfo, PageInfo pageInfo) {
    Map<String, String> values=new Hashtable<String, String>();

    if (documentData.getDocumentName() != null) {
      values.put("publication.metadata.title", documentData.getDocumentName());
    }

    if (documentData.getMediaType() != null) {
      values.put("publication.metadata.mediatype", documentData.getMediaType());
    }

    if (documentData.getIdentifier() != null) {
      values.put("publication.metadata.identifier", documentData.getIdentifier());
    }

    if (documentData.getBarcode() != null) {
      values.put("publication.metadata.barcode", documentData.getBarcode());
    }

    if (documentData.getEditionInfo() != null) {
      values.put("publication.metadata.editioninfo", documentData.getEditionInfo());
    }

    if (documentData.getMediaNumber() != null) {
      values.put("publication.metadata.medianumber", documentData.getMediaNumber());
    }

    if (documentData.getPublisherName() != null) {
      values.put("publication.metadata.publisher", documentData.getPublisherName());
    }

    if (documentData.getVolumeDate() != null) {
      // Uses the same date handling as PageResultEntry: stored yyyyMMdd is reformatted for display
      // when parsing is enabled, and the raw value is kept if parsing fails.
      if (Settings.getBoolean("el.viewer.docdate.parse", false)) {
        String date = "";

        try {
          date = displayDateFormat.format(storageDateFormat.parse(documentData.getVolumeDate()));
        }
        catch(Exception ex) {
          date = documentData.getVolumeDate();
        }

        values.put("publication.metadata.year", date);
      }
      else {
        values.put("publication.metadata.year", documentData.getVolumeDate());
      }
    }

    for (String key: documentData.getExtraData().keySet()) {
      values.put("publication.extradata."+key, documentData.getExtraData().get(key));
    }

    if (chapterInfo != null) {
      if (chapterInfo.getTitle() != null) {
        values.put("chapter.metadata.title", chapterInfo.getTitle());
      }

      for (String key: chapterInfo.getExtraData().keySet()) {
        values.put("chapter.extradata."+key, chapterInfo.getExtraData().get(key));
      }
    }

    if (pageInfo != null) {
      if (pageInfo.getName() != null) {
        values.put("page.metadata.name", pageInfo.getName());
      }

      if (pageInfo.getNumber() != null) {
        values.put("page.metadata.number", pageInfo.getNumber());
      }

      for (String key: pageInfo.getExtraData().keySet()) {
        values.put("page.extradata."+key, pageInfo.getExtraData().get(key));
      }
    }

    // Escaping runs after collection, so every value, extra data included, is escaped the same way
    // before substitution.
    Map<String, String> escapedValues=new Hashtable<String, String>();

    for (String key: values.keySet()) {
      escapedValues.put(key, HtmlUtil.escape(values.get(key)));
    }

    return Settings.resolve(template, escapedValues);
  }

  /**
   * Helper class to combine a display value and a internal value
   * into one object.
   */
  public class LabeledValue {

    /**
     * toString returns display, so components that render an item through toString show the
     * display text while getValue carries the internal value.
     */
    private String display;
    private String value;

    public LabeledValue(String display, String value) {
      this.display=display;
      this.value=value;
    }

    @Override
    public String toString() {
      return display;
    }

    public String getDisplay() {
      return display;
    }

    public void setDisplay(String display) {
      this.display=display;
    }

    public String getValue() {
      return value;
    }

    public void setValue(String value) {
      this.value=value;
    }
  }
}
