/*
 * Renders one article of a document as one image per page it appears on, keyed by page in the
 * order the article first references each page. Each page is rendered whole through
 * RepositoryCache at the configured scale. Only the article's block areas, or their bounding
 * rectangle with a small margin, are then copied onto a black canvas; optionally other blocks are
 * blacked out and the image is cut down to that rectangle. Block rectangles are multiplied by the
 * same scale factor before they are used on the rendered page.
 */
package de.lanvibex.mybib.pageimage;

import de.lanvibex.mybib.el.article.ArticleId;
import de.lanvibex.mybib.el.article.ArticleInfo;
import de.lanvibex.mybib.el.article.PageBlockRef;
import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.el.document.BlockId;
import de.lanvibex.mybib.el.document.BlockView;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.urlcache.ResourceId;
import de.lanvibex.mybib.util.ImageData;
import de.lanvibex.mybib.util.Settings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PageImageRenderer
{
   /**
    * Returns an empty map when no matching article with block references exists. With
    * showSpecialBackground, each block box of the article is copied separately and the rest of the
    * page stays black. Otherwise bCrop chooses between two outputs: copying only the padded union
    * rectangle onto a page-sized canvas, or drawing the whole page, blacking out other blocks and
    * returning only the padded union as a subimage.
    */
   public static LinkedHashMap<PageId, BufferedImage> renderPageImages( DocumentId documentId, ArticleId articleId, boolean bCrop, boolean showSpecialBackground ) throws Exception
   {
      LinkedHashMap<PageId, BufferedImage> result = new LinkedHashMap<PageId, BufferedImage>();
      // Only the first ArticleInfo that has block references and whose id matches articleId is
      // processed; the loop breaks after it.
      List<ArticleInfo> articleInfos = RepositoryCache.getArticleInfos( documentId );
      for ( ArticleInfo articleInfo : articleInfos )
      {
         // Seiten-ID in einer temporären Zusatzliste speichern, damit die
         // Reihenfolge gehalten wird
         if ( articleInfo.getPageBlockRefs().size() == 0 )
            continue;

         if ( !articleInfo.getId().equals( articleId ) )
            continue;

         // The Hashtable below keeps no order, so this list records pages as first seen; e.g. refs
         // on pages B, A, B give pageIds [B, A], and B's block list holds both of its refs.
         List<PageId> pageIds = new ArrayList<PageId>();

         Map<PageId, List<PageBlockRef>> mapBlocksPerPage = new Hashtable<PageId, List<PageBlockRef>>();
         for ( PageBlockRef pageBlockRef : articleInfo.getPageBlockRefs() )
         {
            List<PageBlockRef> blocks = mapBlocksPerPage.get( pageBlockRef.getPageId() );
            if ( blocks == null )
            {
               blocks = new ArrayList<PageBlockRef>();
               mapBlocksPerPage.put( pageBlockRef.getPageId(), blocks );
               pageIds.add( pageBlockRef.getPageId() );
            }
            blocks.add( pageBlockRef );
         }

         for ( PageId pageId : pageIds )
         {
            List<PageBlockRef> blocks = mapBlocksPerPage.get( pageId );
            
            // The settings are read again for every page; the same fScale must be used both for
            // rendering and for scaling block coordinates, or the clips would miss the text.
            float fScale = Settings.getFloat( "el.viewer.image.scale", 1.f );
            ImageData data = RepositoryCache.renderPage( new ResourceId( pageId.getId() ), fScale, Settings.getFloat( "el.viewer.image.quality", 1.f ) );

            // The canvas matches the rendered page size; a new TYPE_INT_RGB image starts all
            // black, which is what shows outside the copied areas.
            int nPageImageWidth = data.getImage().getWidth( null );
            int nPageImageHeight = data.getImage().getHeight( null );
            BufferedImage bi = new BufferedImage( data.getImage().getWidth( null ), data.getImage().getHeight( null ),
                  BufferedImage.TYPE_INT_RGB );

            Graphics2D gr = bi.createGraphics();
            // Black is the colour fillRect uses below for foreign blocks; setBackground would only
            // affect clearRect.
            gr.setBackground( Color.BLACK );
            gr.setColor( Color.BLACK );
            // Holds every block on the page; blocks the article references but that are missing
            // here are skipped.
            Map<BlockId, BlockView> blockViews = RepositoryCache.getBlocks( pageId );
            if ( showSpecialBackground )
            {
               for ( PageBlockRef pageBlockRef : blocks )
               {
                  BlockView blockView = blockViews.get( pageBlockRef.getBlockId() );
                  if ( blockView == null )
                     continue;

                  // Alle Quaderbereiche eines Blocks durchlaufen und
                  // für das Ausschneiden des Bildes bedenken
                  for ( Rectangle r : blockView.getBoundingBoxes() )
                  {
                     // The clip limits the full-page draw to this one box; e.g. a box at x=100
                     // with width 50 and fScale 1.5 copies pixels 150 to 225.
                     gr.setClip( (int) ( r.x * fScale ), (int) ( r.y * fScale ), (int) ( r.width * fScale ),
                           (int) ( r.height * fScale ) );
                     gr.drawImage( data.getImage(), 0, 0, nPageImageWidth, nPageImageHeight, null );
                  }
               }
            }
            else
            {
               Rectangle rcCrop = null;

               for ( PageBlockRef pageBlockRef : blocks )
               {
                  BlockView blockView = blockViews.get( pageBlockRef.getBlockId() );
                  if ( blockView == null )
                     continue;

                  // Alle Quaderbereiche eines Blocks durchlaufen und
                  // für das Ausschneiden des Bildes bedenken
                  for ( Rectangle r : blockView.getBoundingBoxes() )
                  {
                     // Grows a single rectangle until it covers every box of the article's blocks
                     // on this page.
                     if ( rcCrop == null )
                        rcCrop = r;
                     else
                        rcCrop = rcCrop.createUnion( r ).getBounds();
                  }
               }

               // A page with no resolvable block boxes produces no entry in the result.
               if ( rcCrop == null )
               {
                  gr.dispose();
                  continue;
               }

               // The margin is 3 percent of the shorter side, truncated; e.g. a 400 by 200 union
               // gets rand 6 and becomes 412 by 212, shifted 6 up and left.
               int rand = (int) ( Math.min( rcCrop.width, rcCrop.height ) * 0.03f );
               rcCrop.setBounds( rcCrop.x - rand, rcCrop.y - rand, rcCrop.width + 2 * rand, rcCrop.height + 2 * rand );

               if ( bCrop )
               {
                  // Same clip-and-draw as above, but with the padded union, so the canvas stays
                  // page-sized with black outside it.
                  gr.setClip( (int) ( rcCrop.x * fScale ), (int) ( rcCrop.y * fScale ), (int) ( rcCrop.width * fScale ),
                        (int) ( rcCrop.height * fScale ) );
                  gr.drawImage( data.getImage(), 0, 0, nPageImageWidth, nPageImageHeight, null );
               }
               else
               {
                  gr.drawImage( data.getImage(), 0, 0, nPageImageWidth, nPageImageHeight, null );
                  // Alle fremden Blöcke schwarz überzeichnen
                  Set<BlockId> blockIds = new HashSet<BlockId>( blockViews.keySet() );
                  // Removing the article's own blocks leaves only foreign blocks in blockIds.
                  for ( PageBlockRef pageBlockRef : blocks )
                     blockIds.remove( pageBlockRef.getBlockId() );

                  // Alle fremden Blöcke schwarz überzeichnen
                  for ( BlockId blockId : blockIds )
                  {
                     BlockView blockView = blockViews.get( blockId );
                     if ( blockView == null )
                        continue;

                     for ( Rectangle r : blockView.getBoundingBoxes() )
                     {
                        // Foreign boxes are painted in black; where they overlap the article's
                        // area they cover it too.
                        gr.fillRect( (int) ( ( r.x - 0 ) * fScale ), (int) ( ( r.y - 0 ) * fScale ),
                              (int) ( r.width * fScale ), (int) ( r.height * fScale ) );
                     }
                  }
                  // The scaled padded rectangle is intersected with the canvas because the margin
                  // can push it past the page edges and getSubimage rejects out-of-bounds regions;
                  // e.g. a scaled x of -9 becomes 0.
                  Rectangle rcSub = new Rectangle( (int) ( rcCrop.x * fScale ), (int) ( rcCrop.y * fScale ), (int) ( rcCrop.width * fScale ),
                        (int) ( rcCrop.height * fScale ) ).intersection( new Rectangle( 0, 0, bi.getWidth(), bi.getHeight() ) );
                  // The subimage shares pixels with the full canvas; gr still draws on that canvas
                  // and is disposed below.
                  bi = bi.getSubimage( rcSub.x, rcSub.y, rcSub.width, rcSub.height );
               }
            }
            gr.dispose();

            // Pages are added in pageIds order, which the LinkedHashMap preserves for the caller.
            result.put( pageId, bi );
         }

         // Habe die Seiten des gesuchten Artikels gefunden und
         // verarbeitet - muss nicht weiter suchen
         break;
      }
      return result;
   }
}
