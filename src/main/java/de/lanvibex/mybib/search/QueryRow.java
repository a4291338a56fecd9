/*
 * Builds one self-contained search-row panel holding an editable combo box of the given field
 * names, a padded text field, and a remove button and an add button, laid out in a single
 * FormLayout row. The remove button detaches the row's panel from whatever container holds it. The
 * combo box and text field are exposed through getters so callers can read the chosen field and
 * the entered text.
 */
package de.lanvibex.mybib.search;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class QueryRow {
    JPanel panel;
    JComboBox comboBox;
    String[] fieldNames;
    final JTextField textField = new JTextField();
    
    public QueryRow(String[] fieldNames) {
        // A one-pixel light gray line with 8 pixels of empty padding inside it gives the input its
        // framed, roomy look.
        textField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(200, 200, 200), 1), BorderFactory
            .createEmptyBorder(8, 8, 8, 8)));
        textField.setBackground(Color.WHITE);
        textField.setForeground(Color.BLACK);
        textField.setOpaque(true);
        
        this.fieldNames = fieldNames;
       
        panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder());
        panel.setOpaque(true);
        panel.setBackground(Color.WHITE);
        
        // Odd-numbered columns 1, 3, 5 and 7 hold the combo box, text field, remove button and add
        // button, while columns 2, 4 and 6 are fixed gaps of 5, 2 and 1 dialog units.
        FormLayout layout = new FormLayout("pref, 5dlu, 200dlu, 2dlu, pref, 1dlu, pref", "pref");
        PanelBuilder builder = new PanelBuilder(layout, panel);
        CellConstraints cc = new CellConstraints();
        
        // The combo box is built directly from the fieldNames array passed in, so its entries are
        // the caller's strings in the same order.
        ObjectListCellRenderer r = new ObjectListCellRenderer();
        JComboBox box = new JComboBox(fieldNames);
        comboBox = box;
        box.setRenderer(r);
        box.setEditable(true);
        box.setOpaque(true);
        box.setBackground(Color.WHITE);
        box.setForeground(Color.BLACK);
        
        builder.add(box, cc.xy(1, 1, "center, center"));
        builder.add(textField, cc.xy(3, 1));
        
        // add delete icon etc.
        ImageIcon addIcon = new ImageIcon(ViewerTheme.class.getResource("button_field_add.png"));
        ImageIcon addPressedIcon = new ImageIcon(ViewerTheme.class.getResource("button_field_add_click.png"));
        ImageIcon addRolloverIcon = new ImageIcon(ViewerTheme.class.getResource("button_field_add_hover.png"));
        ImageIcon removeIcon = new ImageIcon(ViewerTheme.class.getResource("button_field_remove.png"));
        ImageIcon removePressedIcon = new ImageIcon(ViewerTheme.class.getResource("button_field_remove_click.png"));
        ImageIcon removeRolloverIcon = new ImageIcon(ViewerTheme.class.getResource("button_field_remove_hover.png"));
        
        JButton addBtn = new JButton(addIcon);
        JButton removeBtn = new JButton(removeIcon);
        addBtn.setRolloverIcon(addRolloverIcon);
        addBtn.setPressedIcon(addPressedIcon);
        addBtn.setBorder(null);
        addBtn.setBackground(Color.WHITE);
        
        removeBtn.setRolloverIcon(removeRolloverIcon);
        removeBtn.setPressedIcon(removePressedIcon);
        removeBtn.setBorder(null);
        removeBtn.setBackground(Color.WHITE);
        
        removeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // remove this row from panel
                panel.getParent().remove(panel);
            }
        });
        
        // The remove button sits flush right in column 5 and the add button flush left in column
        // 7, so only the 1 dialog-unit gap separates them.
        builder.add(removeBtn, cc.xy(5, 1, "right, center"));
        builder.add(addBtn, cc.xy(7, 1, "left, center"));
    }

    public JComboBox getComboBox() {
        return comboBox;
    }
    
    public JTextField getTextField() {
        return textField;
    }
}
