/*
 * Keeps the real digits in a private string while the field shows one mask character per digit, so
 * caret and selection offsets in the shown text also index the stored digits. Typing is blocked
 * when keys are pressed and typed, and each edit is rebuilt by hand when the key is released.
 */
package com.selletra.ZRCUpdate.Frontend;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

/**
 * Campo de texto para una clave numérica de hasta 4 dígitos que muestra la clave enmascarada.
 */
public class JTextFieldPassword extends JTextField{
	private String password = "";
	
	public void setPassword(String password) {
		this.password = password;
		String str = "";
		for(int i = 0; i < password.length(); i++) str += "\u25CF";
		this.setText(str);
	}
	public String getPassword() { return password; }
	
	public JTextFieldPassword() {
		super();
		initMyComponents();
                hidePassword();
	}
	
	public void showPassword() { this.setText(getPassword()); }
	public void hidePassword() { 
            String str="";
                for(int i = 0; i < getPassword().length(); i++) str += "\u25CF";
            this.setText(str);
        }
	
	
	private void initMyComponents() {
		this.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
				e.consume();
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// Only left, right, home and end keep their default caret moves; every other press
				// is consumed so the shown text changes only through setPassword.
				if(e.getKeyCode()!=KeyEvent.VK_LEFT && e.getKeyCode()!=KeyEvent.VK_END && e.getKeyCode()!=KeyEvent.VK_HOME && 
					e.getKeyCode()!=KeyEvent.VK_RIGHT) 
					e.consume();
			}

			@Override
			public void keyReleased(KeyEvent e) {
				int position = getCaretPosition();
				// A digit goes in at the caret while fewer than four are stored, or at four when a
				// selection will be replaced first; e.g. "12" with the caret at 1 and key 5 gives
				// "152" with the caret at 2.
				if(Character.toString(e.getKeyChar()).matches("[0-9]") && 
						(getPassword().length()<4 || (getPassword().length()==4 && getSelectionStart()!=getSelectionEnd()) ) ) {
					borrarSeleccion();
					position = getCaretPosition();
					setPassword(getPassword().substring(0, position) + e.getKeyChar() + getPassword().substring(position, getPassword().length()));
					setCaretPosition(position + 1);
				} else if(e.getKeyCode() == KeyEvent.VK_DELETE && (position<getPassword().length() || (position==getPassword().length() && getSelectionStart()!=getSelectionEnd()) )) {
					if(!borrarSeleccion()) {
						setPassword(getPassword().substring(0, position) + getPassword().substring(position+1, getPassword().length()) );
						setCaretPosition(position);
					}
				} else if(e.getKeyCode() == KeyEvent.VK_BACK_SPACE && (position>0 || (position==0 && getSelectionStart()!=getSelectionEnd()) )) {
					if(!borrarSeleccion()) {
						setPassword(getPassword().substring(0, position -1) + getPassword().substring(position, getPassword().length()) );
						setCaretPosition(position - 1);
					}
				} else {
					e.consume();
				}
			}
			// Cuts the selected range from the stored digits and puts the caret at its start;
			// false when nothing is selected, so the caller removes one digit instead.
			public boolean borrarSeleccion() {
				int startSelect = getSelectionStart();
				int endSelect = getSelectionEnd();
				if(startSelect!=endSelect) {
					setPassword(getPassword().substring(0, startSelect) + getPassword().substring(endSelect, getPassword().length()));
					setCaretPosition(startSelect);
					return true;
				}
				return false;
			}
		});
	}
	
}
