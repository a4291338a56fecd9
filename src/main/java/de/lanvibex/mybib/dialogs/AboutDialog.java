package de.lanvibex.mybib.dialogs;

import com.jgoodies.forms.builder.ButtonBarBuilder2;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AboutDialog extends JDialog implements ActionListener {

	/**
	 * version
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * logging
	 */
	private static Log LOG = LogFactory.getLog(AboutDialog.class);

	/**
	 * data
	 */
	private JLabel mybibLogo = new JLabel(new ImageIcon(Viewer.class.getResource("mybib-el-logo-300x80.png")));
	private JLabel iwLogo = new JLabel(new ImageIcon(Viewer.class.getResource("iw_logo.gif")));
	private JPanel contentPanel;
	private String version;
	private String serverVersion;
	private String contextUrl;
	private String licenseKey;
	/**
	 * Decoded custom about image, or null when the property is missing, not typed image/png, not
	 * decodable or failed to load; null selects the text layout.
	 */
	BufferedImage aboutImage = null;

	public AboutDialog(Frame parent, String version, String serverVersion, String contextUrl, String licenseKey) {

		// Modal with the title Info, so setVisible(true) at the end blocks until the dialog is
		// disposed, and the constructor returns only after the user has closed it.
		super(parent, "Info", true);

		this.version = version;
		this.serverVersion = serverVersion;
		this.contextUrl = contextUrl;
		this.licenseKey = licenseKey;

		// Content must exist before pack(), which sizes the dialog from the content pane's
		// preferred size.
		this.initContent();

	    Toolkit.getDefaultToolkit().getScreenSize();

	    this.pack();
	    // Centring uses the packed size, so it has to follow pack().
	    this.setLocationRelativeTo(this.getParent());
	    this.setVisible(true);
	}

	private void initContent() {
		// The help.png icon is a fallback; it is replaced just below when the application icon
		// resource exists.
		this.setIconImage( new ImageIcon(Viewer.class.getResource("help.png")).getImage());
		this.setResizable(false);

		URL res = Viewer.class.getResource("mybib-el-icon.png");
		if (res != null)
			this.setIconImage( new ImageIcon(res).getImage());

        try {
            // Only a property typed image/png whose value is a byte[] is decoded; any other type
            // or value class leaves aboutImage null, and the dialog falls through to the text
            // layout.
            Settings.ContextProperty property = Settings.getProperty("el.viewer.about.image");
            
            // read image data
            if (property != null && property.getType().equals("image/png")) {
                Object value = property.getValue();
            
                if (value instanceof byte[]) {
                    byte[] data = (byte[]) value;
                    if (data != null) {
                        // ImageIO.read returns null when no installed reader accepts the bytes,
                        // which also leads to the text layout.
                        this.aboutImage = ImageIO.read(new ByteArrayInputStream(data));
                    }
                }
            }
        }
        catch (Exception ex) {
        	// Any failure while reading the property or decoding the image is logged and reset to
        	// null, so the dialog still opens with the text layout.
        	LOG.error("", ex);
        	this.aboutImage = null;
        }

		// Custom image branch: one centred cell inside the default dialog border, with no version
		// text and no OK button.
		if(this.aboutImage != null) {
			JLabel label = new JLabel(new ImageIcon(this.aboutImage));

			// Create layout
			FormLayout layout = new FormLayout(
					"pref",
					"pref");
			
			// panel builder
			PanelBuilder builder = new PanelBuilder(layout);
			builder.setDefaultDialogBorder();

			// cell constrainer
			CellConstraints cellConstrainsts = new CellConstraints();
			
			// Place into column
			builder.add(label, cellConstrainsts.xy(1,1,"center, center"));

			this.contentPanel = builder.getPanel();
		}
		else {
			// Text branch. Each line is a small HTML label, and the values are concatenated as
			// they are, so a null version or server URL prints as the word null.
			JLabel contentLabel = new JLabel("<html><font face=\"arial\" size=-1>Version " + version + "</font></html>");
			contentLabel.setForeground(Color.BLACK);
			contentLabel.setOpaque(false);

			
			JLabel contentLabel3 = new JLabel("<html><font face=\"arial\" size=-1>Server Version " + serverVersion + "</font></html>");
			contentLabel3.setForeground(Color.BLACK);
			contentLabel3.setOpaque(false);
			
			JLabel contentLabel2 = new JLabel("<html><font face=\"arial\" size=-1>Server URL: " + contextUrl + "</font></html>");
			contentLabel2.setForeground(Color.BLACK);
			contentLabel2.setOpaque(false);

			JLabel contentLabel5 = new JLabel("<html><font face=\"arial\" size=-1>" + Messages.getString("CAboutBox.copyrightInfo") + "</font></html>");
			contentLabel5.setForeground(Color.BLACK);
			contentLabel5.setOpaque(false);

			
			// Concatenation would show null for a missing key, so the label is cleared just below
			// when licenseKey is null, leaving row 12 empty.
			JLabel contentLabel4 = new JLabel("<html><font face=\"arial\" size=-1>" + Messages.getString("CAboutBox.licenseKey") + " " + licenseKey + "</font></html>");
			contentLabel4.setForeground(Color.BLACK);
			contentLabel4.setOpaque(false);

			if (licenseKey == null) {
				contentLabel4.setText("");
			}
			
			// The pane is made non-editable because JEditorPane fires hyperlink events only when
			// it is not editable, which the link below needs.
			JEditorPane url = new JEditorPane("text/html", "<html><font face=\"arial\" size=-1><b>Sample Software GmbH</b><br/>Musterweg 1<br/>12345 Musterstadt<br/>Germany<br/><font color=\"#00A995\"><a href=http://www.vendor.example>www.vendor.example</a></font></font></html>");
			url.setEditable(false);
			url.setOpaque(false);
			url.addHyperlinkListener(new HyperlinkListener() {

				@Override
				public void hyperlinkUpdate(HyperlinkEvent e) {

					try {
						// Hover events also arrive here. Only ACTIVATED, a click, opens the link
						// in the system browser, and an event with a null URL is ignored.
						if (e.getURL() != null && e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {							
							Desktop.getDesktop().browse(e.getURL().toURI());
						}
					}
					catch (Exception ex) {
						LOG.error("could not open link " + e.getURL(), ex);
					}
				}
			});

			JSeparator separator1 = new JSeparator(JSeparator.HORIZONTAL);
			separator1.setForeground(new Color(200,200,200));
			separator1.setBackground(null);


			JSeparator separator2 = new JSeparator(JSeparator.HORIZONTAL);
			separator2.setForeground(new Color(200,200,200));
			separator2.setBackground(null);
			
			// Clicking the logo opens the vendor site in the system browser. Entering and leaving
			// the logo switch between the hand cursor and the default cursor to mark it as
			// clickable.
			iwLogo.addMouseListener(new MouseAdapter(){

				/* (non-Javadoc)
				 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
				 */
				@Override
				public void mouseClicked(MouseEvent e) {
					try {
						Desktop.getDesktop().browse(URI.create("http://www.vendor.example"));
					}
					catch (Exception ex) {
						LOG.error("", ex);
					}
					super.mouseClicked(e);
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					iwLogo.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
					super.mouseEntered(e);
				}

				@Override
				public void mouseExited(MouseEvent e) {
					iwLogo.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
					super.mouseExited(e);
				}
			});

			FormLayout layout = new FormLayout (
					"15dlu, pref:grow, pref, 60dlu, 15dlu",	
					"15dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 10dlu, pref, 20dlu, pref, 20dlu, pref, 10dlu, pref, 5dlu, pref, 5dlu");

			PanelBuilder builder = new PanelBuilder(layout);
			builder.setDefaultDialogBorder();

			CellConstraints cellConstrainsts = new CellConstraints();
			
			builder.add(this.mybibLogo, cellConstrainsts.xyw(2, 2, 3, "left, center"));

			builder.add(separator1, cellConstrainsts.xyw(2, 4, 3, "fill, center"));

			builder.add(contentLabel, cellConstrainsts.xyw(2, 6, 3, "left, center"));
			builder.add(contentLabel3, cellConstrainsts.xyw(2, 8, 3, "left, center"));
			builder.add(contentLabel2, cellConstrainsts.xyw(2, 10, 3, "left, center"));
			builder.add(contentLabel4, cellConstrainsts.xyw(2, 12, 3, "left, center"));
			
			builder.add(url, cellConstrainsts.xyw(2, 14, 3, "left, center"));
			
			// separator
			builder.add(separator2, cellConstrainsts.xyw(2, 18, 3, "fill, center"));
			builder.add(contentLabel5, cellConstrainsts.xyw(2,20,2,"left, center"));			
			
			// button
			JButton okayButton = new JButton();
			okayButton.setText("<html><font face=\"arial\" <b>Ok</b></font></html>");
			okayButton.setForeground(Viewer.getTheme().getButtonTextColor());
			okayButton.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 12));		
			// actionPerformed compares against this command, so changing one means changing the
			// other.
			okayButton.setActionCommand("okay");
			okayButton.addActionListener(this);
			okayButton.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Viewer.getTheme().getButtonBorderColor(), 1),
			    BorderFactory.createEmptyBorder(5, 12, 5, 12)));
			// Not focusable, so the button cannot take keyboard focus; it is activated with the
			// mouse.
			okayButton.setFocusable(false);

			ButtonBarBuilder2 buttonBuilder = new ButtonBarBuilder2();
			
			// Glue on both sides centres the single button in the bar.
			buttonBuilder.addGlue();
			buttonBuilder.addButton(okayButton);
			buttonBuilder.addGlue();
			
			// The button bar goes into row 16, between the address pane (row 14) and the second
			// separator (row 18), even though it is added last.
			builder.add(buttonBuilder.getPanel(), cellConstrainsts.xyw(2, 16, 3, "center, center"));

			this.contentPanel = builder.getPanel();
		}

		// Applied to whichever panel was built, replacing the builder's default dialog border with
		// an empty one.
		this.contentPanel.setBackground(Viewer.getTheme().baseColor());
		this.contentPanel.setBorder(BorderFactory.createEmptyBorder());
		this.setContentPane(this.contentPanel);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the OK button registers this listener, so any other command is ignored.
		if (e.getActionCommand().equals("okay")) {
			this.dispose();
		}
	}

}
