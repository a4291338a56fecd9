/*
 * Asks for a license key in a dialog with a text field and OK/Cancel buttons. The constructor
 * builds the dialog, centres it on the screen and shows it; when modal, it blocks until the user
 * confirms or cancels. OK, or Enter in the field, copies the field text into m_key and sets result
 * to JOptionPane.OK_OPTION. Cancel sets CANCEL_OPTION and keeps the old key. Callers read
 * getResult and getKey after the constructor returns.
 */
package de.lanvibex.mybib.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.el.viewer.Messages;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ActivationDialog extends JDialog {

	/**
	 * serial
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * logger
	 */
	private static final Log LOG = LogFactory.getLog(ActivationDialog.class);

	/**
	 * components
	 */
	private JLabel keyLabel;
	
	private JTextField keyField;
	
	private JButton okButton;

	private JButton cancelButton;
	
	/**
	 * Written only by Enter, OK and Cancel; its int default of 0 is the same value as
	 * JOptionPane.OK_OPTION.
	 */
	public int result;
	
	/**
	 * Holds the key passed in, and is replaced by the field text on OK or Enter.
	 */
	public String m_key;

	public ActivationDialog(JFrame parent, boolean modal, String key) {
		super(parent, modal);
		this.m_key = key;
		
		// key must not be null, because m_key.length() below would throw; the catch at the end
		// only logs that, so the dialog is never shown. An empty key gives the enter title, and
		// any other key gives the change title.
		try {
			// Window Title
			setTitle( (m_key.length() == 0) ? Messages.getString("CActivationDialog.enter") : Messages.getString("CActivationDialog.change"));

			// Create Components
			// Resizable false
			setResizable(false);

			// KeyLabel
			keyLabel = new JLabel();
			keyLabel.setText( Messages.getString("CActivationDialog.licensekey") );

			// KeyField
			keyField = new JTextField(23);
			keyField.setFont(Font.decode("Courier New"));

			// Pre-filled with the current key so it can be edited in place.
			keyField.setText("" + m_key);

			keyField.addKeyListener(new KeyAdapter() {			
				public void keyTyped(KeyEvent e) {
					// Enter in the field confirms the same way the OK button does.
					if (e.getKeyChar() == '\n') {						
						// transfer entries to member variables
						result = JOptionPane.OK_OPTION;
						m_key = keyField.getText();
						
						// Exit dialog
						ActivationDialog.this.dispose();
					}
					super.keyTyped(e);
				}				
			});

			// OK Button
			okButton = new JButton( Messages.getString("CActivationDialog.ok"));
			okButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					// transfer entries to member variables
					result = JOptionPane.OK_OPTION;
					m_key = keyField.getText();
					
					// Exit dialog
					ActivationDialog.this.dispose();
				}

			});

			// CANCEL Button
			cancelButton = new JButton();
			cancelButton.setText( Messages.getString("CActivationDialog.cancel"));
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					// m_key is left untouched, so getKey still returns the key passed to the
					// constructor.
					result = JOptionPane.CANCEL_OPTION;

					// Exit dialog
					ActivationDialog.this.dispose();
				}
			});

			// Lay out Components
			FormLayout layout = new FormLayout(
					"5dlu, pref, 20dlu:grow, pref, 5dlu",
					"pref");
			
			// Create Builder
			PanelBuilder builder = new PanelBuilder(layout);
			builder.setDefaultDialogBorder();

			// Grid constraints
			CellConstraints cellConstrainsts = new CellConstraints();

			// Place into column
			layout.setColumnGroups(new int[][] { { 2,4 } });
			// The column group {2,4} set above makes OK and Cancel the same width, with the
			// growing gap column between them.
			builder.add(okButton, cellConstrainsts.xy(2, 1));
			builder.add(cancelButton, cellConstrainsts.xy(4, 1));

			JPanel panel = builder.getPanel();

			// Create Layout
			FormLayout layout2 = new FormLayout(
					"pref, 5dlu, 150dlu",
					"pref, 10dlu, pref");

			// Create builder
			PanelBuilder builder2 = new PanelBuilder(layout2);
			builder2.setDefaultDialogBorder();

			// Grid constraints
			CellConstraints cellConstrainsts2 = new CellConstraints();

			// Place into column   
			builder2.add(keyLabel,  cellConstrainsts2.xy(1, 1, "left, center"));    
			builder2.add(keyField, cellConstrainsts2.xy(3, 1, "fill, center"));
			// rcw(row 3, column 1, width 3) spans the button panel across the whole form below the
			// label and field, with row 2 as a 10dlu gap.
			builder2.add(panel, cellConstrainsts2.rcw(3, 1, 3, "center, center"));

			// Add panel to frame
			setContentPane(builder2.getPanel());

			// 	 Pack any way
			this.pack(); 

			// Get screen size
			Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

			// Center the dialog
			this.setLocation((d.width - this.getWidth())/2, (d.height - this.getHeight())/2);

			// Show dialog
			this.setVisible(true);

		}
		catch (Exception ex) {
			// Any failure while building or showing the dialog ends here, including a null key;
			// result then keeps its default.
			LOG.error("could not activate product", ex);
		}
	}

	/**
	 * Changes only the stored value, not the text shown in the field.
	 */
	public void setKey(String key) {
		this.m_key = key;
	}
	
	public String getKey() {
		return m_key;
	}

	public int getResult() {
		return this.result;
	}
}
