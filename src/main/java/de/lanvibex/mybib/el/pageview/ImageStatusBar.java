/*
 * ImageStatusBar shows four caption and value label pairs (image size, coordinate, zoom, rotation)
 * in a JGoodies form, beneath a thin separator line. The constructor builds the layout with
 * caption and value colours from the viewer theme, then registers with Messages for change events.
 * Each setter stores its value and writes it as bold HTML into the matching value label. When a
 * Locale change arrives, stateChanged reloads the translated captions and passes the stored values
 * back through the setters, so locale-dependent value text is rebuilt too.
 */
package de.lanvibex.mybib.el.pageview;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements a status bar.
 */
public class ImageStatusBar implements StatusBarView, ChangeListener {
	private static final Log LOG = LogFactory.getLog(ImageStatusBar.class);

	private JPanel panel = new JPanel();

	private PanelBuilder panelBuilder;

	private JLabel sizeLabel = new JLabel();

	private JLabel coordinateLabel = new JLabel();

	private JLabel zoomLabel = new JLabel();

	private JLabel rotationLabel = new JLabel();

	private JLabel sizeValueLabel = new JLabel();

	private JLabel coordinateValueLabel = new JLabel();

	private JLabel zoomValueLabel = new JLabel();

	private JLabel rotationValueLabel = new JLabel();

	/**
	 * The last values given to the setters, kept so stateChanged can render them again. If the
	 * locale changes before any setter runs, the zero defaults show as [0,0], (0,0), 0% and 0
	 * degrees.
	 */
	private Dimension imageSize = new Dimension(0, 0);

	private Point coordinate = new Point(0, 0);

	private int rotation = 0;

	private int zoom = 0;

	private Color captionColor = Color.BLACK;

	private Color valueColor = Color.BLACK;

	/**
	 * Creates an initialized ImageStatusBar.
	 */
	public ImageStatusBar(final ImageViewerPanel viewerController) {
		// Setup panel
		getPanel().setName("imagestatusbar");
		getPanel().setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		getPanel().setBackground(Color.white);
		getPanel().setFocusable(false);

		// Build status bar
		buildLayout();

		// Make visible
		getPanel().setVisible(true);

		// Register as message listener
		Messages.addChangeListener(this);
	}

	/**
	 * Returns the panel.
	 */
	@Override
	public JPanel getPanel() {
		return panel;
	}

