/*
 * Small stand-in of the MyBib eL server, which can't be had: the search services searchDocument,
 * searchChapter, searchArticle, searchPage and searchEntity (one index each).
 * The index entries are made from the library (documents, chapters, articles, pages, entities) with the
 * fields search/list/ResultListModel.INDEX_FIELDS names; a query matches an entry when each of its parts
 * matches (BooleanQuery: all; MatchAllQuery: every entry; QueryStringQuery: every word of the text, in
 * one of the fields given or, without fields, in any field; "quoted phrases", trailing * for prefixes,
 * OR between words for alternatives). Results are sorted by the SortField asked and paged by
 * getResultItems; highlight gives the character offsets of the words found in an entry's text.
 */
package de.lanvibex.mybib.standin;

import de.lanvibex.mybib.el.article.ArticleInfo;
import de.lanvibex.mybib.el.articlesearch.ArticleResult;
import de.lanvibex.mybib.el.chapter.ChapterInfo;
import de.lanvibex.mybib.el.chaptersearch.ChapterResult;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.documentsearch.DocumentResult;
import de.lanvibex.mybib.el.entity.EntityData;
import de.lanvibex.mybib.el.entitysearch.EntityResult;
import de.lanvibex.mybib.el.pagesearch.PageResult;
import de.lanvibex.mybib.el.query.AbstractResultItem;
import de.lanvibex.mybib.el.query.BooleanQuery;
import de.lanvibex.mybib.el.query.HighlightInfo;
import de.lanvibex.mybib.el.query.MatchAllQuery;
import de.lanvibex.mybib.el.query.Query;
import de.lanvibex.mybib.el.query.QueryResult;
import de.lanvibex.mybib.el.query.QueryStringQuery;
import de.lanvibex.mybib.el.query.ResultItem;
import de.lanvibex.mybib.el.query.ResultReference;
import de.lanvibex.mybib.el.query.SearchException;
import de.lanvibex.mybib.el.query.SortField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandinSearch
{
  public static final String DOCUMENT = "document";
  public static final String CHAPTER = "chapter";
  public static final String ARTICLE = "article";
  public static final String PAGE = "page";
  public static final String ENTITY = "entity";

  static final String TEXT = "text";
  static final int ABSTRACT_LENGTH = 300;
  private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+");
  private static final int MAX_KEPT_RESULTS = 200;

  private final Library library;
  private final String index;
  private final Map<String, Result> results = Collections.synchronizedMap(new LinkedHashMap<String, Result>()
  {
    private static final long serialVersionUID = 1L;

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, Result> eldest)
    {
      return size() > MAX_KEPT_RESULTS;
    }
  });

  /** An entry of the index. */
  static class Entry
  {
    int position;
    String title;
    String text = "";
    DocumentId documentId;
    PageId pageId;
    Object source;
    Map<String, String> fields = new LinkedHashMap<String, String>();
  }

  /** A search's hits, best first after sorting. */
  static class Result
  {
    QueryResult queryResult;
    List<Entry> entries = new ArrayList<Entry>();
    Map<Entry, Float> scores = new HashMap<Entry, Float>();
    List<Term> terms;
  }

  /** A word, prefix or phrase of a query. */
  static class Term
  {
    List<String> words = new ArrayList<String>();
    boolean prefix;
  }

  public StandinSearch(Library library, String index)
  {
    this.library = library;
    this.index = index;
  }

  // ---------------------------------------------------------------- the service

  public QueryResult search(BooleanQuery query, int maxResults, SortField sortField) throws SearchException
  {
    return run(null, query, maxResults, sortField);
  }

  public QueryResult searchInDocument(DocumentId documentId, BooleanQuery query, int maxResults, SortField sortField)
      throws SearchException
  {
    if (library.getDocument(documentId) == null)
    {
      throw new SearchException("unknown document: " + documentId);
    }
    return run(documentId, query, maxResults, sortField);
  }

  public QueryResult getResult(ResultReference reference) throws SearchException
  {
    return result(reference).queryResult;
  }

  public QueryResult getResultByTime(ResultReference reference, long waitMillis) throws SearchException
  {
    return result(reference).queryResult;
  }

  public List<ResultItem> getResultItems(ResultReference reference, int start, int end, boolean withAbstract, List<String> fields)
      throws SearchException
  {
    Result result = result(reference);
    List<ResultItem> items = new ArrayList<ResultItem>();
    for (int i = Math.max(0, start); i < Math.min(end, result.entries.size()); i++)
    {
      Entry entry = result.entries.get(i);
      // the result position is the hit's number in the list: 1 for the first hit
      items.add(toItem(entry, i + 1, result.scores.get(entry), withAbstract ? abstractOf(entry, result.terms) : "", fields));
    }
    return items;
  }

  public HighlightInfo highlight(int indexPosition, String field, BooleanQuery query, int limit) throws SearchException
  {
    List<Entry> entries = entries();
    if (indexPosition < 0 || indexPosition >= entries.size())
    {
      throw new SearchException("no entry " + indexPosition + " in the index " + index);
    }
    Entry entry = entries.get(indexPosition);
    String text = field == null || TEXT.equals(field) ? entry.text : entry.fields.get(field);
    HighlightInfo info = new HighlightInfo();
    if (text == null)
    {
      return info;
    }
    List<Term> terms = new ArrayList<Term>();
    collectTerms(query, terms);
    List<int[]> spans = new ArrayList<int[]>();
    Matcher m = WORD.matcher(text);
    while (m.find())
    {
      spans.add(new int[] { m.start(), m.end() });
    }
    for (int i = 0; i < spans.size() && (limit <= 0 || info.getCount() < limit); i++)
    {
      for (Term term : terms)
      {
        int n = term.words.size();
        if (i + n <= spans.size() && matchesAt(text, spans, i, term))
        {
          int from = spans.get(i)[0];
          int to = spans.get(i + n - 1)[1];
          info.addMatch(from, to, text.substring(from, to));
          break;
        }
      }
    }
    return info;
  }

  // ---------------------------------------------------------------- searching

  private Result result(ResultReference reference) throws SearchException
  {
    Result result = reference == null ? null : results.get(reference.getId());
    if (result == null)
    {
      throw new SearchException("unknown or expired result: " + reference);
    }
    return result;
  }

  private QueryResult run(DocumentId documentId, BooleanQuery query, int maxResults, SortField sortField)
  {
    Result result = new Result();
    result.terms = new ArrayList<Term>();
    collectTerms(query, result.terms);
    for (Entry entry : entries())
    {
      if (documentId != null && !documentId.equals(entry.documentId))
      {
        continue;
      }
      float score = query == null ? 1f : score(query, entry);
      if (score > 0f)
      {
        result.entries.add(entry);
        result.scores.put(entry, score);
      }
    }
    float max = 0f;
    for (Float score : result.scores.values())
    {
      max = Math.max(max, score);
    }
    for (Map.Entry<Entry, Float> e : result.scores.entrySet())
    {
      e.setValue(e.getValue() / max);
    }
    Collections.sort(result.entries, comparator(sortField, result.scores));
    if (maxResults > 0 && result.entries.size() > maxResults)
    {
      result.entries = new ArrayList<Entry>(result.entries.subList(0, maxResults));
    }
    ResultReference reference = new ResultReference();
    result.queryResult = new QueryResult(reference, result.entries.size(), true, query);
    results.put(reference.getId(), result);
    return result.queryResult;
  }

  private static Comparator<Entry> comparator(final SortField sortField, final Map<Entry, Float> scores)
  {
    final Comparator<Entry> byPosition = (a, b) -> Integer.compare(a.position, b.position);
    if (sortField == null || sortField.getType() == null || sortField.getType() == SortField.SortType.score)
    {
      // score: best first; reverse (Lucene style) = worst first
      boolean ascending = sortField != null && sortField.isReverse();
      Comparator<Entry> c = (a, b) -> Float.compare(scores.get(b), scores.get(a));
      return (ascending ? c.reversed() : c).thenComparing(byPosition);
    }
    final String field = sortField.getField();
    Comparator<Entry> c;
    if (sortField.getType() == SortField.SortType.integer)
    {
      c = (a, b) -> Long.compare(number(a.fields.get(field)), number(b.fields.get(field)));
    }
    else
    {
      c = (a, b) -> {
        String x = a.fields.get(field), y = b.fields.get(field);
        if (x == null || y == null)
        {
          return x == null ? (y == null ? 0 : 1) : -1;
        }
        return x.compareToIgnoreCase(y);
      };
    }
    return (sortField.isReverse() ? c.reversed() : c).thenComparing(byPosition);
  }

  private static long number(String value)
  {
    if (value != null)
    {
      Matcher m = Pattern.compile("-?\\d+").matcher(value);
      if (m.find())
      {
        return Long.parseLong(m.group());
      }
    }
    return Long.MAX_VALUE;
  }

  /** 0 when the query does not match the entry, else the number of words found. */
  private static float score(Query query, Entry entry)
  {
    if (query instanceof MatchAllQuery)
    {
      return 1f;
    }
    if (query instanceof BooleanQuery)
    {
      float sum = 0f;
      for (Query part : ((BooleanQuery) query).getQueries())
      {
        float s = score(part, entry);
        if (s <= 0f)
        {
          return 0f;
        }
        sum += s;
      }
      return ((BooleanQuery) query).size() == 0 ? 1f : sum;
    }
    if (query instanceof QueryStringQuery)
    {
      QueryStringQuery q = (QueryStringQuery) query;
      List<String> texts = new ArrayList<String>();
      String[] fields = q.getFields();
      if (fields == null || fields.length == 0)
      {
        texts.add(entry.text);
        texts.addAll(entry.fields.values());
      }
      else
      {
        for (String field : fields)
        {
          String value = field == null ? null : TEXT.equals(field) ? entry.text : entry.fields.get(field);
          if (value != null)
          {
            texts.add(value);
          }
        }
      }
      // alternatives parted by OR: one of them must match; within one, every term
      float best = 0f;
      for (String alternative : (q.getText() == null ? "" : q.getText()).split("\\s+OR\\s+"))
      {
        List<Term> terms = parse(alternative);
        if (terms.isEmpty())
        {
          continue;
        }
        float sum = 0f;
        for (Term term : terms)
        {
          int count = 0;
          for (String text : texts)
          {
            count += count(text, term);
          }
          if (count == 0)
          {
            sum = 0f;
            break;
          }
          sum += count;
        }
        best = Math.max(best, sum);
      }
      return best;
    }
    return 0f;
  }

  private static int count(String text, Term term)
  {
    List<int[]> spans = new ArrayList<int[]>();
    Matcher m = WORD.matcher(text);
    while (m.find())
    {
      spans.add(new int[] { m.start(), m.end() });
    }
    int count = 0;
    for (int i = 0; i + term.words.size() <= spans.size(); i++)
    {
      if (matchesAt(text, spans, i, term))
      {
        count++;
      }
    }
    return count;
  }

  private static boolean matchesAt(String text, List<int[]> spans, int at, Term term)
  {
    for (int k = 0; k < term.words.size(); k++)
    {
      String word = text.substring(spans.get(at + k)[0], spans.get(at + k)[1]).toLowerCase(Locale.ROOT);
      String wanted = term.words.get(k);
      boolean last = k == term.words.size() - 1;
      if (!(word.equals(wanted) || last && term.prefix && word.startsWith(wanted)))
      {
        return false;
      }
    }
    return true;
  }

  /** The terms of a query text: words, "phrases", word* prefixes; AND and OR are no terms. */
  static List<Term> parse(String text)
  {
    List<Term> terms = new ArrayList<Term>();
    Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(text == null ? "" : text);
    while (m.find())
    {
      String part = m.group(1) != null ? m.group(1) : m.group(2);
      if (m.group(2) != null && (part.equals("AND") || part.equals("OR")))
      {
        continue;
      }
      Term term = new Term();
      term.prefix = part.endsWith("*");
      Matcher w = WORD.matcher(part);
      while (w.find())
      {
        term.words.add(w.group().toLowerCase(Locale.ROOT));
      }
      if (!term.words.isEmpty())
      {
        terms.add(term);
      }
    }
    return terms;
  }

  private static void collectTerms(Query query, List<Term> terms)
  {
    if (query instanceof BooleanQuery)
    {
      for (Query part : ((BooleanQuery) query).getQueries())
      {
        collectTerms(part, terms);
      }
    }
    else if (query instanceof QueryStringQuery)
    {
      terms.addAll(parse(((QueryStringQuery) query).getText()));
    }
  }

  /** Some text around the first word found, else the start of the entry's text. */
  private static String abstractOf(Entry entry, List<Term> terms)
  {
    String text = entry.text;
    int at = -1;
    Matcher m = WORD.matcher(text);
    List<int[]> spans = new ArrayList<int[]>();
    while (m.find())
    {
      spans.add(new int[] { m.start(), m.end() });
    }
    for (int i = 0; i < spans.size() && at < 0; i++)
    {
      for (Term term : terms)
      {
        if (i + term.words.size() <= spans.size() && matchesAt(text, spans, i, term))
        {
          at = spans.get(i)[0];
          break;
        }
      }
    }
    int from = Math.max(0, at - ABSTRACT_LENGTH / 3);
    while (from > 0 && !Character.isWhitespace(text.charAt(from - 1)))
    {
      from--;
    }
    int to = Math.min(text.length(), from + ABSTRACT_LENGTH);
    return (from > 0 ? "... " : "") + text.substring(from, to).trim() + (to < text.length() ? " ..." : "");
  }

  // ---------------------------------------------------------------- the index entries

  /** The entries of this index, made anew from the library (entities may change while the server runs). */
  List<Entry> entries()
  {
    List<Entry> entries = new ArrayList<Entry>();
    if (ENTITY.equals(index))
    {
      synchronized (library)
      {
        for (EntityData data : library.getEntities().values())
        {
          Entry e = new Entry();
          e.source = data;
          e.title = data.getLabel();
          e.fields.put("entity#uri", data.getUri());
          e.fields.put("entity#label", data.getLabel());
          e.fields.put("entity#type", data.getType() == null ? "" : data.getType().getType());
          StringBuilder text = new StringBuilder(data.getLabel());
          for (Map.Entry<String, String> field : data.getFields().entrySet())
          {
            e.fields.put(field.getKey(), field.getValue());
            text.append(". ").append(field.getValue());
          }
          e.text = text.toString();
          add(entries, e);
        }
      }
      return entries;
    }
    for (Library.Doc doc : library.getDocuments())
    {
      if (DOCUMENT.equals(index))
      {
        Entry e = documentEntry(doc);
        e.title = doc.getTitle();
        e.pageId = doc.pages.isEmpty() ? null : doc.pages.get(0).id;
        e.text = text(doc.pages, 1, doc.pages.size());
        add(entries, e);
      }
      else if (CHAPTER.equals(index))
      {
        for (ChapterInfo chapter : doc.chapters)
        {
          Entry e = documentEntry(doc);
          e.source = chapter;
          e.title = chapter.getTitle();
          e.fields.putAll(chapter.getExtraData());
          e.fields.put("chapter_title", chapter.getTitle());
          int first = Integer.parseInt(chapter.getExtraData().get("chapter_first_page"));
          int last = Integer.parseInt(chapter.getExtraData().get("chapter_last_page"));
          e.pageId = doc.pages.get(first - 1).id;
          e.text = text(doc.pages, first, last);
          add(entries, e);
        }
      }
      else if (ARTICLE.equals(index))
      {
        for (ArticleInfo article : doc.articles)
        {
          Entry e = documentEntry(doc);
          e.source = article;
          e.title = article.getTitle();
          e.fields.putAll(article.getExtraData());
          e.fields.put("article_id", article.getId().getId());
          e.fields.put("article_title", article.getTitle());
          e.pageId = article.getPageBlockRefs().isEmpty() ? null : article.getPageBlockRefs().get(0).getPageId();
          e.text = library.getArticleText(article);
          add(entries, e);
        }
      }
      else if (PAGE.equals(index))
      {
        for (Library.Page page : doc.pages)
        {
          Entry e = documentEntry(doc);
          e.source = page;
          e.title = doc.getTitle();
          e.pageId = page.id;
          e.fields.put("page_pagenr", Integer.toString(page.number));
          e.text = page.getText();
          add(entries, e);
        }
      }
    }
    return entries;
  }

  private static void add(List<Entry> entries, Entry e)
  {
    e.position = entries.size();
    if (e.pageId != null)
    {
      e.fields.put("page_id", e.pageId.getId());
    }
    entries.add(e);
  }

  private static Entry documentEntry(Library.Doc doc)
  {
    Entry e = new Entry();
    e.source = doc;
    e.documentId = doc.id;
    e.fields.putAll(doc.metadata);
    e.fields.put("document_id", doc.id.getId());
    if (!e.fields.containsKey("document_sortdate") && doc.metadata.containsKey("document_numdate"))
    {
      e.fields.put("document_sortdate", doc.metadata.get("document_numdate"));
    }
    return e;
  }

  private static String text(List<Library.Page> pages, int first, int last)
  {
    StringBuilder text = new StringBuilder();
    for (int nr = first; nr <= last; nr++)
    {
      text.append(pages.get(nr - 1).getText());
    }
    return text.toString();
  }

  // ---------------------------------------------------------------- result items

  private ResultItem toItem(Entry entry, int resultPosition, float score, String abstractText, List<String> wanted)
  {
    Map<String, String> fields = new LinkedHashMap<String, String>(entry.fields);
    fields.put("abstract", abstractText);
    String pages = entry.fields.get("document_numberofpages");
    AbstractResultItem item;
    if (ENTITY.equals(index))
    {
      EntityResult r = new EntityResult(entry.position, resultPosition, score, entry.title);
      putFields(fields, wanted, r::putField);
      item = r;
    }
    else if (DOCUMENT.equals(index))
    {
      DocumentResult r = new DocumentResult(entry.position, resultPosition, score, entry.title, pages);
      r.setDocumentId(entry.documentId);
      r.setPageId(entry.pageId);
      r.setNumDate(entry.fields.get("document_numdate"));
      r.setSignature(entry.fields.get("document_signature"));
      r.setText(entry.text);
      putFields(fields, wanted, r::putField);
      item = r;
    }
    else if (CHAPTER.equals(index))
    {
      ChapterResult r = new ChapterResult(entry.position, resultPosition, score, entry.title, pages);
      r.setDocumentId(entry.documentId);
      r.setPageId(entry.pageId);
      r.setNumDate(entry.fields.get("document_numdate"));
      r.setSignature(entry.fields.get("document_signature"));
      r.setText(entry.text);
      putFields(fields, wanted, r::putField);
      item = r;
    }
    else if (ARTICLE.equals(index))
    {
      ArticleResult r = new ArticleResult(entry.position, resultPosition, score, entry.title,
          entry.fields.get("article_numberofpages"));
      r.setDocumentId(entry.documentId);
      r.setPageId(entry.pageId);
      r.setArticleId(((ArticleInfo) entry.source).getId());
      r.setNumDate(entry.fields.get("document_numdate"));
      r.setSignature(entry.fields.get("document_signature"));
      r.setText(entry.text);
      putFields(fields, wanted, r::putField);
      item = r;
    }
    else
    {
      PageResult r = new PageResult(entry.position, resultPosition, score, entry.title);
      r.setDocumentId(entry.documentId);
      r.setPageId(entry.pageId);
      r.setNumDate(entry.fields.get("document_numdate"));
      r.setSignature(entry.fields.get("document_signature"));
      r.setText(entry.text);
      putFields(fields, wanted, r::putField);
      item = r;
    }
    item.setAbstract(abstractText);
    return item;
  }

  private interface FieldSink
  {
    void putField(String name, String value);
  }

  private static void putFields(Map<String, String> fields, List<String> wanted, FieldSink sink)
  {
    for (Map.Entry<String, String> field : fields.entrySet())
    {
      if (field.getValue() != null && (wanted == null || wanted.contains(field.getKey())))
      {
        sink.putField(field.getKey(), field.getValue());
      }
    }
  }
}
