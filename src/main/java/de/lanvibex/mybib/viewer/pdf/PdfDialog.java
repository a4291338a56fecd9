/*
 * Exports one document page as a PDF, either saved under a chosen directory and file name or
 * written to a temporary file and opened in a viewer. The constructor takes the exporter from the
 * registered PdfPlugin, builds and shows the form, and then loadSavedPath fills in the last used
 * directory, or disables the inputs when no page ID was given. The two radio buttons route through
 * actionPerformed to updateControls, which switches the save-only fields on or off. OK runs
 * savePdf, which renders the page, writes the bytes and, in open mode, launches a viewer. The
 * public result field records how the dialog was closed.
 */
package de.lanvibex.mybib.viewer.pdf;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.util.PreferencesStore;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.SystemInfo;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.document.DocumentRepository;
import de.lanvibex.mybib.el.documentservice.PdfExporter;
import de.lanvibex.mybib.plugin.PluginService;
import de.lanvibex.mybib.plugin.ServiceLocator;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.cache.DialogHelper;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PdfDialog
	extends
		JDialog
	implements
		ActionListener
{
	private static final Log LOG = LogFactory.getLog(PdfDialog.class);

	// export path
	private static final File SAVE_PATH = new File(Settings.getString("user.home", ""));

	private static final long serialVersionUID = 1L;

	private JButton okButton;
	private JButton cancelButton;

	private JRadioButton pagePDF;
	private JRadioButton openPDF;
	private ButtonGroup buttons;

	private JLabel pathLabel;
	private JTextField pathField;
	private JButton pathButton;

	private JLabel filenameLabel;
	private JTextField filenameField;

	private PageId m_pageId;
	/**
	 * Prefix of the suggested file name; it is not reassigned in this class, so updateControls
	 * proposes names such as "-3.pdf" for page 3.
	 */
	private String baseFilename = "";
	private int m_pageNo = 0;
	/**
	 * Set to JOptionPane.OK_OPTION when OK is pressed, and to CANCEL_OPTION on Cancel or when
	 * savePdf catches an error.
	 */
	public int result;

	// PDF scale factor
	float m_scale = 1f;
	// PDF quality factor
	float m_quality = 1f;
	private DocumentRepository m_repository;

	// PDF service
	private PdfExporter pdfService;

	/**
	 * Looks up the exporter before any widget is built. Scale and quality default to 0.5 when the
	 * settings have no value, and both are passed unchanged to each render call. The saved path is
	 * filled in only after the dialog has been made visible.
	 */
	public PdfDialog(DocumentRepository repository, PageId pageId, int pageNo)
	{
		this.m_repository = repository;
		PluginService registry = ServiceLocator.getInstance();
		PdfPlugin plugin = (PdfPlugin)registry.getPlugin(PdfPlugin.class);
		this.pdfService = plugin.getPdfService();
		this.m_scale = Settings.getFloat("el.viewer.pdf.scale", 0.5f);
		this.m_quality = Settings.getFloat("el.viewer.pdf.quality", 0.5f);
		this.m_pageId = pageId;
		this.m_pageNo = pageNo;
		try
		{
			this.setTitle(Messages.getString("CPdfDialog.2"));
			this.openPDF = new JRadioButton();
			// Open mode is the initial selection, which matches the updateControls(true) call in
			// loadSavedPath.
			this.openPDF.setSelected(true);
			this.openPDF.setActionCommand("open");
			this.openPDF.addActionListener(this);
			this.openPDF.setText(Messages.getString("CPdfDialog.4"));
			this.pagePDF = new JRadioButton();
			this.pagePDF.setActionCommand("page");
			this.pagePDF.addActionListener(this);
			this.pagePDF.setText(Messages.getString("CPdfDialog.6"));

			// Grouping makes the two modes mutually exclusive.
			this.buttons = new ButtonGroup();
			this.buttons.add(this.pagePDF);
			this.buttons.add(this.openPDF);

			this.pathLabel = new JLabel(Messages.getString("CPdfDialog.7"));
			this.pathField = new JTextField();
			this.pathButton = new JButton("...");
			this.pathButton.setActionCommand("setpath");
			this.pathButton.addActionListener(this);

			this.filenameLabel = new JLabel(Messages.getString("CPdfDialog.10"));
			this.filenameField = new JTextField();

			this.okButton = new JButton(Messages.getString("CPdfDialog.11"));
			// The result is set to OK before savePdf runs, and savePdf may overwrite it with
			// CANCEL_OPTION. The dialog is disposed in either case, including when savePdf returns
			// early without writing anything.
			this.okButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					PdfDialog.this.result = JOptionPane.OK_OPTION;
					PdfDialog.this.savePdf();
					PdfDialog.this.dispose();
				}
			});

			this.cancelButton = new JButton();
			this.cancelButton.setText(Messages.getString("CPdfDialog.12"));
			this.cancelButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					PdfDialog.this.result = JOptionPane.CANCEL_OPTION;
					PdfDialog.this.dispose();
				}
			});

			// Columns 2 and 4 hold OK and Cancel. The column group gives both buttons the same
			// width, and the growing middle column pushes them apart.
			FormLayout submitLayout = new FormLayout("5dlu, pref, 20dlu:grow, pref, 5dlu", "pref");
			PanelBuilder sbuilder = new PanelBuilder(submitLayout);
			sbuilder.setDefaultDialogBorder();
			CellConstraints submitConstraints = new CellConstraints();
			submitLayout.setColumnGroups(new int[][] {
				{2, 4}
			});
			sbuilder.add(this.okButton, submitConstraints.xy(2, 1));
			sbuilder.add(this.cancelButton, submitConstraints.xy(4, 1));
			JPanel submitPanel = sbuilder.getPanel();

			// Odd rows hold widgets and even rows are gaps. The counter r walks 1, 3, 5 (the path
			// label, with its field and button on row 7), 9 and 11, then jumps to 15 for the
			// buttons, so row 13 stays empty as extra spacing.
			FormLayout bodyLayout = new FormLayout("150dlu:grow, 1dlu, pref",
				"pref, 2dlu, pref, 4dlu, pref, 2dlu, pref, 4dlu, pref, 2dlu, pref, 4dlu, pref, 4dlu, pref");
			PanelBuilder bbuilder = new PanelBuilder(bodyLayout);
			bbuilder.setDefaultDialogBorder();
			CellConstraints bodyConstraints = new CellConstraints();

			int r = 1;
			bbuilder.add(this.openPDF, bodyConstraints.rcw(r, 1, 3));
			r += 2;
			bbuilder.add(this.pagePDF, bodyConstraints.rcw(r, 1, 3));
			r += 2;
			bbuilder.add(this.pathLabel, bodyConstraints.xy(1, r));
			bbuilder.add(this.pathField, bodyConstraints.xy(1, r + 2));
			bbuilder.add(this.pathButton, bodyConstraints.xy(3, r + 2));
			r += 4;
			bbuilder.add(this.filenameLabel, bodyConstraints.xy(1, r));
			r += 2;
			bbuilder.add(this.filenameField, bodyConstraints.rcw(r, 1, 3));
			r += 4;
			bbuilder.add(submitPanel, bodyConstraints.rcw(r, 1, 3));

			this.setContentPane(bbuilder.getPanel());
			this.pack();
			// Centres the dialog on the screen; for example, a 400-pixel-wide dialog on a
			// 1920-pixel screen gets x = (1920 - 400) / 2 = 760.
			Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
			this.setLocation((d.width - this.getWidth()) / 2, (d.height - this.getHeight()) / 2);

			this.setVisible(true);
			SystemInfo.setAlwaysOnTop(this, true);
		}
		catch (Exception e)
		{
			// Construction errors are only logged, and loadSavedPath still runs afterwards.
			LOG.error("", e);
		}

		loadSavedPath();
	}

	/**
	 * Load the last saved path and replace the path field value.
	 */
	private void loadSavedPath()
	{
		// With no page ID there is nothing to render, so every control except Cancel is disabled
		// and the fields show placeholder messages.
		if (this.m_pageId != null)
		{
			// try to load and restore non default path
			try
			{
				// Applies open mode to match the preselected radio button and seeds the file name
				// before the path is filled in.
				updateControls(true);

				// Reads the directory stored by the last savePdf that passed the directory check,
				// falling back to SAVE_PATH.
				String pdfPath = PreferencesStore.readUserPref("/lanvibex/mybib/el/viewer", "pdfpath", SAVE_PATH.getAbsolutePath());
				this.pathField.setText(pdfPath);
			}
			catch (Exception e)
			{
				LOG.error("", e);
			}
		}
		else
		{
			// page ID is not set, disable some controls
			this.okButton.setEnabled(false);
			this.pagePDF.setEnabled(false);
			this.openPDF.setEnabled(false);
			this.pathField.setText(Messages.getString("CPdfDialog.21"));
			this.pathField.setEditable(false);
			this.pathButton.setEnabled(false);
			this.filenameField.setText(Messages.getString("CPdfDialog.22"));
			this.filenameField.setEditable(false);
		}
	}

	/**
	 *
	 * Update controls depending on the given open PDF flag.
	 *
	 * @param openFlag true if the PDF is to be opened instead of saved
	 */
	private void updateControls(boolean openFlag)
	{
		// The proposed name is rebuilt on every mode switch, so a name the user typed is replaced
		// when the radio buttons are toggled.
		this.filenameField.setText(this.baseFilename + "-" + this.m_pageNo + ".pdf");
		// Save-only controls are enabled only in page mode, since open mode writes to a temporary
		// file.
		this.filenameField.setEnabled(!openFlag);
		this.filenameLabel.setEnabled(!openFlag);
		this.pathButton.setEnabled(!openFlag);
		this.pathField.setEnabled(!openFlag);
		this.pathLabel.setEnabled(!openFlag);

		if (openFlag)
		{
			this.okButton.setText(Messages.getString("CPdfDialog.25"));
		}
		else
		{
			this.okButton.setText(Messages.getString("CPdfDialog.26"));
		}
	}

	/**
	 * Called by the OK listener. Each early return below leaves result unchanged and shows no
	 * message.
	 */
	protected void savePdf()
	{
		try
		{
			String layer = "";
			boolean rotation = false;
			boolean textGeneration = Settings.getBoolean("el.viewer.plugin.pdf.text.generation", false);

			// generate the PDF bytes
			byte[] pdfData = null;
			// Guard for a state with no mode selected: nothing is rendered or written.
			if (this.pagePDF.isSelected() == false && this.openPDF.isSelected() == false)
			{
				return;
			}

			// get PDF data
			try
			{
				// If rendering throws, only the log records it, and pdfData is still null when the
				// write below is reached.
				pdfData = this.pdfService.renderPdfPage(m_pageId, layer, m_scale, m_quality, rotation, textGeneration);
			}
			catch (Exception e)
			{
				LOG.error("", e);
			}

			// generate the pdf file from the given bytes
			FileOutputStream fos;
			try
			{
				// update properties' path field
				String saveFilePath = this.pathField.getText();
				File filePath = new File(saveFilePath);
				// This check runs in both modes, so open mode also needs the path field to name an
				// existing directory. Otherwise savePdf returns without storing the preference or
				// writing a file.
				if (filePath.isDirectory() == false)
				{
					return;
				}

				// The directory is stored after it passes the check but before the write, so it is
				// kept even if the write then fails.
				PreferencesStore.writeUserPref("/lanvibex/mybib/el/viewer", "pdfpath", saveFilePath);

				saveFilePath += "/" + this.filenameField.getText();
				File file = new File(saveFilePath);
				// Page mode writes to the directory plus "/" plus the file name. Open mode writes
				// to a new temporary file with the prefix "page" instead, which is deleted when
				// the JVM exits.
				if (this.pagePDF.isSelected() == false)
				{
					file = File.createTempFile("page", ".pdf");
					file.deleteOnExit();
				}

				fos = new FileOutputStream(file);

				// save the bytes to the file
				fos.write(pdfData);

				// close the opened file
				fos.close();

				// Page mode is finished once the file is written; only open mode goes on to launch
				// a viewer.
				if (this.openPDF.isSelected() == false)
				{
					return;
				}

				// open the file.
				try
				{
					String version = Settings.getString("java.specification.version", "");
					// Any specification version other than "1.5", including an empty value, uses
					// java.awt.Desktop, which is looked up and invoked through reflection at run
					// time.
					if ("1.5".equals(version) == false) // open with java desktop manager (java 1.6+)
					{
						// first try with Java 6
						ClassLoader loader = getClass().getClassLoader();
						Class desktopClass = loader.loadClass("java.awt.Desktop");
						Method getDesktop = desktopClass.getMethod("getDesktop");
						Method desktopOpen = desktopClass.getMethod("open", new Class[] { File.class });
						Object desktopObject = getDesktop.invoke(null, new Object[] {});
						desktopOpen.invoke(desktopObject, new Object[] { file });
					}
					else
					// or use “poor-man” method without Java 6
					{
						Runtime rt = null;
						// The fallback picks an external command by a substring of the lower-cased
						// OS name. Any other OS throws, and the catch below turns that into a
						// message.
						String opsys = Settings.getString("os.name", "").toLowerCase();
						if (opsys.contains("windows")) // Windows
						{
							rt = Runtime.getRuntime();
							String[] callAndArgs =
								{
									"cmd", "/c", "start", file.getAbsolutePath()
								};
							// On Windows, "cmd /c start" hands the file to its associated
							// application.
							rt.exec(callAndArgs);
						}
						else if (opsys.contains("linux")) // Linux
						{
							String callAndArgs[] =
								{
									"xpdf", file.getAbsolutePath()
								};
							rt = Runtime.getRuntime();
							rt.exec(callAndArgs);
						}
						else if (opsys.contains("os x")) // Mac
						{
							String callAndArgs[] = new String[]
								{
									"xpdf", file.getAbsolutePath()
								};
							rt = Runtime.getRuntime();
							rt.exec(callAndArgs);
						}
						else
						{
							throw new Exception("unsupported operating system " + opsys);
						}
					}
				}
				catch (Throwable t)
				{
					// A failure to launch the viewer shows a message but leaves result unchanged,
					// because the PDF has already been written.
					LOG.error("", t);

					// inform the user
					DialogHelper.showMessage(this, Messages.getString("CPdfDialog.50"), Messages
													.getString("CPdfDialog.0"), JOptionPane.OK_OPTION);
				}
			}
			catch (IOException e)
			{
				// Preference or file I/O errors set result to CANCEL_OPTION and show the exception
				// text.
				LOG.error("", e);
				this.result = JOptionPane.CANCEL_OPTION;
				DialogHelper.showMessage(this, e.toString(), Messages.getString("CPdfDialog.0"), JOptionPane.OK_OPTION);
			}
		}
		catch (Exception e)
		{
			LOG.error("", e);
			this.result = JOptionPane.CANCEL_OPTION;
			DialogHelper.showMessage(this, e.toString(), Messages.getString("CPdfDialog.0"), JOptionPane.OK_OPTION);
		}
	}

	// ----------------------------------------------------------
	// ActionListener Members
	// ----------------------------------------------------------

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Commands are compared case-insensitively. "page" and "open" come from the radio buttons,
		// and "setpath" comes from the "..." button.
		if (e.getActionCommand().equalsIgnoreCase("page"))
		{
			updateControls(false);
		}
		else if (e.getActionCommand().equalsIgnoreCase("open"))
		{
			updateControls(true);
		}
		else if (e.getActionCommand().equalsIgnoreCase("setpath"))
		{
			// The chooser accepts directories only and starts at the current path when that names
			// an existing directory. Cancelling the chooser leaves the field unchanged.
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

			// init dialog path
			String selectedPath = this.pathField.getText();
			File file = new File(selectedPath);
			if (file.isDirectory())
			{
				chooser.setSelectedFile(file);
			}

			int result = chooser.showOpenDialog(this);
			if (result == JFileChooser.APPROVE_OPTION)
			{
				this.pathField.setText(chooser.getSelectedFile().getAbsolutePath());
			}
		}
	}
}
