package de.lanvibex.mybib.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.util.SystemInfo;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Dialog used for color adjustments.
 */
public class ColorAdjustDialog extends JDialog implements ChangeListener {
	private static final long serialVersionUID = 1L;

	/** The log instance for debug, warning and error messages. */
	private static final Log LOG = LogFactory.getLog(ColorAdjustDialog.class);

	/**
	 * Label for brightness; its text is re-read from Messages in stateChanged, so it must exist
	 * before that method first runs.
	 */
	private JLabel brightnessLabel;

	/** Slider for brightness adjustment. */
	private JSlider brightnessSlider;

	/** Label displaying the current brightness value. */
	private JLabel brightnessValue;

	/** Label for contrast. */
	private JLabel contrastLabel;

	/** Slider for contrast adjustment. */
	private JSlider contrastSlider;

	/** Label displaying the current contrast value. */
	private JLabel contrastValue;

	/** Label for saturation. */
	private JLabel saturationLabel;

	/** Slider for saturation adjustment. */
	private JSlider saturationSlider;

	/** Label displaying the current saturation value. */
	private JLabel saturationValue;

	/**
	 * Sets all three sliders back to 0 and applies them; its text is also refreshed in
	 * stateChanged.
	 */
	private JButton resetButton;

	/**
	 * Creates the dialog with sliders for brightness, contrast and saturation.
	 * 
	 * @param frame
	 *            owner frame.
	 * 
	 */
	public ColorAdjustDialog(final JFrame frame) {
		super(frame);

		//
		// dialog
		//
		setTitle(Messages.getString("CAdjustImageDialog.imageColorAdjustment")); //$NON-NLS-1$

		//
		// brightness
		//
		brightnessLabel = new JLabel(Messages.getString("CAdjustImageDialog.brightness")); //$NON-NLS-1$
		// Integer range -10..10 maps to gains -1.0..1.0 in steps of 0.1 after the division by 10.
		brightnessSlider = new JSlider(-10, 10);
		brightnessSlider.setOpaque(false);
		brightnessSlider.setMinorTickSpacing(1);
		brightnessSlider.setMajorTickSpacing(2);
		brightnessSlider.setSnapToTicks(true);
		// Gain index 0 is brightness; multiplying by 10 and casting truncates toward zero, so a
		// gain of 0.35 gives 3 (shown as 0.3), and the slider model clamps values outside -10..10.
		brightnessSlider.setValue((int) (Viewer.getDocumentView().getViewer().getColorGains()[0] * 10));
		// Non-focusable, so the sliders do not take keyboard focus away from the dialog.
		brightnessSlider.setFocusable(false);
		// While dragging, only the label beside the slider changes; the viewer is not touched
		// until release.
		brightnessSlider.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(final MouseEvent e) {
				final float value = ColorAdjustDialog.this.brightnessSlider.getValue() / 10f;
				ColorAdjustDialog.this.brightnessValue.setText(Float.toString(value));
			}
		});
		// Releasing the mouse applies all three sliders at once, not only this one.
		brightnessSlider.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(final MouseEvent e) {
				applyAdjustments();
			}

			@Override
			public void mouseClicked(final MouseEvent e) {
				// do nothing
			}
		});

		//
		// contrast
		//
		contrastLabel = new JLabel(Messages.getString("CAdjustImageDialog.contrast")); //$NON-NLS-1$
		// Range -25..25 maps to contrast gains -2.5..2.5, with major ticks every 0.5.
		contrastSlider = new JSlider(-25, 25);
		contrastSlider.setOpaque(false);
		contrastSlider.setMinorTickSpacing(1);
		contrastSlider.setMajorTickSpacing(5);
		contrastSlider.setSnapToTicks(true);
		// Gain index 1 is read as contrast, scaled by 10 and truncated like brightness.
		contrastSlider.setValue((int) (Viewer.getDocumentView().getViewer().getColorGains()[1] * 10));
		contrastSlider.setFocusable(false);
		contrastSlider.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(final MouseEvent e) {
				final float value = ColorAdjustDialog.this.contrastSlider.getValue() / 10f;
				ColorAdjustDialog.this.contrastValue.setText(Float.toString(value));
			}
		});
		contrastSlider.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(final MouseEvent e) {
				applyAdjustments();
			}

			@Override
			public void mouseClicked(final MouseEvent e) {
				// do nothing
			}
		});

		//
		// saturation
		//
		saturationLabel = new JLabel(Messages.getString("CAdjustImageDialog.saturation")); //$NON-NLS-1$
		// Same range and scaling as contrast; saturation is gain index 2.
		saturationSlider = new JSlider(-25, 25);
		saturationSlider.setOpaque(false);
		saturationSlider.setMinorTickSpacing(1);
		saturationSlider.setMajorTickSpacing(5);
		saturationSlider.setSnapToTicks(true);
		saturationSlider.setValue((int) (Viewer.getDocumentView().getViewer().getColorGains()[2] * 10));
		saturationSlider.setFocusable(false);
		saturationSlider.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(final MouseEvent e) {
				final float value = ColorAdjustDialog.this.saturationSlider.getValue() / 10f;
				ColorAdjustDialog.this.saturationValue.setText(Float.toString(value));
			}
		});
		saturationSlider.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(final MouseEvent e) {
				applyAdjustments();
			}

			@Override
			public void mouseClicked(final MouseEvent e) {
				// do nothing
			}
		});

		//
		// layout
		//
		FormLayout layout = new FormLayout("5dlu, pref, 5dlu, 150dlu:grow, 5dlu, pref, 5dlu", //$NON-NLS-1$
		        "5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu"); //$NON-NLS-1$
		// The grid puts labels in column 2, sliders in the growing column 4 and value labels in
		// column 6, with rows 2, 4, 6 and 8 separated by 5dlu gaps.
		PanelBuilder builder = new PanelBuilder(layout);
		builder.setDefaultDialogBorder();
		CellConstraints cc = new CellConstraints();
		builder.add(brightnessLabel, cc.xy(2, 2));
		builder.add(brightnessSlider, cc.xy(4, 2));
		builder.add(contrastLabel, cc.xy(2, 4));
		builder.add(contrastSlider, cc.xy(4, 4));
		builder.add(saturationLabel, cc.xy(2, 6));
		builder.add(saturationSlider, cc.xy(4, 6));
		// Created after the sliders have their start values, so they show the restored gain, for
		// example 3 shown as "0.3".
		brightnessValue = new JLabel(Float.toString(brightnessSlider.getValue() / 10f));
		builder.add(brightnessValue, cc.xy(6, 2));
		contrastValue = new JLabel(Float.toString(contrastSlider.getValue() / 10f));
		builder.add(contrastValue, cc.xy(6, 4));
		saturationValue = new JLabel(Float.toString(saturationSlider.getValue() / 10f));
		builder.add(saturationValue, cc.xy(6, 6));
		resetButton = new JButton(Messages.getString("CAdjustImageDialog.reset")); //$NON-NLS-1$
		builder.add(resetButton, cc.xy(4, 8));
		// setValue on the sliders triggers no adjustment here, because only mouse listeners are
		// attached, so applyAdjustments must be called explicitly after the reset.
		resetButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				brightnessSlider.setValue(0);
				contrastSlider.setValue(0);
				saturationSlider.setValue(0);

				applyAdjustments();
			}
		});

		//
		// dialog
		//
		setContentPane(builder.getPanel());
		// pack() must come before the position is computed, because that calculation uses
		// getWidth().
		pack();
		final Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// Places the dialog near the top-right corner: on a 1920x1080 screen with a 400-pixel-wide
		// dialog, x = 1824 - 400 = 1424 and y = 54.
		setLocation((int) (dim.width * 0.95 - getWidth()), (int) (dim.height * 0.05));

		//
		// toggle via hotkey
		//
		addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(final KeyEvent e) {
				// do nothing
			}

			@Override
			public void keyPressed(final KeyEvent e) {
				// do nothing
			}

			@Override
			public void keyReleased(final KeyEvent e) {
				// Acts on key release only, and only for Ctrl+I.
				if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_I) {
					toggleVisible();
				}
			}
		});

		//
		// set texts
		//
		Messages.addChangeListener(this);
		// Applies the current texts right away; it must run last, because stateChanged touches
		// every label and the reset button.
		stateChanged(new ChangeEvent(SystemInfo.getLocale()));
	}

	/**
	 * Opens or hides the dialog via hotkey.
	 */
	public synchronized void toggleVisible() {
		// Flips the visibility state, so the same hotkey both opens and hides the dialog.
		setVisible(!isVisible());
	}

	/**
	 * Applies brightness, contrast and saturation adjustments.
	 */
	private void applyAdjustments() {
		// Shows a wait cursor while the viewer applies the new gains, and restores the default
		// cursor afterwards.
		setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// Re-reads all three sliders, so the values sent are consistent, for example slider values
		// -4, 12, 0 give 0.4 less brightness, 1.2 contrast and 0.0 saturation.
		final float brigthness = brightnessSlider.getValue() / 10f;
		brightnessValue.setText(Float.toString(brigthness));

		final float contrast = contrastSlider.getValue() / 10f;
		contrastValue.setText(Float.toString(contrast));

		final float saturation = saturationSlider.getValue() / 10f;
		saturationValue.setText(Float.toString(saturation));

		Viewer.getDocumentView().getViewer().setColorGains(brigthness, contrast, saturation);

		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	@Override
	public void stateChanged(final ChangeEvent e) {
		// Called by Messages on a language change and once from the constructor; it only replaces
		// texts and leaves slider values and gains unchanged.
		setTitle(Messages.getString("CAdjustImageDialog.imageColorAdjustment")); //$NON-NLS-1$

		brightnessLabel.setText(Messages.getString("CAdjustImageDialog.brightness")); //$NON-NLS-1$
		contrastLabel.setText(Messages.getString("CAdjustImageDialog.contrast")); //$NON-NLS-1$
		saturationLabel.setText(Messages.getString("CAdjustImageDialog.saturation")); //$NON-NLS-1$
		resetButton.setText(Messages.getString("CAdjustImageDialog.reset")); //$NON-NLS-1$
	}
}
