/*
 * Builds a modal dialog that presents one EntityData record as HTML. The constructor reads the
 * entity's fields and builds two HTML tables. One is a header with name, title, abstract, URI and
 * type; the other is a detail view with birth, death and grave fields plus
 * KfzgVertriebenePriesterVocabulary fields. JGoodies FormLayouts stack the two above an Ok/Cancel
 * bar. When the entity names a JPG thumbnail, a gray box is drawn first and a background thread
 * replaces it. Callers show the dialog with setVisible(true), which blocks because the dialog is
 * modal, then read isConfirmed, which the buttons set before hiding it.
 */
package de.lanvibex.mybib.entity.dialog;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.el.entity.DbpediaPersonVocabulary;
import de.lanvibex.mybib.el.entity.EntityData;
import de.lanvibex.mybib.el.entity.PersonVocabulary;
import de.lanvibex.mybib.el.entity.KfzgVertriebenePriesterVocabulary;
import de.lanvibex.mybib.util.ImageUtils;
import de.lanvibex.mybib.util.TextUtils;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PersonDialog extends EntityLinkBase implements ActionListener {

  private static final Log LOG = LogFactory.getLog(PersonDialog.class);

  /**
   * Modal, so setVisible(true) returns only after Ok, Cancel or closing the window hides it.
   */
  private JDialog dialog;

  private FormLayout formLayout;

  private CellConstraints cellConstraints;

  private PanelBuilder buttonBuilder;

  private JPanel buttonPanel;

  private JPanel dialogContent = null;

  private PanelBuilder infoBuilder;

  private JPanel infoPanel = null;

  private JPanel contentPanel = null;

  private JButton okButton = new JButton();

  private JButton cancelButton = new JButton();

  private Toolkit toolkit = Toolkit.getDefaultToolkit();

  /**
   * Read once at construction; setVisible uses it to size and center the dialog.
   */
  private Dimension screenSize = toolkit.getScreenSize();

  /**
   * Set only by the buttons. Closing the window another way leaves its last value, which is false
   * unless Ok was pressed before.
   */
  private boolean confirmed = false;

  /**
   * Holds the detail table built in the constructor and sits in the scroll pane inside
   * contentPanel.
   */
  public JEditorPane detailPane = new JEditorPane("text/html", "");

  private EntityData entity = null;

  public PersonDialog(JFrame frame, EntityData entity) {

    dialog = new JDialog(frame, "Person Entity", true);

    JScrollPane pane = new JScrollPane(detailPane);

    this.entity = entity;

    String html = "<html>";
    String fontAndSize = "<font face='Arial'>";
    html += fontAndSize;

    html += "<table width=\"100%\">";

    String geburtstag = entity.getField(PersonVocabulary.birthDateUri, null);
    String geburtsort = entity.getField(PersonVocabulary.birthPlaceUri, null);
    String weihe = entity.getField(KfzgVertriebenePriesterVocabulary.weiheUri, null);
    String gestorben = entity.getField(PersonVocabulary.deathDateUri, null);
    String grab = entity.getField(KfzgVertriebenePriesterVocabulary.grabUri, null);
    // These rows and their closing rule appear only if at least one of these four fields is set;
    // weihe is not part of this test.
    if (geburtstag != null || geburtsort != null || gestorben != null || grab != null) {
      if (geburtstag != null) {
        html += fontAndSize;
        html += "<tr valign=\"top\"><td width=\"140\"><b>Geburtstag:</b></td><td colspan=\"2\">" + geburtstag + "</td></tr>";
        html += "</font>";
      }
      if (geburtsort != null) {
        // Removes every [[ and ]], so a wiki-style value such as [[Name]] shows as Name.
        geburtsort = geburtsort.replaceAll("\\[\\[", "").replaceAll("\\]\\]", "");
        html += fontAndSize;
        html += "<tr valign=\"top\"><td width=\"140\"><b>Geburtsort:</b></td><td colspan=\"2\">" + geburtsort + "</td></tr>";
        html += "</font>";
      }
      if (gestorben != null) {
        html += fontAndSize;
        html += "<tr valign=\"top\"><td width=\"140\"><b>Todestag:</b></td><td colspan=\"2\">" + gestorben + "</td></tr>";
        html += "</font>";
      }
      if (grab != null) {
        grab = grab.replaceAll("\\[\\[", "").replaceAll("\\]\\]", "");
        html += fontAndSize;
        html += "<tr valign=\"top\"><td width=\"140\"><b>Grab:</b></td><td colspan=\"2\">" + grab + "</td></tr>";
        html += "</font>";
      }
      // One rule row closes the group and sets it off from the next block.
      html += "<tr><td colspan=\"3\"><hr/></td></tr>";
    }

    weihe = entity.getField(KfzgVertriebenePriesterVocabulary.weiheUri, null);
    String ursprungsdioezese = entity.getField(KfzgVertriebenePriesterVocabulary.diozese1Uri, null);
    String funktion = entity.getField(KfzgVertriebenePriesterVocabulary.functionUri, null);
    String neudioezese = entity.getField(KfzgVertriebenePriesterVocabulary.diozese2Uri, null);
    String tatigkeit = entity.getField(KfzgVertriebenePriesterVocabulary.workUri, null);
    String kommentar = entity.getField(KfzgVertriebenePriesterVocabulary.commentUri, null);
    // The KfzgVertriebenePriesterVocabulary rows appear only when weihe is set. For example, a set
    // funktion with no weihe produces no rows at all.
    if (weihe != null) {
      if (weihe != null) {
        html += fontAndSize;
        html += "<tr valign=\"top\"><td width=\"140\"><b>Weihe:</b></td><td colspan=\"2\">" + weihe + "</td></tr>";
        html += "</font>";
      }
      if (ursprungsdioezese != null) {
        html += fontAndSize;
        html += "<tr valign=\"top\"><td width=\"140\"><b>Ursprungsdiözese:</b></td><td colspan=\"2\">" + ursprungsdioezese + "</td></tr>";
        html += "</font>";
      }
      if (funktion != null) {
        html += fontAndSize;
        html += "<tr valign=\"top\"><td width=\"140\"><b>Funktion:</b></td><td colspan=\"2\">" + funktion + "</td></tr>";
        html += "</font>";
      }
      if (neudioezese != null) {
        html += fontAndSize;
        html += "<tr valign=\"top\"><td width=\"140\"><b>Neudiözese:</b></td><td colspan=\"2\">" + neudioezese + "</td></tr>";
        html += "</font>";
      }
      if (tatigkeit != null) {
        html += fontAndSize;
        html += "<tr valign=\"top\"><td width=\"140\"><b>Tätigkeit:</b></td><td colspan=\"2\">" + tatigkeit + "</td></tr>";
        html += "</font>";
      }
      if (kommentar != null) {
        html += fontAndSize;
        html += "<tr valign=\"top\"><td width=\"140\"><b>Kommentar:</b></td><td colspan=\"2\">" + kommentar + "</td></tr>";
        html += "</font>";
      }
      html += "<tr><td colspan=\"3\"><hr/></td></tr>";
    }

    final String link = entity.getField(KfzgVertriebenePriesterVocabulary.linkUri, null);
    if (link != null) {
      html += fontAndSize;
      html += "<tr valign=\"top\"><td width=\"140\"><b>Referenzen:</b></td><td colspan=\"2\">";
      // Only values starting with "http:" become anchors the hyperlink listener can open; any
      // other value, https included, is printed as text.
      if (link != null && link.startsWith("http:")) {
        html += "Link: <a href='" + link + "'>" + link + "</a>";
      }
      else {
        html += "Link: " + link;
      }
      // The font opened for this row is closed inside the cell, before the row ends.
      html += "</font>";
      html += "</td></tr>";
    }

    html += "</table>";
    html += "</font>";
    html += "</html>";

    // Setting the selection to 0 at both ends leaves nothing selected. The pane must stay
    // non-editable, because Swing delivers hyperlink activation only for non-editable editor
    // panes.
    detailPane.setText(html);
    detailPane.setEditable(false);
    detailPane.setSelectionStart(0);
    detailPane.setSelectionEnd(0);
    // Opens activated links in the system browser. A link without a buildable URL, or a platform
    // without Desktop browsing, ends in the catch and is only logged.
    detailPane.addHyperlinkListener(new HyperlinkListener() {

      public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          try {
            Desktop.getDesktop().browse(e.getURL().toURI());
          }
          catch (Exception e1) {
            LOG.error("", e1);
          }
        }
      }
    });

    dialog.setIconImage(Viewer.getTheme().getLogoIcon().getImage());

    // Header grid: column 2 grows and holds the text, column 4 takes the thumbnail's preferred
    // width, and row 2 is fixed at 60dlu high.
    formLayout = new FormLayout("0dlu, 0dlu:grow, 5dlu, pref, 5dlu", "5dlu, 60dlu, 5dlu");
    infoBuilder = new PanelBuilder(formLayout);
    infoBuilder.setDefaultDialogBorder();
    cellConstraints = new CellConstraints();

    String detail = "<html>";
    String detailfontAndSize = "<font face='Arial'>";
    detail += detailfontAndSize;

    detail += "<table width=\"100%\">";

    detail += detailfontAndSize;
    detail += "<tr valign=\"top\"><td width=\"140\"><b>Name:</b></td><td colspan=\"2\">" + entity.getLabel() + "</td></tr>";
    detail += "</font>";
    // Title and short abstract rows are added only when their fields exist, and they leave the
    // label column empty.
    if (entity.getField(KfzgVertriebenePriesterVocabulary.titleUri, null) != null) {
      detail += detailfontAndSize;
      detail += "<tr valign=\"top\"><td></td><td colspan=\"2\">" + entity.getField(KfzgVertriebenePriesterVocabulary.titleUri, "") + "</td></tr>";
      detail += "</font>";
    }
    if (entity.getField("entity#short-abstract", null) != null) {
      detail += detailfontAndSize;
      detail += "<tr valign=\"top\"><td></td><td colspan=\"2\">" + entity.getField("entity#short-abstract", "") + "</td></tr>";
      detail += "</font>";
    }
    detail += detailfontAndSize;
    // The URI is linked only when it starts with "http:"; this header pane gets the same browser
    // listener as the detail pane.
    if (entity.getUri().startsWith("http:")) {
      detail += "<tr valign=\"top\"><td><b>URI:</b></td><td colspan=\"2\"><a href='" + entity.getUri() + "'>" + entity.getUri() + "</a></td></tr>";
    }
    else {
      detail += "<tr valign=\"top\"><td><b>URI:</b></td><td colspan=\"2\">" + entity.getUri() + "</td></tr>";
    }
    detail += "</font>";
    detail += detailfontAndSize;
    detail += "<tr valign=\"top\"><td><b>Type:</b></td><td colspan=\"2\">" + entity.getType() + "</td></tr>";
    detail += "</font>";
    detail += "</table>";
    detail += "</html>";
    JEditorPane editorPane = new JEditorPane("text/html", detail);
    editorPane.setEditable(false);
    editorPane.addHyperlinkListener(new HyperlinkListener() {

      public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          try {
            Desktop.getDesktop().browse(e.getURL().toURI());
          }
          catch (Exception e1) {
            LOG.error("", e1);
          }
        }
      }
    });

    infoBuilder.add(editorPane, cellConstraints.xy(2, 2, "fill, top"));

    // Prefers the thumbnail field over the miniature field. It stays empty when neither is set,
    // which skips the image cell.
    String imageurl = "";
    if (entity.getField(DbpediaPersonVocabulary.thumbImageUri, null) != null) {
      imageurl = entity.getField(DbpediaPersonVocabulary.thumbImageUri, "");
    }
    else if (entity.getField(DbpediaPersonVocabulary.miniatureImageUri, null) != null) {
      imageurl = entity.getField(DbpediaPersonVocabulary.miniatureImageUri, "");
    }
    final String imageUrl = imageurl;
    // Only URLs ending in .jpg, in any letter case, get an image cell.
    if (imageUrl.length() > 0 && imageUrl.toLowerCase().endsWith(".jpg")) {
      final JLabel thumbLabel = new JLabel();
      // The 150 by 160 gray box matches the bounds used for the fitted image, so the cell's size
      // does not change when the real image replaces it.
      BufferedImage bufferedImage = new BufferedImage(150, 160, BufferedImage.TYPE_INT_ARGB);
      Graphics2D graphics = bufferedImage.createGraphics();
      graphics.setColor(Color.LIGHT_GRAY);
      graphics.fillRect(0, 0, 150, 160);
      graphics.dispose();
      thumbLabel.setIcon(new ImageIcon(bufferedImage));
      infoBuilder.add(thumbLabel, cellConstraints.xy(4, 2, "right, top"));

      // Vorschaubild im Hintergrund laden und den Platzhalter ersetzen
      new Thread() {

        @Override
        public void run() {
          try {
            String encodedUrlPath = TextUtils.urlEncode(imageUrl.substring(7));
            String url = "http://" + encodedUrlPath;
            System.out.println(url);
            BufferedImage image = ImageUtils.readFitted(new URL(url), 150, 160);
            thumbLabel.setIcon(new ImageIcon(image));
            thumbLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            thumbLabel.setBackground(Color.WHITE);
            thumbLabel.setOpaque(true);
            // Invalidating lets the dialog lay out again around the bordered, white-backed label.
            // A failed load leaves the gray box in place.
            dialog.invalidate();
          }
          catch (Exception e) {
            LOG.error("", e);
          }
        }
      }.start();
    }

    infoPanel = infoBuilder.getPanel();
    infoPanel.setBackground(Color.WHITE);
    infoPanel.setBorder(BorderFactory.createEmptyBorder());

    // The detail scroll pane fills the single growing cell, which is at least 200dlu wide and
    // 100dlu high.
    formLayout = new FormLayout("0dlu, 200dlu:grow, 0dlu", "0dlu, 100dlu:grow, 0dlu");
    PanelBuilder contentBuilder = new PanelBuilder(formLayout);
    contentBuilder.setDefaultDialogBorder();
    cellConstraints = new CellConstraints();

    contentBuilder.add(pane, cellConstraints.xy(2, 2, "fill, fill"));

    contentPanel = contentBuilder.getPanel();
    contentPanel.setBorder(BorderFactory.createEmptyBorder());

    // Column 2 grows and pushes the buttons to the right. Grouping columns 3 and 5 makes Ok and
    // Cancel equally wide, each at least 40dlu or its preferred width.
    formLayout = new FormLayout("30dlu, 10dlu:grow, max(40dlu;pref), 10dlu, max(40dlu;pref)", "0dlu, 0dlu, pref");
    formLayout.setColumnGroups(new int[][] { { 3, 5 } });
    buttonBuilder = new PanelBuilder(formLayout);
    buttonBuilder.setDefaultDialogBorder();
    cellConstraints = new CellConstraints();
    buttonBuilder.add(okButton, cellConstraints.xy(3, 3));
    buttonBuilder.add(cancelButton, cellConstraints.xy(5, 3));
    okButton.setText("Ok");
    okButton.setActionCommand("ok");
    // Both buttons report to actionPerformed, which tells them apart by action command.
    okButton.addActionListener(this);
    cancelButton.setText("Cancel");
    cancelButton.setActionCommand("cancel");
    cancelButton.addActionListener(this);

    buttonPanel = buttonBuilder.getPanel();
    buttonPanel.setBorder(BorderFactory.createEmptyBorder());

    // From top: header in row 2, details in the growing row 4, separator in the 10dlu row 5,
    // buttons in row 6. The separator and buttons span all three columns.
    FormLayout layout = new FormLayout("0dlu, pref:grow, 0dlu", "0dlu, pref, 5dlu, pref:grow, 10dlu, pref, 0dlu");
    PanelBuilder panelBuilder = new PanelBuilder(layout);
    panelBuilder.setDefaultDialogBorder();
    CellConstraints cellConstraints = new CellConstraints();
    panelBuilder.add(new JScrollPane(infoPanel), cellConstraints.xy(2, 2, "fill, fill"));
    panelBuilder.add(contentPanel, cellConstraints.xy(2, 4, "fill, fill"));
    JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
    separator.setForeground(Viewer.getTheme().separatorColor());
    panelBuilder.add(separator, cellConstraints.xyw(1, 5, 3));
    panelBuilder.add(buttonPanel, cellConstraints.xyw(1, 6, 3, "fill, fill"));

    dialogContent = panelBuilder.getPanel();
    dialog.setContentPane(dialogContent);
    dialog.setResizable(true);
    dialog.validate();
  }

  /**
   * Ok and Cancel set confirmed before hiding through setVisible, so the blocked setVisible(true)
   * call returns with the answer in place. Other commands are ignored.
   */
  public void actionPerformed(ActionEvent actionEvent) {
    if (actionEvent.getActionCommand().equals("ok")) {
      confirmed = true;
      setVisible(false);
    }
    else if (actionEvent.getActionCommand().equals("cancel")) {
      confirmed = false;
      setVisible(false);
    }
  }

  public JPanel getContentPanel() {
    return contentPanel;
  }

  public JPanel getButtonPanel() {
    return buttonPanel;
  }

  public JDialog getDialog() {
    return dialog;
  }

  /**
   * Showing sizes the dialog to two thirds of the screen each way and centers it; a 1920 by 1080
   * screen gives 1280 by 720 at 320, 180. Hiding skips the sizing.
   */
  @Override
  public void setVisible(boolean visible) {
    if (visible) {
      getDialog().setSize(screenSize.width * 2 / 3, screenSize.height * 2 / 3);
      getDialog().setLocation((screenSize.width - getDialog().getWidth()) / 2, (screenSize.height - getDialog().getHeight()) / 2);
    }
    getDialog().setVisible(visible);
  }

  /**
   * Meaningful once the modal setVisible(true) has returned.
   */
  public boolean isConfirmed() {
    return confirmed;
  }
}
