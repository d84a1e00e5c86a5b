package com.selletra.ZenPakUpdt.SIMU_Z41;

import com.selletra.ZenPakUpdt.Backend.Logic.Constant;
import com.selletra.ZenPakUpdt.Backend.Logic.Device;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.zip.CRC32;

import org.apache.log4j.Logger;

public class ClienteTCPByte {

    public static void main(String[] args) throws Exception {

        // Test client: sends one whole file over TCP and prints the single response byte.
        // Arguments: [file] [host] [port]; each one left out keeps the value below.
        String ruta = args.length > 0 ? args[0] : "C:\\Repositorio\\3_HERRAMIENTAS\\Programas\\Z41_Update\\Ethernet\\trunk\\eclipse.rar";
        int puerto = args.length > 2 ? Integer.parseInt(args[2]) : 9872;
        InetAddress ip = args.length > 1 ? InetAddress.getByName(args[1]) : InetAddress.getByAddress(new byte[]{(byte) 192,(byte) 168,0x01,0x1A});

        File fichero = new File(ruta);

        FileInputStream fis = new FileInputStream(fichero);
        BufferedInputStream bisFile = new BufferedInputStream(fis);
        // The cast limits the file to Integer.MAX_VALUE bytes, and one read call may fill less
        // than the buffer.
        byte[] contenidoFichero = new byte[(int) fichero.length()];

        bisFile.read(contenidoFichero);
        bisFile.close();

        // Calcula el CRC32 del byte[] contenidoFichero      
        CRC32 crcFichero = new CRC32();
        crcFichero.update(contenidoFichero);

        byte respuesta = EnviarPorTCP(contenidoFichero, crcFichero.getValue(), ip, puerto);
        System.out.println("Respuesta: " + String.format("%x", respuesta));

    }
        /** Instancia para escribir todos los eventos en un LOG */
    private static final Logger log = Logger.getLogger(ClienteTCPByte.class);

    /**
     * Envia por TCP un fichero (leído en byte[]) al servidor indicado por ip y
     * puerto.
     *
     * @param contenidoFichero
     * @param crc32
     * @param ip del servidor TCP
     * @param puerto de escucha del servidor TCP
     * @return respuesta
     * @throws IOException
     * @throws InterruptedException
     */
    private static byte EnviarPorTCP(byte[] contenidoFichero, long crc32, InetAddress ip, int puerto) throws IOException, InterruptedException {
        // 0xFF is the answer returned if read hits end of stream without writing a byte.
        byte[] respuesta = new byte[1];
        respuesta[0] = (byte) 0xFF;
        Socket socket = null;
        //Flujos finales que se usarán en la comunicación
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        //Creo el socket para esatblecer la comunicación
        Device dev = new Device(ip.getHostAddress(), puerto);
        socket = new Socket(dev.getInetip(), dev.getPuerto());

        // Flujo de entrada del socket
        bis = new BufferedInputStream(socket.getInputStream());
        // Flujo de salida al servidor
        bos = new BufferedOutputStream(socket.getOutputStream());

        System.out.println(socket);
        int i = 0;

        // The watchdog closes the socket if the block counter does not change for one second. It
        // is a daemon thread, so the program ends once the answer is printed.
        ControlTimeOutTCP h = new ControlTimeOutTCP(socket, i);
        h.setDaemon(true);
        h.start();

        // Sends whole 1024-byte blocks. For example, 2500 bytes gives blocks i = 0 and 1, and then
        // 452 bytes are left.
        for (i = 0; i < (contenidoFichero.length / Constant.BUFFER_SIZE); i++) {
            h.setBytesEscritos(i);
            log.info((Constant.BUFFER_SIZE * i) + " / " + contenidoFichero.length);
            bos.write(contenidoFichero, i * Constant.BUFFER_SIZE, Constant.BUFFER_SIZE);
        }
        log.info((Constant.BUFFER_SIZE * i) + (contenidoFichero.length - (Constant.BUFFER_SIZE * i)) + " / " + contenidoFichero.length);
        // Sends the remaining length modulo 1024 bytes, which may be zero.
        bos.write(contenidoFichero, i * Constant.BUFFER_SIZE, (contenidoFichero.length - (Constant.BUFFER_SIZE * i)));
        
        bos.flush();

        log.info("Esperando la respuesta tras el envio del fichero de actualización");

        // read devuelve -1 si el servidor cierra la conexión sin responder
        int n;
        // With a 1-byte array, read blocks until it returns 1 or -1, so this loop runs once.
        do {
            n = bis.read(respuesta);
            log.info("Esperando: " + respuesta[0] + " - Bytes leidos: " + n);
        } while (n == 0);

        log.info("Espera acabada");

        if (bos != null) {
            bos.close();
        }
        if (bis != null) {
            bis.close();
        }
        if (socket != null) {
            socket.close();
        }
        return respuesta[0];
    }
}
