/*
 * Shows modal JOptionPane message dialogs at three severities, with titles looked up in the "gui"
 * resource bundle. Warning and info use the same alert_info_title key, so only errors get a
 * different title. A missing bundle or key makes ResourceBundle throw MissingResourceException
 * before any dialog appears.
 */
package com.selletra.ZenPakUpdt.Frontend;

import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class Alert {
    
    public static void error(JComponent comp, String message){
        JOptionPane.showMessageDialog(comp, message, ResourceBundle.getBundle("gui").getString("alert_error_title"), JOptionPane.ERROR_MESSAGE);
    }
    
    public static void warning(JComponent comp, String message){
        JOptionPane.showMessageDialog(comp, message, ResourceBundle.getBundle("gui").getString("alert_info_title"), JOptionPane.WARNING_MESSAGE);
    }
    
    public static void info(JComponent comp, String message){
        JOptionPane.showMessageDialog(comp, message, ResourceBundle.getBundle("gui").getString("alert_info_title"), JOptionPane.INFORMATION_MESSAGE);
    }
}
