/*
 * Shows a modal dialog with an entity's URI read-only plus its label and description, and writes
 * the edits back into the given EntityData when OK is pressed. The constructor builds and packs
 * the form; setVisible(true) sizes, centres and blocks until a button hides the dialog, after
 * which isConfirmed tells whether the edits were applied.
 */
package de.lanvibex.mybib.entity.dialog;

import com.jgoodies.forms.builder.ButtonBarBuilder2;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import de.lanvibex.mybib.dialogs.Visibility;
import de.lanvibex.mybib.el.entity.EntityData;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

/**
 * Modal window editing the label and the description of an entity (the window
 * WindowFactory.openWindowWithOptions opens for an entity).
 */
public class EntityDataDialog implements Visibility, ActionListener
{
    private static final Log LOG = LogFactory.getLog(EntityDataDialog.class);

    /** field of the entity description, as the entity viewer shows it */
    public static final String DESCRIPTION_FIELD = "entity#description";

    private JDialog dialog;
    private JTextField labelField = new JTextField();
    private JEditorPane descriptionEditor = new JEditorPane();
    /**
     * Read once at construction; setVisible uses it to size and centre the dialog.
     */
    private Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    private EntityData entityData;
    /**
     * True only after OK during the current showing.
     */
    private boolean confirmed = false;

    public EntityDataDialog(JFrame parent, EntityData entityData)
    {
        this.entityData = entityData;

        // Modal, so setVisible(true) returns only once actionPerformed hides the dialog.
        dialog = new JDialog(parent, "Entity", true);
        dialog.setIconImage(Viewer.getTheme().getLogoIcon().getImage());

        JTextField uriField = new JTextField(entityData.getUri());
        uriField.setEditable(false);
        labelField.setText(entityData.getLabel());
        descriptionEditor.setText(entityData.getField(DESCRIPTION_FIELD, ""));

        JButton okButton = new JButton(Messages.getString("CEntityLinkDialog.ok")); //$NON-NLS-1$
        // These commands are what actionPerformed compares against; any other command only closes.
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);
        JButton cancelButton = new JButton(Messages.getString("CEntityLinkDialog.cancel")); //$NON-NLS-1$
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);

        ButtonBarBuilder2 buttonBarBuilder = new ButtonBarBuilder2();
        buttonBarBuilder.addGlue();
        buttonBarBuilder.addButton(okButton);
        buttonBarBuilder.addRelatedGap();
        buttonBarBuilder.addButton(cancelButton);

        // Columns are label, gap and a growing field; rows hold URI, label, a description at least
        // 100dlu high, the separator and the button bar, with gaps between.
        FormLayout layout = new FormLayout("pref, 10dlu, min(100dlu;pref):grow",
                                           "pref, 5dlu, pref, 5dlu, max(100dlu;pref), 10dlu, pref, 5dlu, pref");
        PanelBuilder builder = new PanelBuilder(layout);
        builder.setDefaultDialogBorder();
        CellConstraints cc = new CellConstraints();
        builder.add(new JLabel("URI:"), cc.xy(1, 1));
        builder.add(uriField, cc.xy(3, 1));
        builder.add(new JLabel("Label:"), cc.xy(1, 3));
        builder.add(labelField, cc.xy(3, 3));
        builder.add(new JLabel("Description:"), cc.xy(1, 5, "left, top"));
        builder.add(new JScrollPane(descriptionEditor), cc.xy(3, 5, "fill, fill"));
        JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
        separator.setForeground(Viewer.getTheme().separatorColor());
        builder.add(separator, cc.xyw(1, 7, 3));
        builder.add(buttonBarBuilder.getPanel(), cc.xyw(1, 9, 3, "fill, fill"));

        dialog.setContentPane(builder.getPanel());
        dialog.setResizable(true);
        dialog.pack();
    }

    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if (event.getActionCommand().equals("ok"))
            {
                // Edits go straight into the EntityData passed in, so the caller sees them through
                // its own reference as well as through getEntityData.
                entityData.setLabel(labelField.getText().trim());
                String description = descriptionEditor.getText().trim();
                // A blank description, after trimming, removes the field instead of storing an
                // empty value.
                if (description.length() > 0)
                {
                    entityData.getFields().put(DESCRIPTION_FIELD, description);
                }
                else
                {
                    entityData.getFields().remove(DESCRIPTION_FIELD);
                }
                confirmed = true;
            }
            // Both buttons close the dialog, ending the modal wait in the caller.
            setVisible(false);
        }
        catch (Exception exception)
        {
            // A failure while applying the edits is only logged, and the dialog is then not
            // hidden.
            LOG.error("", exception);
        }
    }

    public void setVisible(boolean visible)
    {
        if (visible)
        {
            // Reset on every showing so an OK from an earlier showing does not count.
            confirmed = false;
            // Width is half the screen while the packed height stays; for a 1920x1080 screen and a
            // 300-pixel height the dialog is 960 wide at (480, 390).
            dialog.setSize(screenSize.width / 2, dialog.getHeight());
            dialog.setLocation((screenSize.width - dialog.getWidth()) / 2, (screenSize.height - dialog.getHeight()) / 2);
        }
        dialog.setVisible(visible);
    }

    public boolean isConfirmed()
    {
        return confirmed;
    }

    public EntityData getEntityData()
    {
        return entityData;
    }
}
