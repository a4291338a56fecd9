/*
 * A button with no filled content that draws its border as an open polyline: left, top and right
 * sides with no bottom edge, and one top corner cut diagonally as its ButtonMode chooses.
 */
package de.lanvibex.mybib.el.look;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

public class ModeToggleButton extends JButton {
	
	Dimension dim = null;
	ButtonMode mode 	= ButtonMode.SIMPLE;

		public ModeToggleButton(String text, ButtonMode mode) {
			super(text);
			this.setContentAreaFilled(false);
			this.setFocusPainted(false);
			this.mode = mode;
			dim = this.getSize();
		}

		
		
		@Override
		protected void paintBorder(Graphics graphics) {
			 Graphics2D g2d = (Graphics2D)graphics;    
			 g2d.setRenderingHints(new RenderingHints(
						RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON));			 

			 g2d.setColor(new Color(200,200,200));
			 // outline with a cut corner: top right for simple, top left for advanced
			 int[] x = new int[] {0, 0, getSize().width-10, getSize().width-1, getSize().width-1};
			 int[] y = new int[] {getSize().height-1, 0, 0, 10, getSize().height-1};
			 // Any mode other than ADVANCED gets the SIMPLE shape; at width 100 the SIMPLE cut
			 // runs from (90,0) to (99,10), the ADVANCED one from (0,10) to (10,0).
			 if(mode.equals(ButtonMode.ADVANCED)) {
				 x = new int[] {0, 0, 10, getSize().width-1, getSize().width-1};
				 y = new int[] {getSize().height-1, 10, 0, 0, getSize().height-1};				 
			 }
			 g2d.drawPolyline(x,
					 		  y,
					 		  x.length);
		}		
		
		enum ButtonMode {
			SIMPLE,
			ADVANCED,
		}

	}
