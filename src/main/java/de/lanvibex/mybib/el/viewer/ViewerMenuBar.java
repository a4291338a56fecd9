/*
 * Builds the viewer's menu bar and routes each menu command to a public handler method on this
 * object. The constructor reads Settings once to decide which items exist, wires every item with
 * an action command, lays the top-level menus into a JGoodies FormLayout row, and registers for
 * language and content-mode changes. actionPerformed looks up the handler whose name equals the
 * command by reflection, so command strings and method names must match exactly. stateChanged sets
 * all visible texts from Messages, both once at the end of the constructor and on each later
 * Messages change event.
 */
package de.lanvibex.mybib.el.viewer;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.util.ResourceReader;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.SystemInfo;
import de.lanvibex.mybib.plugin.ServiceLocator;
import de.lanvibex.mybib.el.access.ObjectAccessException;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.laf.MenuProvider;
import de.lanvibex.mybib.el.laf.WindowFactory;
import de.lanvibex.mybib.el.locator.InvalidSessionException;
import de.lanvibex.mybib.el.pageview.ViewerControl.ZoomMode;
import de.lanvibex.mybib.el.print.PrintDialog;
import de.lanvibex.mybib.el.storage.StreamUtil;
import de.lanvibex.mybib.cache.DialogHelper;
import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.dialogs.AboutDialog;
import de.lanvibex.mybib.dialogs.ColorAdjustDialog;
import de.lanvibex.mybib.dialogs.HelpDialog;
import de.lanvibex.mybib.dialogs.LanguageDialog;
import de.lanvibex.mybib.dialogs.LicenseDialog;
import de.lanvibex.mybib.dialogs.RegistrationDialog;
import de.lanvibex.mybib.dialogs.SystemInfoBox;
import de.lanvibex.mybib.el.entity.EntityListDialog;
import de.lanvibex.mybib.entity.dialog.LinkListDialog;
import de.lanvibex.mybib.el.viewer.Viewer.ViewMode;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Serves as the single ActionListener for the fixed menu items and as the ChangeListener
 * registered with Messages; the menus themselves are exposed through getMenuBar.
 */
public class ViewerMenuBar implements ActionListener, ChangeListener {

	private static final Log LOG = LogFactory.getLog(ViewerMenuBar.class);

	private JMenuBar				menuBar							= new JMenuBar();

	private JMenu					fileMenu						= new JMenu();
	private JMenuItem				openFileItem					= new JMenuItem();
	private JMenuItem				homePageItem					= new JMenuItem();
	private JMenuItem				printItem						= new JMenuItem();
	private JMenuItem				exitItem						= new JMenuItem();

	private JMenu					languageMenu					= new JMenu();

	private JMenu					viewMenu						= new JMenu();
	private JMenuItem				rotateLeftItem					= new JMenuItem();
	private JMenuItem				rotateRightItem					= new JMenuItem();
	private JCheckBoxMenuItem		originalSizeItem				= new JCheckBoxMenuItem();
	private JCheckBoxMenuItem		pageWidthItem					= new JCheckBoxMenuItem();
	private JCheckBoxMenuItem		pageFitItem						= new JCheckBoxMenuItem();
	private JCheckBoxMenuItem		greyScaleItem					= new JCheckBoxMenuItem();
	private JCheckBoxMenuItem		articleBoxesItem				= new JCheckBoxMenuItem();
	private JCheckBoxMenuItem		nerBoxesItem					= new JCheckBoxMenuItem();
	private JCheckBoxMenuItem		statusBarItem					= new JCheckBoxMenuItem();
	private JMenuItem			 	imageSettingsItem				= new JMenuItem();
	private ColorAdjustDialog imageSettingsDialog					= null;

	private JMenu					toolsMenu						= new JMenu();
	private JMenuItem				entityListItem					= new JMenuItem();
	private JMenuItem				entityLinkListItem				= new JMenuItem();

