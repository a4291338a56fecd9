/*
 * Receives images from ImageLoader, which calls setImage on the Swing event thread.
 */
package de.lanvibex.mybib.pageimage;

import java.awt.Image;

public interface ImageTarget
{
   public void setImage( Image i );
}