	/**
	 * Builds the layout of the status bar.
	 */
	private void buildLayout() {
		// Create layout
		final FormLayout layout = new FormLayout("0dlu, " + "pref, 5dlu, " + "pref, 5dlu, " + "pref, 5dlu, " + "max(pref;70dlu), 5dlu, "
				+ "pref, 5dlu, " + "pref, 5dlu, " + "pref, 5dlu, " + "pref, 5dlu, " + "pref:grow", //$NON-NLS-1$
				"3dlu, " + "center:pref, 3dlu, " + "pref"); //$NON-NLS-1$

		// The builder places components straight into getPanel() under this layout. The single
		// CellConstraints object is reset by each xy or xywh call.
		panelBuilder = new PanelBuilder(layout, getPanel());
		final CellConstraints constraints = new CellConstraints();

		// Retrieve current theme
		captionColor = Viewer.getTheme().getCaptionColor();
		// Theme colours are read only here; stateChanged redoes text, not colours.
		valueColor = Viewer.getTheme().getValueColor();

		sizeLabel.setForeground(captionColor);
		sizeValueLabel.setForeground(valueColor);
		coordinateLabel.setForeground(captionColor);
		coordinateValueLabel.setForeground(valueColor);
		zoomLabel.setForeground(captionColor);
		zoomValueLabel.setForeground(valueColor);
		rotationLabel.setForeground(captionColor);
		rotationValueLabel.setForeground(valueColor);

		// Set labels
		sizeLabel.setText(Messages.getString("CImageStatusBar.size") + ":");
		coordinateLabel.setText(Messages.getString("CImageStatusBar.coordinate") + ":");
		// The zoom caption is a literal, not a Messages lookup, so it is the same in every locale.
		zoomLabel.setText("Zoom:");
		rotationLabel.setText(Messages.getString("CImageStatusBar.rotation") + ":");

		// Add status bar content
		final JPanel spacePanel = new JPanel();

		// A panel one pixel high, filled with the theme's line colour, spans columns 1 to 10 of
		// row 2. It draws a line above the labels in row 4.
		spacePanel.setBackground(Viewer.getTheme().getLineColor());
		spacePanel.setPreferredSize(new Dimension(10, 1));
		panelBuilder.add(spacePanel, constraints.xywh(1, 2, 10, 1));
		// Captions go in columns 2, 6, 10 and 14, with their values in 4, 8, 12 and 16; the odd
		// columns are 5dlu gaps. Column 8 is at least 70dlu wide, and the final column grows to
		// take any extra width.
		panelBuilder.add(sizeLabel, constraints.xy(2, 4));
		panelBuilder.add(sizeValueLabel, constraints.xy(4, 4));
		panelBuilder.add(coordinateLabel, constraints.xy(6, 4));
		panelBuilder.add(coordinateValueLabel, constraints.xy(8, 4));
		panelBuilder.add(zoomLabel, constraints.xy(10, 4));
		panelBuilder.add(zoomValueLabel, constraints.xy(12, 4));
		panelBuilder.add(rotationLabel, constraints.xy(14, 4));
		panelBuilder.add(rotationValueLabel, constraints.xy(16, 4));
	}

	/**
	 * Sets the size of the image view.
	 *
	 * @param size Size of the image view
	 */
	@Override
	public void setImageSize(final Dimension size) {
		imageSize = size;
		// For example, 800x600 is shown as [800,600]. The size object is stored as given, not
		// copied.
		sizeValueLabel.setText("<html><b>[" + size.width + "," + size.height + "]</b></html>");
	}

	/**
	 * Sets the coordinate of the image view.
	 *
	 * @param coordinate View coordinate
	 */
	@Override
	public void setCoordinate(final Point coordinate) {
		this.coordinate = coordinate;
		// For example, the point (12,34) is shown as (12,34).
		coordinateValueLabel.setText("<html><b>(" + coordinate.x + "," + coordinate.y + ")" + "</b></html>");
	}

	/**
	 * Sets the rotation of the image view.
	 *
	 * @param rotation Angle in degree
	 */
	@Override
	public void setRotation(final int rotation) {
		this.rotation = rotation;
		// The degree unit is looked up on every call, so calling this again after a locale change
		// translates it.
		rotationValueLabel.setText("<html><b>" + rotation + " " + Messages.getString("CImageStatusBar.degree") + "</b></html>");
	}

	/**
	 * Sets the zoom of the image view.
	 *
	 * @param zoom Zoom in [%]
	 */
	@Override
	public void setZoom(final int zoom) {
		this.zoom = zoom;
		// For example, 150 is shown as 150%.
		zoomValueLabel.setText("<html><b>" + zoom + "%</b></html>");
	}

	/**
	 * ChangeListener implementation.
	 */
	@Override
	public void stateChanged(final ChangeEvent event) {
		// Update widget labels
		if (event.getSource() instanceof Locale) {
			// Only events whose source is a Locale do anything; all other change events are
			// ignored.
			sizeLabel.setText(Messages.getString("CImageStatusBar.size") + ":");
			coordinateLabel.setText(Messages.getString("CImageStatusBar.coordinate") + ":");
			zoomLabel.setText("Zoom:");
			rotationLabel.setText(Messages.getString("CImageStatusBar.rotation") + ":");
			// Pass the stored values back through the setters so the translated rotation unit is
			// applied.
			setImageSize(imageSize);
			setCoordinate(coordinate);
			setRotation(rotation);
			setZoom(zoom);
		}
	}
}
