package de.lanvibex.mybib.util;

import java.awt.Image;
import java.io.Serializable;

import javax.swing.ImageIcon;

/**
 * class ImageData -
 * <p/>
 * Holds the bytes of an image together with its mime type and either
 * a scale factor or the width and height it was scaled to.
 */
public class ImageData implements Serializable {

	private static final long serialVersionUID = 1L;
	private byte[] m_data;
	private String m_mimeType;
	private float m_fScaleFactor = 1.0f;
	private int width;
	private int height;
	private Image img = null;

	/**
	 * Width and height stay 0 with this constructor.
	 */
	public ImageData(String mimeType, byte[] data, float scaleFactor) {
		m_mimeType = mimeType;
		m_data = data;
		m_fScaleFactor = scaleFactor;
	}

	/**
	 * The scale factor stays 1.0 with this constructor. The data array is kept as passed, not
	 * copied, so later changes by the caller show up here.
	 */
	public ImageData(String mimeType, byte[] data, int width, int height) {
		m_mimeType = mimeType;
		m_data = data;
		this.width = width;
		this.height = height;
	}

	public String getMimeType() {
		return m_mimeType;
	}

	public byte[] getData() {
		return m_data;
	}

	public float getScaleFactor() {
		return m_fScaleFactor;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	//TODO if null, these images are created each time the ImageData is used as ImageIcon (bad!)
	public synchronized Image getImage() {
		if (img == null) {
			return new ImageIcon(getData()).getImage();
		} else {
			return img;
		}
	}
}
