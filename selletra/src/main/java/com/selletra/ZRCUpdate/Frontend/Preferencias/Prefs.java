/*
 * Keeps the application's settings as strings in the Java Preferences user node for this package.
 * getPreferencia returns "default" when a key is missing or the read fails, and setPreferencia
 * flushes after each write. loadPrefsIntoConstant parses those strings into the static fields of
 * Constant. When parsing fails it mostly keeps the value the field already had, but the device
 * index drops to 0. exportPreferences and importPreferences move the node to and from a file in
 * the Preferences XML format.
 */
package com.selletra.ZRCUpdate.Frontend.Preferencias;

import com.selletra.ZRCUpdate.Backend.Logic.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

public class Prefs {

    private final static Logger log = Logger.getLogger(Prefs.class);
    /**
     * Key names used inside the package node.
     */
    public static String KEY_PORT = "port";
    public static String KEY_DEVICE = "device_network";
    public static String KEY_LAST_PATH = "last_path";
    public static String KEY_TIMEOUT_REBOOT = "timeout_reboot";
    public static String KEY_TIMEOUT_BROADCAST = "timeout_broadcast";
    public static String KEY_TIMEOUT_RESPONSE = "timeout_response";

    public static void main(String[] args) {
    }

    /**
     * Each numeric value is parsed on its own, so one bad entry does not stop the rest. A missing
     * port reads as "default", fails parsing and leaves Constant.PORT unchanged.
     */
    public static void loadPrefsIntoConstant() {
        try {
            Constant.PORT = Integer.parseInt(getPreferencia(Prefs.KEY_PORT));
        } catch (NumberFormatException ex) { }
        
        try {
            Constant.DEVICE_ETHERNET = Integer.parseInt(getPreferencia(Prefs.KEY_DEVICE));
        } catch (NumberFormatException ex) {
            // Index 0 selects the first interface in the list built by InterfaceEthernet.
            Constant.DEVICE_ETHERNET = 0;
        }

        Constant.LAST_PATH = getPreferencia(Prefs.KEY_LAST_PATH);
        // A missing path is read as "default"; it and a stored empty value fall back to home.
        if (Constant.LAST_PATH.equals("") || Constant.LAST_PATH.equals("default")) {
            Constant.LAST_PATH = System.getProperty("user.home");
        }
        
        // On a parse failure the warning reports the value the field keeps.
        try {
            Constant.TIMEOUT_BROADCAST = Integer.parseInt(getPreferencia(Prefs.KEY_TIMEOUT_BROADCAST));
        } catch (NumberFormatException ex) {
            log.warn("Cannot set the Timeout Broadcast. Setted to default: "+Constant.TIMEOUT_BROADCAST, ex.getCause());
        }
        
        try {
            Constant.TIMEOUT_REBOOT_DEVICE = Integer.parseInt(getPreferencia(Prefs.KEY_TIMEOUT_REBOOT));
        } catch (NumberFormatException ex) {
            log.warn("Cannot set the Timeout Reboot Device. Setted to default: "+Constant.TIMEOUT_REBOOT_DEVICE, ex.getCause());
        }
        
        try {
            Constant.TIMEOUT_WAIT_RESPONSE = Integer.parseInt(getPreferencia(Prefs.KEY_TIMEOUT_RESPONSE));
        } catch (NumberFormatException ex) {
            log.warn("Cannot set the Timeout Wait Response. Setted to default: "+Constant.TIMEOUT_WAIT_RESPONSE, ex.getCause());
        }
    }

    /**
     * Writes only this node's own keys, not its subnodes, and returns false instead of throwing on
     * failure.
     */
    public boolean exportPreferences(String path) {
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            Preferences pref = Preferences.userNodeForPackage(Prefs.class);
            pref.exportNode(out);
            return true;
        } catch (IOException ex) {
            log.error("IOException", ex.getCause());
            return false;
        } catch (BackingStoreException ex) {
            log.error("BackingStoreException", ex.getCause());
            return false;
        }
    }

    public boolean importPreferences(String path) {
        try (FileInputStream in = new FileInputStream(new File(path))) {
            // The XML names its target node, so values go back to the node they were exported
            // from.
            Preferences.importPreferences(in);
            // Records the imported file's path under the key "path", which is not one of the KEY_
            // constants.
            setPreferencia("path", path);
            return true;
        } catch (IOException ex) {
            log.error("IOException", ex.getCause());
            return false;
        } catch (InvalidPreferencesFormatException ex) {
            log.error("InvalidPreferencesFormatException", ex.getCause());
            return false;
        }
    }

    public static boolean setPreferencia(String key, String value) {
        try {
            Preferences prefs = Preferences.userNodeForPackage(Prefs.class);

            prefs.put(key, value);
            // Flushing forces the value into the backing store before true is returned; a flush
            // failure returns false even though put already ran.
            prefs.flush();
            log.info("Add Pref: '" + key + "':'" + value + "'");
            return true;
        } catch (BackingStoreException e) {
            log.error("Error al escribir preferencias", e.getCause());
        }
        return false;
    }

    public static String getPreferencia(String key) {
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

    public static HashMap getPreferencias() {
        HashMap<String, String> hm = null;
        try {
            // The map is created before anything that can throw, so an empty map, never null,
            // comes back when reading the keys fails.
            hm = new HashMap<String, String>();
            Preferences prefs = Preferences.userNodeForPackage(Prefs.class);
            String[] keys = prefs.keys();
            for (String key : keys) {
                hm.put(key, prefs.get(key, "default"));
            }
            log.info("Recuperados todos los valores de las preferencias");
        } catch (BackingStoreException e) {
            log.error("Error al conseguir todos los valores de las preferencias", e.getCause());
        }
        return hm;
    }
}
