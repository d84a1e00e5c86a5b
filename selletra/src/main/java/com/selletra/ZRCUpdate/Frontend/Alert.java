package com.selletra.ZRCUpdate.Frontend;

import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Generador de alertas. Emplea JOptionPane por debajo.
 *
 */
public class Alert {

    /**
     *   JOptionPane en modo error.
     * @param comp Padre del JOptionPane.
     * @param message Mensaje del mensaje.
     */
    public static void error(JComponent comp, String message) {
        // The bundle is looked up on every call, so a missing "gui" bundle or "alert_error_title"
        // key throws here rather than at startup.
        JOptionPane.showMessageDialog(comp,message,ResourceBundle.getBundle("gui").getString("alert_error_title"), JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * JOptionPane en modo informacion.
     * @param comp Padre del JOptionPane
     * @param message Mensaje del mensaje.
     */
    public static void info(JComponent comp, String message) {
         // Same lookup as error(), with the "alert_info_title" key for the dialog title.
         JOptionPane.showMessageDialog(comp,message,ResourceBundle.getBundle("gui").getString("alert_info_title"), JOptionPane.INFORMATION_MESSAGE);
    }
    
}
