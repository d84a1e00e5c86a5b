package com.selletra.ZenPakUpdt.Backend.TCP;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class ClienteTCP {
    
    
    /**
     * Envía el archivo al servidor. El archivo, por simplicidad, se envia entero, ojo con las conexiones
     * @param ruta Ruta del archivo que se va a enviar al servidor
     * @param ip Ip donde se quiere enviar el archivo
     * @param puerto Puerto del servidor para poder enviar el archivo
     * @return El byte de respuesta recibido del servidor
     * @throws IOException 
     */
    private static byte EnviarPorTCP(String ruta, InetAddress ip, int puerto) throws IOException {
        int tamaño;
        ObjectOutputStream oos = null;
        try {
            Socket socket = new Socket(ip, puerto);
            // Reads from this socket wait at most 5 seconds before a SocketTimeoutException.
            socket.setSoTimeout(5000);
            oos = new ObjectOutputStream(socket.getOutputStream());

            FileInputStream fis;
            File fichero = new File(ruta);
            // The whole file is held in memory; the cast to int limits files to under 2 GB.
            tamaño = (int) fichero.length();
            byte[] contenidoFichero = new byte[tamaño];
            fis = new FileInputStream(fichero);
            BufferedInputStream bufferedInput = new BufferedInputStream(fis);

            // A single read() may fill only part of the array; the remaining bytes then stay zero.
            bufferedInput.read(contenidoFichero);

            bufferedInput.close();
            fis.close();

            oos.write(contenidoFichero);

            oos.close();
            socket.close();
        } catch (FileNotFoundException fnfe) {
            // A missing file ends the send here; no reply is fetched.
            if (oos != null) {
                oos.close();
            }
            throw fnfe;
        }

        // Recibe la confirmación
        byte[] respuesta = new byte[1];
        // The reply arrives on a second, new connection to the same host and port, not on the one
        // used for the upload.
        Socket socket = new Socket(ip, puerto);
        // ObjectInputStream reads a stream header on construction, so the server must send one
        // before the reply byte.
        ObjectInputStream ois = new ObjectInputStream(socket.getInputStream());
        ois.readFully(respuesta);

        ois.close();
        socket.close();

        return respuesta[0];
    }  
}
