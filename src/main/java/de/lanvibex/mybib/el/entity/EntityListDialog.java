/*
 * Non-modal dialog that lists the library's entities in 27 tabs, one for each letter A–Z plus "#"
 * for labels starting with anything else, filtered by a type combo box. The constructor builds the
 * UI and starts a background load from the DocumentStore. The results are sorted naturally by
 * lower-cased label and handed to the event thread, which fills the type box and the per-letter
 * list models. Changing the type re-filters the list already loaded. A double click fetches the
 * entity's identity data in another thread, then opens either a person dialog or the generic
 * entity viewer on the event thread.
 */
package de.lanvibex.mybib.el.entity;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.accesscounts.DocumentStore;
import de.lanvibex.mybib.dialogs.Visibility;
import de.lanvibex.mybib.util.NaturalOrderComparator;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.entity.dialog.EntityViewerDialog;
import de.lanvibex.mybib.entity.dialog.PersonDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tools > Entities: the entities of the library by type and first letter of their label;
 * a double click opens the entity.
 */
public class EntityListDialog implements Visibility
{
	private static final Log LOG = LogFactory.getLog(EntityListDialog.class);

	/**
	 * First item of the type combo box; while it is selected, fillLists keeps entities of every
	 * type.
	 */
	private static final String ALL_TYPES = "All Types";

	private JDialog dialog;
	/**
	 * The screen size is read once at construction; setVisible sizes and centres the dialog
	 * against it.
	 */
	private Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	private DocumentStore repositoryService;
	/**
	 * Replaced as a whole on the event thread once loading finishes; until then it is empty, so
	 * fillLists shows nothing.
	 */
	private List<EntityInfo> entityInfos = new ArrayList<EntityInfo>();
	private JComboBox typeComboBox = new JComboBox();
	/**
	 * One model for each tab key "A".."Z" and "#"; getLetter only returns these keys, so the
	 * lookup in fillLists always finds a model.
	 */
	private Map<String, DefaultListModel> letterModels = new Hashtable<String, DefaultListModel>();

