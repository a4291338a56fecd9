/*
 * Adapts a remote page search service to the SearchEngine interface used by the result list. On
 * construction it creates the remote proxy from the configured index URI, reads the view counter
 * setting and requires a document renderer plugin. Search, highlight and fetch calls go straight
 * to the remote service, with fetchResults also keeping the query for getCurrentQuery. listResults
 * loads one window of result items, matches each page hit to an availability record for its
 * document, and renders it into a SearchResult.
 */
package de.lanvibex.mybib.el.resultlist;

import de.lanvibex.mybib.el.query.SearchService;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.UriUtils;
import de.lanvibex.mybib.el.remote.BrokerException;
import de.lanvibex.mybib.el.remote.ServiceException;
import de.lanvibex.mybib.el.query.SearchException;
import de.lanvibex.mybib.el.query.BooleanQuery;
import de.lanvibex.mybib.el.query.HighlightInfo;
import de.lanvibex.mybib.el.query.ResultReference;
import de.lanvibex.mybib.el.query.ResultItem;
import de.lanvibex.mybib.el.query.QueryResult;
import de.lanvibex.mybib.el.query.SortField;
import de.lanvibex.mybib.el.transfer.DocumentAvailability;
import de.lanvibex.mybib.repository.BaseEntity;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.laf.DocumentRenderer;
import de.lanvibex.mybib.el.locator.ServiceLocator;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.el.pagesearch.PageResult;
import de.lanvibex.mybib.el.pagesearch.PageSearch;

import java.net.URI;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuaternarySearchProxy implements SearchEngine {

   private static Log LOG = LogFactory.getLog( QuaternarySearchProxy.class );

   /**
    * Remote page search service. It is set only in the constructor, and only for http or https
    * index URIs.
    */
   SearchService remote;
   /**
    * Query from the most recent fetchResults call, or null before any.
    */
   BooleanQuery currentQuery;
   /**
    * Mirrors el.viewer.check.viewcounter, defaulting to false. It controls whether listResults
    * fetches real availability data.
    */
   boolean checkViewCounter = false;
   /**
    * Renderer plugin that builds a SearchResult from a page hit and its availability. It is never
    * null after construction.
    */
   DocumentRenderer detailPlugin;

   public QuaternarySearchProxy() throws Exception {

      // The scheme of this configured URI decides whether the remote proxy is created.
      URI connectUri = UriUtils.toUri(  Settings.getString( "el.server.index.uri" ) );
      if(     connectUri.getScheme().equals(  "http" )
            || connectUri.getScheme().equals(  "https" ) ) {
         // The proxy uses the page search descriptor and exposes PageSearch, which must be
         // assignable to SearchService.
         remote = (PageSearch) ServiceLocator.getInstance().createProxy(
               PageSearch.descriptor,
               new Class[]{ PageSearch.class } );
                     
            
      }
      currentQuery = null;
      checkViewCounter = Settings.getBoolean(  "el.viewer.check.viewcounter", false );

      // Looked up through the plugin package's ServiceLocator, separate from the remote one used
      // above.
      detailPlugin = (DocumentRenderer) de.lanvibex.mybib.plugin.ServiceLocator.getInstance().getPluginByType( DocumentRenderer.class );
      // Failing here means listResults can call the renderer without a null check.
      if( detailPlugin == null ) {
         throw new Exception( "no detail plugin configured" );
      }
   }


   @Override
   public HighlightInfo search( int operatorType, String resultId,
                                BooleanQuery query, int kNearValue )
         throws BrokerException, ServiceException, SearchException {
      // Highlight data for one result comes directly from the remote service.
      return remote.highlight( operatorType, resultId, query, kNearValue );
   }

   
   @Override
   public QueryResult fetchResults( BooleanQuery query, int pageSize, SortField sort )
         throws BrokerException, ServiceException, SearchException {
      // Recorded before the remote call, so the query is kept even when the search fails.
      currentQuery = query;
      return remote.search( query, pageSize, sort );
   }


   @Override
   public QueryResult fetchDocumentResults( DocumentId aDocId, BooleanQuery query, int pageSize, SortField sort )
         throws BrokerException, ServiceException,SearchException {
      // Document-scoped search; currentQuery is not touched here.
      return remote.searchInDocument( aDocId, query, pageSize, sort );
   }


   @Override
   public QueryResult fetchContent( ResultReference resultId )
         throws BrokerException, ServiceException,SearchException {
      // Returns the stored result for the reference from the remote service.
      return remote.getResult( resultId );
   }


   @Override
   public QueryResult fetchPageAt( ResultReference resultId, long timeStamp )
         throws BrokerException, ServiceException, SearchException {
      // Passes the reference and time stamp unchanged to the time-based lookup.
      return remote.getResultByTime( resultId, timeStamp );
   }

   
   /**
    * Builds SearchResults for one window of remote items, keeping the service's order.
    */
   @Override
   public List<SearchResult> listResults( ResultReference resultId, int pageno, int resultsPerPage, List<String> tagList ) 
         throws BrokerException, ServiceException,SearchException {
      
      // With the check disabled, this empty map makes every item fall back to the default
      // availability.
      Map<BaseEntity, DocumentAvailability> docInfoMap = new Hashtable<BaseEntity, DocumentAvailability>();
      if( checkViewCounter ) {
         docInfoMap = Viewer.getInstance().getHostService().getDocumentAvailabilities();
      }
      
      // Bounds are pageno and pageno + resultsPerPage. For example, pageno 0 with resultsPerPage
      // 25 sends 0 and 25.
      List<ResultItem> resultList = remote.getResultItems( resultId, pageno, pageno + resultsPerPage, true, tagList );
      List<SearchResult> returnList = new ArrayList<SearchResult>();

      for (ResultItem element : resultList) {
         // Errors are caught per item, so a bad item is logged and skipped while the rest still
         // load.
         try {
            if( element instanceof PageResult ) {
               PageResult pageResult = (PageResult) element;
               DocumentId docId = pageResult.getDocumentId();
               DocumentAvailability docInfo = docInfoMap.get( docId );
               // A document with no entry in the map gets an availability made from its id and -1.
               if( docInfo == null ) {
                  docInfo = new DocumentAvailability( docId, -1 );
               }
               SearchResult result = detailPlugin.load( pageResult, docInfo );
               returnList.add( result );
            } else {
               // Any item that is not a page hit is logged and omitted.
               LOG.error( "unhandled result entry type: " + element.getClass() );
            }
         } catch (Exception e) {
            LOG.error( "", e );
         }
      }

      return returnList;
   }


   @Override
   public BooleanQuery getCurrentQuery() {
      // Null until fetchResults has run at least once.
      return currentQuery;
   }

}
