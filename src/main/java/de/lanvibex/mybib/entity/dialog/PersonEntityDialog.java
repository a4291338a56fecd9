/*
 * Builds a modal Swing dialog that shows one person entity as HTML. The constructor does all the
 * work. It reads optional fields from the EntityData and renders two HTML tables: a header (name,
 * URI, links, type) beside an optional thumbnail, and a body (life dates, abstracts,
 * authority-file links). It stacks them above an Ok/Cancel bar and wires hyperlink listeners that
 * open http/https links in the system browser. Callers then call setVisible(true), which sizes,
 * centres and shows the modal dialog, and read isOkPressed once it returns.
 */
package de.lanvibex.mybib.entity.dialog;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.el.entity.EntityData;
import de.lanvibex.mybib.el.entity.PersonVocabulary;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.util.ImageUtils;
import de.lanvibex.mybib.util.TextUtils;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Set;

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

/**
 * Wraps a JDialog rather than being one, so all window work goes through getDialog.
 */
public class PersonEntityDialog extends EntityLinkBase implements ActionListener {
  /** A static Log object for class logging */
  private static final Log LOG = LogFactory
      .getLog(PersonEntityDialog.class);
  private JDialog dialog;
  private FormLayout formLayout;
  private CellConstraints cellConstraints;
  private PanelBuilder buttonBuilder;
  private JPanel buttonPanel;
  private JPanel mainPanel = null;
  private PanelBuilder infoBuilder;;
  private JPanel infoPanel = null;
  private JPanel contentPanel = null;
  private JButton okButton = new JButton();
  private JButton cancelButton = new JButton();
  /**
   * The screen size is read once at construction and later used by setVisible to size and centre
   * the dialog.
   */
  private Toolkit toolkit = Toolkit.getDefaultToolkit();
  private Dimension screenSize = toolkit.getScreenSize();
  /**
   * Stays false until Ok is pressed; Cancel sets it back to false.
   */
  private boolean confirmed = false;

  /**
   * Body pane with dates, abstracts and authority links; it is shown inside the scroll pane sp,
   * which ends up in contentPanel.
   */
  public JEditorPane infoPane = new JEditorPane("text/html", "");

  private EntityData entity = null;
  private Set<String> links = null;

