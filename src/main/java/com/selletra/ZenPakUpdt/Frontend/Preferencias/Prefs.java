package com.selletra.ZenPakUpdt.Frontend.Preferencias;

import com.selletra.ZenPakUpdt.Backend.Logic.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * Clase para manejar las preferencias del usuario.
 * 
 */
public class Prefs {

    private static final Logger log = Logger.getLogger(Prefs.class);

    // The variables that will store the Key to read/write.
    public static String KEY_PORT = "port";
    public static String KEY_DEVICE = "device_network";
    public static String KEY_LAST_PATH = "last_path";

    public static String KEY_TIMEOUT_REBOOT = "timeout_reboot";
    public static String KEY_TIMEOUT_BROADCAST = "timeout_broadcast";
    public static String KEY_TIMEOUT_RESPONSE = "timeout_response";
    public static String KEY_UDP_SENDINGS = "prefs_udp_num_sends";

    public static String KEY_DEVICES_BY_IP = "devices_by_ip";

    public static String KEY_LAST_PATH_IMPORT = "last_path_import";
    public static String KEY_LAST_PATH_EXPORT = "last_path_export";

    public static String KEY_LANGUAGE = "language";

    public static void main(String[] args) {
    }

    /**
     * Altera el valor de las constantes del programa con las preferencias del usuario.
     */
    public static void loadPrefsIntoConstant() {
        //Puerto UDP de difusión.
        try{
            // A stored value that is missing comes back as "default", which fails to parse, so
            // Constant.PORT keeps its previous value.
            Constant.PORT = Integer.parseInt(getPreferencia(KEY_PORT));
        }catch(NumberFormatException ex){
            //don't do nothing. Keeps default value.
        }

        // Set default number of sends UDP broadcast.
        try{
            // Same rule as the port: a missing or non-numeric value leaves Constant.UDP_SENDS
            // unchanged.
            Constant.UDP_SENDS = Integer.parseInt(getPreferencia(KEY_UDP_SENDINGS));
        }catch(NumberFormatException ex){
            //don't do nothing. Keeps default value.
        }
        
        //Cargar la interfaz de red preferida, si existe.
        try {
            // getPreferencia does not parse, so this catch never runs; a missing key ("default")
            // leaves no preferred interface.
            Constant.PREFERRED_INTERFACE = getPreferencia(KEY_DEVICE);
            if (Constant.PREFERRED_INTERFACE.equals("default")) {
                Constant.PREFERRED_INTERFACE = "";
            }
        } catch (NumberFormatException ex) {
            Constant.PREFERRED_INTERFACE = "";
        }
        
        // Set variable to last path
        Constant.LAST_PATH = getPreferencia(KEY_LAST_PATH);
        // If is empty or missing ("default"), assign user.home.
        if(Constant.LAST_PATH.equals("") || Constant.LAST_PATH.equals("default")) {
            Constant.LAST_PATH = System.getProperty("user.home");
        }
        // Set timeout broadcast
        try{
            // Timeouts keep their previous value on a missing or non-numeric entry, and only these
            // three log a warning.
            Constant.TIMEOUT_BROADCAST = Integer.parseInt(getPreferencia(KEY_TIMEOUT_BROADCAST));
        }catch(NumberFormatException ex){
            log.warn("Cannot set the Timeout Broadcast. Setted to default: " + Constant.TIMEOUT_BROADCAST, ex.getCause());
        }
        // Set timeout reboot device
        try{
            Constant.TIMEOUT_REBOOT_DEVICE = Integer.parseInt(getPreferencia(KEY_TIMEOUT_REBOOT));
        }catch(NumberFormatException ex){
            log.warn("Cannot set the Timeout Reboot Device. Setted to default: " + Constant.TIMEOUT_REBOOT_DEVICE, ex.getCause());
        }
        // Set timeout wait response
        try{
            Constant.TIMEOUT_WAIT_RESPONSE = Integer.parseInt(getPreferencia(KEY_TIMEOUT_RESPONSE));
        }catch(NumberFormatException ex){
            log.warn("Cannot set the Timeout Wait Response. Setted to default: " + Constant.TIMEOUT_WAIT_RESPONSE, ex.getCause());
        }
    }

