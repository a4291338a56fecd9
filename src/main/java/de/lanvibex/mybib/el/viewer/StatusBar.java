package de.lanvibex.mybib.el.viewer;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.LinkedList;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * The Class StatusBar displays a status message and the progress of the
 * most recently added task.
 */
public class StatusBar
{       
    /** The panel displaying the status message. */
    private JPanel panel = new JPanel();
    
    JProgressBar progressBar;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JLabel copyrightLabel = new javax.swing.JLabel();
    
    /**
     * Tasks in insertion order, where the last one is the one displayed; the list also serves as
     * the lock for every access to it.
     */
    private LinkedList<ProgressEntry> entries = new LinkedList<ProgressEntry>();

    /**
     * Instantiates a new status bar.
     */
    public StatusBar()
    {
    	super();
    	
    	getPanel().setOpaque(false);
    	
		this.progressBar = new JProgressBar();
		
		// Viewer.getTheme() must be non-null at construction; its foreground colour is shared by
		// the bar and both labels.
		this.progressBar.setForeground(Viewer.getTheme().foregroundColor());
    
    	this.statusLabel = new javax.swing.JLabel();
    	
    	this.statusLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    	
    	this.statusLabel.setForeground(Viewer.getTheme().foregroundColor());
    	
    	getPanel().setLayout(new BorderLayout());
    	
    	// Columns are 12px edges, the status label, a 10dlu gap, a column capped at 100dlu, a
    	// growing column, a preferred column and a final 12px edge. The single content row sits
    	// between 4dlu gaps.
    	FormLayout layout = new FormLayout(
    			"12px, pref, 10dlu, min(100dlu;pref), 10dlu:grow, pref, 12px", 
    			"4dlu, pref, 4dlu");
        
        PanelBuilder builder = new PanelBuilder(layout, this.panel);
        
        CellConstraints cc = new CellConstraints();
        builder.add(this.statusLabel, cc.xy(2, 2));
        builder.add(this.progressBar, cc.xy(5, 2, CellConstraints.LEFT, CellConstraints.CENTER));
        
    	this.copyrightLabel.setText("Copyright (C) 2020. Example Software Ltd");
    	
    	this.copyrightLabel.setForeground(Viewer.getTheme().foregroundColor());
    	
    	builder.add(this.copyrightLabel, cc.xy(5, 2, CellConstraints.RIGHT, CellConstraints.CENTER));
    	
    	// The bar keeps its natural width but is forced to a height of 7 pixels.
    	this.progressBar.setPreferredSize(new Dimension(this.progressBar.getPreferredSize().width, 7));
    	
    	this.getPanel().setBorder(null);
    	
    	// Construction starts with the bar hidden and the ready text; this call runs on the
    	// constructing thread, not through invokeLater.
    	this.clear();
    }

    /**
     * Gets the panel displaying the status message.
     * 
     * @return the panel
     */
    public JPanel getPanel()
    {
        return this.panel;
    }
    
    /**
     * The entry is added, and its refresh scheduled, under the list lock, so it is already the
     * last entry when the event thread checks it. The returned entry is the handle the caller
     * keeps to refresh or remove the task later.
     */
    public ProgressEntry addTask(String text, int progress, int max) {
    	ProgressEntry entry = null;
    	
    	synchronized (this.entries) {
        	entry = new ProgressEntry(text, progress, max);
        	
        	this.entries.add(entry);
        	
        	this.refreshTask(entry);
		}

    	return entry;
    }
    
    /**
     * A null entry is ignored. Removing an entry that is not the newest still resets and
     * redisplays the newest one; for example, removing A from [A, B] shows B again. An empty list
     * leaves the ready text shown.
     */
    public void removeTask(final ProgressEntry entry) {
    	if(entry == null)
    		return;
    	
    	SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				synchronized (entries) {
					entries.remove(entry);
					
					clear();
					
			    	if(entries.size() > 0)
			    	{
			    		ProgressEntry e = entries.getLast();
			    		
						updateDisplay(e.getProgress(), e.getMax(), e.getText());
			    	}
				}
			}
		});
    }
    
    /**
     * Nothing changes unless the entry is still the last one when the event thread runs, so
     * updates to older tasks stay hidden until the newer tasks are removed.
     */
    public void refreshTask(final ProgressEntry entry) {
    	SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				synchronized (entries) {
			    	if(entries.size() > 0)
			    	{
			    		ProgressEntry e = entries.getLast();
			    		
			    		if(e == entry)
			    			updateDisplay(e.getProgress(), e.getMax(), e.getText());
			    	}
				}
			}
		});
    }
    
    private void updateDisplay(int progress, int max, String text)
    {
    	this.progressBar.setVisible(true);
    
        // A progress of -1 switches the bar to indeterminate mode and leaves its value and maximum
        // unchanged.
        if(progress == -1)
        {                                        
            this.progressBar.setIndeterminate(true);
        }
        else
        {
        	this.progressBar.setValue(progress);
        	this.progressBar.setMaximum(max);
        	
            this.progressBar.setIndeterminate(false);
        }
        
        // The text always gets a trailing ellipsis, e.g. Loading becomes Loading...
        this.statusLabel.setText(text + "...");
    }

    /**
     * Clear the status bar.
     */
    private void clear()
    {
        this.progressBar.setVisible(false);
        
    	// The ready text is looked up through Messages each time, so it follows the current
    	// language whenever clear runs.
    	this.statusLabel.setText(Messages.getString("CStatusBar.ready"));
    }
    
    /**
     * A task shown in the status bar with its text and progress.
     */
    public static class ProgressEntry {
    	/**
    	 * Setters only change these fields; the display changes once refreshTask is called with
    	 * this entry.
    	 */
    	private String text;
    	private int progress;
    	private int max;
    	
    	public ProgressEntry(String text, int progress, int max) {
    		this.text = text;
    		this.progress = progress;
    		this.max = max;
    	}
    	
    	public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public int getProgress() {
			return progress;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}
		
		public int getMax() {
			return max;
		}
		
		public void setMax(int max) {
			this.max = max;
		}
    }
    
}
