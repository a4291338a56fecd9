package de.lanvibex.mybib.el.viewer;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.el.storage.StreamUtil;
import de.lanvibex.mybib.util.Settings;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SplashFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	
	private static final Log LOG = LogFactory.getLog(SplashFrame.class);
	
	/**
	 * Logo loaded from the class path next to Viewer; it is used by the header label and by the
	 * fallback form.
	 */
	Image mybibLogo;
	
	/**
	 * Non-null only when the splash setting held readable PNG bytes; this decides which of the two
	 * layouts is built.
	 */
	BufferedImage splashImage = null;
	
	/**
	 * Set by close and read by the mouse listener, so clicks made before close leave the window
	 * open.
	 */
	boolean closing = false;

	/**
	 * Latest progress values recorded by progressChanged.
	 */
	int m_current;
	int m_max;
	Point m_textPosition = new Point( 16, 205 );
	Rectangle m_progressRect = new Rectangle( 16, 210, 450, 3 );
	Font m_textFont = new Font( "Dialog", Font.ITALIC, 12 );

	/**
	 * Instantiates a new splash frame.
	 */
	public SplashFrame(Properties properties) throws Exception
	{
		super();
		
		this.setUndecorated(true);
		
		this.setTitle("MyBib eL");
		
		mybibLogo = new ImageIcon(Viewer.class.getResource("mybib-el-logo-300x80.png")).getImage();
		
		// The window icon is optional: when the resource stream is missing, the default icon
		// remains.
		InputStream is = Viewer.class.getResourceAsStream("mybib-el-icon.png");
		if (is != null) {
			byte[] buf = StreamUtil.readAllBytes(is);
			ImageIcon ico = new ImageIcon(buf);
			
			this.setIconImage(ico.getImage()); 
		}
		
		this.addMouseListener( new MouseAdapter() {
			public void mouseClicked( MouseEvent e )
		      {
				if(closing) {
					SplashFrame.this.dispose();
				}
		      } 
		} );
		
		JPanel content = null;
	
		try {
			// Any failure while reading the setting or decoding the image is logged and leads to
			// the built-in form instead of aborting construction. ImageIO.read returns null for
			// data it cannot decode, which also selects the fallback.
			Settings.ContextProperty cpSplash = Settings.getProperty("el.viewer.splash.image");
			
			if(cpSplash != null) {
				// Only a value of type image/png that holds a byte array is accepted; any other
				// setting value is ignored.
				if(cpSplash.getType().equals("image/png")) {
					Object data = cpSplash.getValue();
					if (data instanceof byte[]) {
						byte[] pngData = (byte[]) data;

						if (pngData != null) {
							this.splashImage = ImageIO.read(new ByteArrayInputStream(pngData));
						}
					}
				}
			}
		} catch (Exception e) {
			LOG.error("", e);
			this.splashImage = null;
		}
		
		if (splashImage != null) {
			JLabel splashLabel = new JLabel(new ImageIcon(this.splashImage));
			
			// A single-cell form centres the image inside the default dialog border.
			FormLayout layout = new FormLayout("pref", "pref");
			PanelBuilder builder = new PanelBuilder(layout);
			builder.setDefaultDialogBorder();
			
			CellConstraints cc = new CellConstraints();
			builder.add(splashLabel, cc.xy(1, 1, CellConstraints.CENTER, CellConstraints.CENTER));
			
			content = builder.getPanel();
		} else {
			JLabel topPane = new JLabel(new ImageIcon(mybibLogo)) {
				private static final long serialVersionUID = 1L;

		        public void paint( Graphics g )
		        {
		        	g.drawImage(mybibLogo,0,0,null);
		          }
		    };
		    
		    topPane.setDoubleBuffered( true );
		    
		    topPane.setBorder(BorderFactory.createEmptyBorder());
		    
			// The version text falls back to unknown when no release setting exists.
			String release = Settings.getString("el.viewer.release", "unknown");
			
		    JEditorPane address = new JEditorPane("text/html", "<html><font face=\"arial\" size=-1><b>Example Software Ltd</b><br/>Sample Street 1<br/>12345 Sampletown<br/>Germany<br/><font color=\"#00A995\"><a href=http://www.vendor.example>www.vendor.example</a></font></font></html>");
			address.setEditable(false);
			address.setOpaque(false);
			// The pane is not editable, so this listener is what makes its link open a browser.
			address.addHyperlinkListener(new HyperlinkListener() {
				public void hyperlinkUpdate(HyperlinkEvent e) {
					try {
						// Only ACTIVATED events with a resolvable URL open the system browser;
						// hover events are ignored, and browse failures are only logged.
						if(e.getURL() != null && e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
							Desktop.getDesktop().browse(e.getURL().toURI());
						}
					} catch(Exception ex) {
						LOG.error("", ex);
					}
				}
			});
			
			new JLabel(new ImageIcon(Viewer.class.getResource("iw_logo.gif")));
			JLabel versionLabel = new JLabel("<html><font face=\"arial\" size=-1>Version " + release + "</font></html>");
			versionLabel.setForeground(Color.BLACK);
			versionLabel.setOpaque(false);
			
			JLabel copyrightLabel = new JLabel("<html><font face=\"arial\" size=-1>&copy; Example Software Ltd. Alle Rechte vorbehalten.</font></html>");
			copyrightLabel.setForeground(Color.BLACK);
			copyrightLabel.setOpaque(false);
			
			JSeparator sep1 = new JSeparator(SwingConstants.HORIZONTAL);
			sep1.setForeground(new Color(200, 200, 200));
			sep1.setBackground(null);

			JSeparator sep2 = new JSeparator(SwingConstants.HORIZONTAL);
			sep2.setForeground(new Color(200, 200, 200));
			sep2.setBackground(null);
			
			// Columns are 15dlu margins around a growing column, a preferred column and a 60dlu
			// column. Rows alternate content rows 2, 4, 6, 8, 10 and 12 with fixed gaps.
			FormLayout layout = new FormLayout(
					"15dlu, pref:grow, pref, 60dlu, 15dlu", 
					"15dlu, pref, 5dlu, pref, 5dlu, pref, 20dlu, pref, 40dlu, pref, 5dlu, pref, 5dlu");
			
			PanelBuilder builder = new PanelBuilder(layout);
			builder.setDefaultDialogBorder();
	
			CellConstraints cc = new CellConstraints();
			builder.add(new JLabel(new ImageIcon(mybibLogo)), cc.xyw(2, 2, 3, CellConstraints.LEFT, CellConstraints.CENTER));
			builder.add(sep1, cc.xyw(2, 4, 3, CellConstraints.FILL, CellConstraints.CENTER));
			builder.add(versionLabel, cc.xyw(2, 6, 3, CellConstraints.LEFT, CellConstraints.CENTER));
			
			builder.add(address, cc.xyw(2, 8, 3, CellConstraints.LEFT, CellConstraints.CENTER));
			builder.add(sep2, cc.xyw(2, 10, 3, CellConstraints.FILL, CellConstraints.CENTER));
			
			builder.add(copyrightLabel, cc.xyw(2, 12, 2, CellConstraints.LEFT, CellConstraints.CENTER));
					    
			content = builder.getPanel();
		}
		
		// With a theme set, the panel gets a white background, and the last setBorder call leaves
		// a one-pixel grey line border.
		if(Viewer.getTheme() != null)
		{
			content.setBackground(Color.WHITE);
			content.setBorder(BorderFactory.createEmptyBorder());
			content.setBorder(BorderFactory.createLineBorder(new Color(200, 200, 200), 1));
		}
		
		this.setContentPane(content);
		
		// pack must run before centring, because the location is computed from the packed width
		// and height.
		this.pack();
	    
	    Rectangle screenRect = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getDefaultScreenDevice().getDefaultConfiguration().getBounds();
	    // The window is centred within the default screen's bounds; for example, a 1920x1080
	    // screen and a 500x300 window give location (710, 390).
	    setLocation(screenRect.width / 2 - getWidth() / 2, screenRect.height / 2
				- getHeight() / 2);
	}
	
	/**
	 * Marks the splash screen as closable; it is disposed on the next mouse click.
	 */
	public void close() {
		this.closing = true;
	}
	
	/**
	 * Stores the current progress and repaints; a loaded value of -1 is ignored.
	 * @param name the name of the current item
	 * @param loaded the current progress value
	 * @param total the maximum progress value
	 */
	public void progressChanged( String name, int loaded, int total )
	{ 
	    if ( loaded == -1 )
	    	return;
	    m_current = loaded;
	    m_max = total;
	    repaint();
	}

	/**
	 * Disposes the splash screen after a delay of one second.
	 */
	public void progressFinished()
	{
		TimerTask waitTask = new TimerTask() {
			
			@Override
			public void run() {
				SplashFrame.this.dispose();
			}
		};
		
		Timer timer = new Timer();
		// The task runs once, about 1000 ms later, on the timer's own background thread rather
		// than on the Swing event thread.
		timer.schedule(waitTask, 1000);
	}
}
