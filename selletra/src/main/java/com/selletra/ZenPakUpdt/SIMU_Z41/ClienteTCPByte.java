/*
 * Reads a whole file into memory, computes its CRC32, streams the bytes to a device over TCP in
 * 51200-byte chunks and prints the single reply byte in hex. main prepares the data. EnviarPorTCP
 * opens the socket, starts ControlTimeOutTCP on it and updates its counter with each chunk index
 * while writing, then blocks for the reply.
 */
package com.selletra.ZenPakUpdt.SIMU_Z41;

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

		String ruta = "C:\\Repositorio\\3_HERRAMIENTAS\\Programas\\Z41_Update\\Ethernet\\trunk\\eclipse.rar";
		int puerto = 9872;
		InetAddress ip = InetAddress.getByAddress(new byte[] { (byte) 192, (byte) 168, 1, 26 });

		// Preparar el fichero con el contenido del pack
		File fichero = new File(ruta);
		FileInputStream fis = new FileInputStream(fichero);
		BufferedInputStream bisFile = new BufferedInputStream(fis);

		// The buffer is sized from the file length cast to int, so only files below 2 GiB fit.
		byte[] contenidoFichero = new byte[(int) fichero.length()];
		bisFile.read(contenidoFichero);

		// Obtener el CRC32 del contenido fichero
		CRC32 crcFichero = new CRC32();
		crcFichero.update(contenidoFichero);

		byte respuesta = EnviarPorTCP(contenidoFichero, crcFichero.getValue(), ip, puerto);

		System.out.println("Respuesta: " + String.format("%x", respuesta));

	}
	
	private final static Logger log = Logger.getLogger(ClienteTCPByte.class);

	private static byte EnviarPorTCP(byte[] contenidoFichero, long crc32, InetAddress ip, int puerto) throws IOException, InterruptedException
	{
		byte[] respuesta = new byte[1];
		// Prefilled with 0xFF so the method returns 0xFF when the stream ends before any reply
		// byte arrives.
		respuesta[0] = (byte) 0xFF;

		Device dev = new Device(ip.getHostAddress(), puerto);
		Socket socket = new Socket(dev.getInetip(), dev.getPuerto());

		BufferedInputStream bis = new BufferedInputStream(socket.getInputStream());
		BufferedOutputStream bos = new BufferedOutputStream(socket.getOutputStream());
		System.out.println(socket);


		int i = 0;
		int n;
		ControlTimeOutTCP h = new ControlTimeOutTCP(socket, i);
		h.start();

		// Worked example: a 120000-byte file gives 120000/51200 = 2 full chunks covering offsets 0
		// to 102399. The write after the loop sends the remaining 17600 bytes from offset 102400,
		// or zero bytes when the length is an exact multiple.
		for(i = 0; i < contenidoFichero.length/51200; i++)	{
			h.setBytesEscritos(i);
			log.info(i*51200 + " / "+contenidoFichero.length);
			bos.write(contenidoFichero, i*51200,51200);
		}
		log.info(i*51200+(contenidoFichero.length-(i*51200))+" / "+contenidoFichero.length);
		bos.write(contenidoFichero, i*51200,(contenidoFichero.length-(i*51200)));
		// Flushing pushes the buffered tail onto the socket before the wait for the reply.
		bos.flush();
		
		log.info("Esperando la respuesta tras el envio del fichero de actualización");
		// Loops until one reply byte arrives; a read of -1 at end of stream leaves the loop.
		do {
			n = bis.read(respuesta);
			log.info("Esperando: "+respuesta[0]+" - Bytes leidos: "+n);
		}
		while(n==0);
		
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
		// Returns the device's reply byte, or 0xFF when none was read.
		return respuesta[0];
	}
}
