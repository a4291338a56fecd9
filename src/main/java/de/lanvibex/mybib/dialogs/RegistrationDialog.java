/*
 * Registers this node with the host service, collecting a computer name, a registrar name, an
 * optional authorization code and a comment. The outer dialog takes its frame and buttons from
 * ChoiceDialog and installs the inner form as its handler each time it is shown. The form lays out
 * its fields and buttons in prepare and reacts to the ok and cancel commands in actionPerformed.
 * The outcome is kept in registrationResult, which callers read through getRegistrationResult.
 */
package de.lanvibex.mybib.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.cache.DialogHelper;
import de.lanvibex.mybib.cache.HintTextArea;
import de.lanvibex.mybib.cache.HintTextField;
import de.lanvibex.mybib.repository.Property;
import de.lanvibex.mybib.el.transfer.ActionStatus;
import de.lanvibex.mybib.el.transfer.ActionStatus.ActionState;
import de.lanvibex.mybib.util.NodeId;
import de.lanvibex.mybib.util.SystemInfo;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides a dialog for node registration.
 * 
 */
public class RegistrationDialog extends ChoiceDialog {

  // LOG
  private static final Log LOG = LogFactory.getLog(RegistrationDialog.class);

  /**
   * A single form instance, so text typed earlier is still there when the dialog is shown again.
   */
  RegistrationForm form = new RegistrationForm();

  /**
   * Read once when the dialog is created; it is used in the title and in the registration request.
   */
  NodeId nodeId = Viewer.getInstance().getEnvironment().getNodeId();

  /**
   * Starts as UNKNOWN and is reset to UNKNOWN on every button action, so it holds a server answer
   * only after an ok request that reached the host.
   */
  private ActionStatus registrationResult = new ActionStatus(ActionState.UNKNOWN,
      Messages.getString("CRegistrationDialog.unknown"));

  /**
   * Build a registration dialog.
   * 
   * @param frame
   *          The dialog parent frame.
   * @param modal
   *          The dialog modality.
   */
  public RegistrationDialog(JFrame frame, boolean modal) {
    super(frame, modal);
    getDialog().setTitle("Registration " + nodeId);
  }

  @Override
  public void setVisible(boolean visible) {
    // Installs the form as handler before the superclass shows the dialog; hiding the dialog
    // leaves the handler as it is.
    if (visible) {
      setHandler(form);
    }
    super.setVisible(visible);
  }

  /**
   * @return The registration result.
   */
  public ActionStatus getRegistrationResult() {
    return registrationResult;
  }

  class RegistrationForm implements ChoiceDialog.Handler {

    private JLabel computerNameLabel = new JLabel(Messages.getString("CRegistrationDialog.computername"));

    private JTextField computerNameField = new HintTextField("",
        Messages.getString("CRegistrationDialog.entercomputername"), Color.RED);

    private JLabel registrarNameLabel = new JLabel(Messages.getString("CRegistrationDialog.registrarname"));

    private JTextField registrarNameField = new HintTextField("",
        Messages.getString("CRegistrationDialog.enterregistrarname"), Color.RED);

    private JLabel authorizationCodeLabel = new JLabel(
        Messages.getString("CRegistrationDialog.authorizationcode"));

    private JTextField authorizationCodeField = new HintTextField("",
        Messages.getString("CRegistrationDialog.enterauthorizationcode"), Color.GRAY);

    private JLabel commentLabel = new JLabel(Messages.getString("CRegistrationDialog.registrationcomment"));

    private JTextArea commentArea = new HintTextArea("", Messages.getString("CRegistrationDialog.entercomment"),
        Color.GRAY);

    private JScrollPane commentScrollPane = new JScrollPane(commentArea);

