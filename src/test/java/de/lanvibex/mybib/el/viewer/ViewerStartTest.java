/*
 * Starts the viewer through ViewerHarness. It then checks that the license-viewer preference under
 * the viewer's node reads "true" and that the main frame shows a button whose text contains the
 * localized browse label.
 */
package de.lanvibex.mybib.el.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.prefs.Preferences;

import javax.swing.AbstractButton;

import org.junit.Test;

public class ViewerStartTest {

	@Test
	public void afterAcceptTheMainWindowShowsTheSearchPage() throws Exception {
		ViewerHarness.start();

		assertEquals("true", Preferences.userRoot().node("/lanvibex/mybib/el/viewer").get("license-viewer", null));
		AbstractButton browse = ViewerHarness.onEdt(() -> ViewerHarness.find(Viewer.getMainFrame(), AbstractButton.class,
				b -> b.isShowing() && b.getText() != null && b.getText().contains(Messages.getString("CMainPanel.browse"))));
		assertTrue(browse != null);
	}
}
