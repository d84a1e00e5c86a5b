package com.selletra.ZenPakUpdt.Backend.Datagram;

import com.selletra.ZenPakUpdt.Frontend.VDevice;
import com.selletra.ZenPakUpdt.Frontend.ZPUAppVersion;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.CRC32;

import org.apache.log4j.Logger;

/**
 * Static helpers for datagram fields: 4-byte big-endian sizes and CRCs, zero-terminated strings
 * and digit strings.
 */
public class Utils {

    //Logger de la clase
    final private static Logger log = Logger.getLogger(Utils.class);

    
    /**
     * Elimina los espacios en blanco de un string por la derecha
     * @param word Palabra a la que se le quitarán los espacios
     * @return la palabra sin espacios
     */
    public static String rtrim(String word) {
        if (word == null) {
            return "";
        }
        int len = word.length();
        // Only the space character is removed; tabs and other whitespace stay. Each pass drops one
        // trailing space, so "ab  " becomes "ab". A null input gives "".
        while (len > 0 && word.charAt(len - 1) == ' ') {
            word = word.substring(0, len - 1);
            len = word.length();
        }
        return word;
    }

    /**
     * Devuelve los 4 bytes correspondientes al tamaño del fichero indicado, o
     * lanza una excepción si existe algún problema al leer el fichero
     * indicado
     * @param ruta Ruta del fichero que se analiza
     * @return 4 bytes correspondientes al tamaño del fichero indicado
     * @throws IOException si el fichero no existe o no es un fichero
     */
    public static byte[] getSizeFile(String ruta) throws IOException {
        File f = new File(ruta);
        if (f.exists()) {
            if (f.isFile()) {
                // The length goes through longToByte, so only its low 32 bits are kept. A file of
                // 4294967296 bytes or more loses its upper bits.
                return longToByte(f.length());
            } else {
                throw new IOException("Debe seleccionar un fichero");
            }
        } else {
            throw new IOException("No se encuentra el fichero solicitado");
        }
    }
    
