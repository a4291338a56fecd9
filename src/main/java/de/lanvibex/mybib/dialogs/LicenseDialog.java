/*
 * Shows license text from the TitledEntry plugin as HTML and records whether the user accepts it.
 * When licenseAgreeRequired is true, the Next button starts disabled, the agree checkbox toggles
 * it, and a Reject button sits beside it; otherwise only that button appears, relabelled as Close
 * and enabled. The dialog is built and shown inside the constructor, so for a modal dialog
 * getResult is read after construction returns. Its size depends on whether an owner frame is
 * given.
 */
package de.lanvibex.mybib.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.el.laf.TitledEntry;
import de.lanvibex.mybib.plugin.ServiceLocator;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LicenseDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private static final Log LOG = LogFactory.getLog(LicenseDialog.class);

	private JEditorPane text;

	private JButton okButton;
	private JButton cancelButton;

	// 0 when accepted, 2 when rejected
	public int result = 2;

	private JCheckBox checked;

	/**
	 * Create the dialog.
	 */
	public LicenseDialog(JFrame frame, boolean modal, boolean licenseAgreeRequired) {
		super(frame, modal);
		try {
			setTitle(Messages.getString("CLicenseDialog.licenseagreement"));

			setResizable(false);

			// The license HTML comes from whichever TitledEntry plugin the ServiceLocator returns
			// for that type.
			TitledEntry informationManager = (TitledEntry) ServiceLocator.getInstance().getPluginByType(TitledEntry.class);
			String html = informationManager.getLicenseText();

			text = new JEditorPane("text/html", html);
			text.setEditable(false);
			// Caret at 0 keeps the view at the top of the text rather than wherever loading left
			// it.
			text.setCaretPosition(0);
			JScrollPane scrollPane = new JScrollPane(text);
			// Default scroll bars are replaced with themed ones; the vertical one moves 16 pixels
			// per arrow or wheel step.
			JScrollBar scrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
			scrollBar.setUI(Viewer.getTheme().getScrollBarUI());
			scrollPane.setHorizontalScrollBar(scrollBar);

			scrollBar = new JScrollBar(JScrollBar.VERTICAL);
			scrollBar.setUI(Viewer.getTheme().getScrollBarUI());
			scrollBar.setUnitIncrement(16);
			scrollPane.setVerticalScrollBar(scrollBar);
			scrollPane.setAutoscrolls(true);

			okButton = new JButton(Messages.getString("CLicenseDialog.next"));
			okButton.setForeground(Viewer.getTheme().getButtonForeground());
			Font f = new Font(okButton.getFont().getName(), Font.BOLD, okButton.getFont().getSize());
			okButton.setFont(f);
			okButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					result = 0;
					dispose();
				}

			});
			// Stays disabled until the agree box is ticked; the branch below enables it when no
			// agreement is required.
			okButton.setEnabled(false);

			cancelButton = new JButton(Messages.getString("CLicenseDialog.reject"));
			cancelButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					result = 2;
					dispose();
				}

			});

			checked = new JCheckBox(Messages.getString("CLicenseDialog.agree"));
			checked.setForeground(Viewer.getTheme().getButtonForeground());
			checked.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// Keeps the Next button's enabled state equal to the checkbox state on every
					// toggle.
					if (checked.isSelected()) {
						okButton.setEnabled(true);
					}
					else {
						okButton.setEnabled(false);
					}
				}

			});

			FormLayout layout = new FormLayout("pref, 5dlu:grow, pref, 5dlu, pref", "pref");
			PanelBuilder builder = new PanelBuilder(layout);
			CellConstraints cc = new CellConstraints();
			// Columns 3 and 5 hold Reject and Next at equal width; column 1 holds the checkbox,
			// and the growing column pushes the buttons right.
			layout.setColumnGroups(new int[][] { { 3, 5 } });

			builder.add(okButton, cc.xy(5, 1, "fill, fill"));
			if (licenseAgreeRequired) {
				builder.add(checked, cc.xy(1, 1, "left, fill"));
				builder.add(cancelButton, cc.xy(3, 1, "fill, fill"));
			}
			else {
				// Without required agreement, the checkbox and Reject are never added, so this
				// button, which sets result to 0, is the only button left.
				okButton.setText(Messages.getString("CLicenseDialog.close"));
				okButton.setEnabled(true);
			}

			JPanel buttonPanel = builder.getPanel();

			layout = new FormLayout("5dlu, 100dlu:grow, 5dlu", "5dlu, 100dlu:grow, 5dlu, pref, 5dlu");
			builder = new PanelBuilder(layout);
			cc = new CellConstraints();

			builder.add(scrollPane, cc.xy(2, 2, "fill, fill"));
			builder.add(buttonPanel, cc.xy(2, 4, "fill, center"));

			setContentPane(builder.getPanel());
			pack();

			// With no owner, the dialog takes 70% of the default screen and is centered on it,
			// e.g. 1920x1080 gives 1344x756 at (288, 162).
			if (frame == null) {
				GraphicsDevice vc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
				Rectangle rect = vc.getDefaultConfiguration().getBounds();

				setSize((int) (rect.width * 0.7d), (int) (rect.height * 0.7d));
				setLocation(rect.width / 2 - getWidth() / 2, rect.height / 2 - getHeight() / 2);
			}
			else {
				GraphicsEnvironment.getLocalGraphicsEnvironment();

				// With an owner, a fixed 800x600 size replaces the packed size and the dialog is
				// centered on the owner.
				setSize(800, 600);
				setLocationRelativeTo(getOwner());
			}

			setVisible(true);

		}
		catch (Exception e) {
			// Failures are only logged, and result then stays at its initial 2.
			LOG.error("", e);
		}
	}

	public int getResult() {
		return result;
	}

}
