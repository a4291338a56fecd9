/*
 * Small stand-in of the MyBib eL server, which can't be had: draws the page images.
 * A white page with the page's words at their boxes (the boxes getBlocks hands out), at the scale
 * asked; encoded as JPEG (with the quality asked) or, for a quality of 0 or less, as PNG.
 */
package de.lanvibex.mybib.standin;

import de.lanvibex.mybib.el.document.BlockId;
import de.lanvibex.mybib.el.document.BlockView;
import de.lanvibex.mybib.el.document.Word;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class PageImages
{
  private PageImages()
  {
  }

  /**
   * Draws the page at the given scale (1 = {@link Library#PAGE_WIDTH} x {@link Library#PAGE_HEIGHT}).
   * Below scale 1 the page is drawn at scale 1 and reduced, so that the words keep their boxes.
   */
  public static BufferedImage draw(Library.Page page, float scale)
  {
    if (scale >= 1f)
    {
      return drawAt(page, scale);
    }
    BufferedImage image = drawAt(page, 1f);
    int width = Math.max(1, Math.round(Library.PAGE_WIDTH * scale));
    int height = Math.max(1, Math.round(Library.PAGE_HEIGHT * scale));
    // halve step by step, then to the size asked (bilinear)
    while (image.getWidth() / 2 >= width && image.getHeight() / 2 >= height)
    {
      image = resize(image, image.getWidth() / 2, image.getHeight() / 2);
    }
    return image.getWidth() == width && image.getHeight() == height ? image : resize(image, width, height);
  }

  private static BufferedImage resize(BufferedImage source, int width, int height)
  {
    BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = target.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    g.drawImage(source, 0, 0, width, height, null);
    g.dispose();
    return target;
  }

  private static BufferedImage drawAt(Library.Page page, float scale)
  {
    int width = Math.max(1, Math.round(Library.PAGE_WIDTH * scale));
    int height = Math.max(1, Math.round(Library.PAGE_HEIGHT * scale));
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, width, height);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g.scale(width / (double) Library.PAGE_WIDTH, height / (double) Library.PAGE_HEIGHT);
    g.setColor(Color.BLACK);
    for (Map.Entry<BlockId, BlockView> entry : page.blocks.entrySet())
    {
      Font font = page.fonts.get(entry.getKey());
      g.setFont(font);
      int descent = g.getFontMetrics(font).getDescent();
      for (Word word : entry.getValue().getWords())
      {
        Rectangle box = word.getBoundingBoxes().get(0);
        g.drawString(word.getText(), box.x, box.y + box.height - descent);
      }
    }
    // the page number at the foot of the page
    g.setFont(Library.TEXT_FONT.deriveFont(24f));
    String foot = "- " + page.label + " -";
    g.drawString(foot, (Library.PAGE_WIDTH - g.getFontMetrics().stringWidth(foot)) / 2, Library.PAGE_HEIGHT - 60);
    g.dispose();
    return image;
  }

  public static String mimeType(float quality)
  {
    return quality > 0f ? "image/jpeg" : "image/png";
  }

  public static byte[] encode(BufferedImage image, float quality) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (quality <= 0f)
    {
      ImageIO.write(image, "png", out);
      return out.toByteArray();
    }
    Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
    ImageWriter writer = writers.next();
    try (MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out))
    {
      writer.setOutput(stream);
      ImageWriteParam param = writer.getDefaultWriteParam();
      param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      param.setCompressionQuality(Math.min(1f, quality));
      writer.write(null, new IIOImage(image, null, null), param);
    }
    finally
    {
      writer.dispose();
    }
    return out.toByteArray();
  }
}
