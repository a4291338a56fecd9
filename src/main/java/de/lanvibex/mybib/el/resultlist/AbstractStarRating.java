/*
 * Base for search results that show a star rating and a thumbnail. A static block reads the
 * thumbnail size and quality from settings once, when the class loads. createStarRating returns a
 * holder that lays out five star icons each time resetToLabel is called. putVariable fills a text
 * map but skips null values.
 */
package de.lanvibex.mybib.el.resultlist;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.el.form.LayoutBuilder.ComponentHolder;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractStarRating implements SearchResult {
	private static final Log LOG = LogFactory.getLog(AbstractStarRating.class);
	protected static ImageIcon starFull = new ImageIcon(Viewer.class.getResource("star.png"));
	protected static ImageIcon starHalf = new ImageIcon(Viewer.class.getResource("star_half_gray.png"));
	protected static ImageIcon starEmpty = new ImageIcon(Viewer.class.getResource("star_gray.png"));
	protected static int thumbWidth = 0;
	protected static int thumbHeight = 0;
	protected static float thumbQuality = 0;
	static {
		try {
			// The plugin-specific key is tried first, with the general thumbnail key as its
			// fallback. The value has the form WIDTHxHEIGHT, so "80x160" gives width 80 and height
			// 160.
			String thumbScale = Settings.getString("el.viewer.plugin.neutral.resultlist.thumbnail.scale",
					Settings.getString("el.viewer.thumbnail.scale", "80x160"));

			// A value without an x cannot be split into two numbers, so the default replaces it.
			if (!thumbScale.contains("x")) {
				thumbScale = "80x160";
			}

			String[] scale = thumbScale.split("x");
			thumbWidth = Integer.parseInt(scale[0]);
			thumbHeight = Integer.parseInt(scale[1]);
			thumbQuality = Settings.getFloat("el.viewer.plugin.neutral.resultlist.thumbnail.quality",
					Settings.getFloat("el.viewer.thumbnail.quality", 0.7f));
		} // try
		catch (Exception ex) {
			// On a parse failure, the fields keep whatever was set before the exception: "80x"
			// sets width 80 but leaves height and quality at 0.
			LOG.warn("", ex);
		} // catch
	}

	/**
	 * @param rating
	 *            rating value between 0 and 1 (0% = 0 stars, 100% = 5 stars)
	 * @return a holder building the star panel
	 */
	protected ComponentHolder createStarRating(final float rating) {
		return new ComponentHolder() {
			@Override
			public void resetToLabel() {
				CellConstraints cc = new CellConstraints();
				FormLayout layout = new FormLayout("10px, 10px, 10px, 10px, 10px, 0px, 0px", "pref");
				PanelBuilder builderRating = new PanelBuilder(layout);

				int maxRate = 5;
				float maxrate = maxRate;
				int column = 1;
				// Worked through: rating 0.5 gives x = 2.6, so columns 1 and 2 get full stars.
				// Column 3 gets a half star because 2.6 - 2 = 0.6 exceeds 0.5, and columns 4 and 5
				// get empty ones. Rating 0.45 gives x = 2.35, which yields two full stars and no
				// half star.
				float x = (maxrate * rating) + 0.1f;

				while (column < x) {
					builderRating.add(new JLabel(starFull), cc.xy(column, 1));
					column++;
				}

				if (x - (column - 1) > 0.5) {
					builderRating.add(new JLabel(starHalf), cc.xy(column, 1));
					column++;
				}

				// Remaining columns up to five get empty stars, so for a rating from 0 to 1 all
				// five cells are filled; rating 1 gives x = 5.1 and five full stars.
				while (column <= maxRate) {
					builderRating.add(new JLabel(starEmpty), cc.xy(column, 1, "left, bottom"));
					column++;
				}

				builderRating.getPanel().setAlignmentX(JLabel.LEFT_ALIGNMENT);
				setComponent(builderRating.getPanel());
			}
		};
	}

	/**
	 * sets the value if not null, produces a warning and does not set the value if null
	 * 
	 * @param map
	 *            storage map
	 * @param key
	 *            name of value
	 * @param value
	 *            value to store
	 */
	protected void putVariable(Map<String, String> map, String key, String value) {
		// Null values are logged and skipped, so this method never puts a null value into the map.
		if (value != null) {
			map.put(key, value);
		} else {
			LOG.warn("variable " + key + " not set");
		}
	}
}
