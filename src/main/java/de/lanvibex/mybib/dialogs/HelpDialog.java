package de.lanvibex.mybib.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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
 * Dialog that shows a help text as HTML.
 */
public class HelpDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/** The log instance for debug, warning and error messages. */
	private static final Log LOG = LogFactory.getLog(HelpDialog.class);

	/** The JEditorPane which shows the text. */
	private JEditorPane text;

	/** The current exit value of the dialog. */
	public int result;

	private JButton okButton;

	/**
	 * Creates a help dialog.
	 * 
	 * @param owner
	 *            dialog owner frame.
	 * @param title
	 *            dialog title.
	 * @param html
	 *            the text to be displayed.
	 * @param modal
	 *            defines whether the dialog is modal or not.
	 */
	public HelpDialog(final JFrame owner, final String title, final String html, final boolean modal) {
		// The constructor ends with setVisible(true), so with modal true it does not return until
		// the dialog is closed.
		super(owner, modal);
		setTitle(title);

		text = new JEditorPane("text/html", html);
		text.setEditable(false);
		// Caret at 0 so the text opens scrolled to the top.
		text.setCaretPosition(0);
		text.addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(final HyperlinkEvent event) {
				// Only clicks with a resolvable URL are handled. Hover events and links that yield
				// no URL are ignored.
				if (event.getURL() != null && event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					// The system browser is started off the event thread so the dialog stays
					// responsive. Failures are only logged.
					final Thread t = new Thread() {
						@Override
						public void run() {
							try {
								Desktop.getDesktop().browse(event.getURL().toURI());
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

		final JScrollPane scrollPanel = new JScrollPane(text);
		final JScrollBar hsb = new JScrollBar(JScrollBar.HORIZONTAL);
		hsb.setUI(Viewer.getTheme().getScrollBarUI());
		scrollPanel.setHorizontalScrollBar(hsb);
		final JScrollBar vsb = new JScrollBar(JScrollBar.VERTICAL);
		vsb.setUI(Viewer.getTheme().getScrollBarUI());
		// Scroll 16 px per wheel or arrow step.
		vsb.setUnitIncrement(16);
		scrollPanel.setVerticalScrollBar(vsb);
		scrollPanel.setAutoscrolls(true);
		scrollPanel.setBorder(null);

		//
		// ok button setup
		//
		okButton = new JButton(Messages.getString("CHelpDialog.close")); //$NON-NLS-1$
		okButton.setForeground(Viewer.getTheme().getButtonForeground());
		final Font font = new Font(okButton.getFont().getName(), Font.BOLD, okButton.getFont().getSize());
		okButton.setFont(font);
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// 0 marks closing via this button.
				result = 0;
				dispose();
			}
		});
		okButton.setEnabled(true);

		//
		// panel layout
		//
		final FormLayout layout = new FormLayout("5dlu, 100dlu:grow, 5dlu", //$NON-NLS-1$
		        "5dlu, 100dlu:grow, 5dlu, pref, 5dlu"); //$NON-NLS-1$

		//
		// add entries to layout
		//
		final PanelBuilder builder = new PanelBuilder(layout);
		final CellConstraints cc = new CellConstraints();
		builder.add(scrollPanel, cc.xy(2, 2, "fill, fill")); //$NON-NLS-1$
		builder.add(okButton, cc.xy(2, 4, "right, center")); //$NON-NLS-1$
		JPanel panel = builder.getPanel();
		panel.setBorder(null);
		panel.setBackground(new Color(220, 220, 220));
		setContentPane(builder.getPanel());
		pack();

		// set size
		Toolkit.getDefaultToolkit().getScreenSize();
		// A fixed 700x500 replaces the packed size. Centering on the owner must follow, since it
		// uses the final size.
		setSize(700, 500);
		setLocationRelativeTo(getOwner());

		// open dialog
		setVisible(true);
	}

	public int getResult() {
		return result;
	}
}
