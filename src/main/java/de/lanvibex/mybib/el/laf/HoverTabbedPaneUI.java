/*
 * Extends the Metal tabbed-pane UI so that the tab under the mouse cursor is filled in a hover
 * colour. installUI adds a motion listener and an exit listener that both feed updateHoverTab,
 * which records the hovered tab in hoverIndex and repaints. paintTabBackground then reads
 * hoverIndex when it chooses the fill colour. The selected tab is never painted in the hover
 * colour, so hovering only changes unselected tabs.
 */
package de.lanvibex.mybib.el.laf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

/**
 *
 * Apply a highlight to tabs if the mouse cursor is hovering over them.
 *
 **/
public class HoverTabbedPaneUI extends MetalTabbedPaneUI
{
	Color selectedColor = null;
	Color backgroundColor = null;
	Color hoverColor = null;
	
	/**
	 * Index of the tab under the cursor, or -1 when the cursor is over no tab or has left the
	 * pane.
	 */
	int hoverIndex = -1;
	
	public HoverTabbedPaneUI(ThemeResources theme)
	{
		// This writes into the global UIManager defaults, so it affects other components that read
		// this key, not only this pane.
		UIManager.put("TabbedPane.selectedForeground", Color.white);
		
		this.selectedColor = theme.selectionColor();
		this.backgroundColor = theme.baseColor();
		this.hoverColor = theme.hoverColor();
	}
	
	@Override
    public void installUI(final JComponent component)
    {
        component.addMouseMotionListener(new MouseMotionAdapter()
        {
            @Override
			public void mouseMoved(MouseEvent e)
            {
                updateHoverTab(e.getPoint());
            }
        });

        component.addMouseListener(new MouseAdapter()
        {
            @Override
			public void mouseExited(MouseEvent e)
            {
                updateHoverTab(null);
            }
        });

        super.installUI(component);
    }

    /**
     * Scans the tab bounds in index order and takes the first tab that contains the point; a null
     * point (mouse exit) or a point outside every tab resets hoverIndex to -1, and either way the
     * whole pane repaints.
     */
    protected void updateHoverTab(Point pt)
    {
        boolean found = false;
        
        if (pt != null)
        {
            for(int i = 0; i < tabPane.getTabCount(); i++)
            {
                if (tabPane.getBoundsAt(i).contains(pt))
                {
                    found = true;
                    hoverIndex = i;
                    tabPane.repaint();
                    break;
                }
            }
        }

        if (found == false)
        {
            hoverIndex = -1;
            tabPane.repaint();
        }
    }
    
    @Override
    protected void installDefaults()
    {
        super.installDefaults();
    }   
    
    /**
     * Use selection background for the selected tab area.
     */
    @Override
    protected void paintTabBackground(
        Graphics g, 
        int tabPlacement, 
        int tabIndex, 
        int x, 
        int y, 
        int w, 
        int h, 
        boolean isSelected)
    {
        // je nach Selektion des Tabs ...
        g.setColor((isSelected && (selectedColor != null)) ? selectedColor : backgroundColor);
        
        // Befindet sich die Maus ueber dem Tab, dann Hover-Farbe verwenden
        if ((tabIndex == hoverIndex) && (!isSelected))
        {
            g.setColor(hoverColor);
        }

        // Each case fills two rectangles whose union leaves one corner of the tab bare; for a TOP
        // tab at x=0, y=0, w=60, h=20 the fills cover x 4..59 for y 2..19 and x 2..3 for y 5..19,
        // leaving x 0..1 and the top of x 2..3 unfilled.
        if (tabPane.getComponentOrientation().isLeftToRight())
        {
            switch (tabPlacement)
            {
            case LEFT:
                g.fillRect(x + 5, y + 1, w - 5, h - 1);
                g.fillRect(x + 2, y + 4, 3, h - 4);
                break;
            case BOTTOM:
                g.fillRect(x + 2, y, w - 2, h - 4);
                g.fillRect(x + 5, y + (h - 1) - 3, w - 5, 3);
                break;
            case RIGHT:
                g.fillRect(x, y + 1, w - 4, h - 1);
                g.fillRect(x + (w - 1) - 3, y + 5, 3, h - 5);
                break;
            case TOP:
            default:
                g.fillRect(x + 4, y + 2, w - 1 - 3, h - 1 - 1);
                g.fillRect(x + 2, y + 5, 2, h - 5);
            }
        }
        else
        {
            // Right-to-left layouts mirror the TOP fills so that the bare corner sits at the
            // right-hand end; LEFT is painted exactly as in left-to-right.
            switch (tabPlacement)
            {
            case LEFT:
                g.fillRect(x + 5, y + 1, w - 5, h - 1);
                g.fillRect(x + 2, y + 4, 3, h - 4);
                break;
            case BOTTOM:
                g.fillRect(x, y, w - 5, h - 1);
                g.fillRect(x + (w - 1) - 4, y, 4, h - 5);
                g.fillRect(x + (w - 1) - 4, y + (h - 1) - 4, 2, 2);
                break;
            case RIGHT:
                g.fillRect(x + 1, y + 1, w - 5, h - 1);
                g.fillRect(x + (w - 1) - 3, y + 5, 3, h - 5);
                break;
            case TOP:
            default:
                g.fillRect(x, y + 2, w - 1 - 3, h - 1 - 1);
                g.fillRect(x + (w - 1) - 3, y + 4, 3, h - 4);
            }
        }
    }    
}
