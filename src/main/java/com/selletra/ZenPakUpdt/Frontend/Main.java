package com.selletra.ZenPakUpdt.Frontend;

import com.selletra.ZenPakUpdt.Backend.Logic.Constant;
import com.selletra.ZenPakUpdt.Backend.Logic.Interface;
import com.selletra.ZenPakUpdt.Backend.UDP.FindInterfaces;
import com.selletra.ZenPakUpdt.Frontend.Preferencias.Prefs;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.SocketException;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * Entry point of the updater: fixes the locale from preferences, then picks a network interface
 * and opens the main window.
 */
public class Main {
    static{System.setProperty("java.net.preferIPv4Stack", "true");
        System.setProperty("ms","64m");
        System.setProperty("mx","128m");}
    private final static Logger log = Logger.getLogger(Main.class);
    
    /**
     * aplica el Look And Feel a la aplicacion, carga listener para el cierre de
     * ventana y pagina principal de la aplicacion
     */
    public void loadApp() {
        // Look And Feel
        try {
            // Carga el Look And Feel del sistema operativo corriendo entorno
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {log.error("No se ha podido cargar el Look And Feel del sisitema operativo nativo", ex.getCause());}

       
        // Consulta actualizacion en Nuevo hilo
        new Thread() {
            @Override
            public void run() {CheckUpdates.check();}
        }.start();


       

        try {// Cargando preferencias de usuario en Constants (Preferencia)
            Prefs.loadPrefsIntoConstant();
            
            // se buscan las interfaces de red disponibles
            FindInterfaces fd = new FindInterfaces();
            // An empty list is handled below, so the window never opens without an interface.
            List<Interface> lista = fd.getInterfacesAvailable(null);
            Interface tarjetaRed = null; // si es nulo, no se pasa por el if
            if (lista.isEmpty()) { // si la lista esta vacia, notificar error y no cargue la ventana principal
                Alert.warning(null, ResourceBundle.getBundle("gui").getString("ERROR_EMPTY_NETWORK_INTERFACES"));
            } else {
                // obtiene una interfaz preferida, o elige la primera opcion, y lo guarda en constantes genericas y en preferencias de usuario
                tarjetaRed = getPreferredInterfaceOrDefault(lista);
                // The chosen interface is written back to the preferences, so a fallback to the
                // first entry becomes the new preferred one.
                Constant.PREFERRED_INTERFACE = tarjetaRed.getDisplayName();
                Prefs.setPreferencia(Prefs.KEY_DEVICE, Constant.PREFERRED_INTERFACE);
            }
            // When the list was empty, tarjetaRed stays null and no window is created; the
            // application then has no visible frame.
            if (tarjetaRed != null) { // solo si hay una interfaz de red, carga la ventana principal y se queda escuchando
                JFrame main = new JFrame("ZenPak Updater v" + Constant.APP_ZPU_VERSION);
                main.setMinimumSize(new Dimension(575, 529));
                final Principal p = new Principal(tarjetaRed);
                
                // Device polling starts only once the window is shown, so the table it fills
                // already exists.
                main.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowOpened(WindowEvent e) {
                        // The first scan and the periodic refresh run on their own thread so the
                        // event dispatch thread stays free to paint the window.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                p.updateDevices();
                                p.startDeviceAutoUpdateInterval();
                            }
                        }).start();
                    }

                    @Override
                    public void windowClosing(WindowEvent e) {
                        // When confirmation is required, answering No leaves the window open,
                        // because the default close operation below does nothing.
                        if (Constant.ASK_FOR_CLOSE_WINDOW) {
                            int op = JOptionPane.showConfirmDialog(main, ResourceBundle.getBundle("gui").getString("close_z41_update_1") + "\n" + ResourceBundle.getBundle("gui").getString("close_z41_update_2"), ResourceBundle.getBundle("gui").getString("warning_title"), JOptionPane.YES_NO_OPTION);
                            if (op == JOptionPane.YES_OPTION) {System.exit(0);}
                        } else {System.exit(0);}
                    }
                });
                main.add(p);
                // Closing is handled only by windowClosing above; without this the frame would
                // hide before the confirmation is asked.
                main.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                main.setVisible(true);
                // pack() runs before centring, because setLocationRelativeTo(null) centres the
                // frame using its current size.
                main.pack();
                main.setLocationRelativeTo(null);
                main.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/res/icon_update.png")));
            }
        } catch (SocketException ex) {
            // Only the cause is logged; it may be null when the exception carries none.
            log.error("SocketException al conseguir las interfaces de red: " + ex.getCause());
            Alert.error(null, ResourceBundle.getBundle("gui").getString("ERROR_NETWORK_INTERFACES"));
        }
    }
    
    /**
     * The locale must be final before any ResourceBundle.getBundle("gui") call, since bundles are
     * looked up with the default locale.
     */
    public static void main(String[] args) throws IOException {
        
        //-- I18N Init -- //
        if (!Prefs.getPreferencia(Prefs.KEY_LANGUAGE).equals("default")) //la opcion "default" es la cadena correspondiente a si se estableció el idioma del sistema
            Locale.setDefault(Locale.forLanguageTag(Prefs.getPreferencia(Prefs.KEY_LANGUAGE))); //es vital el orden: Locale default, cargar recursos

        // Every language is reduced to one fixed region, and unknown ones fall back to English.
        // For example, a system locale of "pt" ends up as en-EN.
        switch (Locale.getDefault().getLanguage().toLowerCase()) {
            case "es": Locale.setDefault(Locale.forLanguageTag("es-ES")); break;
            case "de": Locale.setDefault(Locale.forLanguageTag("de-DE")); break;
            case "fr": Locale.setDefault(Locale.forLanguageTag("fr-FR")); break;
            case "en": Locale.setDefault(Locale.forLanguageTag("en-EN")); break;
            default: Locale.setDefault(Locale.forLanguageTag("en-EN")); break;            
        }
        
        
       
        
        Main main = new Main();
        main.loadApp();
    } // FIN MAIN

    /**
     * Returns the interface whose display name matches Constant.PREFERRED_INTERFACE, otherwise the
     * first entry. The list must not be empty, or get(0) throws IndexOutOfBoundsException.
     */
    public static Interface getPreferredInterfaceOrDefault(List<Interface> lista) {
        for (Interface it : lista)
            if (it.getDisplayName().equals(Constant.PREFERRED_INTERFACE))
                return it;
        // despues de esto, quiere decir que no existe la interfaz de red Preferida, se retorna la primera del listado
        return lista.get(0);
    }
}
