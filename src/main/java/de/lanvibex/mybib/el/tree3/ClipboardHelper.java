/*
 * Wraps clipboard access in methods that never throw. Each call goes through SystemInfo, and any
 * exception is logged and replaced by a fallback value: nothing, null, an empty string, an empty
 * array or false. The helper passes itself as owner when it writes and ignores loss of ownership.
 * The nested ImageSelection offers a single image flavor for content given either as an Image or
 * as encoded bytes.
 */
package de.lanvibex.mybib.el.tree3;

import de.lanvibex.mybib.util.SystemInfo;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClipboardHelper implements ClipboardOwner
{
  private static final Log LOG = LogFactory.getLog(ClipboardHelper.class);

  /**
   * Called when another writer replaces the contents; nothing is held that would need releasing.
   */
  public void lostOwnership(Clipboard clip, Transferable contents)
  {
    // nothing
  }

  public void setTransferable(Transferable t)
  {
    try
    {
      SystemInfo.setClipboardContents(this, t);
    }
    catch (Exception e)
    {
      LOG.error("", e);
    }
  }

  public Transferable getTransferable()
  {
    try
    {
      return SystemInfo.getClipboardContents();
    }
    catch (Exception e)
    {
      LOG.error("", e);
    }
    // Reached only when reading failed, so callers must handle null.
    return null;
  }

  public void setText(String s)
  {
    try
    {
      SystemInfo.setClipboardContents(this, new StringSelection(s));
    }
    catch (Exception e)
    {
      LOG.error("", e);
    }
  }

  public String getText()
  {
    // Starts empty so that missing contents, a non-text flavor or a failure all yield an empty
    // string rather than null.
    String s = "";
    try
    {
      Transferable contents = SystemInfo.getClipboardContents();

      if(contents != null)
      {
        boolean hastext = contents.isDataFlavorSupported(DataFlavor.stringFlavor);
        if(hastext)
        {
          s = (String) contents.getTransferData(DataFlavor.stringFlavor);
        }
      }
    }
    catch (Exception e)
    {
      LOG.error("", e);
    }
    return s;
  }

  public DataFlavor[] getDataFlavors()
  {
    DataFlavor[] flavors = new DataFlavor[0];
    try
    {
      // Any exception here, including when no contents come back, leaves the empty array set
      // above.
      flavors = SystemInfo.getClipboardContents().getTransferDataFlavors();
    }
    catch (Exception e)
    {
      LOG.error("", e);
    }
    return flavors;
  }

  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    try
    {
      DataFlavor[] flavors = SystemInfo.getClipboardContents().getTransferDataFlavors();
      for(DataFlavor f : flavors)
      {
        // The scan stops at the first null entry and answers false even if a later entry would
        // match.
        if (f == null) return false;
        if (f.equals(flavor)) return true;
      }
      return false;
    }
    catch (Exception e)
    {
      LOG.error("", e);
    }
    return false;
  }

  public static class ImageSelection implements ClipboardOwner, Transferable
  {
    private byte[] data;
    private Image image;

    public ImageSelection(byte[] data)
    {
      this.data = data;
    }

    public ImageSelection(Image image)
    {
      this.image = image;
    }

    public DataFlavor[] getTransferDataFlavors()
    {
      return new DataFlavor[] { DataFlavor.imageFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
      return DataFlavor.imageFlavor.equals(flavor);
    }

    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
      // nothing
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
    {
      if(!isDataFlavorSupported(flavor))
      {
        throw new UnsupportedFlavorException(flavor);
      }
      // The bytes are decoded into an Image on the first request, and the result is cached for
      // later calls.
      if (image == null)
      {
        image = Toolkit.getDefaultToolkit().createImage(data);
      }
      return image;
    }
  }
}
