package com.selletra.ZRCUpdate.Frontend;

import com.selletra.ZRCUpdate.Backend.Logic.Constant;
import com.selletra.ZRCUpdate.Backend.Logic.Interface;
import com.selletra.ZRCUpdate.Backend.UDP.FindInterfaces;
import com.selletra.ZRCUpdate.Frontend.Preferencias.Prefs;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.SocketException;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * Clase principal de la aplicación
 *
 */
public class Main{
    
    private final static Logger log = Logger.getLogger(Main.class);

    static {
        // These properties are set when the class loads, before any socket is created, so the IPv4
        // preference takes effect.
        System.setProperty("java.net.preferIPv4Stack", "true");
        System.setProperty("ms", "64m");
        System.setProperty("mx", "128m");
    }
     
    public Main(){
    }
    
    /**
     * Método que carga la aplicación
     * Cargamos el LookAndFeel y si no se carga se registra el error en el log.
     * 
     * Con un Thread comprobamos la versión que tenemos instalada con la versión que disponemos en nuestro servidor.
     * Si hay una versión más reciente nos pedirá actualizar la versión.
     * Las preferencias se cargan con el Prefs loadPrefsIntoConstant();
     * 
     * Después se selecciona la interfaz de red y se muestra la ventana principal.
     */
    public void loadApp(){
        try {
            // Modify to get the System Look and Feel:
            try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); } catch(Exception ex) {
                log.error("No se ha podido cargar el Look And Feel del sisitema operativo nativo",ex.getCause());
            }
            // The update check runs on its own thread so a slow server does not delay startup.
            new Thread() { public void run() { CheckUpdates.check(); } }.start(); // Comprobar nuevas versiones de ZenPak Updater
            // Preferences must be loaded before Constant.DEVICE_ETHERNET is read below.
            Prefs.loadPrefsIntoConstant();
            
            // Find interfaces and select one:
            FindInterfaces fd = new FindInterfaces();
            List<Interface> lista = fd.getInterfacesAvailable();
            // The saved index may be stale; when it is past the end of the list, the first
            // interface is chosen and the preference is reset to 0.
            int posicion = getDevice(lista,Constant.DEVICE_ETHERNET);
            Interface tarjetaRed = null;
            // With no interfaces an error is shown and no window is opened.
            if(lista.isEmpty()) {
                Alert.error(null, ResourceBundle.getBundle("gui").getString("ERROR_EMPTY_NETWORK_INTERFACES"));
            } else if(lista.size()<=posicion) {
                Prefs.setPreferencia(Prefs.KEY_DEVICE, "0");
                tarjetaRed = lista.get(0);
            } else {
                tarjetaRed = lista.get(posicion);                
            }
             
            // Start App:
            if(tarjetaRed!=null) {
                final JFrame main = new JFrame("ZenPak Updater v"+ Constant.APP_ZRCUPDATE_VERSION);
                main.setMinimumSize(new Dimension(452, 529));
                final Principal p = new Principal(tarjetaRed);
                
                main.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowOpened(WindowEvent e) { new Thread(new Runnable() { public void run() {
                        p.updateDevices();
                    } }).start(); }
                    
                    @Override
                    public void windowClosing(WindowEvent e) {
                        if(!Constant.ASK_FOR_CLOSE_WINDOW) System.exit(0);
                        else {
                            int op = JOptionPane.showConfirmDialog(main, 
                            ResourceBundle.getBundle("gui").getString("close_z41_update_1")+"\n"+
                                ResourceBundle.getBundle("gui").getString("close_z41_update_2"), 
                                    ResourceBundle.getBundle("gui").getString("warning_title"), JOptionPane.YES_NO_OPTION);
                            if(op==JOptionPane.OK_OPTION) {
                                System.exit(0); // the app should really be closed
                            }
                        }
                    }
                });
                main.add(p);
                // Closing is handled entirely by the window listener, which either confirms or
                // exits.
                main.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);                
                main.setVisible(true);
                // pack() runs after setVisible and before centring, so the position is worked out
                // from the packed size.
                main.pack();
                main.setLocationRelativeTo(null);
                main.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource(("/res/icon_update.png"))));
            }
        } catch (SocketException ex) {
            log.error("SocketException al conseguir las interfaces de red: " + ex.getCause());
            Alert.error(null, ResourceBundle.getBundle("gui").getString("ERROR_EMPTY_NETWORK_INTERFACES"));
        }
    }
    
    /**
     * Punto de entrada del programa: crea la aplicación y la carga.
     * 
     * @param args
     * @throws IOException
     */
    public static void main(String[] args) throws IOException {
        Main main = new Main();
        main.loadApp();
    }

    private static int getDevice(List<Interface> lista, Integer device_ethernet) {
        int pos=0;
        try {
            // The parameter is an Integer, so this cast succeeds unless it is null. The name
            // search runs only in that case, and it compares each display name with null.
            int number = (int) device_ethernet;
            pos=number;
        } catch(Exception ex) { for(Interface it : lista) {
                if(it.getDisplayName().equals(device_ethernet)) return pos; pos++;
            }
        } return pos;
    }
}