	public EntityListDialog(JFrame frame, DocumentStore repositoryService) throws Exception
	{
		this.repositoryService = repositoryService;

		dialog = new JDialog(frame, false);
		dialog.setTitle("Entities");
		dialog.setIconImage(Viewer.getTheme().getLogoIcon().getImage());

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setUI(Viewer.getTheme().getTabbedPaneUI());
		// Each tab title equals its model key, e.g. tab "C" holds labels starting with "c" or "C".
		for (char c = 'A'; c <= 'Z'; c++)
		{
			tabbedPane.addTab("" + c, createLetterList("" + c));
		}
		tabbedPane.addTab("#", createLetterList("#"));

		// Added before the listener is registered, so selecting this first item does not call
		// fillLists.
		typeComboBox.addItem(ALL_TYPES);
		typeComboBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Only re-filters the entities already loaded; no repository call happens here.
				fillLists();
			}
		});

		FormLayout layout = new FormLayout("pref, 5dlu, pref, pref:grow", "pref, 3dlu, fill:pref:grow");
		PanelBuilder builder = new PanelBuilder(layout);
		builder.setDefaultDialogBorder();
		CellConstraints cc = new CellConstraints();
		builder.add(new JLabel("Type:"), cc.xy(1, 1));
		builder.add(typeComboBox, cc.xy(3, 1));
		builder.add(tabbedPane, cc.xyw(1, 3, 4, "fill, fill"));
		dialog.setContentPane(builder.getPanel());
		dialog.setResizable(true);

		// Runs last, so the combo box and the list models exist before the background results are
		// applied.
		loadEntities();
	}

	private JScrollPane createLetterList(String letter)
	{
		DefaultListModel model = new DefaultListModel();
		letterModels.put(letter, model);
		final JList list = new JList(model);
		list.setCellRenderer(new DefaultListCellRenderer()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				// The models only ever hold EntityInfo objects, so the cast holds; label "X", type
				// "T" and data set "S" render as "X  (T, S)".
				EntityInfo entityInfo = (EntityInfo) value;
				String text = entityInfo.getLabel() + "  (" + entityInfo.getType() + ", " + entityInfo.getDataSetName() + ")";
				return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
			}
		});
		list.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Only a left-button double click with a selected entry opens the entity.
				if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2 && list.getSelectedValue() != null)
				{
					openEntity((EntityInfo) list.getSelectedValue());
				}
			}
		});
		return new JScrollPane(list);
	}

	/**
	 * Reads the entities of the library in the background, then fills the lists.
	 */
	private void loadEntities()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// Loading and sorting both run on this worker thread, so the event thread only
					// does the cheap list filling.
					final List<EntityInfo> infos = repositoryService.getEntityInfos();
					Collections.sort(infos, new Comparator<EntityInfo>()
					{
						public int compare(EntityInfo o1, EntityInfo o2)
						{
							// String.valueOf turns a null label into "null", so entities without a
							// label sort as "null" instead of throwing.
							return NaturalOrderComparator.compareNatural(String.valueOf(o1.getLabel()).toLowerCase(), String.valueOf(o2.getLabel()).toLowerCase());
						}
					});
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							// Assigned on the event thread, the same thread fillLists runs on, so
							// fillLists never sees a list that is still being sorted.
							entityInfos = infos;
							// The TreeSet drops duplicate types and orders them alphabetically; a
							// null type becomes "null", which matches the String.valueOf
							// comparison in fillLists.
							TreeSet<String> types = new TreeSet<String>();
							for (EntityInfo entityInfo : infos)
							{
								types.add(String.valueOf(entityInfo.getType()));
							}
							for (String type : types)
							{
								typeComboBox.addItem(type);
							}
							fillLists();
						}
					});
				}
				catch (Exception ex)
				{
					// On failure the error is only logged; the lists stay empty and the combo box
					// offers only All Types.
					LOG.error("", ex);
				}
			}
		}.start();
	}

	private void fillLists()
	{
		for (DefaultListModel model : letterModels.values())
		{
			// The models are cleared first so each call rebuilds them from scratch, and repeated
			// type changes never duplicate entries.
			model.clear();
		}
		Object type = typeComboBox.getSelectedItem();
		for (EntityInfo entityInfo : entityInfos)
		{
			// An entity passes if the filter is All Types or if its type string equals the
			// selection; e.g. with "Person" selected, an entity of type "Place" is skipped.
			if (!ALL_TYPES.equals(type) && !String.valueOf(entityInfo.getType()).equals(type))
			{
				continue;
			}
			// Because entityInfos is already sorted, each letter list keeps the label order.
			letterModels.get(getLetter(entityInfo.getLabel())).addElement(entityInfo);
		}
	}

	private static String getLetter(String label)
	{
		if (label != null && label.length() > 0)
		{
			char c = Character.toUpperCase(label.charAt(0));
			// Only ASCII A–Z get their own tab: "ärzte" uppercases to "Ä" and goes to "#", as does
			// "1848"; null or empty labels also end up in "#".
			if (c >= 'A' && c <= 'Z')
			{
				return "" + c;
			}
		}
		return "#";
	}

	/**
	 * Opens a person in the person dialog, any other entity in the entity viewer.
	 */
	private void openEntity(final EntityInfo entityInfo)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// The repository calls run on this worker thread; Swing is only touched inside
					// the invokeLater below.
					final List<EntityData> entityDatas = repositoryService.getEntityIdentityDatas(entityInfo.getUri());
					EntityData person = null;
					// The person dialog is used only when the listed entity is a person and one of
					// its identity records also has the person type; the first such record wins.
					if (PersonVocabulary.personType.equals(entityInfo.getType()))
					{
						for (EntityData entityData : entityDatas)
						{
							if (PersonVocabulary.personType.equals(entityData.getType()))
							{
								person = entityData;
								break;
							}
						}
					}
					final Map<String, Collection<EntityLink>> links = new Hashtable<String, Collection<EntityLink>>();
					// Links are fetched only on the entity viewer path, with one call for each
					// identity record, keyed by its URI.
					if (person == null)
					{
						for (EntityData entityData : entityDatas)
						{
							links.put(entityData.getUri(), repositoryService.getEntityLinkSet(entityData.getUri()));
						}
					}
					// Copied to a final local so the Runnable can capture it, because person is
					// reassigned above.
					final EntityData personData = person;
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							if (personData != null)
							{
								new PersonDialog(Viewer.getMainFrame(), personData).setVisible(true);
							}
							else
							{
								new EntityViewerDialog(Viewer.getMainFrame(), repositoryService, entityInfo.getUri(), links, entityDatas).setVisible(true);
							}
						}
					});
				}
				catch (Exception ex)
				{
					// A failed lookup is only logged, and no dialog opens.
					LOG.error("", ex);
				}
			}
		}.start();
	}

	public JDialog getDialog()
	{
		return dialog;
	}

	public void setVisible(boolean visible)
	{
		if (visible)
		{
			// Each time the dialog is shown it is resized to half the screen width and two thirds
			// of its height, then centred; on a 1920×1080 screen it becomes 960×720 at (480, 180).
			dialog.setSize(screenSize.width / 2, screenSize.height * 2 / 3);
			dialog.setLocation((screenSize.width - dialog.getWidth()) / 2, (screenSize.height - dialog.getHeight()) / 2);
		}
		dialog.setVisible(visible);
	}
}
