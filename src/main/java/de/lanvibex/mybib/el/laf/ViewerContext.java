package de.lanvibex.mybib.el.laf;

/**
 * Module giving the viewer its theme, the container that hosts the views, and a renderer bound to
 * an image viewer panel.
 */
public interface ViewerContext extends de.lanvibex.mybib.plugin.Module
{
	/**
	 * Returns a UI theme.
	 *  
	 * @return theme instance
	 */
	public ThemeResources getTheme();
	
	/**
	 * Returns the container to be used as host for different views.
	 * 
	 * @return view container
	 */
	public de.lanvibex.mybib.el.viewer.ViewContainer getContentView();
	
	/**
	 * Returns a renderer object for displaying images.
	 * 
	 * @param editorClient client side image editor
	 * 
	 * @return renderer object 
	 */
	public de.lanvibex.mybib.el.pageview.PageNavigator createRenderer(de.lanvibex.mybib.el.pageview.ImageViewerPanel editorClient);
}
