/*
 * Collects a user name and password for the viewer session, using placeholder text inside the
 * fields instead of labels. The constructor prefills from stored user preferences, adds focus and
 * key listeners that swap placeholder and real text, and lays out the dialog, but does not show
 * it; callers call setVisible. OK, Enter in either field, and Cancel all end in close. close
 * writes or clears the stored login according to the checkbox, and only when result is 0 passes
 * the credentials to the session service and sets loggedIn. The userName and password fields hold
 * the committed values that close uses.
 */
package de.lanvibex.mybib.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.util.PreferencesStore;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoginDialog {

	private static final Log LOG = LogFactory.getLog(LoginDialog.class);

	private JDialog dialog;

	private JButton okButton;
	private JButton cancelButton;

	// 0 when confirmed, 2 when cancelled
	public int result;

	private String loginPlaceholder = Messages.getString("CLoginDialog.login");
	private String passwordPlaceholder = Messages.getString("CLoginDialog.password");

	/**
	 * Becomes true only when changeCredentials returns without throwing inside close.
	 */
	private boolean loggedIn = false;

	private JTextField userField = new JTextField("");
	private JPasswordField passwordField = new JPasswordField();

	/**
	 * The text colour is the theme's ARGB value as hex with its first two digits, the alpha byte,
	 * cut off, e.g. opaque 0xFF336699 gives "ff336699" and then "336699".
	 */
	private JCheckBox storePasswordBox = new JCheckBox("<html><font face=\"arial\" color=\"#" + Integer.toHexString(Viewer.getTheme().getButtonForeground().getRGB()).substring(2) + "\">" + Messages.getString("CLoginDialog.storePassword") + "</font></html>", false);

	/**
	 * Committed input, kept apart from the placeholder text the fields may show; the focus and key
	 * listeners below update these.
	 */
	private String userName = "";
	private String password = "";

	/**
	 * Create the dialog.
	 */
	public LoginDialog(JFrame owner, boolean modal) throws Exception {

		storePasswordBox.setBackground(Color.WHITE);
		storePasswordBox.setForeground(Viewer.getTheme().getButtonForeground());
		storePasswordBox.setBorder(null);

		dialog = new JDialog(owner, modal);

		userField.setForeground(Viewer.getTheme().getInputTextColor());
		passwordField.setForeground(Viewer.getTheme().getInputTextColor());

		String storedPassword = PreferencesStore.readUserPref("/lanvibex/mybib/el/viewer", "login.password", "");
		String defaultUser = PreferencesStore.readUserPref("/lanvibex/mybib/el/viewer", "login.defaultuser", "");

		// A stored password triggers prefill, and the stored default user is used only together
		// with it; with no stored password, both fields show placeholders in the placeholder
		// colour.
		if (storedPassword.length() > 0) {
			if (defaultUser.length() > 0) {
				userField.setText(defaultUser);
				userName = defaultUser;
			}
			else {
				userField.setText(loginPlaceholder);
				userField.setForeground(Viewer.getTheme().getPlaceholderColor());
			}
			passwordField.setText(storedPassword);
			this.password = storedPassword;
			storePasswordBox.setSelected(true);
		}
		else {
			userField.setText(loginPlaceholder);
			userField.setForeground(Viewer.getTheme().getPlaceholderColor());
			passwordField.setText(passwordPlaceholder);
			passwordField.setForeground(Viewer.getTheme().getPlaceholderColor());
			// Echo character 0 shows the password placeholder as plain text instead of bullets.
			passwordField.setEchoChar((char) 0);
			storePasswordBox.setSelected(false);
		}

		dialog.setTitle("Login MyBib eL Viewer");
		dialog.setResizable(false);

		userField.setFont(Font.decode("Arial"));
		passwordField.setFont(Font.decode("Arial"));

		userField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Viewer.getTheme().borderColor(), 1), BorderFactory.createEmptyBorder(8, 8, 8, 8)));
		passwordField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Viewer.getTheme().borderColor(), 1), BorderFactory.createEmptyBorder(8, 8, 8, 8)));

		userField.addFocusListener(new FocusListener() {

			// Replaces whatever is shown, placeholder included, with the committed userName, so a
			// field showing only the placeholder becomes empty.
			public void focusGained(FocusEvent e) {
				userField.setText(userName);
				userField.setForeground(Viewer.getTheme().getInputTextColor());
			}

			// On leaving, empty text brings back the placeholder and clears userName; any other
			// text becomes the committed userName.
			public void focusLost(FocusEvent e) {
				if (userField.getText().equals("")) {
					userName = "";
					userField.setText(loginPlaceholder);
					userField.setForeground(Viewer.getTheme().getPlaceholderColor());
				}
				else {
					userName = userField.getText();
				}
			}

		});

		userField.addKeyListener(new KeyAdapter() {

			@Override
			public void keyTyped(KeyEvent e) {
				// keyChar is compared with VK_ENTER, whose value is the newline character, so
				// Enter submits with result 0 after committing both fields.
				if (e.getKeyChar() == KeyEvent.VK_ENTER) {
					userName = userField.getText();
					password = String.valueOf(passwordField.getPassword());
					result = 0;
					close();
				}
				super.keyTyped(e);
			}

		});

		passwordField.addKeyListener(new KeyAdapter() {

			@Override
			public void keyTyped(KeyEvent e) {
				// Any typed key switches to bullet echo, so the readable placeholder mode ends as
				// soon as typing starts.
				passwordField.setEchoChar((char) 0x2022);
				if (e.getKeyChar() == KeyEvent.VK_ENTER) {
					userName = userField.getText();
					password = String.valueOf(passwordField.getPassword());
					result = 0;
					close();
				}
				super.keyTyped(e);
			}

		});

		passwordField.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
				// The field is cleared only when no password is committed, which removes the
				// placeholder but leaves a stored or earlier password in place.
				if ("".equals(password)) {
					passwordField.setEchoChar((char) 0x2022);
					passwordField.setText(password);
					passwordField.setForeground(Viewer.getTheme().getInputTextColor());
				}
			}

			public void focusLost(FocusEvent e) {
				// Leaving an empty field restores the readable placeholder and clears password;
				// otherwise the typed text becomes the committed password.
				if (passwordField.getPassword().length == 0) {
					passwordField.setEchoChar((char) 0);
					password = "";
					passwordField.setText(passwordPlaceholder);
					passwordField.setForeground(Viewer.getTheme().getPlaceholderColor());
				}
				else {
					passwordField.setEchoChar((char) 0x2022);
					password = String.valueOf(passwordField.getPassword());
				}
			}

		});

		okButton = new JButton("<html><font face=\"arial\" <b>" + Messages.getString("CLoginDialog.ok") + "</b></font></html>");
		okButton.setForeground(Viewer.getTheme().getButtonForeground());
		okButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Viewer.getTheme().borderColor(), 1), BorderFactory.createEmptyBorder(5, 12, 5, 12)));
		okButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				result = 0;
				close();
			}

		});

		cancelButton = new JButton("<html><font face=\"arial\" ><b>" + Messages.getString("CLoginDialog.cancel") + "</b></font></html>");
		cancelButton.setForeground(Viewer.getTheme().getButtonForeground());
		cancelButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Viewer.getTheme().borderColor(), 1), BorderFactory.createEmptyBorder(5, 12, 5, 12)));
		cancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				result = 2;
				close();
			}

		});

		// Button row: the checkbox sits left in the growing column, then a 40dlu gap, then OK and
		// Cancel at equal width through the column group.
		FormLayout layout = new FormLayout("pref:grow, 40dlu, pref, 5dlu, pref", "pref");
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		layout.setColumnGroups(new int[][] { { 3, 5 } });
		builder.add(storePasswordBox, cc.xy(1, 1, "left, center"));
		builder.add(okButton, cc.xy(3, 1));
		builder.add(cancelButton, cc.xy(5, 1));
		JPanel buttonsPanel = builder.getPanel();
		buttonsPanel.setBackground(Color.WHITE);
		buttonsPanel.setBorder(null);

		// Main form with 10dlu margins: user field on row 2, password field on row 4, and the
		// button row right-aligned on row 6.
		layout = new FormLayout("10dlu, pref:grow, 10dlu", "10dlu, pref, 5dlu, pref, 10dlu, pref, 10dlu");
		builder = new PanelBuilder(layout);
		builder.setDefaultDialogBorder();
		cc = new CellConstraints();

		builder.add(userField, cc.xy(2, 2, "fill, center"));
		builder.add(passwordField, cc.xy(2, 4, "fill, center"));
		builder.add(buttonsPanel, cc.xy(2, 6, "right, center"));

		JPanel contentPane = builder.getPanel();
		contentPane.setBackground(Color.WHITE);
		contentPane.setBorder(null);

		dialog.setContentPane(builder.getPanel());
		dialog.pack();

		Toolkit.getDefaultToolkit().getScreenSize();

		// Centers on the default screen's bounds rather than on the owner, e.g. a 300x200 dialog
		// on 1920x1080 lands at (810, 440).
		GraphicsDevice vc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		Rectangle rect = vc.getDefaultConfiguration().getBounds();
		dialog.setLocation(rect.width / 2 - dialog.getWidth() / 2, rect.height / 2 - dialog.getHeight() / 2);

	}

	public void setVisible(boolean visible) {
		// Shows or hides the dialog, then asks for focus on the user field; close calls this with
		// false.
		dialog.setVisible(visible);
		userField.requestFocus();
		userField.requestFocusInWindow();
	}

	public void close() {
		// A non-blank field value replaces the committed password, so a typed password counts even
		// if focus never left the field; a blank or whitespace-only value keeps the committed one.
		String curPassword = new String(passwordField.getPassword());

		if (curPassword.trim().length() > 0) {
			password = curPassword;
		}

		// When ticked, the user name and password are written to preferences; when unticked, both
		// keys are overwritten with empty strings, so the next dialog starts with placeholders.
		if (storePasswordBox.isSelected()) {
			PreferencesStore.writeUserPref("/lanvibex/mybib/el/viewer", "login.defaultuser", this.userName);
			PreferencesStore.writeUserPref("/lanvibex/mybib/el/viewer", "login.password", this.password);
		}
		else {
			PreferencesStore.writeUserPref("/lanvibex/mybib/el/viewer", "login.defaultuser", "");
			PreferencesStore.writeUserPref("/lanvibex/mybib/el/viewer", "login.password", "");
		}
		// Credentials go to the session service only on confirmation; the user name is trimmed but
		// the password is not, and a thrown exception is logged and leaves loggedIn false.
		if (result == 0) {
			String username = userName.trim();
			String password = this.password;
			try {
				Viewer.getInstance().getSessionService().changeCredentials(Viewer.getInstance().getSessionId(), username, password);
				loggedIn = true;
			}
			catch (Exception e) {
				LOG.error("", e);
				loggedIn = false;
			}
		}
		// The dialog is hidden whether login succeeded, failed or was cancelled.
		setVisible(false);
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

}
