package de.lanvibex.mybib.entity.dialog;

import java.awt.Color;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Tooltip window of the entity viewer: shows a line of HTML at a screen position.
 */
public class EntityTooltip
{
    private JWindow window;
    private JLabel label = new JLabel();

    public EntityTooltip()
    {
        label.setOpaque(true);
        label.setBackground(new Color(255, 255, 225));
        label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                                                           BorderFactory.createEmptyBorder(2, 4, 2, 4)));
    }

    /**
     * Shows the HTML at the screen position; show(null, null) hides the tooltip.
     */
    public void show(Point screen, String html)
    {
        if (screen == null || html == null)
        {
            if (window != null)
            {
                window.setVisible(false);
            }
            return;
        }
        if (window == null)
        {
            window = new JWindow();
            window.setFocusableWindowState(false);
            window.getContentPane().add(label);
        }
        label.setText(html);
        window.pack();
        window.setLocation(screen);
        window.setVisible(true);
    }
}
