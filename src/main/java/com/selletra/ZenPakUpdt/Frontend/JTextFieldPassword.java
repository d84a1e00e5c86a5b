/*
 * Keeps the typed digits in a separate string and shows one dot (U+25CF) per digit. JTextField's
 * own editing is switched off: keyTyped and most keyPressed events are consumed, so the visible
 * text changes only through setPassword, which rewrites it as dots. keyReleased then applies digit
 * insertion, Delete and Backspace to the hidden string at the caret, first removing any selected
 * range. Because the field shows exactly one character per digit, caret and selection positions
 * index the hidden string directly.
 */
package com.selletra.ZenPakUpdt.Frontend;

import com.selletra.ZenPakUpdt.Backend.Logic.Constant;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

/**
 * JTextField for a numeric password of up to four digits. The user writes
 * the digits and each one is shown as a dot, while the real digits are kept
 * in the password field. 
 */
public class JTextFieldPassword extends JTextField {
    
    /**
     * Digitos reales introducidos; el campo solo muestra un punto por cada uno.
     */
    private String password = "";
    
    /**
     * Stores the value and redraws it as dots, for example "123" becomes three dots; neither the
     * length nor the characters are checked here.
     */
    public void setPassword(String password){
        this.password = password;
        String str = "";
        for (int i = 0; i< password.length(); i++){
            str += "\u25CF";
        }
        setText(str);
    }
    
    public String getPassword(){
        return this.password;
    }

    public JTextFieldPassword(){        
        initMyComponents();
        hidePassword();
    }
    
    /**
     * Puts the real digits in the field; each digit is still one character, so caret positions
     * keep matching the hidden string.
     */
    public void showPassword(){
        setText(getPassword());
    }
    
    public void hidePassword(){
        String str = "";
        for (int i=0; i<getPassword().length(); i++){
            str += "\u25CF";
        }
        setText(str);
    }
    
    
    
    private void initMyComponents() {
        this.addKeyListener(new KeyListener() {
            
            @Override
            public void keyTyped(KeyEvent e) {
                e.consume();
            }
            
            @Override
            public void keyPressed(KeyEvent e) {
                // Arrow, Home and End keys go through so the caret can move; every other pressed
                // key is consumed so the component never edits its text itself.
                if (e.getKeyCode() == KeyEvent.VK_LEFT || 
                    e.getKeyCode() == KeyEvent.VK_END || 
                    e.getKeyCode() == KeyEvent.VK_HOME || 
                    e.getKeyCode() == KeyEvent.VK_RIGHT){
                    
                }
                else{
                    e.consume();
                }
            }
            
            @Override
            public void keyReleased(KeyEvent e) {
                
                int position = getCaretPosition();
                // A digit is taken when there is room below PASSWORD_SIZE, or when the field is
                // full but a selection will be replaced; with size 4 and "1234" fully selected,
                // typing 5 gives "5".
                if (Character.toString(e.getKeyChar()).matches("[0-9]") && (getPassword().length() < Constant.PASSWORD_SIZE || 
                    (getPassword().length() == Constant.PASSWORD_SIZE && getSelectionStart() != getSelectionEnd()))){
                    borrarSeleccion();
                    // The caret is read again because borrarSeleccion moved it to the start of the
                    // removed range.
                    position = getCaretPosition();
                    setPassword(getPassword().substring(0, position)+e.getKeyChar()+getPassword().substring(position,getPassword().length()));
                    setCaretPosition(position+1);
                } else if (e.getKeyCode() == KeyEvent.VK_DELETE && (position < getPassword().length() || 
                    (position == getPassword().length() && getSelectionStart() != getSelectionEnd()))){
                    if (!borrarSeleccion()){
                        // With no selection, removes the digit after the caret; "1234" with caret
                        // 1 becomes "134" and the caret stays at 1.
                        setPassword(getPassword().substring(0, position)+getPassword().substring(position+1, getPassword().length()));
                        setCaretPosition(position);
                    }
                    

                } else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE && (position > 0 || 
                    (position == 0 && getSelectionStart() != getSelectionEnd()))){
                    if (!borrarSeleccion()){
                        // Removes the digit before the caret; "1234" with caret 2 becomes "134"
                        // with caret 1. The position > 0 test keeps position-1 in range.
                        setPassword(getPassword().substring(0, position-1)+getPassword().substring(position,getPassword().length()));
                        setCaretPosition(position-1);
                    }
                    

                } else {
                    
                    e.consume();
                }
                
            }
            
            // Removes the selected range from start up to end and puts the caret at its start; the
            // return value tells callers whether to skip their own one-digit deletion.
            public boolean borrarSeleccion(){
                int startSelect = getSelectionStart();
                int endSelect = getSelectionEnd();
                if (startSelect != endSelect){
                    setPassword(getPassword().substring(0, startSelect)+getPassword().substring(endSelect,getPassword().length()));
                    setCaretPosition(startSelect);
                    return true;
                }
                return false;
            }
            
        });
    }

}
