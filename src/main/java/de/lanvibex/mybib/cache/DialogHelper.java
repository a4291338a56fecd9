/*
 * Builds and shows modal Swing dialogs that hold a type-specific icon, a message (text or
 * component) and a row of buttons, laid out with JGoodies FormLayout. showMessage and
 * askChoiceWithTimeout each pick a JDialog constructor by the parent's type, fill a white form
 * panel, pack it, center it on the parent or the default screen, and then block in setVisible
 * until the dialog is disposed. The buttons come from ChoicePanel, whose listeners store the
 * chosen JOptionPane constant and dispose the dialog. askChoiceWithTimeout reads that stored value
 * once setVisible returns. With a positive timeout, ChoicePanel also starts a daemon thread that
 * counts down in the title, then sets the default result and disposes the dialog.
 */
package de.lanvibex.mybib.cache;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.util.SystemInfo;
import de.lanvibex.mybib.el.util.Sleeper;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DialogHelper {
  /**
   * Zeigt einen Mitteilungsdialog mit OK-Button an.
   * 
   * @param parent
   * @param message
   * @param title
   * @param messageType
   */
  public static void showMessage(Object parent, Object message, String title, int messageType) {

    final JDialog dialog;

    // Dialog is tested before Frame and Window because both are Window subclasses. A parent that
    // is none of them, including null or a plain component, gets an ownerless dialog.
    if (parent instanceof Dialog) {
      dialog = new JDialog((Dialog) parent, title, true);
    } else if (parent instanceof Frame) {
      dialog = new JDialog((Frame) parent, title, Dialog.ModalityType.APPLICATION_MODAL);
    } else if (parent instanceof Window) {
      dialog = new JDialog((Window) parent, title, Dialog.ModalityType.APPLICATION_MODAL);
    } else {
      dialog = new JDialog((Frame) null, title, true);
    }

    // Error, warning and question types get their own icon; every other value falls through to the
    // information icon.
    ImageIcon icon32 = iconFor(messageType);

    // The window icon is resolved relative to the Viewer class's package.
    dialog.setIconImage(new ImageIcon(Viewer.class.getResource("empty.png")).getImage());

    // Column 2 holds the icon and column 4, which grows, holds the message, with 10dlu margins
    // around them. Row 2 is the message row and grows, then comes a 15dlu gap, then the button row
    // 4.
    FormLayout layout = new FormLayout("10dlu, pref, 10dlu, pref:grow, 10dlu",
        "10dlu, pref:grow, 15dlu, pref, 10dlu");

    JPanel mainpanel = new JPanel();
    mainpanel.setBackground(Color.WHITE);

    PanelBuilder builder = new PanelBuilder(layout, mainpanel);
    CellConstraints cc = new CellConstraints();

    // The icon is top-aligned so it stays level with the first line of a tall message.
    builder.add(new JLabel(icon32), cc.xy(2, 2, "center, top"));

    // A Component message is inserted as it is and stretched to fill its cell. Anything else is
    // shown as its toString() in a black label, so a null message throws NullPointerException
    // here.
    if (message instanceof Component) {
      Component c = (Component) message;
      builder.add(c, cc.xy(4, 2, "fill, fill"));
    } else {
      JLabel text = new JLabel();
      text.setForeground(Color.BLACK);
      text.setText(message.toString());
      builder.add(text, cc.xy(4, 2, "left, top"));
    }

    // DEFAULT_OPTION reaches ChoicePanel's default branch, which gives a single OK button. A
    // timeout of 0 starts no countdown, and the result is never read here.
    ChoicePanel cp = createButtonPanel(dialog, JOptionPane.DEFAULT_OPTION, 0);
    // Spanning columns 2 to 4 centers the buttons under both the icon and the message.
    builder.add(cp.getPanel(), cc.xyw(2, 4, 3));

    dialog.setContentPane(mainpanel);

    // pack must run before positioning, because both centering paths use the dialog's packed width
    // and height.
    dialog.validate();
    dialog.pack();

    // Without a parent, the dialog is centered in the default screen's bounds. For example, bounds
    // of 1920x1080 and a 400x200 dialog give the location (760, 440).
    if (parent == null) {
      Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
      Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
      dialog.setLocation(bounds.width / 2 - dialog.getWidth() / 2, bounds.height / 2 - dialog.getHeight() / 2);
    } else {
      centerDialog(parent, dialog);
    }

    // The dialog is modal, so this call blocks until a button listener disposes it or the window
    // is closed.
    dialog.setVisible(true);

    dialog.toFront();
    SystemInfo.setAlwaysOnTop(dialog, true);
  }

  /**
   * Aligns the dialog's center with the parent's center. For example, a parent at (100, 50) sized
   * 800x600 and a 400x200 dialog give (100 + 200, 50 + 200) = (300, 250). A Window parent must be
   * showing, or getLocationOnScreen throws IllegalComponentStateException.
   */
  private static void centerDialog(Object parent, final JDialog dialog) {
    Point linksoben = new Point(0, 0);
    Dimension parentsize = new Dimension(0, 0);
    if (parent instanceof Dialog) {
      linksoben = ((Dialog) parent).getLocationOnScreen();
      parentsize = ((Dialog) parent).getSize();
    } else if (parent instanceof Frame) {
      linksoben = ((Frame) parent).getLocationOnScreen();
      parentsize = ((Frame) parent).getSize();
    } else if (parent instanceof Window) {
      linksoben = ((Window) parent).getLocationOnScreen();
      parentsize = ((Window) parent).getSize();
    } else {
      // A parent that is not a window keeps the origin (0, 0) and is measured against the whole
      // screen size instead.
      parentsize = Toolkit.getDefaultToolkit().getScreenSize();
    }

    dialog.setLocation((int) (linksoben.x + (parentsize.getWidth() - dialog.getWidth()) / 2), (int) (linksoben.y + (parentsize.getHeight() - dialog.getHeight()) / 2));
  }

  /**
   * Shows the question icon with no timeout and returns the same 0/1 result as
   * askChoiceWithTimeout.
   */
  public static int askOption(Object parent, Object message, String title,
      int options) {
    return askChoice(parent, message, title, options, JOptionPane.QUESTION_MESSAGE);
  }

  /**
   * Passing 0 as timeoutseconds means ChoicePanel starts no countdown thread, so the dialog waits
   * for a click.
   */
  public static int askChoice(Object parent, Object message, String title,
      int options, int messageType) {
    return askChoiceWithTimeout(parent, message, title, options, messageType, 0);
  }

  /**
   * Präsentiert dem Benutzer eine Ja/Nein-Auswahl.
   * 
   * @param parent
   * @param message
   *          Text oder Component
   * @param title
   * @param options
   *          wird nicht ausgewertet
   * @param messageType
   * @param timeoutseconds
   * @return 0 fuer Ja (auch bei Timeout), 1 fuer Nein
   */
  public static int askChoiceWithTimeout(Object parent, Object message,
      String title, int options, int messageType, int timeoutseconds) {

    final JDialog dialog;

    // The owner is chosen the same way as in showMessage: Dialog first, then Frame, then Window,
    // otherwise no owner.
    if (parent instanceof Dialog) {
      dialog = new JDialog((Dialog) parent, title, true);
    } else if (parent instanceof Frame) {
      dialog = new JDialog((Frame) parent, title, true);
    } else if (parent instanceof Window) {
      dialog = new JDialog((Window) parent, title, Dialog.ModalityType.APPLICATION_MODAL);
    } else {
      dialog = new JDialog((Frame) null, title, true);
    }

    ImageIcon icon32 = iconFor(messageType);

    dialog.setIconImage(new ImageIcon(Viewer.class.getResource("empty.png")).getImage());

    // Unlike showMessage, the message column here is fill:pref and does not grow, so the dialog's
    // width follows the message's preferred width.
    FormLayout layout = new FormLayout(
        "10dlu, pref, 10dlu, fill:pref, 10dlu", "10dlu, fill:pref, 15dlu, pref, 10dlu");

    JPanel mainpanel = new JPanel();

    PanelBuilder builder = new PanelBuilder(layout, mainpanel);
    CellConstraints cc = new CellConstraints();

    builder.add(new JLabel(icon32), cc.xy(2, 2, "center, top"));

    if (message instanceof Component) {
      Component c = (Component) message;
      builder.add(c, cc.xy(4, 2));
    } else {
      JLabel text = new JLabel();
      text.setForeground(Color.BLACK);
      text.setText(message.toString());
      builder.add(text, cc.xy(4, 2));
    }

    // YES_NO_OPTION is always passed, which gives Yes and No buttons with Yes as the default. A
    // positive timeoutseconds starts the countdown that picks Yes.
    ChoicePanel cp = createButtonPanel(dialog, JOptionPane.YES_NO_OPTION, timeoutseconds);
    builder.add(cp.getPanel(), cc.xyw(2, 4, 3));

    // builder.getContainer() is mainpanel, so the background and the content pane are that same
    // panel.
    builder.getContainer().setBackground(Color.WHITE);
    dialog.setContentPane(builder.getContainer());

    dialog.validate();
    dialog.pack();

    if (parent == null) {
      Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
      Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
      dialog.setLocation(bounds.width / 2 - dialog.getWidth() / 2, bounds.height / 2 - dialog.getHeight() / 2);
    } else {
      centerDialog(parent, dialog);
    }

    // Blocks until a button, the countdown thread or a window close ends the modal loop.
    dialog.setVisible(true);

    dialog.toFront();
    SystemInfo.setAlwaysOnTop(dialog, true);

    // The result is read only after the modal dialog has returned. Closing the window without a
    // button leaves the initial 0, the same value as YES_OPTION.
    return cp.getResult();
  }

  /**
   * Loads the 32x32 icons from the JGoodies Looks Plastic icon set on the class path.
   * INFORMATION_MESSAGE, PLAIN_MESSAGE and any unknown value all get the information icon.
   */
  private static ImageIcon iconFor(int messageType) {
    switch (messageType) {
    case JOptionPane.ERROR_MESSAGE:
      return new ImageIcon(DialogHelper.class.getClassLoader().getResource(
          "com/jgoodies/looks/plastic/icons/32x32/dialog-error.png"));
    case JOptionPane.WARNING_MESSAGE:
      return new ImageIcon(DialogHelper.class.getClassLoader().getResource(
          "com/jgoodies/looks/plastic/icons/32x32/dialog-warning.png"));
    case JOptionPane.QUESTION_MESSAGE:
      return new ImageIcon(DialogHelper.class.getClassLoader().getResource(
          "com/jgoodies/looks/plastic/icons/32x32/dialog-question.png"));
    default:
      return new ImageIcon(DialogHelper.class.getClassLoader().getResource(
          "com/jgoodies/looks/plastic/icons/32x32/dialog-information.png"));
    }
  }

  /**
   * Holds the button row and the answer for one dialog. The answer is written by a button listener
   * on the event thread or by the countdown thread, and the caller reads it after the modal dialog
   * returns.
   */
  static class ChoicePanel {
    private JPanel panel;

    /**
     * Starts at 0, which equals both YES_OPTION and OK_OPTION, so a dialog closed without a click
     * reports that value.
     */
    private int result = 0;

    /**
     * The value the countdown thread stores when the timeout runs out. Each branch of the
     * constructor sets it to the first button's constant.
     */
    private int defaultResult = 0;

    /**
     * Seconds still shown in the title; only the countdown thread decrements it.
     */
    private int secondsLeft;

    public ChoicePanel(final JDialog dialog, int options, int timeoutseconds) {

      this.secondsLeft = timeoutseconds;
      
      // YES_NO_OPTION and OK_CANCEL_OPTION each get two buttons; every other value gets a single
      // OK button.
      switch (options) {
      case JOptionPane.YES_NO_OPTION: {
        FormLayout layout = new FormLayout("10dlu:grow, 40dlu, 10dlu, 40dlu, 10dlu:grow", "pref");
        PanelBuilder pb = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        // Grouping columns 2 and 4 gives both buttons the same width, the wider of the two.
        layout.setColumnGroups(new int[][] { { 2, 4 } });

        // The HTML label renders the localized text from Messages in bold black Arial.
        JButton okButton = new JButton(
            "<html><font face=\"arial\" color=\"#000000\"><b>"
                + Messages.getString("COptionDialog.yes") + "</b></font></html>");
        okButton.setBorder(BorderFactory.createCompoundBorder(
              BorderFactory.createLineBorder(new Color(200, 200, 200), 1),
              BorderFactory.createEmptyBorder(4, 8, 4, 8)));
        // Storing the constant before dispose matters, because dispose ends the caller's modal
        // setVisible, and the caller then reads result right away.
        okButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            ChoicePanel.this.result = JOptionPane.YES_OPTION;
            dialog.dispose();
          }
        });
        pb.add(okButton, cc.xy(2, 1));

        JButton cancelButton = new JButton(
              "<html><font face=\"arial\" color=\"#000000\"><b>"
                  + Messages.getString("COptionDialog.no") + "</b></font></html>");
        cancelButton.setBorder(BorderFactory.createCompoundBorder(
              BorderFactory.createLineBorder(new Color(200, 200, 200), 1),
              BorderFactory.createEmptyBorder(4, 8, 4, 8)));
        cancelButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            ChoicePanel.this.result = JOptionPane.NO_OPTION;
            dialog.dispose();
          }
        });
        pb.add(cancelButton, cc.xy(4, 1));
        pb.getPanel().setBackground(Color.WHITE);

        this.panel = pb.getPanel();
        // When the countdown runs out, this dialog answers Yes.
        this.defaultResult = JOptionPane.YES_OPTION;

        break;
      }

      case JOptionPane.OK_CANCEL_OPTION: {
        FormLayout layout = new FormLayout(
              "10dlu:grow, 40dlu, 10dlu, 40dlu, 10dlu:grow", "pref");
        PanelBuilder pb = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        layout.setColumnGroups(new int[][] { { 2, 4 }});

        JButton okButton = new JButton(
            "<html><font face=\"arial\" color=\"#000000\"><b>"
                + Messages.getString("COptionDialog.ok") + "</b></font></html>");
        okButton.setBorder(BorderFactory.createCompoundBorder(
              BorderFactory.createLineBorder(new Color(200, 200, 200), 1),
              BorderFactory.createEmptyBorder(4, 8, 4, 8)));
        okButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            ChoicePanel.this.result = JOptionPane.OK_OPTION;
            dialog.dispose();
          }
        });
        pb.add(okButton, cc.xy(2, 1));

        JButton cancelButton = new JButton(
            "<html><font face=\"arial\" color=\"#000000\"><b>"
                + Messages.getString("COptionDialog.cancel")
                + "</b></font></html>");
        cancelButton.setBorder(BorderFactory.createCompoundBorder(
              BorderFactory.createLineBorder(new Color(200, 200, 200), 1),
              BorderFactory.createEmptyBorder(4, 8, 4, 8)));
        cancelButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            ChoicePanel.this.result = JOptionPane.CANCEL_OPTION;
            dialog.dispose();
          }
        });
        pb.add(cancelButton, cc.xy(4, 1));        
        pb.getPanel().setBackground(Color.WHITE);

        this.panel = pb.getPanel();
        // When the countdown runs out, this dialog answers OK.
        this.defaultResult = JOptionPane.OK_OPTION;

        break;
      }
      default: {
        // A single 40dlu column between two growing margins keeps the lone OK button centered.
        FormLayout layout = new FormLayout("10dlu:grow, 40dlu, 10dlu:grow", "pref");
        PanelBuilder pb = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        
        JButton okButton = new JButton("<html><font face=\"arial\" color=\"#000000\"><b>"
              + Messages.getString("COptionDialog.ok") + "</b></font></html>");
        okButton.setBorder(BorderFactory.createCompoundBorder(
              BorderFactory.createLineBorder(new Color(200, 200, 200), 1),
              BorderFactory.createEmptyBorder(4, 8, 4, 8)));
        okButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            ChoicePanel.this.result = JOptionPane.OK_OPTION;
            dialog.dispose();
          }
        });
        pb.add(okButton, cc.xy(2, 1));
        pb.getPanel().setBackground(Color.WHITE);

        this.panel = pb.getPanel();
        this.defaultResult = JOptionPane.OK_OPTION;
      }
      }
      
      // Zero or a negative value starts no thread, so the dialog waits for a click indefinitely.
      if (timeoutseconds > 0) {
        // Trace with 3 seconds: the title shows "(3 Sek.)", then after each pause it drops to 2,
        // then 1, then 0. The loop then exits, stores defaultResult and disposes the dialog.
        Thread timeoutThread = new Thread("timeout button") {
          public void run() {
            // The plain title is captured once, so each update replaces the suffix instead of
            // stacking it.
            String dialogString = dialog.getTitle();
            do {
              dialog.setTitle(dialogString + " (" + ChoicePanel.this.secondsLeft + " Sek.)");
              Sleeper.sleepElapsed(1000, false);
              // Returns without touching result once the dialog is no longer visible, so a button
              // choice made during the pause stands.
              if (!dialog.isVisible()) return;
              
              ChoicePanel.this.secondsLeft -= 1;

              dialog.setTitle(dialogString + " (" + ChoicePanel.this.secondsLeft + " Sek.)");
            } while (ChoicePanel.this.secondsLeft > 0);
            ChoicePanel.this.result = ChoicePanel.this.defaultResult;

            dialog.dispose();
          }
        };
        // As a daemon, the countdown thread does not keep the JVM alive on its own.
        timeoutThread.setDaemon(true);
        timeoutThread.start();
      }
    }

    public JPanel getPanel() {
      return this.panel;
    }

    /**
     * @return the result
     */
    public int getResult() {
      return this.result;
    }
  }

  /**
   * Every dialog builds a new ChoicePanel, so no result or countdown state is shared between
   * dialogs.
   */
  private static ChoicePanel createButtonPanel(final JDialog dialog,
      int options, int timeoutseconds) {

    return new ChoicePanel(dialog, options, timeoutseconds);
  }
}
