/*
 * Loads a page image for an ImageTarget on a worker thread. It first hands the target a light-gray
 * placeholder through the Swing event thread, then renders the page through RepositoryCache, and
 * finally hands over the rendered image on the event thread. The constructor used decides the
 * rendering mode: a nonzero scale selects whole-page rendering, otherwise a region of width by
 * height is rendered.
 */
package de.lanvibex.mybib.pageimage;

import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.el.urlcache.ResourceId;
import de.lanvibex.mybib.util.ImageData;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImageLoader implements Runnable
{
   private static final Log LOG = LogFactory.getLog( ImageLoader.class );

   float quality = 1.f;

   /**
    * Zero means no scale was given, and run() then renders a region of width by height instead.
    */
   float scale = 0.f;

   private int width = 0;

   private int height = 0;

   ImageTarget listener = null;

   ResourceId request = null;

   /**
    * Region mode: scale stays 0, so run() calls renderPageRegion with width and height.
    */
   public ImageLoader( ResourceId r, int width, int height, float quality, ImageTarget listener )
   {
      this.request = r;
      this.width = width;
      this.height = height;
      this.quality = quality;
      this.listener = listener;
   }

   /**
    * Scale mode: any nonzero scale makes run() call renderPage, and width and height keep their
    * default of 0.
    */
   public ImageLoader( ResourceId r, float scale, float quality, ImageTarget listener )
   {
      this.request = r;
      this.scale = scale;
      this.quality = quality;
      this.listener = listener;
   }

   @Override
   public void run()
   {
      try
      {
         // setze einen Platzhalter
         SwingUtilities.invokeAndWait( new Runnable()
         {
            public void run()
            {
               try
               {
                  // The resource is read only to borrow its pixel type; its pixels are discarded
                  // and replaced by a light-gray rectangle of width by height.
                  BufferedImage image = ImageIO.read( Viewer.class.getResource( "throbber.gif" ) );
                  // Type 0 is TYPE_CUSTOM, which the BufferedImage constructor rejects, so ARGB is
                  // used instead.
                  int type = image.getType() == 0 ? BufferedImage.TYPE_INT_ARGB : image.getType();
                  image = new BufferedImage( width, height, type );
                  Graphics2D g = image.createGraphics();

                  g.setColor( Color.LIGHT_GRAY );
                  g.fillRect( 0, 0, width, height );
                  g.dispose();
                  listener.setImage( image );
               }
               catch ( Exception e )
               {
                  LOG.error( "", e );
               }
            }
         } );

         // This runs on the loader thread after invokeAndWait has returned, so the placeholder is
         // already shown while the slower rendering happens off the event thread.
         ImageData data = null;
         if ( scale != 0 )
         {
            data = RepositoryCache.renderPage( request, scale, quality );
         }
         else
            data = RepositoryCache.renderPageRegion( request, width, height, quality );

         // ImageIcon decodes the bytes and waits until the image is fully loaded, so the target
         // receives a complete image.
         final Image swingImage = new ImageIcon( data.getData() ).getImage();

         // The image is delivered on the event thread like the placeholder; any exception along
         // the way, including an interrupted wait, is only logged, and the placeholder stays in
         // place.
         SwingUtilities.invokeAndWait( new Runnable()
         {
            public void run()
            {
               listener.setImage( swingImage );
            }
         } );
      }
      catch ( Exception e )
      {
         LOG.error( "", e );
      }
   }
}
