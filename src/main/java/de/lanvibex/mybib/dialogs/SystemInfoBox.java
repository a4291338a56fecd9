/*
 * Builds and shows a dialog that lists runtime facts as HTML: processor count, memory figures,
 * file encoding, operating system and JVM properties, and working, home and temporary directories.
 * The constructor does all the work. It composes the HTML, places it in a read-only editor pane
 * with themed scroll bars, adds a button row, sizes and centres the dialog, and finally makes it
 * visible. The copy button puts the pane's plain text on the system clipboard, with this dialog
 * registered as the clipboard owner. Any exception during construction is only logged.
 */
package de.lanvibex.mybib.dialogs;

import com.ibm.icu.text.NumberFormat;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.SystemInfo;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.plugin.Module;
import de.lanvibex.mybib.plugin.ServiceLocator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Acts as its own ClipboardOwner so the copy handler can pass itself to setContents without an
 * extra object.
 */
public class SystemInfoBox extends JDialog implements ClipboardOwner
{
  private static final long serialVersionUID=1L;
  
  private  static final Log LOG=LogFactory.getLog(SystemInfoBox.class);

  
  private JEditorPane text;
  public int result=JOptionPane.CANCEL_OPTION;
  
  
  public SystemInfoBox(JFrame parentFrame, boolean modal)
  {
    super(parentFrame,modal);
    
    try
    {
      setTitle(Messages.getString("CSystemInfoBox.systeminfo"));
      setResizable(false);
      
      // Formats the byte counts with the grouping of the locale from SystemInfo; with an English
      // locale, 268435456 appears as 268,435,456.
      NumberFormat formatter=NumberFormat.getInstance(SystemInfo.getLocale());
      
      String html="<html>";
      
      html+="<br/><font face=\"arial\" size='3' color=\"#000000\"><b>"+Messages.getString("CSystemInfoBox.numberOfProcessors")+":</b> </font><font face=\"arial\" size='3' color=\"#000000\">"+Runtime.getRuntime().availableProcessors()+"</font>";


      // maxMemory is the heap ceiling, totalMemory is the heap currently reserved, and freeMemory
      // is the unused part of that reserved heap, so free is always read against the second figure
      // rather than the first.
      html+="<br/><font face=\"arial\" size='3' color=\"#000000\"><b>"+Messages.getString("CSystemInfoBox.maximumAllocatedMemory")+":</b> </font><font face=\"arial\" size='3' color=\"#000000\">"+formatter.format(Runtime.getRuntime().maxMemory())+" bytes</font>";
      html+="<br/><font face=\"arial\" size='3' color=\"#000000\"><b>"+Messages.getString("CSystemInfoBox.currentlyAllocatedMemory")+":</b> </font><font face=\"arial\" size='3' color=\"#000000\">"+formatter.format(Runtime.getRuntime().totalMemory())+" bytes</font>";
      html+="<br/><font face=\"arial\" size='3' color=\"#000000\"><b>"+Messages.getString("CSystemInfoBox.freeObjectSpace")+":</b> </font><font face=\"arial\" size='3' color=\"#000000\">"+formatter.format(Runtime.getRuntime().freeMemory())+" bytes</font>";
      html+="<br/><font face=\"arial\" size='3' color=\"#000000\"><b>"+Messages.getString("CSystemInfoBox.fileEncoding")+":</b> </font><font face=\"arial\" size='3' color=\"#000000\">"+System.getProperty("file.encoding")+"</font>";
      html+="<br/>";
      // From here on, each value is read through Settings with an empty string passed as the
      // fallback, so an unset key produces a row with a blank value instead of failing.
      html+="<br/><font face=\"arial\" size='3' color=\"#000000\"><b>"+Messages.getString("CSystemInfoBox.operatingSystem")+":</b> </font><font face=\"arial\" size='3' color=\"#000000\">"+Settings.getString("os.name","")+"</font>";
      // The JVM labels are literal English text, unlike the other rows, which take their labels
      // from Messages.
      html+="<br/><font face=\"arial\" size='3' color=\"#000000\"><b>Java VM Name:</b> </font><font face=\"arial\" size='3' color=\"#000000\">"+Settings.getString("java.vm.name","")+"</font>";
      html+="<br/><font face=\"arial\" size='3' color=\"#000000\"><b>Java VM Vendor:</b> </font><font face=\"arial\" size='3' color=\"#000000\">"+Settings.getString("java.vm.vendor","")+"</font>";
      html+="<br/><font face=\"arial\" size='3' color=\"#000000\"><b>Java Version:</b> </font><font face=\"arial\" size='3' color=\"#000000\">"+Settings.getString("java.version","")+"</font>";
      html+="<br/><font face=\"arial\" size='3' color=\"#000000\"><b>Java Runtime Version:</b> </font><font face=\"arial\" size='3' color=\"#000000\">"+Settings.getString("java.runtime.version","")+"</font>";
      html+="<br/><font face=\"arial\" size='3' color=\"#000000\"><b>Java Home:</b> </font><font face=\"arial\" size='3' color=\"#000000\">"+Settings.getString("java.home","")+"</font>";
      html+="<br/>";
      html+="<br/><font face=\"arial\" size='3' color=\"#000000\"><b>"+Messages.getString("CSystemInfoBox.workingDirectory")+":</b> </font><font face=\"arial\" size='3' color=\"#000000\">"+Settings.getString("user.dir","")+"</font>";
      html+="<br/><font face=\"arial\" size='3' color=\"#000000\"><b>"+Messages.getString("CSystemInfoBox.userDirectory")+":</b> </font><font face=\"arial\" size='3' color=\"#000000\">"+Settings.getString("user.home","")+"</font>";
      html+="<br/><font face=\"arial\" size='3' color=\"#000000\"><b>"+Messages.getString("CSystemInfoBox.temporaryDirectory")+":</b> </font><font face=\"arial\" size='3' color=\"#000000\">"+Settings.getString("java.io.tmpdir","")+"</font>";
      html+="<br/>";

      
      String modules="";
      Iterator it=ServiceLocator.getInstance().getPlugins().iterator();
      while (it.hasNext()) 
      {
        Module module=(Module)it.next();
        modules+="<br/>"+module.getClass();
      }

      
      html+="</html>";
      
      
      // Rendering the string as text/html is what turns the font and br tags into formatting
      // instead of showing them literally.
      text=new JEditorPane("text/html",html);
      text.setEditable(false);
      // Putting the caret at the start keeps the view scrolled to the top when the dialog opens.
      text.setCaretPosition(0);
      
      JScrollPane pane=new JScrollPane(text);
      
      // Both scroll bars are replaced so they use the theme's scroll bar UI instead of the
      // look-and-feel default.
      JScrollBar scrollBar=new JScrollBar(SwingConstants.HORIZONTAL);
      scrollBar.setUI(Viewer.getTheme().getScrollBarUI());
      pane.setHorizontalScrollBar(scrollBar);
      
      scrollBar=new JScrollBar(SwingConstants.VERTICAL);
      scrollBar.setUI(Viewer.getTheme().getScrollBarUI());
      pane.setVerticalScrollBar(scrollBar);
      
      pane.setAutoscrolls(true);
      pane.setBorder(null);
      
      
      // One variable is reused for both buttons, so each finished button is kept in its own local
      // before the variable is reassigned.
      JButton button=null;
      
      // copy button
      button=new JButton("<html><font face=\"arial\"><b>"+Messages.getString("CSystemInfoBox.copy")+"</b></font></html>");
      button.setForeground(Viewer.getTheme().getButtonForeground());
      button.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(200,200,200),1),BorderFactory.createEmptyBorder(5,12,5,12)));
      button.addActionListener(new ActionListener() 
      {
        @Override
        public void actionPerformed(ActionEvent e) 
        {
          Clipboard clp=Toolkit.getDefaultToolkit().getSystemClipboard();
          // Selecting everything and reading the selected text yields the document's plain text
          // without markup. Clearing the selection afterwards keeps the pane from staying
          // highlighted.
          text.selectAll();
          clp.setContents(new StringSelection(text.getSelectedText()),SystemInfoBox.this);
          text.select(0,0);
        }
      });
      JButton copyButton=button;
      
      // close button
      button=new JButton("<html><font face=\"arial\"><b>"+Messages.getString("CSystemInfoBox.close")+"</b></font></html>");
      button.setForeground(Viewer.getTheme().getButtonForeground());
      button.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(200,200,200),1),BorderFactory.createEmptyBorder(5,12,5,12)));
      button.addActionListener(new ActionListener() 
      {
        @Override
        public void actionPerformed(ActionEvent e) 
        {
          dispose();
        }
      });
      JButton closeButton=button;
      
      
      // Columns: an empty pref column, a growing gap, copy, a 5dlu gap, then close. This pushes
      // both buttons to the right edge, and the column group {3,5} makes them equally wide.
      FormLayout buttonLayout=new FormLayout("pref, 5dlu:grow, pref, 5dlu, pref","pref");
      PanelBuilder buttonBuilder=new PanelBuilder(buttonLayout);
      CellConstraints cc=new CellConstraints();
      buttonLayout.setColumnGroups(new int[][]{{3,5}});
      buttonBuilder.add(copyButton,cc.xy(3,1,"fill, fill"));
      buttonBuilder.add(closeButton,cc.xy(5,1,"fill, fill"));
  
      JPanel buttonPanel=buttonBuilder.getPanel();
      buttonPanel.setBackground(new Color(220,220,220));
      
      
      // A 5dlu margin surrounds a growable info area (at least 100dlu) and, below it, the button
      // row.
      FormLayout layout=new FormLayout("5dlu, 100dlu:grow, 5dlu","5dlu, 100dlu:grow, 5dlu, pref, 5dlu");
      PanelBuilder builder=new PanelBuilder(layout);
      
      cc=new CellConstraints();
      builder.add(pane,cc.xy(2,2,"fill, fill"));
      builder.add(buttonPanel,cc.xy(2,4,"fill, fill"));
  
      JPanel panel=builder.getPanel();
      panel.setBackground(new Color(220,220,220));
      panel.setBorder(null);

      setContentPane(panel);
      // pack lays out the components first, and the fixed 800x600 size set next replaces the
      // packed size.
      pack();
      
      setSize(800,600);

      // set the center of a component at center of the screen
      Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
      // Centres the dialog using the size just set; on a 1920x1080 screen this gives
      // x=(1920-800)/2=560 and y=(1080-600)/2=240.
      setLocation((screenSize.width-getWidth())/2,(screenSize.height-getHeight())/2);
      
      // For a modal dialog, this call blocks until the dialog is closed, so the constructor
      // returns only after dispose.
      setVisible(true);
    }
    catch (Exception e) 
    {
      // A failure at any step leaves the dialog partly built. The error is logged with an empty
      // message and the stack trace.
      LOG.error("", e);
    }
  }
  
  
  public int getResult() 
  {
    return result;
  }
  
  
  /**
   * Empty implementation of the ClipboardOwner interface.
   */
  @Override
  public void lostOwnership(Clipboard aClipboard, Transferable aContents) 
  {
    //do nothing
  }
}