  /**
   * entity and links must be non-null: fields are read from entity directly and links is iterated
   * without a check.
   */
  public PersonEntityDialog(JFrame owner, EntityData entity, Set<String> links) {
    dialog = new JDialog(owner, "Person Entity", true);
    JScrollPane sp = new JScrollPane(infoPane);
    this.entity = entity;
    this.links = links;

    String html = "<html>";
    html += "<font face='Arial'>";
    html += "<table width=\"100%\">";

    String birthDate = entity.getField(PersonVocabulary.birthDateUri, null);
    String birthPlace = entity.getField(PersonVocabulary.birthPlaceUri, null);
    String deathDate = entity.getField(PersonVocabulary.deathDateUri, null);
    String deathPlace = entity.getField(PersonVocabulary.deathPlaceUri, null);

    // The life-data block and its closing rule are only emitted when at least one of the four
    // fields is present, so an entity with none gets no empty rule.
    if (birthDate != null || birthPlace != null || deathDate != null
        || deathPlace != null) {
      if (birthDate != null) {
        html += "<font face='Arial'>";
        html += "<tr valign=\"top\">" + "<td width=\"120\"><b>Geburtstag:</b></td>" + "<td colspan=\"2\">" + escapeHtml(birthDate) + "</td>" + "</tr>";
        html += "</font>";
      }

      if (birthPlace != null) {
        // Strips double-bracket markers, e.g. "[[Berlin]]" becomes "Berlin"; single brackets and
        // the date fields are left untouched.
        birthPlace = birthPlace.replaceAll("\\[\\[", "").replaceAll("\\]\\]", "");
        html += "<font face='Arial'>";
        html += "<tr valign=\"top\">" + "<td width=\"120\"><b>Geburtsort:</b></td>" + "<td colspan=\"2\">" + escapeHtml(birthPlace) + "</td>" + "</tr>";
        html += "</font>";
      }

      if (deathDate != null) {
        html += "<font face='Arial'>";
        html += "<tr valign=\"top\">" + "<td width=\"120\"><b>Todestag:</b></td>" + "<td colspan=\"2\">" + escapeHtml(deathDate) + "</td>" + "</tr>";
        html += "</font>";
      }

      if (deathPlace != null) {
        deathPlace = deathPlace.replaceAll("\\[\\[", "").replaceAll("\\]\\]", "");
        html += "<font face='Arial'>";
        html += "<tr valign=\"top\">" + "<td width=\"120\"><b>Todesort:</b></td>" + "<td colspan=\"2\">" + escapeHtml(deathPlace) + "</td>" + "</tr>";
        html += "</font>";
      }

      html += "<tr><td colspan=\"3\"><hr/></td></tr>";
    }

    String shortAbstract = entity.getField("entity#short-abstract", null);
    String longAbstract = entity.getField("entity#long-abstract", null);

    if (shortAbstract != null || longAbstract != null) {
      if (shortAbstract != null) {
        shortAbstract = shortAbstract.replaceAll("\\[\\[", "").replaceAll("\\]\\]", "");
        html += "<font face='Arial'>";
        html += "<tr valign=\"top\">" + "<td width=\"120\"><b>Beschreibung:</b></td>" + "<td colspan=\"2\">" + escapeHtml(shortAbstract) + "</td>" + "</tr>";
        html += "</font>";
      }

      if (longAbstract != null) {
        longAbstract = longAbstract.replaceAll("\\[\\[", "").replaceAll("\\]\\]", "");
        html += "<font face='Arial'>";
        html += "<tr valign=\"top\">" + "<td width=\"120\"><b>LangBeschreibung:</b></td>" + "<td colspan=\"2\">" + escapeHtml(longAbstract) + "</td>" + "</tr>";
        html += "</font>";
      }

      html += "<tr><td colspan=\"3\"><hr/></td></tr>";
    }

    String pnd = entity.getField(PersonVocabulary.pndUri, null);
    String gnd = entity.getField("entity#gnd", null);
    String lccn = entity.getField(PersonVocabulary.lccnUri, null);
    String viaf = entity.getField(PersonVocabulary.viafUri, null);
    String ndl = entity.getField("NDL", null);

    // All present identifiers share one "Normdaten" cell; every entry after PND starts with a
    // space to separate it from the one before.
    if (pnd != null || gnd != null || lccn != null || viaf != null || ndl != null) {
      html += "<font face='Arial'>";
      html += "<tr valign=\"top\">" + "<td width=\"120\"><b>Normdaten:</b></td>" + "<td colspan=\"2\">";

      if (pnd != null) {
        // PND and GND values both link under the same d-nb.info/gnd path.
        html += "PND: <a href='http://d-nb.info/gnd/" + escapeHtml(pnd) + "'>" + escapeHtml(pnd) + "</a>" + "";
      }

      if (gnd != null) {
        html += " GND: <a href='http://d-nb.info/gnd/" + escapeHtml(gnd) + "'>" + escapeHtml(gnd) + "</a>" + "";
      }

      if (lccn != null) {
        // Slashes are removed only from the href, while the visible text keeps them, e.g.
        // "n/79/021164" links to .../n79021164 but displays as given.
        html += " LCCN: <a href='http://lccn.loc.gov/" + escapeHtml(lccn.replaceAll("/", "")) + "'>" + escapeHtml(lccn) + "</a>" + "";
      }

      if (viaf != null) {
        html += " VIAF: <a href='http://viaf.org/viaf/" + escapeHtml(viaf) + "'>" + escapeHtml(viaf) + "</a>" + "";
      }

      if (ndl != null) {
        html += " NDL: <a href='http://id.ndl.go.jp/auth/ndlna/" + escapeHtml(ndl) + "'>" + escapeHtml(ndl) + "</a>" + "";
      }

      html += "</font>";
      html += "</td></tr>";
    }

    html += "</table>";
    html += "</font>";
    html += "</html>";

    infoPane.setText(html);
    infoPane.setEditable(false);
    // Collapses the selection to offset 0 so the caret sits at the start of the text.
    infoPane.setSelectionStart(0);
    infoPane.setSelectionEnd(0);

    infoPane.addHyperlinkListener(new HyperlinkListener() {
      @Override
      public void hyperlinkUpdate(final HyperlinkEvent hle) {
        // Only clicks (ACTIVATED) open a link; hover events and non-web schemes are ignored, and
        // isWebLink also covers a null URL.
        if (hle.getEventType() == HyperlinkEvent.EventType.ACTIVATED
            && isWebLink(hle.getURL())) {
          try {
            Desktop.getDesktop().browse(hle.getURL().toURI());
          } catch (Exception e) {
            // A failing browse is logged and swallowed, so the dialog stays open.
            LOG.error("", e);
          }
        }
      }
    });

    dialog.setIconImage(Viewer.getTheme().getLogoIcon().getImage());
    // Column 2 holds the header pane and column 4 the optional thumbnail; row 2 is at least 100dlu
    // high.
    formLayout = new FormLayout(
        "0dlu, 0dlu:grow, 5dlu, pref, 5dlu",
        "5dlu, max(100dlu;pref), 5dlu");

    infoBuilder = new PanelBuilder(formLayout);
    infoBuilder.setDefaultDialogBorder();
    cellConstraints = new CellConstraints();

    // The html variable is reused here for the separate header table.
    html = "<html>";
    html += "<font face='Arial'>";
    html += "<table width=\"100%\">";

    html += "<font face='Arial'>";
    html += "<tr valign=\"top\">" + "<td width=\"120\"><b>Name:</b></td>" + "<td colspan=\"2\">" + escapeHtml(entity.getLabel()) + "</td>" + "</tr>";
    html += "</font>";

    // Each optional field is looked up once with a null default to test presence, then again with
    // "" to fetch the value.
    if (entity.getField("alternative-name", null) != null) {
      html += "<font face='Arial'>";
      html += "<tr valign=\"top\">" + "<td></td>" + "<td colspan=\"2\">" + escapeHtml(entity.getField("alternative-name", "")) + "</td>" + "</tr>";
      html += "</font>";
    }

    if (entity.getField(EntityDataDialog.DESCRIPTION_FIELD, null) != null) {
      html += "<font face='Arial'>";
      html += "<tr valign=\"top\">" + "<td></td>" + "<td colspan=\"2\">" + escapeHtml(entity.getField(EntityDataDialog.DESCRIPTION_FIELD, "")) + "</td>" + "</tr>";
      html += "</font>";
    }

    html += "<font face='Arial'>";
    html += "<tr valign=\"top\">" + "<td><b>URI:</b></td>" + "<td colspan=\"2\">" + "<a href='" + escapeHtml(entity.getUri()) + "'>" + escapeHtml(entity.getUri()) + "</a></td>" + "</tr>";
    html += "</font>";

    // The entity's own URI is skipped because it already has its own URI row.
    for (String link : links) {
      if (link.equals(entity.getUri())) {
        continue;
      }

      html += "<font face='Arial'>";
      html += "<tr valign=\"top\">" + "<td><b>Link:</b></td>" + "<td colspan=\"2\">" + "<a href='" + escapeHtml(link) + "'>" + escapeHtml(link) + "</a></td>" + "</tr>";
      html += "</font>";
    }

    html += "<font face='Arial'>";
    html += "<tr valign=\"top\">" + "<td><b>Type:</b></td>" + "<td colspan=\"2\">" + escapeHtml(entity.getType()) + "</td>" + "</tr>";
    html += "</font>";

    html += "</table>";
    html += "</html>";

    final JEditorPane pane = new JEditorPane("text/html", html);
    pane.setEditable(false);
    pane.addHyperlinkListener(new HyperlinkListener() {
      @Override
      public void hyperlinkUpdate(final HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED
            && isWebLink(e.getURL())) {
          try {
            Desktop.getDesktop().browse(e.getURL().toURI());
          } catch (Exception ex) {
            LOG.error("", ex);
          }
        }
      }
    });
    infoBuilder.add(pane, cellConstraints.xy(2, 2, "fill, top"));

