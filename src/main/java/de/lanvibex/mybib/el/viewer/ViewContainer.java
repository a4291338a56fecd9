/*
 * Contract for a component that switches between search, result, image and empty views, can go
 * back and reset, and reports view changes to ChangeListeners. ModeChangeEvent carries both the
 * mode before and the mode after a switch, so a listener can react to the transition rather than
 * only to the new state.
 */
package de.lanvibex.mybib.el.viewer;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public interface ViewContainer {
	public enum Mode { SEARCH, RESULT, IMAGE, EMPTY }

	public static class ModeChangeEvent extends ChangeEvent {
		private static final long serialVersionUID = 1L;

		private Mode oldMode;
		private Mode newMode;

		public ModeChangeEvent(Object source, Mode oldMode, Mode newMode) {
			super(source);

			this.oldMode = oldMode;
			this.newMode = newMode;
		}

		public Mode getOldMode() {
			return this.oldMode;
		}

		public Mode getNewMode() {
			return this.newMode;
		}
	}

	public JComponent getComponent();

	public Mode getMode();

	public void showImage();

	public void showResult();

	public void showSearch();
	
	public void showEmpty();

	public void goBack();

	public void reset();

	public void showSimpleSearch();

	public void showExtendedSearch();

	public void addChangeListener(ChangeListener listener);

	public void removeChangeListener(ChangeListener listener);
}
