package de.lanvibex.mybib.el.ui;

/**
 * A tree node that loads its children lazily: expand() when the tree
 * expands it, refresh() to load them again.
 */
public interface Expandable {

	/**
	 * Loads the children of the node (if not loaded yet).
	 */
	void expand();

	/**
	 * Loads the children of the node again.
	 */
	void refresh();
}