    // The thumb image is preferred over the miniatur one; if neither exists the URL stays empty
    // and no image label is added.
    String tmpImageUrl = "";
    if (entity.getField("imageurl-thumb", null) != null) {
      tmpImageUrl = entity.getField("imageurl-thumb", "");
    } else if (entity.getField("imageurl-miniatur", null) != null) {
      tmpImageUrl = entity.getField("imageurl-miniatur", "");
    }

    final String imageUrl = tmpImageUrl;

    // Only URLs ending in ".jpg", case-insensitively, get an image, so a ".JPG" URL qualifies but
    // a ".png" one gets no label at all.
    if (imageUrl.length() > 0 && imageUrl.toLowerCase().endsWith(".jpg")) {
      final JLabel l = new JLabel();
      // A 150x160 light-grey placeholder reserves the image cell at once, so the header has its
      // final size before the download finishes.
      BufferedImage img = new BufferedImage(150, 160, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = img.createGraphics();
      g.setColor(Color.LIGHT_GRAY);
      g.fillRect(0, 0, 150, 160);
      g.dispose();
      l.setIcon(new ImageIcon(img));
      infoBuilder.add(l, cellConstraints.xy(4, 2, "right, top"));
      // load the thumbnail in the background, replacing the grey placeholder
      new Thread() {
        @Override
        public void run() {
          try {
            String newUrl = "http://" + TextUtils.urlEncode(imageUrl.substring(7));
            System.out.println(newUrl);
            // The image is fitted to the same 150x160 bounds as the placeholder it replaces.
            BufferedImage img = ImageUtils.readFitted(new URL(newUrl), 150, 160);
            l.setIcon(new ImageIcon(img));
            l.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            l.setBackground(Color.WHITE);
            l.setOpaque(true);
            dialog.invalidate();
          } catch (Exception e) {
            // If loading fails, the error is logged and the grey placeholder remains.
            LOG.error("", e);
          }
        }
      }.start();
    }

    // infoPanel is later placed in its own scroll pane in the main layout.
    infoPanel = infoBuilder.getPanel();
    infoPanel.setBackground(Color.WHITE);
    infoPanel.setBorder(BorderFactory.createEmptyBorder());

    // The content panel holds only the body scroll pane, at least 200dlu wide and 100dlu high,
    // growing in both directions.
    formLayout = new FormLayout(
        "0dlu, 200dlu:grow, 0dlu",
        "0dlu, 100dlu:grow, 0dlu");
    PanelBuilder builder = new PanelBuilder(formLayout);
    builder.setDefaultDialogBorder();
    cellConstraints = new CellConstraints();
    builder.add(sp, cellConstraints.xy(2, 2, "fill, fill"));
    contentPanel = builder.getPanel();
    contentPanel.setBorder(BorderFactory.createEmptyBorder());

    formLayout = new FormLayout(
        "30dlu, 10dlu:grow, max(40dlu;pref), 10dlu, max(40dlu;pref)",
        "0dlu, 0dlu, pref");
    // Grouping columns 3 and 5 gives Ok and Cancel equal widths.
    formLayout.setColumnGroups(new int[][] { { 3, 5 } });
    buttonBuilder = new PanelBuilder(formLayout);
    buttonBuilder.setDefaultDialogBorder();
    cellConstraints = new CellConstraints();
    buttonBuilder.add(okButton, cellConstraints.xy(3, 3));
    buttonBuilder.add(cancelButton, cellConstraints.xy(5, 3));
    okButton.setText("Ok");
    okButton.setActionCommand("ok");
    okButton.addActionListener(this);
    cancelButton.setText("Cancel");
    cancelButton.setActionCommand("cancel");
    cancelButton.addActionListener(this);
    buttonPanel = buttonBuilder.getPanel();
    buttonPanel.setBorder(BorderFactory.createEmptyBorder());

    // Rows: header (at least 120dlu), growing body, a 10dlu separator row, then the button bar.
    FormLayout layout = new FormLayout(
        "0dlu, pref:grow, 0dlu",
        "0dlu, max(120dlu;pref), 5dlu, pref:grow, 10dlu, pref, 0dlu");
    PanelBuilder builder1 = new PanelBuilder(layout);
    builder1.setDefaultDialogBorder();
    CellConstraints cc = new CellConstraints();

    JScrollPane infoScrollPane = new JScrollPane(infoPanel);
    builder1.add(infoScrollPane, cc.xy(2, 2, "fill, fill"));
    builder1.add(contentPanel, cc.xy(2, 4, "fill, fill"));
    JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
    separator.setForeground(Viewer.getTheme().separatorColor());
    // xyw spans all three columns, so the separator and the button bar run the full width.
    builder1.add(separator, cc.xyw(1, 5, 3));
    builder1.add(buttonPanel, cc.xyw(1, 6, 3, "fill, fill"));

    mainPanel = builder1.getPanel();
    dialog.setContentPane(mainPanel);
    // No size is set here; setVisible sets it each time the dialog is shown.
    dialog.setResizable(true);
    dialog.validate();
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("ok")) {
      confirmed = true;
      setVisible(false);
    } else if (e.getActionCommand().equals("cancel")) {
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

  @Override
  public void setVisible(boolean value) {
    if (value == true) {
      getDialog().setSize(screenSize.width * 2 / 3, screenSize.height * 2 / 3);
      getDialog().setLocation(
          (screenSize.width - getDialog().getWidth()) / 2,
          (screenSize.height - getDialog().getHeight()) / 2);
    }

    getDialog().setVisible(value);
  }

  /**
   * True only if the dialog was last closed with Ok; closing it any other way leaves the flag as
   * it was.
   */
  public boolean isOkPressed() {
    return confirmed;
  }

  /**
   * String.valueOf turns null into the text "null". Example: "A & B's <x>" becomes "A &amp;
   * B&#39;s &lt;x&gt;", so values are safe both in cell text and in single-quoted href attributes.
   */
  private static String escapeHtml(Object value) {
    String s = String.valueOf(value);
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * A null URL or protocol yields false; the protocol is compared case-insensitively, so "HTTPS"
   * also counts.
   */
  private static boolean isWebLink(URL url) {
    if (url == null || url.getProtocol() == null) {
      return false;
    }
    String protocol = url.getProtocol().toLowerCase();
    return protocol.equals("http") || protocol.equals("https");
  }
}