    /**
     * Obtiene el valor numérico del cálculo CRC32 de un array de bytes.
     * @param rawData Array de bytes sobre el que se quiere obtener el valor CRC32.
     * @return Valor numérico calculado del CRC32.
     * @throws IOException 
     */
    public static long getCRC32(byte[] rawData) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(rawData);
        return crc.getValue();
    }

    /**
     * Devuelve los 4 bytes correspondientes al CRC32 del fichero indicado, o
     * lanza una excepción si existe algún problema al leer el fichero
     * indicado
     * @param ruta Ruta del fichero que se analiza
     * @return 4 bytes correspondientes al CRC32 del fichero indicado
     * @throws IOException si el fichero no existe, no es un fichero o no se puede leer 
     */
    public static byte[] getCRC32(String ruta) throws IOException {
        File f = new File(ruta);
        if (f.exists()) {
            if (f.isFile()) {
                CRC32 crc; //objeto para el CRC32 
                crc = new CRC32();
                // The buffer size comes from the file length cast to int.
                int longitudFichero = (int) f.length();
                //Creo un array para guardar al archivo
                byte[] arrFichero = new byte[longitudFichero];

                FileInputStream fis = new FileInputStream(f);  //Creo el stream del fichero
                BufferedInputStream bis = new BufferedInputStream(fis); //creo el buffer del fichero
                bis.read(arrFichero); //leo el fichero y meto los bytes en el array
                //cierro los flujos
                bis.close();
                fis.close();

                crc.update(arrFichero); //le paso el fichero al CRC32

                // A CRC32 value fits in 32 bits, so the 4-byte conversion keeps all of it.
                return longToByte(crc.getValue());
            } else {
                throw new IOException("Debe seleccionar un fichero y no un directorio");
            }
        } else {
            throw new IOException("No existe el fichero solicitado");
        }
    }

    /**
     * Devuelve, en un array de bytes, la representación numérica (tipo 4 bytes) del valor Long pasado como argumento
     * @param number El entero de 8 bytes que se va a representar
     * @return 4 bytes con la representación numérica del entero introducido
     */
    public static byte[] longToByte(Long number) {
        byte[] b = new byte[4];

        // Fills from the last index down, giving big-endian order: 300 becomes {0, 0, 1, 44}. Any
        // value above the fourth byte is discarded.
        for (int i = 3; i >= 0; i--) {
            b[i] = (byte) (number % 256);
            number /= 256;
        }

        return b;

    }

    /**
     * Obtiene el string al que hace referencia un array de bytes, limitándose hasta el primer byte 00
     * @param array Array de bytes correspondiente al string, que termina en 00
     * @return el string correspondiente
     */
    public static String getStringFromBytes(byte[] array) {
        String aux = new String(array, Charset.forName("UTF-8"));
        // The bytes are decoded before the cut, so the zero is searched for in the decoded text.
        // A field that fills all its bytes has no terminator and is kept whole.
        int fin = aux.indexOf(0);
        if (fin >= 0)
            aux = aux.substring(0, fin);
        return aux;
    }

    /**
     * Obtiene el string al que hace referencia un array de bytes, limitándose con un tamaño máximo
     * @param array Array de bytes correspondiente al string, que termina en 00
     * @param inicio Byte en el cual se debe empezar a leer el array de bytes
     * @param tam Número máximo de caracteres que conforma el array, medido en bytes
     * @return el string correspondiente
     */
    public static String getStringFromBytes(byte[] array, int inicio, int tam) {
        byte[] subarray = new byte[tam];

        // Requires inicio + tam <= array.length, or an ArrayIndexOutOfBoundsException is thrown.
        // The copied window must still contain a zero byte for the decode that follows.
        for (int i = 0; i < tam; i++) {
            subarray[i] = array[inicio + i];
        }

        return getStringFromBytes(subarray);
    }

    /**
     * Obtiene el array de bytes correspondiente a la representación numérica del string especificado
     * @param ns String numérico (por ejemplo, "555888")
     * @return Array de bytes correspondiente al string introducido
     */
    public static byte[] NumberStringToBytes(String ns) {
        byte[] pass = new byte[ns.length()];

        for (int s = 0; s < ns.length(); s++) {
            // Each character is parsed as one decimal digit, so "555888" gives {5,5,5,8,8,8}. A
            // non-digit throws NumberFormatException.
            pass[s] = (byte) Integer.parseInt(ns.substring(s, s + 1));
        }

        return pass;
    }

    /**
     * Obtiene el array de character codes correspondiente a la representación numérica del string especificado
     * @param ns String numérico (por ejemplo, "555888")
     * @return Array de character codes correspondiente al string introducido
     */
    public static byte[] NumberStringToAsciis(String ns) {
        byte[] pass = new byte[ns.length()];

        for (int s = 0; s < ns.length(); s++) {
            char[] c = ns.substring(s, s + 1).toCharArray();
            // Keeps the character code rather than the digit value, so "58" gives {53, 56}. A
            // character above 255 loses its upper bits in the cast.
            pass[s] = (byte) c[0];
        }

        return pass;
    }

    /**
     * Devuelve si la versión de firmware del dispositivo es menor a la 3.6.0
     * @param vdev El dispositivo
     * @return La versión de firmware del dispositivo es menor a 3.6.0
     */
    public static boolean isProblematicZ41Pro(VDevice vdev) {
        // Only a VersionInfo union carries a firmware version; any other content counts as not
        // affected.
        if (vdev.getPaquete().getCdg().getUnion() instanceof VersionInfo) {
            return isProblematicZ41Pro((VersionInfo)(vdev.getPaquete().getCdg().getUnion()));
        } else {
            return false;
        }
    }

    
    /**
     * Devuelve si la versión de firmware del dispositivo es menor a la 3.6.0
     * @param vi La información de versión del dispositivo
     * @return La versión de firmware del dispositivo es menor a 3.6.0
     */
    public static boolean isProblematicZ41Pro(VersionInfo vi) {
        // The check uses the fixed threshold 3.6.0 only; it does not look at the device family.
        return (new ZPUAppVersion(vi.getFirmwareVersion())).isLowerThan(new ZPUAppVersion("3.6.0"));
    }
}
