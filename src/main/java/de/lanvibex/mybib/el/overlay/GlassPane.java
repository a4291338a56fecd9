package de.lanvibex.mybib.el.overlay;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Glass pane laid over a frame while the viewer is busy: it blocks the input to
 * the content pane and shows a wait cursor, while the menu bar stays usable.
 */
public class GlassPane extends JComponent
{
	private static final long serialVersionUID = 1L;

	/** The menu bar whose events are passed on. */
	private JMenuBar menuBar;

	/** The content pane covered by this glass pane. */
	private Container contentPane;

	/**
	 * Creates the glass pane.
	 *
	 * @param menuBar menu bar that keeps receiving the mouse events
	 * @param contentPane content pane whose input is blocked
	 */
	public GlassPane(JMenuBar menuBar, Container contentPane)
	{
		this.menuBar = menuBar;
		this.contentPane = contentPane;

		MouseInputAdapter listener = new MouseInputAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				redispatch(e);
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				redispatch(e);
			}

			@Override
			public void mouseClicked(MouseEvent e)
			{
				redispatch(e);
			}

			@Override
			public void mouseMoved(MouseEvent e)
			{
				redispatch(e);
			}

			@Override
			public void mouseDragged(MouseEvent e)
			{
				redispatch(e);
			}
		};
		addMouseListener(listener);
		addMouseMotionListener(listener);

		// swallow the keys typed while busy
		addKeyListener(new KeyAdapter()
		{
		});

		setOpaque(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		super.setVisible(false);
	}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if (visible)
		{
			setFocusable(true);
			requestFocusInWindow();
		}
		else
		{
			setFocusable(false);
		}
		if (contentPane != null)
		{
			contentPane.setCursor(visible ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
		}
	}

	/**
	 * Passes a mouse event on to the menu bar if it happened over the menu bar;
	 * other events are consumed.
	 */
	private void redispatch(MouseEvent e)
	{
		if (menuBar == null || !menuBar.isShowing())
		{
			e.consume();
			return;
		}

		Point glassPoint = e.getPoint();
		Point menuPoint = SwingUtilities.convertPoint(this, glassPoint, menuBar);
		if (menuPoint.y < 0 || menuPoint.y >= menuBar.getHeight())
		{
			e.consume();
			return;
		}

		Component target = SwingUtilities.getDeepestComponentAt(menuBar, menuPoint.x, menuPoint.y);
		if (target == null)
		{
			e.consume();
			return;
		}

		Point targetPoint = SwingUtilities.convertPoint(this, glassPoint, target);
		target.dispatchEvent(new MouseEvent(target, e.getID(), e.getWhen(), e.getModifiersEx(),
				targetPoint.x, targetPoint.y, e.getClickCount(), e.isPopupTrigger(), e.getButton()));
	}
}
