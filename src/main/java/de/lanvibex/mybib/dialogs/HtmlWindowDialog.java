/*
 * Shows an HTML page in a resizable dialog that keeps its own back and forward history. The
 * constructor builds the editor pane, the navigation buttons and the layout, sizes the dialog to
 * 70% of the screen, then starts a background thread that loads the first page from a web address
 * or from the classpath. Each newly loaded page passes through navigateTo, which appends it to the
 * history. Back and forward call setText directly, and setText re-enables the buttons from
 * currentHistoryIndex. Activated links either load a classpath page into the same history or open
 * in the desktop browser.
 */
package de.lanvibex.mybib.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.util.ResourceReader;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Dialog that shows HTML content.
 */
public class HtmlWindowDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/** The log instance for debug, warning and error messages. */
	private static final Log LOG = LogFactory.getLog(HtmlWindowDialog.class);

	/** The JEditorPane which shows the text. */
	private JEditorPane text = new JEditorPane();

	private JButton closeButton;

	private JButton backButton;

	private JButton forwardButton;

	/** The current exit value of the dialog. */
	public int result = 2;

	/**
	 * Holds the HTML text of each visited page, not its address; currentHistoryIndex points at the
	 * shown entry and is -1 while the list is empty.
	 */
	private List<String> history = new ArrayList<String>();
	private int currentHistoryIndex = -1;

	/**
	 * Creates a dialog showing an HTML page. Addresses starting with http:// or https:// are loaded via the host
	 * service, anything else is read from the classpath.
	 * 
	 * @param owner
	 *            dialog owner frame.
	 * @param title
	 *            dialog title.
	 * @param url
	 *            URL or classpath resource to be displayed.
	 * @param modal
	 *            defines whether the dialog is modal or not.
	 */
	public HtmlWindowDialog(final JFrame owner, final String title, final String url, final boolean modal) {
		super(owner, modal);
		try {
			setTitle(title);
			setIconImage(Viewer.getTheme().getLogoIcon().getImage());
			setResizable(true);

			// The loader must be started before setVisible, because for a modal dialog
			// setVisible(true) blocks until the dialog closes.
			final Thread t = new Thread() {
				@Override
				public void run() {
					if (url.startsWith("http://") || url.startsWith("https://")) {
						final String text = Viewer.getInstance().getHostService().readTextFromUrl(url);
						navigateTo(text);
					}
					else {
						final String text = ResourceReader.readTextFromClasspath(Viewer.class, url);
						navigateTo(text);
					}
				}
			};

			text.addHyperlinkListener(new HyperlinkListener() {
				@Override
				public void hyperlinkUpdate(final HyperlinkEvent event) {
					// Hover events are ignored; only a click on a link with a resolvable URL
					// triggers navigation.
					if (event.getURL() != null && event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
						final Thread t = new Thread() {
							@Override
							public void run() {
								try {
									final String url = event.getURL().toString();
									// A link such as "http:class:help/index.html" yields the
									// classpath path "help/index.html", which is pushed onto the
									// history; any other URL goes to the system browser and leaves
									// the history unchanged.
									if (url.startsWith("http:class:")) {
										final String path = url.substring("http:class:".length());
										final String text = ResourceReader.readTextFromClasspath(Viewer.class, path);
										navigateTo(text);
									}
									else {
										Desktop.getDesktop().browse(event.getURL().toURI());
									}
								}
								catch (Exception ex) {
									LOG.error("", ex);
								}
							}
						};
						t.start();
					}
				}
			});

			final JScrollPane scrollPane = new JScrollPane(text);
			final JScrollBar hsb = new JScrollBar(JScrollBar.HORIZONTAL);
			hsb.setUI(Viewer.getTheme().getScrollBarUI());
			scrollPane.setHorizontalScrollBar(hsb);
			final JScrollBar vsb = new JScrollBar(JScrollBar.VERTICAL);
			vsb.setUI(Viewer.getTheme().getScrollBarUI());
			scrollPane.setVerticalScrollBar(vsb);

			scrollPane.setAutoscrolls(true);
			scrollPane.setBorder(null);

			// panel layout
			FormLayout layout = new FormLayout("pref, 5dlu, pref, 5dlu:grow, pref", "pref"); //$NON-NLS-1$

			// add entries to layout
			PanelBuilder builder = new PanelBuilder(layout);
			CellConstraints cc = new CellConstraints();

			// Grouping columns 1, 3 and 5 gives the three buttons equal width, while the growing
			// column 4 pushes Close to the right edge.
			layout.setColumnGroups(new int[][] { { 1, 3, 5 } });

			backButton = new JButton(Messages.getString("CHtmlWindow.back")); //$NON-NLS-1$
			backButton.setBorder(BorderFactory.createCompoundBorder(
			        BorderFactory.createLineBorder(new Color(200, 200, 200), 1),
			        BorderFactory.createEmptyBorder(5, 12, 5, 12)));
			backButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// Back is enabled only while the index is above 0, so the index stays at least
					// 0; the history is kept so forward can return.
					currentHistoryIndex--;
					final String text = history.get(currentHistoryIndex);
					setText(text);
				}
			});
			backButton.setEnabled(false);
			builder.add(backButton, cc.xy(1, 1, "fill, fill")); //$NON-NLS-1$

			forwardButton = new JButton(Messages.getString("CHtmlWindow.forward")); //$NON-NLS-1$
			forwardButton.setBorder(BorderFactory.createCompoundBorder(
			        BorderFactory.createLineBorder(new Color(200, 200, 200), 1),
			        BorderFactory.createEmptyBorder(5, 12, 5, 12)));
			forwardButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// Forward is enabled only while entries exist after the index, so the get
					// stays in range.
					currentHistoryIndex++;
					final String text = history.get(currentHistoryIndex);
					setText(text);
				}
			});
			forwardButton.setEnabled(false);
			builder.add(forwardButton, cc.xy(3, 1, "fill, fill")); //$NON-NLS-1$

			closeButton = new JButton(Messages.getString("CHtmlWindow.close")); //$NON-NLS-1$
			closeButton.setBorder(BorderFactory.createCompoundBorder(
			        BorderFactory.createLineBorder(new Color(200, 200, 200), 1),
			        BorderFactory.createEmptyBorder(5, 12, 5, 12)));
			closeButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					result = 0;
					dispose();
				}
			});
			closeButton.setEnabled(true);
			builder.add(closeButton, cc.xy(5, 1, "fill, fill")); //$NON-NLS-1$

			JPanel panelNavigation = builder.getPanel();
			panelNavigation.setBackground(new Color(220, 220, 220));

			FormLayout layout2 = new FormLayout("5dlu, 100dlu:grow, 5dlu", //$NON-NLS-1$
			        "5dlu, 100dlu:grow, 5dlu, pref, 5dlu"); //$NON-NLS-1$

			PanelBuilder builder2 = new PanelBuilder(layout2);
			CellConstraints cc2 = new CellConstraints();
			builder2.add(scrollPane, cc2.xy(2, 2, "fill, fill")); //$NON-NLS-1$
			builder2.add(panelNavigation, cc2.xy(2, 4, "fill, center")); //$NON-NLS-1$
			JPanel panel = builder2.getPanel();
			panel.setBorder(null);
			panel.setBackground(new Color(220, 220, 220));

			setContentPane(panel);
			pack();

			// set size
			final Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			// Runs after pack, so it replaces the packed size: a 1920x1080 screen gives 1344x756,
			// centred at (288, 162).
			this.setSize((int) (dim.getWidth() * 0.7), (int) (dim.getHeight() * 0.7));
			this.setLocation((dim.width - this.getWidth()) / 2, (dim.height - this.getHeight()) / 2);

			// the loader sets the navigation buttons: start it once they exist
			t.start();
			setVisible(true);
		}
		catch (Exception e) {
			LOG.error("", e);
		}
	}

	private void navigateTo(final String text) {
		// Drops every entry after the current one, so a new page replaces the forward branch: with
		// four entries and index 1, entries 3 and 2 are removed, the index becomes 2 and the new
		// page is stored there.
		while (history.size() > currentHistoryIndex + 1) {
			history.remove(history.size() - 1);
		}

		currentHistoryIndex++;
		history.add(text);

		setText(text);
	}

	private void setText(final String text) {
		this.text.setContentType("text/html");
		this.text.setText(text);

		// The HTML document exposes its title element as this property; a page without one keeps
		// the previous dialog title.
		final Object titleProperty = this.text.getDocument().getProperty("title");
		if (titleProperty != null) {
			setTitle(titleProperty.toString());
		}

		this.text.setEditable(false);
		// Moving the caret to 0 scrolls the pane back to the top of the new page.
		this.text.setCaretPosition(0);

		// Forward is usable only if entries exist after the index, and back only if an earlier
		// entry exists at index 0 or above.
		if (currentHistoryIndex >= history.size() - 1) {
			forwardButton.setEnabled(false);
		}
		else {
			forwardButton.setEnabled(true);
		}

		if (currentHistoryIndex > 0) {
			backButton.setEnabled(true);
		}
		else {
			backButton.setEnabled(false);
		}
	}

	/**
	 * Returns 0 after Close and 2 otherwise.
	 */
	public int getResult() {
		return result;
	}
}
