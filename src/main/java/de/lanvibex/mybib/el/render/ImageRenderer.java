package de.lanvibex.mybib.el.render;

import de.lanvibex.mybib.el.documentservice.TextBlock;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.remote.ServiceName;

import java.util.List;

/**
 * Every method declares throws Exception, so callers must handle any checked failure. Only
 * renderPage takes a rotation. renderRegion and renderHighlights have none.
 */
public interface ImageRenderer
{
    /**
     * Interface constants are implicitly static and final, so every implementation and caller
     * shares this one ServiceName instance.
     */
    public static final ServiceName IMAGE_TYPE = new ServiceName("image");

    /**
     * Renders the image-data of the given pageId.
     * 
     * @param pageId
     *            Identifier of the page.
     * @param rotation
     *            Rotation of the image.
     * @param scaleH
     *            Horizontal scale.
     * @param scaleV
     *            Vertical scale.
     * @return Rendered image-data.
     * @throws Exception
     *             If anything fails.
     */
    public byte[] renderPage(PageId pageId, int rotation, float scaleH, float scaleV) throws Exception;

    /**
     * Renders a region of the image-data of the given pageId.
     * 
     * @param pageId
     *            Identifier of the page.
     * @param left
     *            Left coordinate.
     * @param top
     *            Top coordinate.
     * @param right
     *            Right coordinate.
     * @param bottom
     *            Bottom coordinate.
     * @param scaleH
     *            Horizontal scale.
     * @param scaleV
     *            Vertical scale.
     * @return Rendered image-data.
     * @throws Exception
     *             If anything fails.
     */
    public byte[] renderRegion(PageId pageId, int left, int top, int right, int bottom, float scaleH, float scaleV)
            throws Exception;

    /**
     * Renders the image-data of the given pageId with the given text-blocks highlighted.
     * 
     * @param pageId
     *            Identifier of the page.
     * @param textBlocks
     *            Text-blocks to render.
     * @param scaleH
     *            Horizontal scale.
     * @param scaleV
     *            Vertical scale.
     * @param invert
     *            If true, the highlighting is inverted.
     * @return Rendered image-data.
     * @throws Exception
     *             If anything fails.
     */
    public byte[] renderHighlights(PageId pageId, List<TextBlock> textBlocks, float scaleH, float scaleV, boolean invert) throws Exception;

    /**
     * Tries to recognize text of the given pageId.
     * 
     * @param pageId
     *            PageId of the image
     * @param languageIso2
     *            ISO2 code of the language to use
     * @param checkOnly
     *            If true, we are only interested if there is text-info for the given image-data.
     * @return Description of the recognized text.
     * 
     * @throws Exception
     *             If anything fails.
     */
    public String recognizeText(PageId pageId, String languageIso2, boolean checkOnly) throws Exception;

    /**
     * Loads external images.
     * 
     * @param filename
     *            Filename of the file to load.
     * @param type
     *            Type of file.
     * 
     * @return Image-data.
     */
    public byte[] loadImage(String filename, String type) throws Exception;
}
