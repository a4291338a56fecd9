/*
 * A modal dialog for viewing and editing one link entry from EntityLinkTableModel. The constructor
 * copies the entry's values into the widgets and lays them out as a label/field form above an
 * OK/Cancel bar. Source and target labels and URIs are read-only, while the type and the
 * description can be changed. On OK, actionPerformed writes every field back into the same
 * LinkEntry object and hides the dialog; Cancel only hides it. The caller opens the dialog with
 * setVisible(true), which blocks because the dialog is modal, then checks isConfirmed to decide
 * whether to persist the entry that has already been changed in place.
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import de.lanvibex.mybib.dialogs.Visibility;
import de.lanvibex.mybib.el.entity.LinkType;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

public class EntityLinkDialog implements Visibility, ActionListener
{
    /**
     * Used only to log exceptions raised while handling a button press.
     */
    private static final Log LOG = LogFactory.getLog(EntityLinkDialog.class);

    private JDialog dialog;
    private FormLayout formLayout;
    private CellConstraints cellConstraints;
    private JPanel buttonPanel;
    private JPanel contentPane = null;
    private JPanel contentPanel = null;
    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();
    private Toolkit toolkit = Toolkit.getDefaultToolkit();
    private Dimension screenSize = toolkit.getScreenSize();
    /**
     * Starts false and is changed only by the two buttons, so closing the window another way keeps
     * whatever value it had before.
     */
    private boolean confirmed = false;
    /**
     * Public, so callers can read or preset the widgets directly.
     */
    public JTextField sourceUriField = new JTextField();
    public JTextField sourceLabelField = new JTextField();
    public JTextField targetUriField = new JTextField();
    public JTextField targetLabelField = new JTextField();
    public JComboBox typeComboBox = new JComboBox();
    public JEditorPane descriptionEditor = new JEditorPane();
    public JScrollPane descriptionScrollPane = new JScrollPane(descriptionEditor);
    /**
     * The entry being edited, shared with the caller; it must not be null because the constructor
     * reads it straight away.
     */
    private EntityLinkTableModel.LinkEntry linkEntry = null ;
    
    public EntityLinkDialog(JFrame parent, EntityLinkTableModel.LinkEntry linkEntry)
    {
        // The third argument makes the dialog modal, so showing it blocks the caller until it is
        // hidden.
        dialog = new JDialog(parent, "Entity Link", true);

        this.linkEntry = linkEntry ;
        
        // The combo offers every LinkType constant in declaration order; the setSelectedItem call
        // below can only match the entry's type because it is one of these constants.
        for (LinkType linkType : LinkType.values())
        {
            typeComboBox.addItem(linkType);            
        }
        
        typeComboBox.setSelectedItem(linkEntry.getType()) ;
        
        sourceLabelField.setText(linkEntry.getSourceLabel()) ;        
        // Labels and URIs are display-only, but OK still copies all of them back unchanged,
        // together with the editable type and description.
        sourceLabelField.setEditable(false);            
        sourceUriField.setText(linkEntry.getSourceUri()) ;        
        sourceUriField.setEditable(false);            
        targetLabelField.setText(linkEntry.getTargetLabel()) ;        
        targetLabelField.setEditable(false);            
        targetUriField.setText(linkEntry.getTargetUri()) ;        
        targetUriField.setEditable(false);            
        descriptionEditor.setText(linkEntry.getDescription()) ;                
        
        // Viewer.getTheme() must already be set up before this dialog is built.
        dialog.setIconImage(Viewer.getTheme().getLogoIcon().getImage()) ;                
        
        ButtonBarBuilder2 buttonBarBuilder = new ButtonBarBuilder2() ;
        buttonBarBuilder.addGlue();
        buttonBarBuilder.addButton (okButton);
        buttonBarBuilder.addRelatedGap();
        buttonBarBuilder.addButton (cancelButton);

        okButton.setText(Messages.getString("CEntityLinkDialog.ok")); //$NON-NLS-1$
        // These action command strings are the ones actionPerformed compares against, so both
        // places must change together.
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);
        
        cancelButton.setText(Messages.getString("CEntityLinkDialog.cancel")); //$NON-NLS-1$
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this) ;
        
        buttonPanel = buttonBarBuilder.getPanel();
        
        JPanel contentPanel = new JPanel();
        // Columns are: 0dlu margin, label column, 10dlu gap, field column (at least 100dlu, grows
        // with the dialog), 0dlu margin. Only the 0dlu row 1 exists at the start.
        formLayout = new FormLayout("0dlu, pref, 10dlu, min(100dlu;pref):grow, 0dlu",
                                    "0dlu");
        
        PanelBuilder panelBuilder = new PanelBuilder(formLayout, contentPanel);
        cellConstraints = new CellConstraints();
        // Starts at 2 because row 1 is the initial 0dlu row. Each block appends a content row and
        // a 5dlu spacer, so y grows by 2 and the six widgets land on rows 2, 4, 6, 8, 10 and 12.
        int y = 2;
        
        // add components to inputs panel        
        panelBuilder.appendRow("pref");
        panelBuilder.appendRow("5dlu") ;
        panelBuilder.add(new JLabel("Label:"), cellConstraints.xy(2, y));
        panelBuilder.add(sourceLabelField, cellConstraints.xy(4, y));
        y += 2 ;
        
        panelBuilder.appendRow("pref");
        panelBuilder.appendRow("5dlu") ;
        panelBuilder.add(new JLabel("URI:"), cellConstraints.xy(2, y));
        panelBuilder.add(sourceUriField, cellConstraints.xy(4, y));
        y += 2 ;
        
        panelBuilder.appendRow("pref");
        panelBuilder.appendRow("5dlu") ;
        panelBuilder.add(new JLabel("Label:"), cellConstraints.xy(2, y));
        panelBuilder.add(targetLabelField, cellConstraints.xy(4, y));        
        y += 2 ;
        
        panelBuilder.appendRow("pref");
        panelBuilder.appendRow("5dlu") ;
        panelBuilder.add(new JLabel("URI:"), cellConstraints.xy(2, y));
        panelBuilder.add(targetUriField, cellConstraints.xy(4, y));        
        y += 2 ;
        
        panelBuilder.appendRow("pref");
        panelBuilder.appendRow("5dlu") ;
        panelBuilder.add(new JLabel("Type:"), cellConstraints.xy(2, y));
        panelBuilder.add(typeComboBox, cellConstraints.xy(4, y));                
        y += 2 ;
        
        // The description row is at least 100dlu tall, or taller if its preferred size is larger;
        // its label sits at the top left so it stays beside the first line of text.
        panelBuilder.appendRow("max(100dlu;pref)");
        panelBuilder.appendRow("5dlu") ;
        panelBuilder.add(new JLabel("Description:"), cellConstraints.xy(2, y, "left, top"));
        panelBuilder.add(descriptionScrollPane, cellConstraints.xy(4, y, "fill, fill"));        
        y += 2 ;

        // create content pane with dialog default borders
        FormLayout layout = new FormLayout("0dlu, pref:grow, 0dlu", "0dlu, pref:grow, 10dlu, pref, 0dlu");
        PanelBuilder builder = new PanelBuilder(layout);
        builder.setDefaultDialogBorder();

        CellConstraints cc = new CellConstraints();
        builder.add(contentPanel, cc.xy(2, 2, "fill, fill"));
        
        JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
        separator.setForeground(Viewer.getTheme().separatorColor());        
        builder.add(separator, cc.xyw(1, 3, 3));
        
        builder.add(buttonPanel, cc.xyw(1, 4, 3, "fill, fill"));
                
        this.contentPane = builder.getPanel();
                
        dialog.setContentPane(contentPane);
        dialog.setResizable(true);
        dialog.validate();
        // pack fixes the preferred height; setVisible later changes only the width.
        dialog.pack();
    }
   
    /**
     * Any exception is logged and not rethrown, so if a setter fails before setVisible(false)
     * runs, the dialog stays open and confirmed may already be true.
     */
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if (event.getActionCommand().equals("ok"))
            {
                confirmed = true;
                // These writes go into the caller's LinkEntry itself, not into a copy, so an entry
                // taken from the table model is updated before anything is persisted.
                linkEntry.setSourceLabel(sourceLabelField.getText());
                linkEntry.setSourceUri(sourceUriField.getText());
                linkEntry.setTargetLabel(targetLabelField.getText());
                linkEntry.setTargetUri(targetUriField.getText());
                linkEntry.setType((LinkType) typeComboBox.getSelectedItem());
                linkEntry.setDescription(descriptionEditor.getText());                
                setVisible(false);
            }
            else if (event.getActionCommand().equals("cancel"))
            {
                confirmed = false;
                setVisible(false);
            }
        }
        catch (Exception exception)
        {
            LOG.error("", exception);
        }
    }
    
    public JPanel getContentPanel()
    {
        return contentPanel;
    }
    
    public JPanel getButtonPanel()
    {
        return buttonPanel;
    }
    
    public JDialog getDialog()
    {
        return dialog;
    }
    
    /**
     * When showing, the width is set to half the screen width, the packed height is kept, and the
     * dialog is centred. For example, on a 1920x1080 screen with a packed height of 400, the size
     * becomes 960x400 at (480, 340). The screen size is read once, when the dialog is created.
     */
    public void setVisible(boolean b)
    {
        if (b)
        {
            // half the screen width, centered on screen
            getDialog().setSize(screenSize.width * 2 / 4, getDialog().getHeight());
            getDialog().setLocation((screenSize.width - getDialog().getWidth()) / 2, (screenSize.height - getDialog().getHeight()) / 2);
        }
        
        getDialog().setVisible(b);
    }
    
    /**
     * Meaningful only after the modal dialog has been hidden again.
     */
    public boolean isConfirmed()
    {
        return confirmed;
    }
}
