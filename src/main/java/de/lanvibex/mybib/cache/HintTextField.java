/*
 * Single-line field that shows a hint in a chosen color while empty and unfocused, and returns an
 * empty string from getText while the hint is shown. A focus listener swaps the hint in and out,
 * and the flag set tracks whether real text is present.
 */
package de.lanvibex.mybib.cache;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

@SuppressWarnings("serial")
public class HintTextField extends JTextField {
	
	private static final long serialVersionUID = 1L;

	private boolean set = false;
	private String hint = "";
	private Color hintColor = Color.gray;
	
	/**
	 * No focus listener is installed here, so this behaves like a plain text field.
	 */
	public HintTextField(){
		set = true;
	}
	
	public HintTextField(String txt, String hint, Color hintColor){
		super(txt);
		this.hint = hint;
		this.hintColor = hintColor;
		setForeground(hintColor);
		// Calling super.setText avoids the override, which would set the flag and expose the hint
		// as input.
		super.setText(hint);
		this.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				setForeground(Color.BLACK);
				if (!set){
					setText("");
				}
			}
		
			@Override
			public void focusLost(FocusEvent e) {
				if (getText().trim().length() > 0){
					setForeground(Color.BLACK);
					set = true;	
				}
				else {
					setText(HintTextField.this.hint);
					setForeground(hintColor);
					// This must come after setText, because the override has just set the flag to
					// true.
					set = false;
				}
			}
		});
		
	}	
	
	public String getText(){
		return set ? super.getText() : new String();
	}
	
	
	public void setText(String txt){
		super.setText(txt);
		this.set = true;
		
	}
	
	public void setHint(String hint){
		this.hint = hint;
	}
	
	public String getHint(){
		return hint;
	}

}
