package de.lanvibex.mybib.el.documentservice;

import de.lanvibex.mybib.el.entity.EntityData;

import java.awt.Color;

/**
 * Text block.
 */
public class TextBlock {
	
	/**
	 * Block X.
	 */
	private int posX=0;
	
	/**
	 * Block Y.
	 */
	private int posY=0;
	
	/**
	 * Block width.
	 */
	private int width=0;
	
	/**
	 * Block height.
	 */
	private int height=0;
	
	/**
	 * Text.
	 */
	private String text;
	
	/**
	 * Color.
	 */
	private Color color;
	
	/**
	 * Style.
	 */
	private EntityData style;
	
	/**
	 * Text block.
	 * @param text
	 * @param posX
	 * @param posY
	 * @param width
	 * @param height
	 * @param color
	 */
	public TextBlock(String text,int posX,int posY,int width,int height,Color color) {
		// This constructor leaves style null, so getStyle then returns null.
		this.text=text;
		this.posX=posX;
		this.posY=posY;
		this.width=width;
		this.height=height;
		this.color=color;
		}
	
	/**
	 * Text block.
	 * @param text
	 * @param posX
	 * @param posY
	 * @param width
	 * @param height
	 * @param color
	 * @param style
	 */
	public TextBlock(String text,int posX,int posY,int width,int height,Color color,EntityData style) {
		this.text=text;
		this.posX=posX;
		this.posY=posY;
		this.width=width;
		this.height=height;
		this.color=color;
		this.style=style;
		}
	
	// Hash code
	
	@Override
	public int hashCode() {
		// Uses the same four geometry fields that equals compares, so equal blocks always hash
		// alike. Example: a block at (10,20) sized 30x40 hashes to 100, the same as one at (40,30)
		// sized 20x10. An overflowing sum only wraps around.
		return posX + posY + width + height;
		}
	
	// Equals

	@Override
	public boolean equals(Object object) {
		// Text, color and style are ignored, so two blocks with the same position and size are
		// equal. instanceof is false for null, so equals(null) returns false.
		if(object instanceof TextBlock) {
			TextBlock textBlock=(TextBlock)object;
			return (posX==textBlock.posX && posY==textBlock.posY && width==textBlock.width && height==textBlock.height);
			}
		
		return false;
		}
	
	// Getter
	
	public int getX() {
		return posX;
		}
	
	public int getY() {
		return posY;
		}
	
	public int getWidth() {
		return width;
		}
	
	public int getHeight() {
		return height;
		}
	
	public String getText() {
		return text;
		}
	
	public Color getColor() {
		return color;
		}
	
	public EntityData getStyle() {
		return style;
		}
	}