    /**
     * Exportamos las preferencias a fichero
     */
    public boolean exportPreferences(String path) {
        boolean exito = false;
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            // Exports only this package's user node, the same node that setPreferencia and
            // getPreferencia use.
            Preferences pref = Preferences.userNodeForPackage(Prefs.class);
            pref.exportNode(out);
            exito = true;
        } catch (IOException ex) {
            log.error("IOException", ex.getCause());
            exito = false;
        } catch (BackingStoreException ex) {
            log.error("BackingStoreException", ex.getCause());
            exito = false;
        }

        return exito;
    }

    /**
     * Importamos las preferencias desde fichero
     */
    public boolean importPreferences(String path) {
        boolean exito = false;
        try (FileInputStream in = new FileInputStream(new File(path))) {

            // importPreferences writes into whichever nodes the file names, so it is not limited
            // to this package's node.
            Preferences.importPreferences(in);
            // Save to Prefs the last path selected
            setPreferencia("path", path);
            exito = true;
        } catch (IOException ex) {
            log.error("IOException", ex.getCause());
            exito = false;
        } catch (InvalidPreferencesFormatException ex) {
            log.error("InvalidPreferencesFormatException", ex.getCause());
            exito = false;
        }
        
        return exito;
    }

    /**
     * Grabar una pareja de clave valor en las preferencias del usuario.
     *
     * @pre key es una clave, no vacía.
     * @post la clave se ha escrito en las preferencias.
     *
     * @param key Clave a escribir.
     * @param value Valor a escribir.
     * @return true si se ha guardado correctamente, falso en otro caso.
     *
     */
    public static boolean setPreferencia(String key, String value) {
        try {
            Preferences prefs = Preferences.userNodeForPackage(Prefs.class);
            prefs.put(key, value);
            // flush pushes the write to the backing store at once; a BackingStoreException from it
            // returns false even though put has already changed the node in memory.
            prefs.flush();
            log.info("Add Pref: '" + key + "':'" + value + "'");
            return true;
        } catch (BackingStoreException e) {
            log.error("Error al escribir preferencias", e.getCause());
            return false;
        }
    }

    /**
     * Recuperar el valor asociado a una clave de las preferencias del usuario.
     *
     * @pre key es una clave existente.
     *
     * @param key Clave cuyo valor se quiere obtener.
     *
     * @return String con el valor de la clave. Default, en caso de no
     * encontrarlo.
     *
     */
    public static String getPreferencia(String key) {
        // "default" doubles as the missing-key marker, so a key truly set to "default" cannot be
        // told apart from an absent one.
        String value = "default";
        try {
            Preferences prefs = Preferences.userNodeForPackage(Prefs.class);
            value = prefs.get(key, "default");
            log.info("Get value of '" + key + "': " + value);
        } catch (Exception e) {
            log.error("Error to get value of '" + key + "'", e.getCause());
        }
        return value;
    }

    /**
     * Recuperar todas las claves y valores de las preferencias del usuario.
     *
     * @post Se ha cargado en memoria el HashMap de preferencias.
     *
     * @return HashMap con las claves y valores recuperados.
     *
     */
    public static HashMap getPreferencias() {
        // Returns null only if creating the map throws; after keys() fails it returns the empty
        // map.
        HashMap<String, String> hm = null;
        try {
            // Crear un HashMap
            hm = new HashMap<String, String>();

            // Obtenemos las preferencias y las insertamos en el HashMap
            Preferences prefs = Preferences.userNodeForPackage(Prefs.class);
            String[] keys = prefs.keys();
            for (String key : keys) {
                // Every key comes from keys(), so the fallback is used only if a key is removed at
                // the same time.
                hm.put(key, prefs.get(key, "default"));
            }

            log.info("Recuperados todos los valores de las preferencias");
        } catch (BackingStoreException e) {
            log.error("Error al conseguir todos los valores de las preferencias", e.getCause());
        }
        return hm;
    }
}