	private JMenu					helpMenu						= new JMenu();
	private JMenuItem				keyboardShortcutItem			= new JMenuItem();
	private JMenuItem				systemInfoItem					= new JMenuItem();
	private JMenuItem				licenseItem						= new JMenuItem();
	private JMenuItem				changeLicenseKeyItem			= new JMenuItem();
	private JMenuItem				registerItem					= new JMenuItem();
	private JMenuItem				aboutItem						= new JMenuItem();

	/**
	 * Holds the WindowFactory service looked up in the constructor; when it is null the Tools menu
	 * gets no items and is left out of the bar.
	 */
	private WindowFactory				entityLookup					= null;

	/**
	 * These three flags are read from Settings once in the constructor and decide which menus and
	 * items are built, so changing the settings later has no effect on an existing bar.
	 */
	private boolean					showLanguageMenu				= false;
	private boolean					nerMode							= false;
	private boolean					articleMode						= false;

	Properties props;

	public ViewerMenuBar(Properties props) {

		// This writes a global UIManager default, so it affects disabled menu items created
		// anywhere afterwards, not only in this bar.
		UIManager.put("MenuItem.disabledForeground", new Color(200, 200, 200));

		menuBar.setBorder(null);

		this.props = props;
		this.showLanguageMenu = Settings.getBoolean("el.viewer.menu.language.setting", true);
		this.nerMode 	 		= Settings.getBoolean("el.viewer.mode.ner", false);
		this.articleMode 		= Settings.getBoolean("el.viewer.mode.article", false);

		openFileItem.addActionListener(this);
		openFileItem.setActionCommand("menuOpenFile");
		fileMenu.add(openFileItem);

		// Items are created for every feature, but the home-page and print entries are added to
		// the File menu only when their settings are on; their separators come with them, so a
		// disabled feature leaves no stray separator.
		if (Settings.getBoolean("el.viewer.search.enabled", false)) {
			homePageItem.addActionListener(this);
			homePageItem.setActionCommand("menuShowHomePage");
			homePageItem.setAccelerator(KeyStroke.getKeyStroke("ctrl H"));
			fileMenu.add(homePageItem);
			fileMenu.addSeparator();
		}

		if (Settings.getBoolean("el.viewer.print.enabled", false)) {
			printItem.addActionListener(this);
			printItem.setActionCommand("menuPrint");
			printItem.setAccelerator(KeyStroke.getKeyStroke("ctrl P"));
			fileMenu.add(printItem);
			fileMenu.addSeparator();
		}

		// Unlike the other shortcuts, which use KeyStroke strings, Ctrl+Q is built from key code
		// and modifier constants.
		exitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_MASK));
		exitItem.addActionListener(this);
		exitItem.setActionCommand("menuExitProgram");
		fileMenu.add(exitItem);

		if (showLanguageMenu) {
			String lang = SystemInfo.getLocale().getLanguage();
			// Options are keyed by language code, so a duplicate code keeps only one entry; if
			// Messages also lists "en", its display name replaces the built-in one put here.
			Map<String,LanguageOption> options = new Hashtable<String,LanguageOption>();
			Set<String> languages = Messages.getLanguages();
			String enDisplay = new Locale("en").getDisplayLanguage(new Locale("en"));
			// Upper-cases only the first character of the display name, for example "english"
			// becomes "English"; the rest of the string is kept as returned.
			enDisplay = enDisplay.substring(0, 1).toUpperCase() + enDisplay.substring(1);
			options.put("en", new LanguageOption("en", enDisplay));
			for (String curLang : languages) {
				String display = Messages.getString("CLanguagePack.languageDisplayName." + curLang);
				options.put(curLang, new LanguageOption(curLang, display));
			}

			// The Hashtable has no stable order, so the codes are sorted to give a fixed menu
			// order by code, for example "de" before "en" before "fr".
			List<String> langOptions = new ArrayList<String>(options.keySet());
			Collections.sort(langOptions);
			for (String option : langOptions) {
				final LanguageOption languageOption = options.get(option);
				final JCheckBoxMenuItem languageItem = new JCheckBoxMenuItem(languageOption.display);
				// Compares codes case-insensitively with the current SystemInfo locale so exactly
				// the active language starts checked.
				if (languageOption.lang.equalsIgnoreCase(SystemInfo.getLocale().getLanguage())) {
					languageItem.setSelected(true);
				}
				languageItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						// Clicking a check box item toggles it off, so clicking the already active
						// language just re-checks it and returns without touching the locale.
						if (SystemInfo.getLocale().getLanguage().equalsIgnoreCase(languageOption.lang)) {
							languageItem.setSelected(true);
							return;
						} else {
							// Clears every check box in the language menu before checking the
							// clicked one, keeping a single checked language without a
							// ButtonGroup.
							for (int x = 0; x < languageMenu.getItemCount(); x++) {
								JMenuItem item = languageMenu.getItem(x);
								if (item instanceof JCheckBoxMenuItem) {
									((JCheckBoxMenuItem)item).setSelected(false);
								}
							}
							languageItem.setSelected(true);
							String lang = languageOption.lang;
							// SystemInfo and Messages hold separate locale state; both are updated
							// so later lookups through either one use the new language.
							SystemInfo.setLocale(lang);
							Messages.setLocale(new Locale(lang));
						}
					}
				});
				languageMenu.add(languageItem);
			}
		}

		// All three zoom items share one action command; menuZoomMode tells them apart by the
		// event source.
		originalSizeItem.addActionListener(this);
		originalSizeItem.setActionCommand("menuZoomMode");
		viewMenu.add(originalSizeItem);

		pageWidthItem.addActionListener(this);
		pageWidthItem.setActionCommand("menuZoomMode");
		viewMenu.add(pageWidthItem);

		pageFitItem.addActionListener(this);
		pageFitItem.setActionCommand("menuZoomMode");
		viewMenu.add(pageFitItem);

		viewMenu.addSeparator();

		greyScaleItem.addActionListener(this);
		greyScaleItem.setActionCommand("menuGreyScale");
		greyScaleItem.setAccelerator(KeyStroke.getKeyStroke("ctrl B"));
		viewMenu.add(greyScaleItem);

		imageSettingsItem.addActionListener(this);
		imageSettingsItem.setActionCommand("menuAdjustImageSettings");
		imageSettingsItem.setAccelerator(KeyStroke.getKeyStroke("ctrl I"));
		viewMenu.add(imageSettingsItem);

		// The separator is added only when at least one of the NER or article items will follow
		// it.
		if (nerMode || articleMode) {
			viewMenu.addSeparator();
			if (nerMode) {
				nerBoxesItem.addActionListener(this);
				nerBoxesItem.setActionCommand("menuNERBoxes");
				nerBoxesItem.setAccelerator(KeyStroke.getKeyStroke("ctrl E"));
				viewMenu.add(nerBoxesItem);
			}

			if (articleMode) {
				articleBoxesItem.addActionListener(this);
				articleBoxesItem.setActionCommand("menuArticleBoxes");
				articleBoxesItem.setAccelerator(KeyStroke.getKeyStroke("ctrl A"));
				viewMenu.add(articleBoxesItem);
			}
		}

		statusBarItem.addActionListener(this);
		statusBarItem.setActionCommand("menuImageStatusBar");
		viewMenu.add(statusBarItem);
		// The initial check state comes from the el.viewer.imagestatusbar setting, default true.
		statusBarItem.setSelected(Settings.getBoolean("el.viewer.imagestatusbar", true));

		viewMenu.addMenuListener(new MenuListener() {
			public void menuCanceled(MenuEvent arg0) {
			}

			public void menuDeselected(MenuEvent arg0) {
			}

			// Runs each time the View menu opens and copies grey-scale and zoom state from the
			// current viewer into the check boxes, so they show the viewer's actual state rather
			// than the last click. Any zoom mode other than the three listed clears all three zoom
			// check marks.
			public void menuSelected(MenuEvent arg0) {
				greyScaleItem.setSelected(Viewer.getDocumentView().getViewer().isGreyScale());
				
				switch (Viewer.getDocumentView().getViewer().getZoomMode()) {
					case STANDARD:
						originalSizeItem.setSelected(true);
						pageWidthItem.setSelected(false);
						pageFitItem.setSelected(false);
						break;
					case FIT_PAGE:
						originalSizeItem.setSelected(false);
						pageFitItem.setSelected(true);
						pageWidthItem.setSelected(false);
						break;
					case FIT_WIDTH:
						originalSizeItem.setSelected(false);
						pageFitItem.setSelected(false);
						pageWidthItem.setSelected(true);
						break;
					default:
						originalSizeItem.setSelected(false);
						pageWidthItem.setSelected(false);
						pageFitItem.setSelected(false);
						break;
				};
			}
		});
		viewMenu.setVisible(true);

		entityLookup = ServiceLocator.getInstance().getService(WindowFactory.class);
		if (entityLookup != null) {
			entityListItem.addActionListener(this);
			entityListItem.setActionCommand("menuShowEntityList");
			toolsMenu.add(entityListItem);

			entityLinkListItem.addActionListener(this);
			entityLinkListItem.setActionCommand("menuShowEntityLinkList");
			toolsMenu.add(entityLinkListItem);
		}

		keyboardShortcutItem.addActionListener(this);
		keyboardShortcutItem.setActionCommand("menuShowKeyboardShortcut");
		helpMenu.add(keyboardShortcutItem);

		helpMenu.addSeparator();

		systemInfoItem.addActionListener(this);
		systemInfoItem.setActionCommand("menuShowSystemInfoBox");
		helpMenu.add(systemInfoItem);

		licenseItem.addActionListener(this);
		licenseItem.setActionCommand("menuShowLicenseText");
		helpMenu.add(licenseItem);
		
		// Items supplied by an optional MenuProvider service go into the Help menu between the
		// license item and the final separator, in the order the provider returns them.
		MenuProvider menuProvider = ServiceLocator.getInstance().getService(MenuProvider.class);
		if (menuProvider != null) {
			List<JMenuItem> menuItems = menuProvider.getMenuItems();
			for (JMenuItem menuItem : menuItems) {
				helpMenu.add(menuItem);
			}
		}

		helpMenu.addSeparator();

		aboutItem.addActionListener(this);
		aboutItem.setActionCommand("menuShowAbout");
		helpMenu.add(aboutItem);

		// Column 1 and the last column are 8px margins, columns 2 to 6 hold File, Language, View,
		// Tools and Help, then comes a 10dlu gap and a growing filler column. A menu left out of
		// the bar simply leaves its pref-sized column empty, so the others keep their positions.
		FormLayout layout = new FormLayout("8px, pref, pref, pref, pref, pref, 10dlu, fill:default:grow(1), pref, 8px", "14dlu");
		menuBar.setLayout(layout);

		CellConstraints constraints = new CellConstraints();

		menuBar.add(fileMenu, constraints.xy(2, 1));
		if (showLanguageMenu) {
			menuBar.add(languageMenu, constraints.xy(3, 1));
		}
		menuBar.add(viewMenu, constraints.xy(4, 1));
		// The Tools menu is only placed when the WindowFactory lookup above succeeded and added
		// items to it.
		if (toolsMenu.getItemCount() > 0) {
			menuBar.add(toolsMenu, constraints.xy(5, 1));
		}
		menuBar.add(helpMenu, constraints.xy(6, 1));

		Messages.addChangeListener(this);

		// Reacts only to ModeChangeEvent: in IMAGE mode the View menu and print item are enabled
		// with white text, in every other mode they are disabled and the text turns grey.
		// stateChanged makes the same color choice from isEnabled, so relabeling after a language
		// change keeps the color.
		Viewer.getContentView().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				if (evt instanceof ViewContainer.ModeChangeEvent) {
					switch (Viewer.getContentView().getMode()) {
						case IMAGE:
							viewMenu.setEnabled(true);
							viewMenu.setText("<html><font color=\"#FFFFFF\">" + Messages.getString("CMenuBar.view") + "</font></html>");
							printItem.setEnabled(true);
							break;
						default:
							viewMenu.setEnabled(false);
							viewMenu.setText("<html><font color=\"#C5C5C5\">" + Messages.getString("CMenuBar.view") + "</font></html>");
							printItem.setEnabled(false);
							break;
					}
				}
			}
		});

		// Items are created without text, so this first call sets all labels; the event source is
		// only the current locale and stateChanged does not read it.
		stateChanged(new ChangeEvent(SystemInfo.getLocale()));
	}

	public JMenuBar getMenuBar() {
		return menuBar;
	}

	/**
	 * Dispatches by reflection: the action command is used as a public method name taking one
	 * ActionEvent, for example "menuPrint" calls menuPrint(event). A missing method or any
	 * exception thrown by the handler is caught here and only logged.
	 */
	public void actionPerformed(ActionEvent event) {
		try {
			getClass().getMethod(event.getActionCommand(), new Class[] { ActionEvent.class }).invoke(this, new Object[] { event } );
		} catch (Exception ex) {
			LOG.error("", ex);
		}
	}

	/**
	 * Opens a .mel file chosen by the user, reads it as a ViewerConfig XML document and acts on
	 * the first matching parameter: a different server URL restarts the viewer, an open parameter
	 * shows a document, otherwise a search or browse parameter shows results.
	 */
	public void menuOpenFile(ActionEvent event) {
		File curPath = null;
		if (curPath == null) {
			curPath = new File(System.getProperty("user.home", "."));
		}

		JFileChooser chooser = new JFileChooser(curPath);
		chooser.setDialogTitle(Messages.getString("CMenuBar.openfile"));
		// The filter is the only choice because the accept-all filter is turned off just below.
		FileNameExtensionFilter filter = new FileNameExtensionFilter("MyBib eL File (*.mel)", "mel");
		chooser.addChoosableFileFilter(filter);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.showOpenDialog(null);

		File selectedFile = chooser.getSelectedFile();


		// A null selection means no file was chosen and nothing else happens.
		if (selectedFile != null) {
			DocumentId documentId = null;
			String pageNr = "";

			try {
				JAXBContext jc = JAXBContext.newInstance(ViewerConfig.class);
				Unmarshaller u = jc.createUnmarshaller();
				FileInputStream is = null;

				String mediaNumber = "";
				// Any read or parse error here shows a message and leaves mediaNumber empty, so no
				// document lookup follows.
				try {
					is = new FileInputStream(selectedFile);
					// parse without DTDs and external entities
					XMLInputFactory xif = XMLInputFactory.newInstance();
					xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
					xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
					ViewerConfig config = (ViewerConfig) u.unmarshal(xif.createXMLStreamReader(is));
					// A URL that is set and differs from the current context.url setting hands the
					// whole config to a viewer restart; the return still runs the finally block,
					// so the stream is closed.
					if (config.viewerParams.urlParam != null && config.viewerParams.urlParam.length() > 0 && !config.viewerParams.urlParam.equals(Settings.getString("context.url"))) {
						Viewer.getInstance().restart(config);
						return;
					}
					// The parameters are checked in order, open then search then browse, and only
					// the first one that is set is used.
					if (config.viewerParams.openParam != null && config.viewerParams.openParam.length() > 0) {
						mediaNumber = config.viewerParams.openParam;
						pageNr = config.viewerParams.pageNrParam;
					} else if (config.viewerParams.searchParam != null && config.viewerParams.searchParam.length() > 0) {
						Viewer.getInstance().getSearchPanel().searchAll(config.viewerParams.searchParam);
						Viewer.setViewMode(ViewMode.RESULT);
					} else if ("browse".equals(config.viewerParams.browseParam)) {
						Viewer.getInstance().getSearchPanel().browseAll();
						Viewer.setViewMode(ViewMode.RESULT);
					}

				} catch (Exception ex) {
					DialogHelper.showMessage(Viewer.getMainFrame(), "File could not be read.", "Error", JOptionPane.ERROR_MESSAGE);
				} finally {
					StreamUtil.closeInputStream(is);
				}

				// The media number is resolved through the repository service; if that fails a
				// message names the number and documentId stays null, so nothing is shown.
				if (mediaNumber != null && mediaNumber.length() > 0) {
					try {
						documentId = Viewer.getInstance().getRepositoryService().getDocumentId(mediaNumber);
					} catch (Exception ex) {
						DialogHelper.showMessage(Viewer.getMainFrame(), "Document with medianumber " + mediaNumber + " not found.", "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			} catch (Exception ex) {
				Viewer.showError(ex);
			}

			if (documentId != null) {
				try {
					// the page asked for, if the document has it
					List<PageId> pageIds = pageNr != null && pageNr.trim().length() > 0 ? RepositoryCache.getPageIds(documentId) : null;
					// With no page number pageIds is null and page becomes 0, so the null list is
					// never indexed. A page number that is not an integer throws
					// NumberFormatException, which the last catch reports.
					int page = pageIds == null ? 0 : Integer.parseInt(pageNr.trim());
					// Page numbers are 1-based: "3" on a 5-page document shows pageIds.get(2); "0"
					// or "9" fall back to showing the document from its start.
					if (page > 0 && page <= pageIds.size()) {
						Viewer.showDocumentPage(documentId, pageIds.get(page - 1));
					} else {
						Viewer.showDocument(documentId);
					}
				} catch (InvalidSessionException ex) {
					Viewer.showError(ex);
				} catch (ObjectAccessException oae) {
					Viewer.showError(oae);
				} catch (Exception ex) {
					Viewer.showError(ex);
				}
			}
		}
	}

	/**
	 * The license key may be null; the three release and URL values fall back to the
	 * CMenuBar.unbekannt message when their settings are absent.
	 */
	public void menuShowAbout(ActionEvent event) {
		String lkey = Settings.getString("el.viewer.license.key", null);
		new AboutDialog(
				Viewer.getMainFrame()
			,	Settings.getString("el.viewer.release", Messages.getString("CMenuBar.unbekannt"))
			,	Settings.getString("el.viewer.server.release", Messages.getString("CMenuBar.unbekannt"))
			,	Settings.getString("context.url", Messages.getString("CMenuBar.unbekannt"))
			,	lkey
		);
	}

	public void menuShowHomePage(ActionEvent event) {
		Viewer.setViewMode(ViewMode.SEARCH);
	}

	public void menuShowSystemInfoBox(ActionEvent event) {
		new SystemInfoBox(null, true);
	}

	public void menuShowLicenseText(ActionEvent event) {
		new LicenseDialog(Viewer.getMainFrame(), true, false);
	}

	public void menuShowLanguageSettings(ActionEvent event) {
		new LanguageDialog(Viewer.getMainFrame(), true);
	}

	/**
	 * Prints the current page's document; any failure is both logged and reported to the user.
	 */
	public void menuPrint(ActionEvent event) {
		try {
			DocumentId documentId = Viewer.getDocumentView().getDocumentId();
			PrintDialog dialog = new PrintDialog(Viewer.getMainFrame(), true, documentId, Viewer.getDocumentView().getViewer().getPageId());
			dialog.setVisible(true);
		} catch (Exception ex) {
			LOG.error("", ex);
			Viewer.showError(ex);
		}
	}

	/**
	 * The event source decides the direction: right turns by +90 degrees, left by -90, and any
	 * other source does nothing.
	 */
	public void menuRotateImage(ActionEvent event) {
		if (event.getSource() == rotateRightItem) {
			Viewer.getDocumentView().getViewer().rotate(90);
		} else if (event.getSource() == rotateLeftItem) {
			Viewer.getDocumentView().getViewer().rotate(-90);
		}
	}

	public void menuAdjustImageSettings(ActionEvent event) {
		if (imageSettingsDialog == null) {
			imageSettingsDialog = new ColorAdjustDialog(Viewer.getMainFrame());
		}
		imageSettingsDialog.toggleVisible();
	}

	/**
	 * Maps the clicked item to a zoom mode; the View menu listener then reflects the new mode the
	 * next time the menu opens.
	 */
	public void menuZoomMode(ActionEvent event) {
		if (event.getSource() == originalSizeItem) {
			Viewer.getDocumentView().getViewer().setZoomMode(ZoomMode.STANDARD);
		} else if (event.getSource() == pageWidthItem) {
			Viewer.getDocumentView().getViewer().setZoomMode(ZoomMode.FIT_WIDTH);
		} else if (event.getSource() == pageFitItem) {
			Viewer.getDocumentView().getViewer().setZoomMode(ZoomMode.FIT_PAGE);
		}
	}

	/**
	 * The check box's new state is read from the event source and applied, then refresh redraws
	 * the page with it.
	 */
	public void menuGreyScale(ActionEvent event) {
		Viewer.getDocumentView().getViewer().setGreyScale(((JCheckBoxMenuItem)event.getSource()).isSelected() );
		Viewer.getDocumentView().getViewer().refresh();
	}

	/**
	 * Same pattern as grey scale, switching highlight display; this item only exists in the menu
	 * when NER mode is on.
	 */
	public void menuNERBoxes(ActionEvent event) {
		Viewer.getDocumentView().getViewer().setHighlightShown( ((JCheckBoxMenuItem)event.getSource()).isSelected() );
		Viewer.getDocumentView().getViewer().refresh();
	}

	/**
	 * Switches overlay display from the check box state; this item only exists in the menu when
	 * article mode is on.
	 */
	public void menuArticleBoxes(ActionEvent event) {
		Viewer.getDocumentView().getViewer().setOverlayShown( ((JCheckBoxMenuItem)event.getSource()).isSelected() );
		Viewer.getDocumentView().getViewer().refresh();
	}

	/**
	 * Reads the state from the status bar item itself rather than the event source and shows or
	 * hides the status bar panel to match.
	 */
	public void menuImageStatusBar(ActionEvent event) {
		Viewer.getDocumentView().getViewer().getStatusBar().getPanel().setVisible(statusBarItem.isSelected());
	}

	/**
	 * Opens a new entity list dialog on every call; failures are only logged, with no message to
	 * the user.
	 */
	public void menuShowEntityList(ActionEvent event) {
		try {
			EntityListDialog listDialog = new EntityListDialog(Viewer.getMainFrame(), Viewer.getInstance().getRepositoryService());
			listDialog.setVisible(true);
		} catch (Exception e) {
			LOG.error("", e);
		}
	}

	public void menuShowEntityLinkList(ActionEvent event) {
		try {
			LinkListDialog listDialog = new LinkListDialog(Viewer.getMainFrame(), Viewer.getInstance().getRepositoryService());
			listDialog.setVisible(true);
		} catch (Exception e) {
			LOG.error("", e);
		}
	}

	/**
	 * Loads the localized helpcontrol.html from the classpath for the current language, decodes
	 * the bytes as UTF-8 and shows them in a help dialog; errors are only logged.
	 */
	public void menuShowKeyboardShortcut(ActionEvent event) {
		try {
			String crefHtml = new String(ResourceReader.readLocalizedFromClasspath(Viewer.class, "helpcontrol.html", SystemInfo.getLocale().getLanguage()), "UTF-8");
			new HelpDialog(Viewer.getMainFrame(), Messages.getString("CMenuBar.programcontrol"), crefHtml, true);
		} catch (Exception ex) {
			LOG.error("", ex);
		}
	}

	public void menuRegisterStation(ActionEvent event) {
		new RegistrationDialog(Viewer.getMainFrame(), false).setVisible(true);
	}

	/**
	 * Leaves the program through the viewer with status 0.
	 */
	public void menuExitProgram(ActionEvent event) {
		Viewer.getInstance().exit(0);
	}

	/**
	 * Sets every label from Messages for the current locale; top-level menus are wrapped in HTML
	 * with a font color, white for enabled menus and grey for a disabled View menu. The event
	 * itself is not read, so the method can be called with any ChangeEvent.
	 */
	public void stateChanged(ChangeEvent evt) {
		fileMenu.setText("<html><font color=\"#FFFFFF\">" + Messages.getString("CMenuBar.file") + "</font></html>");
		openFileItem.setText(Messages.getString("CMenuBar.openfile"));
		homePageItem.setText(Messages.getString("CMenuBar.homepage"));

		languageMenu.setText("<html><font color=\"#FFFFFF\">" + Messages.getString("CMenuBar.language") + "</font></html>");

		printItem.setText(Messages.getString("CMenuBar.print"));
		exitItem.setText(Messages.getString("CMenuBar.exit"));

		if (viewMenu.isEnabled()) {
			viewMenu.setText("<html><font color=\"#FFFFFF\">" + Messages.getString("CMenuBar.view") + "</font></html>");
		} else {
			viewMenu.setText("<html><font color=\"#C5C5C5\">" + Messages.getString("CMenuBar.view") + "</font></html>");
		}
		originalSizeItem.setText(Messages.getString("CMenuBar.originalsize"));
		rotateLeftItem.setText(Messages.getString("CMenuBar.rotateimageleft"));
		rotateRightItem.setText(Messages.getString("CMenuBar.rotateimageright"));
		pageWidthItem.setText(Messages.getString("CMenuBar.pagewidth"));
		pageFitItem.setText(Messages.getString("CMenuBar.pagefit"));
		greyScaleItem.setText(Messages.getString("CMenuBar.greyscale"));
		imageSettingsItem.setText(Messages.getString("CMenuBar.imageColorSettings"));
		articleBoxesItem.setText(Messages.getString("CMenuBar.colorarticles"));
		nerBoxesItem.setText(Messages.getString("CMenuBar.showentities"));
		statusBarItem.setText(Messages.getString("CMenuBar.statusBar"));

		toolsMenu.setText("<html><font color=\"#FFFFFF\">" + Messages.getString("CMenuBar.tools") + "</font></html>");
		entityListItem.setText(Messages.getString("CMenuBar.entities"));
		entityLinkListItem.setText("Entity Link List");

		helpMenu.setText("<html><font color=\"#FFFFFF\">" + Messages.getString("CMenuBar.help") + "</font></html>");
		keyboardShortcutItem.setText(Messages.getString("CMenuBar.programcontrol"));
		systemInfoItem.setText(Messages.getString("CMenuBar.showsysteminfotext"));
		licenseItem.setText(Messages.getString("CMenuBar.showtermsofuse"));
		changeLicenseKeyItem.setText(Messages.getString("CMenuBar.changelicensekey"));
		registerItem.setText(Messages.getString("CMenuBar.registerapplication"));
		aboutItem.setText(Messages.getString("CMenuBar.about"));
	}

	/**
	 * Pairs a language code with its display text for the language menu; equality and hashCode use
	 * only the code, and toString returns the display text.
	 */
	public class LanguageOption {
		private String lang;
		private String display;

		public LanguageOption(String lang, String display) {
			this.lang = lang;
			this.display = display;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof LanguageOption && ((LanguageOption)obj).lang.equals(lang)) {
				return true;
			}
			return false;
		}

		@Override
		public int hashCode() {
			return lang.hashCode();
		}

		@Override
		public String toString() {
			return display;
		}
	}
}