    @Override
    public void prepare() {
      try {

        JScrollBar scrollBarH = new JScrollBar(SwingConstants.HORIZONTAL);
        scrollBarH.setUI(Viewer.getTheme().getScrollBarUI());
        commentScrollPane.setHorizontalScrollBar(scrollBarH);
        JScrollBar scrollBarV = new JScrollBar(SwingConstants.VERTICAL);
        scrollBarV.setUI(Viewer.getTheme().getScrollBarUI());
        commentScrollPane.setVerticalScrollBar(scrollBarV);

        // Clears the panel first so repeated calls rebuild the form instead of adding a second
        // copy of the fields.
        getContentPanel().removeAll();

        // Three columns: labels, a 5dlu gap and a growing 200dlu input column. The four field rows
        // are 1, 3, 5 and 7 with 10dlu gaps between them, and only the comment row grows.
        FormLayout layout = new FormLayout("pref, 5dlu, 200dlu:grow",
            "pref, 10dlu, pref, 10dlu, pref, 10dlu, 100dlu:grow, 10dlu");

        PanelBuilder builder = new PanelBuilder(layout, getContentPanel());
        CellConstraints cc = new CellConstraints();

        builder.add(computerNameLabel, cc.xy(1, 1, "left, center"));
        builder.add(computerNameField, cc.xy(3, 1, "fill, center"));
        builder.add(registrarNameLabel, cc.xy(1, 3, "left, center"));
        builder.add(registrarNameField, cc.xy(3, 3, "fill, center"));
        builder.add(authorizationCodeLabel, cc.xy(1, 5, "left, center"));
        builder.add(authorizationCodeField, cc.xy(3, 5, "fill, center"));
        builder.add(commentLabel, cc.xy(1, 7, "left, top"));
        builder.add(commentScrollPane, cc.xy(3, 7, "fill, fill"));

        // Buttons 1 and 2 get no command or text, so only cancel and ok are offered. Their command
        // strings must match the ones tested in actionPerformed.
        setButton1(null, null);
        setButton2(null, null);
        setButton3("cancel", Messages.getString("CRegistrationDialog.cancel"));
        setButton4("ok", "Ok");

        getContentPanel().validate();
        getDialog().validate();
        getDialog().pack();
      } catch (Exception e) {
        // A layout failure is logged and the dialog is hidden instead of being shown half built.
        LOG.error("", e);
        setVisible(false);
      }
    }

    @Override
    public void actionPerformed(ActionEvent e) {

      // Reset first so that cancel, missing input and a failed request all leave UNKNOWN as the
      // result.
      registrationResult = new ActionStatus(ActionState.UNKNOWN, Messages.getString("CRegistrationDialog.unknown"));

      if (e.getActionCommand().equals("ok")) {
        String registrarName = registrarNameField.getText().trim();
        String computerName = computerNameField.getText().trim();
        String comment = commentArea.getText().trim();
        String authorizationCode = authorizationCodeField.getText().trim();

        // Computer name and registrar name are required after trimming, while the authorization
        // code and comment may be empty. Missing input shows an error and closes the dialog
        // without contacting the host.
        if (registrarName.length() == 0 || computerName.length() == 0) {
          DialogHelper.showMessage(getDialog(),
              Messages.getString("CRegistrationDialog.pleasecompletetheregistration"),
              Messages.getString("CRegistrationDialog.missinginput"), JOptionPane.ERROR_MESSAGE);
          setVisible(false);
          return;
        }

        try {

          // Get system data as properties.

          Map<String, String> systemData = SystemInfo.getPropertyValues(SystemInfo.REPORT_PROPERTY_NAMES);
          // Each system property is wrapped as a String-typed Property under the same key and sent
          // along as extra data.
          Map<String, Property> extraData = new Hashtable<String, Property>();
          for (String key : systemData.keySet()) {
            extraData.put(key, new Property(key, systemData.get(key), String.class.getName()));
          }

          // If this call throws, the result stays UNKNOWN, and only a log entry is written with no
          // message to the user.
          registrationResult = Viewer.getInstance().getHostService().registerNode(nodeId,
              computerName, registrarName, authorizationCode, comment, extraData);

          // The server's message is appended to the localized text for every state except ENABLED.
          // Any state other than the three named ones gets the generic status message.
          switch (registrationResult.getAction()) {
            case ENABLED:
              DialogHelper.showMessage(getDialog(),
                  Messages.getString("CRegistrationDialog.applicationsuccessfullyregistered"),
                  Messages.getString("CRegistrationDialog.registrationcompletet"), JOptionPane.INFORMATION_MESSAGE);
              break;
            case DISABLED:
              DialogHelper.showMessage(getDialog(),
                  Messages.getString("CRegistrationDialog.applicationregistrationfailed")
                      + registrationResult.getMessage(),
                  Messages.getString("CRegistrationDialog.registrationfailed"), JOptionPane.ERROR_MESSAGE);
              break;
            case PENDING:
              DialogHelper.showMessage(getDialog(),
                  Messages.getString("CRegistrationDialog.applicationregistrationsent")
                      + registrationResult.getMessage(),
                  Messages.getString("CRegistrationDialog.registrationsent"), JOptionPane.INFORMATION_MESSAGE);
              break;
            default:
              DialogHelper.showMessage(getDialog(), Messages.getString("CRegistrationDialog.unknownstatusmessage")
                  + registrationResult.getMessage(), Messages.getString("CRegistrationDialog.registrationrequest"),
                  JOptionPane.INFORMATION_MESSAGE);
          }
        } catch (Exception e1) {
          LOG.error("", e1);
        }
        // The dialog closes after every ok attempt, whatever its outcome.
        setVisible(false);
      } else if (e.getActionCommand().equals("cancel")) {
        setVisible(false);
      }
    }
  }
}
