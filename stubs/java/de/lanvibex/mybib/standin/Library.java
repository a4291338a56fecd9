/*
 * Small stand-in of the MyBib eL server, which can't be had: the library it serves.
 * Reads the documents (metadata, pages of text, chapters, articles, annotations), the folders,
 * the entities and their links from the plain files of the data folder (stubs/data) and lays the
 * words of each page out on the page, so that the blocks' word boxes are those of the drawn page image.
 */
package de.lanvibex.mybib.standin;

import de.lanvibex.mybib.el.annotation.AnnotationInfo;
import de.lanvibex.mybib.el.article.ArticleId;
import de.lanvibex.mybib.el.article.ArticleInfo;
import de.lanvibex.mybib.el.article.PageBlockRef;
import de.lanvibex.mybib.el.chapter.ChapterId;
import de.lanvibex.mybib.el.chapter.ChapterInfo;
import de.lanvibex.mybib.el.document.BlockId;
import de.lanvibex.mybib.el.document.BlockView;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.FolderId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.document.PageInfo;
import de.lanvibex.mybib.el.document.TextBlock;
import de.lanvibex.mybib.el.document.Word;
import de.lanvibex.mybib.el.document.WordImpl;
import de.lanvibex.mybib.el.entity.EntityData;
import de.lanvibex.mybib.el.entity.EntityLink;
import de.lanvibex.mybib.el.entity.EntityType;
import de.lanvibex.mybib.el.entity.LinkType;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public class Library
{
  /** Size of a page image at scale 1 (A4 at 150 dpi); the word boxes are given in these pixels. */
  public static final int PAGE_WIDTH = 1240;
  public static final int PAGE_HEIGHT = 1754;

  static final int MARGIN_LEFT = 130;
  static final int MARGIN_TOP = 150;
  static final int MARGIN_BOTTOM = 120;
  static final Font TEXT_FONT = new Font(Font.SERIF, Font.PLAIN, 30);
  static final Font TITLE_FONT = new Font(Font.SERIF, Font.BOLD, 42);

  private final File folder;
  private final Properties libraryProperties;
  private final List<Doc> documents = new ArrayList<Doc>();
  private final Map<String, Doc> documentsById = new HashMap<String, Doc>();
  private final Map<String, Page> pagesById = new HashMap<String, Page>();
  private final Map<String, EntityData> entities = new LinkedHashMap<String, EntityData>();
  private final Map<String, String> identities = new HashMap<String, String>();
  private final Map<String, List<String>> entityDocuments = new HashMap<String, List<String>>();
  private final Map<String, EntityLink> links = new LinkedHashMap<String, EntityLink>();

  /** A document of the library. */
  public static class Doc
  {
    DocumentId id;
    String mediaNumber;
    FolderId folderId;
    int copies = -1;
    int printLimit = -1;
    Map<String, String> metadata = new LinkedHashMap<String, String>();
    List<Page> pages = new ArrayList<Page>();
    List<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
    List<ArticleInfo> articles = new ArrayList<ArticleInfo>();
    Map<ArticleId, List<AnnotationInfo>> annotations = new HashMap<ArticleId, List<AnnotationInfo>>();

    public String getTitle()
    {
      String title = metadata.get("document_title");
      return title == null ? mediaNumber : title;
    }
  }

  /** A page: its text laid out in blocks of words. */
  public static class Page
  {
    Doc document;
    PageId id;
    int number;
    String label;
    LinkedHashMap<BlockId, BlockView> blocks = new LinkedHashMap<BlockId, BlockView>();
    Map<BlockId, Font> fonts = new HashMap<BlockId, Font>();

    /** The page's words, each followed by one blank, block after block (the offsets the viewer counts in). */
    public String getText()
    {
      StringBuilder text = new StringBuilder();
      for (BlockView block : blocks.values())
      {
        for (Word word : block.getWords())
        {
          text.append(word.getText()).append(' ');
        }
      }
      return text.toString();
    }

    public PageInfo toPageInfo()
    {
      Map<String, String> extra = new HashMap<String, String>();
      extra.put("page_pagenr", Integer.toString(number));
      return new PageInfo(id, label, Integer.toString(number), extra);
    }
  }

  public Library(File folder) throws IOException
  {
    this.folder = folder;
    this.libraryProperties = readProperties(new File(folder, "library.properties"));
    for (String id : list(libraryProperties.getProperty("documents")))
    {
      Doc doc = readDocument(id);
      documents.add(doc);
      documentsById.put(doc.id.getId(), doc);
    }
    readEntities(readProperties(new File(folder, "entities.properties")));
  }

  public File getFolder()
  {
    return folder;
  }

  public List<Doc> getDocuments()
  {
    return documents;
  }

  public Doc getDocument(DocumentId id)
  {
    return id == null ? null : documentsById.get(id.getId());
  }

  public Doc getDocumentByMediaNumber(String mediaNumber)
  {
    for (Doc doc : documents)
    {
      if (doc.mediaNumber.equals(mediaNumber) || doc.id.getId().equals(mediaNumber))
      {
        return doc;
      }
    }
    return null;
  }

  public Page getPage(String pageId)
  {
    return pageId == null ? null : pagesById.get(pageId);
  }

  /** Name and parent of a folder (library.properties: folder.<id>.name, folder.<id>.parent). */
  public String getFolderName(FolderId id)
  {
    return libraryProperties.getProperty("folder." + id.getId() + ".name", id.getId());
  }

  public FolderId getFolderParent(FolderId id)
  {
    String parent = libraryProperties.getProperty("folder." + id.getId() + ".parent");
    return parent == null || parent.trim().isEmpty() ? null : new FolderId(parent.trim());
  }

  public synchronized Map<String, EntityData> getEntities()
  {
    return entities;
  }

  public synchronized Map<String, EntityLink> getLinks()
  {
    return links;
  }

  public synchronized String getIdentity(String entityUri)
  {
    return identities.get(entityUri);
  }

  public synchronized List<String> getEntityDocuments(String entityUri)
  {
    List<String> docs = entityDocuments.get(entityUri);
    return docs == null ? Collections.<String>emptyList() : docs;
  }

  /**
   * Puts the stand-in's own address (http://host:port/mybib) for ${context} in the entities' field values
   * (image URLs of entities.properties, served from the data folder's entity-images/).
   */
  public synchronized void setContextUrl(String contextUrl)
  {
    for (EntityData data : entities.values())
    {
      for (Map.Entry<String, String> field : data.getFields().entrySet())
      {
        field.setValue(field.getValue().replace("${context}", contextUrl));
      }
    }
  }

  /** An image of the data folder's entity-images/ (GET <context>/entity-images/<name>), or null. */
  public byte[] readEntityImage(String name) throws IOException
  {
    File file = new File(new File(folder, "entity-images"), name);
    if (name.contains("/") || name.contains("\\") || !file.isFile())
    {
      return null;
    }
    return Files.readAllBytes(file.toPath());
  }

  // ---------------------------------------------------------------- reading

  static Properties readProperties(File file) throws IOException
  {
    Properties properties = new Properties();
    if (file.isFile())
    {
      try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))
      {
        properties.load(reader);
      }
    }
    return properties;
  }

  static List<String> list(String value)
  {
    List<String> result = new ArrayList<String>();
    if (value != null)
    {
      for (String part : value.split(","))
      {
        if (!part.trim().isEmpty())
        {
          result.add(part.trim());
        }
      }
    }
    return result;
  }

  private static int[] range(String value, int max)
  {
    String[] parts = value.trim().split("-");
    int from = Integer.parseInt(parts[0].trim());
    int to = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : from;
    return new int[] { Math.max(1, from), Math.min(max, to) };
  }

  private Doc readDocument(String id) throws IOException
  {
    File dir = new File(folder, "documents");
    Properties p = readProperties(new File(dir, id + ".properties"));
    Doc doc = new Doc();
    doc.id = new DocumentId(id);
    doc.mediaNumber = p.getProperty("medianumber", id);
    String folderId = p.getProperty("folder");
    doc.folderId = folderId == null || folderId.trim().isEmpty() ? null : new FolderId(folderId.trim());
    doc.copies = Integer.parseInt(p.getProperty("copies", "-1").trim());
    doc.printLimit = Integer.parseInt(p.getProperty("print.limit", "-1").trim());
    for (String key : new TreeSet<String>(p.stringPropertyNames()))
    {
      if (key.startsWith("meta."))
      {
        doc.metadata.put(key.substring("meta.".length()), p.getProperty(key).trim());
      }
    }
    doc.metadata.put("document_medianumber", doc.mediaNumber);

    // pages: "--- page <label>" starts a page, blank lines part the blocks, "# " marks a title block
    List<String> lines = Files.readAllLines(new File(dir, id + ".txt").toPath(), StandardCharsets.UTF_8);
    List<List<String>> paragraphs = null;
    List<String> labels = new ArrayList<String>();
    List<List<List<String>>> pages = new ArrayList<List<List<String>>>();
    StringBuilder paragraph = null;
    for (String line : lines)
    {
      if (line.startsWith("--- page"))
      {
        if (paragraph != null)
        {
          paragraphs.add(Arrays.asList(paragraph.toString()));
          paragraph = null;
        }
        paragraphs = new ArrayList<List<String>>();
        pages.add(paragraphs);
        labels.add(line.substring("--- page".length()).trim());
      }
      else if (paragraphs != null)
      {
        if (line.trim().isEmpty())
        {
          if (paragraph != null)
          {
            paragraphs.add(Arrays.asList(paragraph.toString()));
            paragraph = null;
          }
        }
        else
        {
          paragraph = paragraph == null ? new StringBuilder(line.trim()) : paragraph.append(' ').append(line.trim());
        }
      }
    }
    if (paragraph != null)
    {
      paragraphs.add(Arrays.asList(paragraph.toString()));
    }
    for (int i = 0; i < pages.size(); i++)
    {
      Page page = new Page();
      page.document = doc;
      page.number = i + 1;
      page.id = new PageId(id + "-p" + page.number);
      page.label = labels.get(i).isEmpty() ? Integer.toString(page.number) : labels.get(i);
      layOut(page, pages.get(i));
      doc.pages.add(page);
      pagesById.put(page.id.getId(), page);
    }
    doc.metadata.put("document_numberofpages", Integer.toString(doc.pages.size()));

    // chapters: chapter.<n>.title, .pages (from-to), .level, .parent, .author, .keyword, .article (the chapter
    // of article <n>: it takes the article's id)
    for (int n = 1; p.getProperty("chapter." + n + ".title") != null; n++)
    {
      String prefix = "chapter." + n + ".";
      int[] r = range(p.getProperty(prefix + "pages", "1"), doc.pages.size());
      List<PageId> pageIds = new ArrayList<PageId>();
      for (int nr = r[0]; nr <= r[1]; nr++)
      {
        pageIds.add(doc.pages.get(nr - 1).id);
      }
      String parent = p.getProperty(prefix + "parent");
      Map<String, String> extra = new HashMap<String, String>();
      extra.put("chapter_first_page", Integer.toString(r[0]));
      extra.put("chapter_last_page", Integer.toString(r[1]));
      putIfSet(extra, "chapter_author", p.getProperty(prefix + "author"));
      putIfSet(extra, "chapter_keyword", p.getProperty(prefix + "keyword"));
      String article = p.getProperty(prefix + "article");
      doc.chapters.add(new ChapterInfo(new ChapterId(article == null ? id + "-c" + n : id + "-a" + article.trim()),
          p.getProperty(prefix + "title").trim(),
          parent == null || parent.trim().isEmpty() ? null : new ChapterId(id + "-c" + parent.trim()),
          Integer.parseInt(p.getProperty(prefix + "level", "1").trim()), pageIds, extra));
    }

    // articles: article.<n>.title, .pages (from-to), .author: all blocks of these pages
    for (int n = 1; p.getProperty("article." + n + ".title") != null; n++)
    {
      String prefix = "article." + n + ".";
      int[] r = range(p.getProperty(prefix + "pages", "1"), doc.pages.size());
      List<PageBlockRef> refs = new ArrayList<PageBlockRef>();
      for (int nr = r[0]; nr <= r[1]; nr++)
      {
        Page page = doc.pages.get(nr - 1);
        for (BlockView block : page.blocks.values())
        {
          refs.add(new PageBlockRef(page.id, block.getBlockId(), block.getType()));
        }
      }
      Map<String, String> extra = new HashMap<String, String>();
      extra.put("article_first_page", Integer.toString(r[0]));
      extra.put("article_last_page", Integer.toString(r[1]));
      extra.put("article_numberofpages", Integer.toString(r[1] - r[0] + 1));
      putIfSet(extra, "article_author", p.getProperty(prefix + "author"));
      ArticleInfo article = new ArticleInfo(new ArticleId(id + "-a" + n), p.getProperty(prefix + "title").trim(), refs, extra);
      doc.articles.add(article);
      doc.annotations.put(article.getId(), new ArrayList<AnnotationInfo>());
    }

    // annotations: annotation.<n>.article, .text, .type (PER/ORG/LOC), .uri; every occurrence of the
    // text in the article's words is annotated, at its character offsets
    for (int n = 1; p.getProperty("annotation." + n + ".text") != null; n++)
    {
      String prefix = "annotation." + n + ".";
      ArticleInfo article = doc.articles.get(Integer.parseInt(p.getProperty(prefix + "article", "1").trim()) - 1);
      String articleText = getArticleText(article);
      String text = p.getProperty(prefix + "text").trim();
      for (int at = articleText.indexOf(text); at >= 0; at = articleText.indexOf(text, at + text.length()))
      {
        doc.annotations.get(article.getId()).add(new AnnotationInfo(text, at, at + text.length(), 1.0f,
            p.getProperty(prefix + "type", "PER").trim(), p.getProperty(prefix + "uri", "").trim()));
      }
    }
    return doc;
  }

  private static void putIfSet(Map<String, String> map, String key, String value)
  {
    if (value != null && !value.trim().isEmpty())
    {
      map.put(key, value.trim());
    }
  }

  /** The words of an article's blocks, each followed by one blank. */
  public String getArticleText(ArticleInfo article)
  {
    StringBuilder text = new StringBuilder();
    for (PageBlockRef ref : article.getPageBlockRefs())
    {
      BlockView block = pagesById.get(ref.getPageId().getId()).blocks.get(ref.getBlockId());
      for (Word word : block.getWords())
      {
        text.append(word.getText()).append(' ');
      }
    }
    return text.toString();
  }

  /** Lays the paragraphs out on the page: lines wrapped at the right margin, one block per paragraph. */
  private static void layOut(Page page, List<List<String>> paragraphs)
  {
    Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
    int y = MARGIN_TOP;
    int right = PAGE_WIDTH - MARGIN_LEFT;
    int blockNr = 0;
    for (List<String> paragraph : paragraphs)
    {
      String text = paragraph.get(0);
      boolean title = text.startsWith("# ");
      Font font = title ? TITLE_FONT : TEXT_FONT;
      if (title)
      {
        text = text.substring(2).trim();
      }
      FontMetrics fm = g.getFontMetrics(font);
      int lineHeight = fm.getHeight() + 8;
      int space = fm.stringWidth(" ");
      List<Word> words = new ArrayList<Word>();
      int x = MARGIN_LEFT;
      int baseline = y + fm.getAscent();
      int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, maxRight = 0, bottom = 0;
      for (String w : text.split("\\s+"))
      {
        if (w.isEmpty())
        {
          continue;
        }
        int width = fm.stringWidth(w);
        if (x > MARGIN_LEFT && x + width > right)
        {
          x = MARGIN_LEFT;
          baseline += lineHeight;
        }
        if (baseline + fm.getDescent() > PAGE_HEIGHT - MARGIN_BOTTOM)
        {
          break; // the rest does not fit on the page
        }
        int[] box = new int[] { x, baseline - fm.getAscent(), x + width, baseline + fm.getDescent() };
        words.add(new WordImpl(w, box, 1.0, false));
        left = Math.min(left, box[0]);
        top = Math.min(top, box[1]);
        maxRight = Math.max(maxRight, box[2]);
        bottom = Math.max(bottom, box[3]);
        x += width + space;
      }
      if (words.isEmpty())
      {
        continue;
      }
      blockNr++;
      TextBlock block = new TextBlock(new int[] { left, top, maxRight, bottom }, title ? "title" : "text", false, words);
      BlockId blockId = new BlockId(page.id.getId() + "-b" + blockNr);
      block.setBlockId(blockId);
      block.setPageId(page.id);
      page.blocks.put(blockId, block);
      page.fonts.put(blockId, font);
      y = bottom + (title ? lineHeight : lineHeight / 2 + 6);
    }
    g.dispose();
  }

  /*
   * entities.properties: entity.<n>.uri, .type, .label, .tab, .dataset, .identity, .documents,
   * .field.<name>=<value>; link.<n>.source, .target (entity uris), .type (LinkType), .tab, .description
   */
  private void readEntities(Properties p)
  {
    for (int n = 1; p.getProperty("entity." + n + ".uri") != null; n++)
    {
      String prefix = "entity." + n + ".";
      EntityData data = new EntityData(p.getProperty(prefix + "uri").trim());
      data.setType(new EntityType(p.getProperty(prefix + "type", "entity.person").trim()));
      data.setLabel(p.getProperty(prefix + "label", data.getUri()).trim());
      data.setTab(p.getProperty(prefix + "tab", data.getLabel().substring(0, 1).toLowerCase()).trim());
      data.setDataSetName(p.getProperty(prefix + "dataset", "mybib").trim());
      data.setUpdated(System.currentTimeMillis());
      Map<String, String> fields = new HashMap<String, String>();
      for (String key : p.stringPropertyNames())
      {
        if (key.startsWith(prefix + "field."))
        {
          fields.put(key.substring((prefix + "field.").length()), p.getProperty(key).trim());
        }
      }
      data.setFields(fields);
      entities.put(data.getUri(), data);
      String identity = p.getProperty(prefix + "identity");
      if (identity != null && !identity.trim().isEmpty())
      {
        identities.put(data.getUri(), identity.trim());
      }
      entityDocuments.put(data.getUri(), list(p.getProperty(prefix + "documents")));
    }
    for (int n = 1; p.getProperty("link." + n + ".source") != null; n++)
    {
      String prefix = "link." + n + ".";
      EntityLink link = new EntityLink();
      link.setId("link-" + n);
      EntityData source = entities.get(p.getProperty(prefix + "source").trim());
      EntityData target = entities.get(p.getProperty(prefix + "target", "").trim());
      link.setSourceUri(source.getUri());
      link.setSourceLabel(source.getLabel());
      link.setSourceDataSetName(source.getDataSetName());
      link.setTargetUri(target.getUri());
      link.setTargetLabel(target.getLabel());
      link.setTargetDataSetName(target.getDataSetName());
      link.setType(LinkType.valueOf(p.getProperty(prefix + "type", "SUGGESTION").trim()));
      link.setTab(p.getProperty(prefix + "tab", source.getTab()).trim());
      link.setDescription(p.getProperty(prefix + "description", "").trim());
      links.put(link.getId(), link);
    }
  }

  /** Reads a text file of the data folder (UTF-8). */
  public String readText(String name) throws IOException
  {
    StringBuilder text = new StringBuilder();
    try (BufferedReader reader = Files.newBufferedReader(new File(folder, name).toPath(), StandardCharsets.UTF_8))
    {
      for (String line = reader.readLine(); line != null; line = reader.readLine())
      {
        text.append(line).append('\n');
      }
    }
    return text.toString();
  }
}
