/*
 * Small stand-in of the MyBib eL server, which can't be had: the service "pdf".
 * renderPdfPages: one A4 PDF page per page asked, the page image drawn at the scale asked (JPEG of the
 * quality asked), with the page's words as an invisible text layer at their boxes; made with Apache PDFBox.
 */
package de.lanvibex.mybib.standin;

import de.lanvibex.mybib.el.document.BlockView;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.document.Word;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;

public class StandinPdfExporter
{
  private final Library library;

  public StandinPdfExporter(Library library)
  {
    this.library = library;
  }

  public byte[] renderPdfPages(List<PageId> pageIds, String layer, int downSizeFactor, float xSize, float ySize,
      boolean rotation, boolean compression) throws Exception
  {
    float scale = xSize > 0f ? Math.min(xSize, 2f) : 0.5f;
    float quality = ySize > 0f && ySize <= 1f ? ySize : 0.75f;
    try (PDDocument pdf = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream())
    {
      for (PageId pageId : pageIds)
      {
        Library.Page page = library.getPage(pageId.getId());
        if (page == null)
        {
          throw new IllegalArgumentException("unknown page: " + pageId);
        }
        PDPage pdfPage = new PDPage(PDRectangle.A4);
        pdf.addPage(pdfPage);
        float width = PDRectangle.A4.getWidth();
        float height = PDRectangle.A4.getHeight();
        float unit = width / Library.PAGE_WIDTH;
        BufferedImage image = PageImages.draw(page, scale);
        PDImageXObject xobject = JPEGFactory.createFromImage(pdf, image, quality);
        try (PDPageContentStream content = new PDPageContentStream(pdf, pdfPage))
        {
          content.drawImage(xobject, 0, 0, width, height);
          // the words, invisible, so that the text can be found and copied
          content.beginText();
          content.setRenderingMode(RenderingMode.NEITHER);
          for (BlockView block : page.blocks.values())
          {
            for (Word word : block.getWords())
            {
              Rectangle box = word.getBoundingBoxes().get(0);
              String text = printable(word.getText());
              if (text.isEmpty())
              {
                continue;
              }
              content.setFont(PDType1Font.TIMES_ROMAN, Math.max(1f, box.height * unit * 0.8f));
              content.setTextMatrix(new org.apache.pdfbox.util.Matrix(1, 0, 0, 1, box.x * unit,
                  height - (box.y + box.height) * unit));
              content.showText(text);
            }
          }
          content.endText();
        }
      }
      pdf.save(out);
      return out.toByteArray();
    }
  }

  /** The characters the standard font can show (WinAnsi). */
  private static String printable(String text)
  {
    StringBuilder result = new StringBuilder();
    for (char c : text.toCharArray())
    {
      if (c >= 32 && c < 256)
      {
        result.append(c);
      }
    }
    return result.toString();
  }
}
