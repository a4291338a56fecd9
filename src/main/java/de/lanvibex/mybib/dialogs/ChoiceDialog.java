/*
 * Provides a reusable modal choice dialog. It has a content panel that callers fill, a separator,
 * and a button bar with up to four command buttons plus a details button that starts hidden. The
 * four extra buttons report clicks to this object, which forwards them to the Handler installed
 * through setHandler, so a handler must be set before any of them is pressed. The details button
 * toggles a log area above the buttons, and text printed to getLogStream appears there line by
 * line. setButton1-4 show or hide the buttons, and each call re-packs the dialog.
 */
package de.lanvibex.mybib.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ChoiceDialog implements ActionListener {

	private static final Log LOG = LogFactory.getLog(ChoiceDialog.class);

	/**
	 * handler
	 */
	public interface Handler extends ActionListener {
		
		/**
		 * Called once, at the moment the handler is installed through setHandler, before it
		 * receives any button event.
		 */
		public void prepare();

	}
	
	// parent
	private JDialog dialog;
	
	// build
	FormLayout formLayout;
	
	CellConstraints cellConstraints;
	
	/**
	 * The button panel's layout, constraints and builder are kept as fields because toggleDetails
	 * reuses them after construction to resize rows and add the log area.
	 */
	PanelBuilder panelBuilder;
	
	JPanel buttonPanel;

	/**
	 * Placed between the log area and the buttons by toggleDetails. It is a different object from
	 * the separator above the button bar, which is created in the constructor.
	 */
	JSeparator separator = new JSeparator();
	
	// components
	private JPanel mainPanel = null;
	private JPanel contentPanel = new JPanel();
	private JButton detailsButton = new JButton();
	private JButton extraButton1 = new JButton();
	private JButton extraButton2 = new JButton();
	private JButton extraButton3 = new JButton();
	private JButton extraButton4 = new JButton();
	private JTextArea logArea = new JTextArea();
	private JScrollPane logScrollPane = new JScrollPane(logArea);
	/**
	 * Stays null if creating the stream fails; getLogStream then returns null.
	 */
	private PrintStream logStream = null;
	
	// handler
	private Handler handler = null;
	
	// screen
	private Toolkit toolkit = Toolkit.getDefaultToolkit();
	private Dimension screenSize = toolkit.getScreenSize();
	
	// status
	private boolean status = false;
	
	/**
	 * constructor with the extending JFrame as the parameter parent
	 * 
	 * @param parent - the parent JFrame
	 * @param modal - not used, the dialog is always modal
	 * 
	 */
	public ChoiceDialog(JFrame parent, boolean modal) {
		// configure the log scroll bars
		this.logScrollPane.setHorizontalScrollBar(new JScrollBar(JScrollBar.HORIZONTAL));
		this.logScrollPane.getHorizontalScrollBar().setUI(Viewer.getTheme().getScrollBarUI());
		this.logScrollPane.setVerticalScrollBar(new JScrollBar(JScrollBar.VERTICAL));
		this.logScrollPane.getVerticalScrollBar().setUI(Viewer.getTheme().getScrollBarUI());
		// Always modal with the given owner, so setVisible(true) blocks until the dialog is hidden
		// or disposed.
		dialog = new JDialog(parent, true);
		dialog.setIconImage(Viewer.getTheme().getLogoIcon().getImage());

		// hide the details button, style the extra buttons
		detailsButton.setVisible(false);
		// The extra buttons get the theme's UI. They stay visible with no text until a setButtonN
		// call configures or hides them.
		extraButton1.setUI(Viewer.getTheme().getButtonUI());
		extraButton2.setUI(Viewer.getTheme().getButtonUI());
		extraButton3.setUI(Viewer.getTheme().getButtonUI());
		extraButton4.setUI(Viewer.getTheme().getButtonUI());
		
		// configure log
		this.logArea.setEditable(false);
		this.logArea.setBackground(Color.WHITE);
		this.logArea.setLineWrap(true);
		try {
			this.logStream = new PrintStream(new OutputStream() {

				// Collects characters until a newline, so the log area is updated once per line
				// instead of once per byte.
				StringBuilder buffer = new StringBuilder();
				
				public synchronized void write(int b) throws IOException {
					// map negative byte values to 0..255
					if (b < 0) {
						// Example: -61 becomes 195 and is appended as char 195, so each byte
						// becomes one character.
						b = b + 256;
					}
					// write to buffer
					this.buffer.append((char) b);
					// flush if \n
					if (b == 10) {
						this.flush();
					}
				}

				public synchronized void flush() throws IOException {
					super.flush();
					try {
						// Appends the pending text, empties the buffer, then moves the caret to
						// the end so the area scrolls to the newest line. Errors from the text
						// area are only logged at debug level.
						ChoiceDialog.this.logArea.append(this.buffer.toString());
						this.buffer.setLength(0);
						ChoiceDialog.this.logArea.setCaretPosition(ChoiceDialog.this.logArea.getText().length());		
					} 
					catch (Throwable t) {
						LOG.debug("", t);
					}
				}
				
			});

		}
		catch (Exception e) {
			LOG.debug("", e);
		}
			
		// create dialog
		this.formLayout = new FormLayout(
				new ColumnSpec[] { 
						ColumnSpec.decode("30dlu"), 
						ColumnSpec.decode("10dlu:grow"), 
						ColumnSpec.decode("max(40dlu;pref)"), 
						ColumnSpec.decode("10dlu"), 
						ColumnSpec.decode("max(40dlu;pref)"), 
						ColumnSpec.decode("10dlu"), 
						ColumnSpec.decode("max(40dlu;pref)"), 
						ColumnSpec.decode("10dlu"), 
						ColumnSpec.decode("max(40dlu;pref)") },
				new RowSpec[] { 
						RowSpec.decode("0dlu"), 
						RowSpec.decode("0dlu"), 
						RowSpec.decode("pref")});
		// Button panel layout: rows 1 and 2 are 0dlu until details are shown, and row 3 holds the
		// buttons. Columns 3, 5, 7 and 9 hold the extra buttons, and the group makes them equal
		// width. Column 1 (30dlu) holds the details button, and column 2 grows to push the extra
		// buttons to the right.
		this.formLayout.setColumnGroups(new int[][] { { 3, 5, 7, 9 } });

		this.panelBuilder = new PanelBuilder(this.formLayout);
		this.panelBuilder.setDefaultDialogBorder();
		this.cellConstraints = new CellConstraints();
		
		this.panelBuilder.add(this.detailsButton, this.cellConstraints.xy(1, 3));
		this.panelBuilder.add(this.extraButton1, this.cellConstraints.xy(3, 3));
		this.panelBuilder.add(this.extraButton2, this.cellConstraints.xy(5, 3));
		this.panelBuilder.add(this.extraButton3, this.cellConstraints.xy(7, 3));
		this.panelBuilder.add(this.extraButton4, this.cellConstraints.xy(9, 3));
		
		// The details button toggles the log area itself and is never routed to the handler.
		this.detailsButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent event) {
				ChoiceDialog.this.toggleDetails();
			}
			
		});
		
		// The four extra buttons share this object as their listener, so their events reach the
		// handler through actionPerformed and are told apart by action command.
		this.extraButton1.addActionListener(this);
		this.extraButton2.addActionListener(this);
		this.extraButton3.addActionListener(this);
		this.extraButton4.addActionListener(this);
		
		this.buttonPanel = this.panelBuilder.getPanel();
		this.buttonPanel.setBackground(Viewer.getTheme().baseColor());
		this.buttonPanel.setBorder(BorderFactory.createEmptyBorder());
		
		// Outer layout: the content panel sits in row 2, a separator spanning all three columns in
		// row 3, and the growing button panel in row 4.
		FormLayout layout = new FormLayout(
				"0dlu, pref:grow, 0dlu", 
				"0dlu, pref, 10dlu, pref:grow, 0dlu");
		PanelBuilder builder = new PanelBuilder(layout);
		builder.setDefaultDialogBorder();
		CellConstraints cellConstrainsts = new CellConstraints();
		
		builder.add(this.contentPanel, cellConstrainsts.xy(2, 2, "fill, fill"));

		JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
		separator.setForeground(Viewer.getTheme().separatorColor());
		
		builder.add(separator, cellConstrainsts.xyw(1, 3, 3));		
		builder.add(this.buttonPanel, cellConstrainsts.xyw(1, 4, 3, "fill, fill"));
		
		this.mainPanel = builder.getPanel();
		this.mainPanel.setBackground(Viewer.getTheme().baseColor());
		
		this.dialog.setContentPane(this.mainPanel);
		this.dialog.setResizable(true);
		this.dialog.validate();
		// Packs to the preferred size of the current content. Later changes need another pack,
		// which configureButton and toggleDetails both do.
		this.dialog.pack();
	}
	
	/**
	 * show or hide the dialog
	 * 
	 */
	public void setVisible(boolean visible) {
		// adjust location
		this.getDialog().setLocationRelativeTo(this.getDialog().getOwner());
		// The location is recomputed relative to the owner on every call, so it matches the
		// current packed size.
		this.getDialog().setVisible(visible);
	}

	/**
	 * add extra button 1
	 * 
	 */
	public void setButton1(String command, String text) {
		this.configureButton(this.extraButton1, command, text);
	}

	
	/**
	 * add extra button 2
	 * 
	 */
	public void setButton2(String command, String text) {
		this.configureButton(this.extraButton2, command, text);
	}


	/**
	 * add extra button 3
	 * 
	 */
	public void setButton3(String command, String text) {
		this.configureButton(this.extraButton3, command, text);
	}
	
	
	/**
	 * add extra button 4
	 * 
	 */
	public void setButton4(String command, String text) {
		this.configureButton(this.extraButton4, command, text);
	}

	/**
	 * generic button configuration
	 * 
	 */
	private void configureButton(JButton button, String command, String text) {
		// The button is hidden first. A null command leaves it hidden; any other command sets the
		// command and text and shows it. Re-validating both panels and packing lets the dialog
		// resize to fit the visible buttons.
		button.setVisible(false);
		if (command != null) {
			button.setActionCommand(command);
			button.setText(text);
			button.setVisible(true);
		}
		this.buttonPanel.validate();
		this.mainPanel.validate();
		this.getDialog().pack();
	}

	/**
	 * set the handler
	 * 
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
		// handler must not be null. prepare runs immediately, before any button event can reach
		// the handler.
		this.handler.prepare();
	}
	
	/**
	 * call handler action performed
	 * 
	 * @param action - the ActionEvent
	 * 
	 */
	public void actionPerformed(ActionEvent action) {
		// Every click on an extra button passes through here with its action command. This throws
		// if no handler has been set.
		this.handler.actionPerformed(action);
	}
	
	/**
	 * get the content panel
	 * 
	 * @return the content panel
	 * 
	 */
	public JPanel getContentPanel() {
		return this.contentPanel;
	}

	/**
	 * get the button bar panel
	 * 
	 * @return the button panel
	 * 
	 */
	public JPanel getButtonPanel() {
		return this.buttonPanel;
	}

	/**
	 * get the dialog itself
	 * 
	 * @return the dialog
	 * 
	 */
	public JDialog getDialog() {
		return this.dialog;
	}

	/**
	 * set details visible
	 * 
	 * @param visible - the visible flag
	 * 
	 */
	public void setDetailsVisible(boolean visible) {
		this.detailsButton.setVisible(visible);
	}

	/////////////////////
	// protected
	/////////////////////
	
	/**
	 * show or hide the log area above the buttons
	 * 
	 */
	protected void toggleDetails() {
		// status records whether the log area is shown, and each call flips it.
		if (!this.status) {
			// expand dialog
			this.status = true;
			// Expanding: row 1 becomes at least 100dlu and grows, row 2 becomes a 10dlu gap, and
			// the log scroll pane and its separator are added across all 9 columns above the
			// buttons.
			this.formLayout.setRowSpec( 1, RowSpec.decode("100dlu:grow"));
			this.formLayout.setRowSpec(2, RowSpec.decode("10dlu"));
			
			this.panelBuilder.add(this.logScrollPane, this.cellConstraints.xyw(1, 1, 9,"fill, fill"));
			this.panelBuilder.add(this.separator, this.cellConstraints.xyw(1, 2, 9));
			
			this.panelBuilder.getPanel().validate();
			this.dialog.pack();
		}
		else {
			// collapse dialog
			this.status = false;
			// Collapsing sets both rows back to 0dlu and removes the two components, so the next
			// expand can add them again.
			this.formLayout.setRowSpec( 1, RowSpec.decode("0dlu"));
			this.formLayout.setRowSpec(2, RowSpec.decode("0dlu"));
			this.panelBuilder.getPanel().remove(this.separator);
			this.panelBuilder.getPanel().remove(this.logScrollPane);
			this.panelBuilder.getPanel().validate();
			this.dialog.pack();
		}
	}
	
	/**
	 * returns the print stream linked to the log area
	 * 
	 */
	public PrintStream getLogStream() {
		// May be null if the stream could not be created. Text written here reaches the log area
		// line by line, even while the details are hidden.
		return this.logStream;
	}
	
}
