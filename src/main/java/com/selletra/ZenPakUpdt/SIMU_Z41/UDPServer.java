package com.selletra.ZenPakUpdt.SIMU_Z41;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.zip.CRC32;

import org.apache.log4j.Logger;

class UDPServer {

	/**
	 * "1" is normal and "2" is update, and VERSIONINFO also maps "0". Update requests get error 7
	 * unless this is "2".
	 */
	public static String state = "1"; //Inicialmente está en estado = normal
	/**
	 * The same port number serves UDP requests and the TCP transfer in RecibirPorTCP.
	 */
	public static Integer mipuerto = 50002;
	private static final Logger log = Logger.getLogger(UDPServer.class);

	/**
	 * Fixed identity of the simulated device. Each field must be at most 40 characters; a longer
	 * one makes arrayDeCeros get a negative size and throw.
	 */
	static class MachineId {
		private static final String nombre = "Sala Ejemplo";
		private static final String SYSTEM_PROPERTY_HW_VERSION = "Versión de hardware " + nombre;
		private static final String SYSTEM_PROPERTY_SW_VERSION = "Versión de Software  " + nombre;
		private static final String SYSTEM_PROPERTY_OS_VERSION = "Versión de S. Operativo " + nombre;
		private static final String SYSTEM_PROPERTY_SERIAL_NUM = "Número de serie " + nombre;
		private static final String SYSTEM_PROPERTY_NETWORK_ADDRESS = "01.01.002";
		private static final String SYSTEM_PROPERTY_DESCRIPTION = nombre;

		// True si inicializamos con contraseña, False si no precisa.
		private static final boolean SYSTEM_PROPERTY_PEDIR_PASSWORD = true;
		private static final String SYSTEM_PROPERTY_PASSWORD = "0123";

		private static byte[] arrayDeCeros(int n) {
			byte[] resto = new byte[n];

			for (int i = 0; i < resto.length; i++) {
				resto[i] = 0;
			}
			return resto;
		}

		/**
		 * Concatenate 6 fields: To schematize, the fields are 40 char fixes (ASCII),
		 * and the lest bytes up to 40, if needed, are filled out with 0's.
		 * 
		 * @return The concatenated string
		 */
		public static String getMachineId() {

			// Six 40-character fields make 240 characters. For example, the 9-character network
			// address gets 31 zero characters. VERSIONINFO casts each char to one byte and pads
			// the result to 256.
			return SYSTEM_PROPERTY_HW_VERSION + new String(arrayDeCeros(40 - SYSTEM_PROPERTY_HW_VERSION.length()))
					+ SYSTEM_PROPERTY_SW_VERSION + new String(arrayDeCeros(40 - SYSTEM_PROPERTY_SW_VERSION.length()))
					+ SYSTEM_PROPERTY_OS_VERSION + new String(arrayDeCeros(40 - SYSTEM_PROPERTY_OS_VERSION.length()))
					+ SYSTEM_PROPERTY_SERIAL_NUM + new String(arrayDeCeros(40 - SYSTEM_PROPERTY_SERIAL_NUM.length()))
					+ SYSTEM_PROPERTY_NETWORK_ADDRESS
					+ new String(arrayDeCeros(40 - SYSTEM_PROPERTY_NETWORK_ADDRESS.length())) + SYSTEM_PROPERTY_DESCRIPTION
					+ new String(arrayDeCeros(40 - SYSTEM_PROPERTY_DESCRIPTION.length()));
		}

		public static boolean get_SYSTEM_PROPERTY_PEDIR_PASSWORD() {
			return SYSTEM_PROPERTY_PEDIR_PASSWORD;
		}

		/**
		 * Get the SYSTEM_PROPERTY_PASSWORD without hex conversion.
		 */
		public static byte[] get_SYSTEM_PROPERTY_PASSWORD_byte() {
			byte[] pass = new byte[4];
			int s;
			// Reads exactly four characters, and each must be a decimal digit, or parseInt throws.
			// The bytes hold digit values 0-9, not ASCII codes, and the SetPassword check hashes
			// them.
			for (s = 0; s < 4; s++) {
				// Casting a String to integer:
				int c = Integer.parseInt(SYSTEM_PROPERTY_PASSWORD.substring(s, s + 1));
				// Casting an integer to byte, and making unsigned using a mask:
				byte passc = (byte) c;
				byte signedByte = (byte) 0xFF;
				pass[s] = (byte) (signedByte & passc);
			}
			return pass;
		}

		/**
		 * Get the SYSTEM_PROPERTY_PASSWORD in ASCII code, one byte per character
		 */
		@SuppressWarnings("unused")
		public static byte[] get_SYSTEM_PROPERTY_PASSWORD_ascii() {

			// Here each character keeps its code, so '1' becomes 49 (0x31), where the _byte
			// variant gives 1.
			byte[] pass = new byte[4];

			for (int s = 0; s < 4; s++) {
				char[] c = SYSTEM_PROPERTY_PASSWORD.substring(s, s + 1).toCharArray();
				pass[s] = (byte) c[0];
			}
			return pass;
		}

	}

	// Tabla de particiones: Nombre(Max 25 caracteres) - Versión (32 caracteres)
	public static String particiones[][] = {

			{ "Uboot", "0.1" },

			{ "Kernel", "0.1" },

			{ "System", "0.1" },

			{ "User", "0.1" },

			{ "Log", "0.1" },

			{ "Otra", "0.1" } };

	public static void main(String[] args) throws Exception {

		// An argument that is not numeric keeps the default port with no message.
		if (args.length > 0) { // Si hemos especificado el puerto como argumento:
			try {
				mipuerto = Integer.parseInt(args[0]);
				log.debug("Usando el puerto: " + mipuerto);
			} catch (NumberFormatException e) { /* Como el puerto no es al input, no hago nada */
			}
		}

		try { // Now proceed to read from the server port.
			// A port already in use throws a SocketException. The catch at the end prints it and
			// exits with status 1.
			DatagramSocket serverSocket = new DatagramSocket(mipuerto);

			System.out.println(serverSocket.getLocalSocketAddress());

			// Veces que reintenta el GET_PASSWORD
			int intentos = 0; // Inicialmente vale 0.
			// bol is never cleared, so only an exception leaves this loop.
			boolean bol = true;

			while (bol) {
				// Esperando recibir peticion en forma de datagrama.
				byte[] receiveData = new byte[68]; // La peticion de actualizacion ocupa 68b por ahora...

				// Now, specify the buffer as an arg, and receive on port socket.
				DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);

				// Comienzo de la recepcion:
				Calendar calendario = new GregorianCalendar();
				System.out.println("Esperando desde las " + calendario.get(Calendar.HOUR_OF_DAY) + ":"
						+ calendario.get(Calendar.MINUTE) + ":" + calendario.get(Calendar.SECOND) + "...");

				// A longer datagram is cut to the buffer size. getData returns the whole 68-byte
				// buffer, and it is fresh each pass, so any bytes not received read as 0.
				serverSocket.receive(receivePacket);

				// Paquete recibido...
				byte[] sentence = receivePacket.getData();

				InetAddress IPAddress = receivePacket.getAddress();

				int port = receivePacket.getPort();

				System.out.println("Ha llegado de " + IPAddress.toString() + ":" + port);

				// Imprimimos lo que ha llegado
				ImprimeTrama(sentence);

				// ¿Recibido correctamente?
				if (sentence[0] == 0x02) {

					// ¿Protocolo de actualización?
					switch (sentence[1]) {
					/*****************************************************************************/
					/************************* ACTUALIZACIÓN **************************************/
					/*****************************************************************************/
					case (byte) 0x90: // Protocolo de actualización
						System.out.println("Se ha recibido una petición de Actualización ");

						// Comprobación del estado
						if (!state.equals("2")) {
							ERROR(serverSocket, IPAddress, port, 7);
							System.out.println("No se puede actualizar en un estado distinto de Actualización");
							continue; // Vamos vamos, que nos vamos....
						}

						// Cogemos el name:
						byte[] bn = new byte[25];
						// Update request layout: 0 start, 1 code, 2-26 name (25), 27-58 version
						// (32), 59 format, 60-63 size, 64-67 CRC (big-endian). That is 68 bytes in
						// all.
						for (int i = 0; i < 25; i++)
							bn[i] = sentence[i + 2];
						System.out.println("     - Partición: " + new String(bn));

						// Buscamos si existe la partición y de que índice.
						boolean existe = false;
						int part = 0;
						// The name is cut at its first zero byte, so the field must be
						// zero-padded. The first match wins.
						for (int i = 0; i < particiones.length; i++)
							if (!existe)
								if (particiones[i][0].equals(getStringFromBytes(bn))) {
									existe = true;
									part = i;
								}

						// ¿No existe partición?
						if (!existe) {
							System.out.println("No existe la partición solicitada");
							ERROR(serverSocket, IPAddress, port, 3); // RE: Partición no valida!
							continue; // Vamos vamos.
						}

						// Cogemos la version:
						byte[] bv = new byte[32];
						for (int i = 0; i < 32; i++)
							bv[i] = sentence[i + 2 + 25];
						System.out.println("     - Versión: " + new String(bv));

						// ¿Tiene actualizada la partición?
						if (particiones[part][1].equals(getStringFromBytes(bv))) {
							System.out.println(
									"En la partición: " + new String(bn) + "ya está cargada la version" + new String(bv));
							// The version already loaded answers error 4, and no transfer starts.
							ERROR(serverSocket, IPAddress, port, 4); // RE: Datos ya están presentes en el sistema
							continue; // Vamos vamos...
						}

						// Formato de la imagen
						System.out.println("     - FORMAT: " + String.format("%x", sentence[59]));

						// Y se lee el size (byte para byte)
						int size = 0;
						// %x and parse back give the unsigned byte, so 00 00 04 00 gives 1024. A
						// top byte of 0x80 or more exceeds int, and the narrowing in += holds the
						// size at Integer.MAX_VALUE.
						for (int i = 0; i < 4; i++) {
							double potencia = Math.pow(256, 3 - i);
							size += potencia * Integer.parseInt(String.format("%x", sentence[60 + i]), 16);
						}
						System.out.println("     - SIZE: " + size);

						// Y se lee el crc (byte para byte) No hace falta ejecutar nada en el simu.
						long crc = 0;
						// Decoded into a long, so FF FF FF FF gives 4294967295, the range
						// CRC32.getValue uses.
						for (int i = 0; i < 4; i++) {
							double potencia = Math.pow(256, 3 - i);
							crc += potencia * Integer.parseInt(String.format("%x", sentence[64 + i]), 16);
						}
						System.out.println("     - CRC32: " + crc + String.format("(0x%x)", crc));

						// TRAS ESTO CONTESTO, ACK CON DETERMINACIÓN Y PREGUNTA DE
						// EVENTUALIDADES,AL MENOS EN ALGUNA.

						// ¿Qué contestamos?
						String texto = "3";
						// texto starts as "3", so this menu is skipped and option 3 runs with no
						// input.
						while (!texto.equals("1") && !texto.equals("2") && !texto.equals("3")) {

							System.out.println("¿Qué desea enviar?");
							System.out.println("1 ACK");
							System.out.println("2 ERROR");
							System.out.println("3 ACK + ABRIR SOCKET TCP Y RECIBIR EL FICHERO");
							// pedimos por teclado lo que queremos enviar ...
							InputStreamReader isr; // Para leer caracteres
							isr = new InputStreamReader(System.in);

							BufferedReader br; // Para leer linea a linea
							br = new BufferedReader(isr);

							// cogemos lo tecleado en una linea
							texto = br.readLine();
						}

						// Si recibo algo escojo respuesta manualmente:
						switch (Integer.parseInt(texto)) {
						case 1:
							// 1-ACK:
							ACK(serverSocket, IPAddress, port);
							break;

						case 2:
							// 2-ERROR:
							ERROR(serverSocket, IPAddress, port);
							break;

						// The ACK is sent before the TCP server socket opens. The stored version
						// changes only when RecibirPorTCP reports a matching CRC.
						case 3:
							// 3-ACK + ABRIR SOCKET TCP Y RECIBIR EL FICHERO

							// ACK conforme que ya está lista para recibir.
							ACK(serverSocket, IPAddress, port);

							// RECIBIR EL FICHERO
							if (RecibirPorTCP(mipuerto, size, crc, "_" + particiones[part][0] + "_" + new String(bv)))
								particiones[part][1] = getStringFromBytes(bv);
							break;

						default:
							break;
						}

						break;
					/*****************************************************************************/
					/***************************** INFORMACIÓN **********************************/
					/*****************************************************************************/
					case 0x07: // Protocolo de información
						
						// Preset to "1", so the menu is skipped and VERSIONINFO is always sent.
						texto = "1";
						while (!texto.equals("1") && !texto.equals("2")) {

							System.out.println("Se ha recibido una petición de información");
							System.out.println("¿Qué desea enviar?");
							System.out.println("1 Información");
							System.out.println("2 ERROR");
							// pedimos por teclado lo que queremos enviar ...
							@SuppressWarnings("resource")
							InputStreamReader isr = new InputStreamReader(System.in);
							@SuppressWarnings("resource")
							BufferedReader br = new BufferedReader(isr);
							// cogemos lo tecleado en una linea
							texto = br.readLine();
						}

						// Enviar respuesta:
						switch (Integer.parseInt(texto)) {
						case 1:
							// 1- INFORMACIÓN:
							VERSIONINFO(serverSocket, IPAddress, port);
							break;

						case 2:
							// 2-ERROR:
							ERROR(serverSocket, IPAddress, port);
							break;

						default:
							break;
						}

						break;

					/*****************************************************************************/
					/******************************* REINICIO **********************************/
					/*****************************************************************************/
					case (byte) 0x5A: // Protocolo de reinicio

						System.out.print("Se ha recibido una petición de reinicio en modo");
						// Byte 2 selects the mode: 10, 11 (0x0B) or 12. Only 11 can lead to the
						// password exchange.
						switch (sentence[2]) {
						case 10:
							System.out.println(" produccion");
							break;
						case 11:
							System.out.println(" actualización");
							break;
						case 12:
							System.out.println(" igual que estaba");
							break;
						default:
							System.out.println(" desconocido");
							break;
						}

						// SI YA HA RECIBIDO EL RESET DE ACTUALIZACIÓN, y NO HA
						// MANDADO EL PASSWORD EN 3 INTENTOS...
						if (sentence[2] == 0x0B && intentos > 3) {
							// intentos counts wrong passwords. After four, a mode-11 restart gets
							// error 12 until a restart in another mode or a correct password sets
							// it back to 0.
							System.out.print("Se ha superado el numero de intentos-> la pantalla se bloqueará 1min.");
							ERROR(serverSocket, IPAddress, port, 12); // RE: Superado el número de intentos
							continue; // vamos vamos...
						}

						// DE LO CONTRARIO, sí que vale de 0 a 3 intentos.
						if (sentence[2] != 0x0B) // ¿Reinicio a actualizacion?
							intentos = 0;

						// ¿El modo de reinicio es desconocido?
						if (sentence[2] != 10 && sentence[2] != 11 && sentence[2] != 12) {
							// Checked after the counter reset, so an unknown mode still sets
							// intentos to 0.
							ERROR(serverSocket, IPAddress, port, 6); // RE: Modo de reinicio desconocido.
							continue; // Vamos vamos..
						}

						// ¿Tamos a pedir la password o no??
						if (MachineId.get_SYSTEM_PROPERTY_PEDIR_PASSWORD() && sentence[2] == 0x0B)
							texto = "2";
						else {
							// Mode 11 with the password flag gets "2" (GET_PASSWD) and any other
							// mode gets "1" (ACK). Both are preset, so the menu below is skipped.
							texto = "1";
							System.out.println("entra por aquí...");
						}

						// ¿No he recibido nada, o vale 2?
						while (!texto.equals("1") && !texto.equals("2") && !texto.equals("3")) {

							System.out.println("¿Qué desea enviar?");
							// Espera el cliente un ACK o un ERROR. Ponemos GET_PASSWORD!
							System.out.println("1 ACK");
							System.out.println("2 GET_PASSWD");
							System.out.println("3 ERROR");
							// pedimos por teclado lo que queremos enviar ...
							InputStreamReader isr; // Para leer caracteres
							isr = new InputStreamReader(System.in);

							BufferedReader br; // Para leer linea a linea
							br = new BufferedReader(isr);

							// cogemos lo tecleado en una linea
							texto = br.readLine();
						}

						// Si recibo algo escojo respuesta manualmente:
						switch (Integer.parseInt(texto)) {
						/******************
						 **** 1-ACK *******
						 ******************/
						case 1:
							// Mode 10 sets state "1" and mode 11 sets "2". Mode 12 continues the
							// outer loop and leaves state as it was.
							ACK(serverSocket, IPAddress, port);

							switch (sentence[2]) {
							case 10:
								state = "1"; // Estado = Normalidad
								break;
							case 11:
								state = "2"; // Estado = Actualizacion;
								break;
							default:
								continue;
							}
							break;

						/******************************
						 ***** 2-GET_PASSWD ***********
						 ******************************/
						case 2:
							// GET_PASSWORD:
							byte[] semilla = generasemilla(4);

							// Four random digit values, 0-9 each, sent raw in bytes 2-5.
							GET_PASSWD(serverSocket, IPAddress, port, semilla);

							// Begin to receive on datagram basis.
							// Comienzo de la recepcion:
							calendario = new GregorianCalendar();
							System.out.println("Esperando SetPassword desde las " + calendario.get(Calendar.HOUR_OF_DAY)
									+ ":" + calendario.get(Calendar.MINUTE) + ":" + calendario.get(Calendar.SECOND)
									+ "...");
							// Now, specify the buffer as an argument, and receive on port socket.

							serverSocket.receive(receivePacket);

							// The next datagram on the socket is taken as the answer, from whoever
							// sends it, and replies go to its address. Bytes it does not fill keep
							// the earlier request's content.
							sentence = receivePacket.getData();

							IPAddress = receivePacket.getAddress();

							port = receivePacket.getPort();

							System.out.println("Ha llegado SetPasswd de " + IPAddress.toString() + ":" + port);

							// Print what's reached:
							ImprimeTrama(sentence);

							// ¿Rebido correctamente?
							if (sentence[0] == 0x02) {

								// ¿Protocolo set_password?
								if (sentence[1] == (byte) 0xBD) {

									// Expected bytes 2-17 are MD5 over 20 bytes: the 16-byte MD5
									// of the password digits, then the 4 seed bytes. digest()
									// resets md, so one instance serves both hashes.
									System.out.println("Se ha recibido el SetPassword ");

									// *****************
									// Leemos password
									// *****************
									// Encrip. MD5

									MessageDigest md = MessageDigest.getInstance("MD5");

									// 1-Calculamos el MD5 del PASSWORD...
									byte[] passOnMD5 = md.digest(MachineId.get_SYSTEM_PROPERTY_PASSWORD_byte());

									// 2-Al MD5 de PASSWORD en MD5 le añades la SEMILLA y calculas otro MD5
									byte[] passOnMD5_semilla = new byte[passOnMD5.length + semilla.length];

									// Copy elements from first array into resulting array
									System.arraycopy(passOnMD5, 0, passOnMD5_semilla, 0, passOnMD5.length);
									// Copy elements from second array into resulting array
									System.arraycopy(semilla, 0, passOnMD5_semilla, passOnMD5.length, semilla.length);

									// 3-Lo comparamos con el MD5 recibido (bytes 2 a 17).
									if (Arrays.equals(md.digest(passOnMD5_semilla), Arrays.copyOfRange(sentence, 2, 18))) {
										System.out.println("Las contraseñas coinciden!!");
										intentos = 0; // resetea si falla y después acierta la contraseña
										ACK(serverSocket, IPAddress, port);
										// A correct password moves straight to state "2", with no
										// further restart.
										state = "2"; // estado=actualizar
									}

									else {
										intentos++;
										System.out.print("CONTRASEÑA ERRÓNEA: " + intentos + " intentos");
										ERROR(serverSocket, IPAddress, port, 11); // CONTRASEÑA ERRÓNEA
									}

								} // fin if setpassword
								else {
									System.out.print(
											"Error de Protocolo (sólo se admite SET_PASSWD) -> la pantalla se bloqueará 10s.");
									ERROR(serverSocket, IPAddress, port, 13); // Error de PROTOCOL, sólo admite SET..
									// esperaría 10 segundos sin aceptar más peticiones
								}
							} // fin if sentece==0x02
							else {
								System.out.print("Error de Protocolo (versión incompatible)");
								// Response to a secuence, ERROR version...
								ERROR(serverSocket, IPAddress, port, 1); // ERROR version...
							}

							break;

						case 3:
							ERROR(serverSocket, IPAddress, port, 14); // 14.- NO ACEPTA ACTUALIZACIÓN
							break;
						default:
							break;
						}

						break;

					/*
					 * OTROS CASOS NO VALIDOS:
					 */
					default:
						// Como no caso alguno me sirve, pues respondo con un ERROR.
						ERROR(serverSocket, IPAddress, port, 2); // EROOR commando desconocido o no en ese estado.
						break;

					}

				}

				else {
					// ERROR en la versión del protocolo
					System.out.print("Error de Protocolo (versión incompatible)");
					// Response to a secuence, ERROR version...
					ERROR(serverSocket, IPAddress, port, 1); // ERROR version...
				}
			}

		}
		/**************
		 * CAPTURA DE ERRORES, AHORA QUE YA HEMOS SALIDO...
		 */
		catch (SocketException ex) {
			// Any SocketException raised in the loop also ends the program here with status 1.
			System.out.println("UDP Port " + mipuerto + " is occupied.");
			System.exit(1);
		}
	}

	/**
	 * FUNCION QUE PERMITE ENVIAR EL ERROR, ESCOGIENDO A MANUAL
	 */
	private static void ERROR(DatagramSocket serverSocket, InetAddress IPAddress, int port) throws IOException {

		// He recibido algo y lo trato un ABRIR ERROR ...
		System.out.print("ERROR");
		// Mandar una response válida de estas:
		String texto = "5";
		// texto starts as "5", so this menu is skipped and error 5 is sent.
		while (!texto.equals("1") && !texto.equals("2") && !texto.equals("3") && !texto.equals("4") && !texto.equals("5")
				&& !texto.equals("6") && !texto.equals("7") && !texto.equals("8") && !texto.equals("9")
				&& !texto.equals("10")) {

			System.out.println("¿Qué tipo de error?");
			System.out.println("1 Versión de protocolo");
			System.out.println("2 Codigo de Mensaje desconocido.");
			System.out.println("3 Nombre de partición erroneo");
			System.out.println("4 Datos de la imagen de actualización incorrectos.");
			System.out.println("5 Time out");
			System.out.println("6 Modo de reinicio desconocido");
			System.out.println("7 Fallo al escribir los datos de la particion");
			System.out.println("8 El CRC calculado no coincide con el recibido");
			System.out.println("9 Operación no soportada");
			System.out.println("10 Formato de partición no soportado");

			// pedimos por teclado lo que queremos enviar ...
			InputStreamReader isr; // Para leer caracteres
			isr = new InputStreamReader(System.in);

			BufferedReader br; // Para leer linea a linea
			br = new BufferedReader(isr);

			// cogemos lo tecleado en una linea
			texto = br.readLine();
		}
		ERROR(serverSocket, IPAddress, port, Integer.parseInt(texto));

	}

	/**
	 * FUNCION QUE PERMITE ENVIAR EL ERROR DADO EL ERROR
	 */
	private static void ERROR(DatagramSocket serverSocket, InetAddress IPAddress, int port, int caso)
			throws IOException {
		// Mandar una response error caso N
		System.out.println("ERROR: " + caso);

		// Generamos la trama
		byte sendData[] = new byte[3];
		sendData[0] = (byte) 0x02; // Comienzo de trama.
		sendData[1] = (byte) 0x42; // Cogido a capón

		// Frame 0x02, 0x42, code. Codes 1-14 go into byte 2 unchanged, and any other code leaves
		// byte 2 at 0.
		switch (caso) {
		case 1:
			sendData[2] = (byte) 0x01;
			break;
		case 2:
			sendData[2] = (byte) 0x02;
			break;
		case 3:
			sendData[2] = (byte) 0x03;
			break;
		case 4:
			sendData[2] = (byte) 0x04;
			break;
		case 5:
			sendData[2] = (byte) 0x05;
			break;
		case 6:
			sendData[2] = (byte) 0x06;
			break;
		case 7:
			sendData[2] = (byte) 0x07;
			break;
		case 8:
			sendData[2] = (byte) 0x08;
			break;
		case 9:
			sendData[2] = (byte) 0x09;
			break;
		case 10:
			sendData[2] = (byte) 0x0A;
			break;
		case 11:
			sendData[2] = (byte) 0x0B;
			break;
		case 12:
			sendData[2] = (byte) 0x0C;
			break;
		case 13:
			sendData[2] = (byte) 0x0D;
			break;
		case 14:
			sendData[2] = (byte) 0x0E;
			break;
		}

		ImprimeTrama(sendData);

		// Mandamos la trama por el puerto de entrada
		DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, IPAddress, port);

		// Le replicamos esto de vuelta...
		serverSocket.send(sendPacket);

	}

	/**
	 * FUNCION QUE PERMITE ENVIAR EL ACK.
	 */
	private static void ACK(DatagramSocket serverSocket, InetAddress IPAddress, int port) throws IOException {
		System.out.println("ACK a " + IPAddress.toString() + ":" + port);

		// Generate the array and populate it:
		byte sendData[] = new byte[3];
		// Three-byte frame, and byte 2 is always 0.
		sendData[0] = (byte) 0x02; // Comienzo de trama.
		sendData[1] = (byte) 0xA0; // Cogido a capón
		sendData[2] = (byte) 0x00;

		ImprimeTrama(sendData);

		// Write the answer into the packet, with its length and ports.
		DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, IPAddress, port);

		// Send the newly constructed packet.
		serverSocket.send(sendPacket);
	}

	/**
	 * FUNCION QUE PERMITE ENVIAR EL GET_PASSWD
	 * 
	 * @throws IOException
	 */
	private static void GET_PASSWD(DatagramSocket serverSocket, InetAddress IPAddress, int port, byte[] semilla)
			throws IOException {
		System.out.println("GET_PASSWD a " + IPAddress.toString() + ":" + port);
		// Generate the array and populate it:
		byte sendData[] = new byte[6];
		// Six bytes: the two header bytes, then the seed. The seed must have at most 4 bytes to
		// fit.
		sendData[0] = (byte) 0x02; // Comienzo de trama.
		sendData[1] = (byte) 0x3C; // Cogido a capón

		// Insertamos la semilla:
		for (int i = 0; i < semilla.length; i++)
			sendData[2 + i] = semilla[i];

		ImprimeTrama(sendData);

		// Write the answer into the packet, with its length and ports.
		DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, IPAddress, port);

		// Send the newly constructed packet.
		serverSocket.send(sendPacket);
	}

	/**
	 * Send the VERSION INFO trame.
	 */
	private static void VERSIONINFO(DatagramSocket serverSocket, InetAddress IPAddress, int port) throws IOException {
		System.out.print("TRAMA VERSION INFO");
		// Generamos la trama
		byte sendData[] = new byte[1171];

		// Comienzo de trama y protocolo version info.
		sendData[0] = (byte) 0x02;
		// Layout: 2-257 machine id, 258 state, then 57 bytes per partition (25 name, 32 version)
		// from 259, and zeros up to 1170. Six partitions fill 259-600, and there is room for 16.
		sendData[1] = (byte) 0x18;

		// **********************************
		// Machine identifier: (256 CARACTERES,1 por byte)
		// **********************************
		String machineId = MachineId.getMachineId();
		System.out.println(machineId);
		// Escribimos en los bytes correspondientes.
		for (int i = 0; i < machineId.length(); i++)
			sendData[i + 2] = (byte) machineId.charAt(i);

		// Rellenamos con 0x0 hasta 256
		for (int i = 0; i < 256 - machineId.length(); i++)
			sendData[2 + machineId.length() + i] = 0;

		// Estado (1 byte)
		String texto = state;
		// An unknown state leaves byte 258 at 0. A state that is not numeric throws
		// NumberFormatException.
		switch (Integer.parseInt(texto)) {
		case 0: // ERROR = 0x fffffff..
			sendData[258] = (byte) 0xFF;
			break;

		case 1: // NORMAL = 0x50 (P de PRODUCCIÓN)
			sendData[258] = (byte) 0x50;
			break;

		case 2: // ACTUALIZACION = 0x41 (A de ACTUALIZACION)
			sendData[258] = (byte) 0x41;
			break;

		default:
			break;
		}

		// Probemos aquí escribiendo los de particiones..
		for (int i = 0; i < particiones.length; i++) {

			// Nombre particion (25 bytes)
			String nombreParticion = particiones[i][0];

			// Version particion (32 bytes)
			String versionParticion = particiones[i][1];

			// Partition i has its name at 259 + 57*i and its version at 284 + 57*i, so partition 1
			// starts at 316 and 341. Longer texts run into the next field.
			for (int j = 0; j < nombreParticion.length(); j++)
				sendData[j + i * 57 + 3 + 256] = (byte) nombreParticion.charAt(j);

			for (int j = 0; j < 25 - nombreParticion.length(); j++)
				sendData[j + nombreParticion.length() + i * 57 + 3 + 256] = 0;

			for (int j = 0; j < versionParticion.length(); j++)
				sendData[j + i * 57 + 25 + 3 + 256] = (byte) versionParticion.charAt(j);

			for (int j = 0; j < 32 - versionParticion.length(); j++)
				sendData[j + versionParticion.length() + i * 57 + 25 + 3 + 256] = 0;
		}

		// Rellenamos el resto con ceros
		for (int i = 259 + particiones.length * 57; i < 1171; i++)
			sendData[i] = 0;

		ImprimeTrama(sendData);

		// Write the answer into the packet, with its length and ports.
		DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, IPAddress, port);

		// Send the newly constructed packet.
		serverSocket.send(sendPacket);
	}

	/**
	 * Recibe por TCP un fichero de size bytes, lo guarda en disco y responde al
	 * cliente con el resultado de comprobar su CRC.
	 * 
	 * @return true si el CRC del fichero recibido coincide con crc
	 */
	private static boolean RecibirPorTCP(int port, int size, long crc, String id)
			throws IOException, InterruptedException {
		// ABRIR PUERTO (la variable puerto)
		// Connection.
		ServerSocket socketServidor = new ServerSocket(port);
		Socket cliente = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		FileOutputStream fos = null;
		BufferedOutputStream bosFile = null;

		byte[] respuesta = new byte[1];

		System.out.println(" Se va a abrir el puerto " + port + " para la recepcion de un archivo por TCP de " + size
				+ " bytes con CRC:" + crc + String.format(" (%x)", crc));
		// Creamos el buffer de lectura y formateamos el nombre del fichero que vamos a
		// crear.

		try {
			System.out.println("Voy a reservar " + size + " bytes");
			ByteArrayOutputStream recibido = new ByteArrayOutputStream();
			byte[] bloque = new byte[1024];
			// accept waits up to 8 s. If it times out no client exists, so nothing is sent back.
			// After accept, each read waits up to 15 s and a timeout answers 0x05.
			socketServidor.setSoTimeout(8000); // 8 seg TIMEOUT.
			cliente = socketServidor.accept();
			System.out.println("Aceptado cliente: " + Calendar.getInstance().getTime());
			cliente.setSoTimeout(15000); // subimos a 15 seg tras la sincronizacion
			bis = new BufferedInputStream(cliente.getInputStream());
			bos = new BufferedOutputStream(cliente.getOutputStream());

			// BUCLE LECTURA:
			int i = 0;
			int r;
			// Never asks for more than is still due, so nothing past size is read. For example,
			// 2500 bytes arrive as 1024, 1024, then a request for 452.
			while (i < size) {

				if (size - i > 1024) {

					r = bis.read(bloque, 0, 1024);

				} else {

					r = bis.read(bloque, 0, size - i);

				}
				// A close before size bytes arrive answers 0x04.
				if (r == -1)
					throw new EOFException();

				recibido.write(bloque, 0, r);
				i += r;
			}
			byte[] buf = recibido.toByteArray();

			// FICHERO QUE VAMOS A CREAR
			String nombreFichero = "ficheroRecibido_" + String.format("%x", crc) + " _ " + id + ".bin";
			// The version bytes in id carry zero padding. It is removed so the name holds no zero
			// characters.
			nombreFichero = nombreFichero.replace("\0", "");
			System.out.println(nombreFichero);

			// MANDAR A FICHERO (ESCRITURA)
			fos = new FileOutputStream(nombreFichero);
			bosFile = new BufferedOutputStream(fos);

			bosFile.write(buf, 0, buf.length);
			bosFile.flush();

			// Comprobamos el crc
			CRC32 crcFichero = new CRC32();
			crcFichero.update(buf);

			System.out.println("CRC del Fichero recibido(long): " + crcFichero.getValue()
					+ String.format(" (%x)", crcFichero.getValue()));

			// 0x00 on a match and 0x08 otherwise. The method returns true only for 0x00.
			if (crc == crcFichero.getValue()) {
				respuesta[0] = (byte) 0x00; // Ok
			} else {
				respuesta[0] = (byte) 0x08; // NOK
			}

		} catch (SocketTimeoutException e) {
			System.out.println("Excepcion de TimeOut a las: " + Calendar.getInstance().getTime());
			respuesta[0] = (byte) 0x05; // TIME OUT

		} catch (EOFException e) {
			respuesta[0] = (byte) 0x04; // Datos de la imagen incorrectos

		} finally {
			// Cerramos todo
			try {
				// The status byte is written and flushed before any stream is closed.
				if (bos != null) {
					System.out.println("Le estoy mandando un " + String.format("0x%x", respuesta[0]));
					bos.write(respuesta);
					bos.flush();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			if (bos != null)
				bos.close();
			if (bis != null)
				bis.close();
			if (cliente != null)
				cliente.close();
			// Closing the server socket frees the port for the next transfer.
			if (socketServidor != null)
				socketServidor.close();
			if (bosFile != null)
				bosFile.close();
			if (fos != null)
				fos.close();

		}

		// FIN RECEPCION:
		return respuesta[0] == 0;
	}

	/**
	 * Given a byte array, the bytes before the first null byte are translated to
	 * string. Note that when a primitive is fed, Strings cannot be used directly.
	 * They must be converted to byte arrays. A little tricky...
	 *
	 * @param array
	 *            Byte array
	 * @return A string with the non null information contained in the byte array.
	 */
	public static String getStringFromBytes(byte[] array) {

		// Array to string
		String aux = new String(array);

		// Remove the rest of the array (from the first null byte on)
		int fin = aux.indexOf('\0');
		// With no zero byte, the text of the whole array is returned.
		if (fin < 0)
			return aux;
		return aux.substring(0, fin);
	}

	/**
	 * Given a choosen semilla size, a random one is generated 0-9 digits.
	 * 
	 * @param size
	 *            Size of the semilla
	 * @return the RANDOM semilla
	 */
	private static byte[] generasemilla(int size) {

		byte semilla[] = new byte[size];

		// Each byte is a value 0-9, not an ASCII digit.
		for (int i = 0; i < size; i++)
			// [0,10[,con igual probabilidad en cada clase.
			semilla[i] = (byte) (10 * Math.random());

		return semilla;
	}

	/**
	 * Imprime la TRAMA que se le pasa en forma de byte[]
	 * 
	 * @param trama
	 *            La trama a enviar. Puede ser para reverber lo recibido o para
	 *            enviar lo nuevo generado.
	 */
	private static void ImprimeTrama(byte[] trama) {

		// Hexadecimal de los datos...
		byte[] cadena = new byte[10];
		System.out.println("Contenido de la trama : ");
		int i;
		// %x on a Byte prints negative values unsigned, so -1 prints ff. Values 1-15 get an extra
		// space to line up, and 0 does not.
		for (i = 0; i < trama.length; i++) {

			// Marca los comienzos de linea
			if (i % 10 == 0) {

				// Para digitos numéricos superiores.
				System.out.print("Bytes ");
				// Offsets under 100 get six spaces, under 1000 four, under 10000 two. Offset 20
				// prints "[20 - 29]".
				if (i < 100)
					System.out.print("  ");
				if (i < 1000)
					System.out.print("  ");
				if (i < 10000)
					System.out.print("  ");
				System.out.print("[" + (i / 10) + "0 - " + (i / 10) + "9] -> ");
			}

			// Guarda lo que ha escrito
			cadena[i % 10] = trama[i];

			// Printea lo que le toque formateado.
			if (trama[i] < 16 && trama[i] > 0)

				System.out.print(String.format("  %x ", trama[i]));
			else
				System.out.print(String.format(" %x ", trama[i]));

			// String de 10 caracteres (Ansi)
			if (i % 10 == 9)
				System.out.println(" - " + new String(cadena));
		}

		// Rellena con ESPACIOS VACIOS
		System.out.print(" ");
		// Fills the unused slots of the last line with spaces. When the length is a multiple of
		// 10, including 0, it prints a full line of blanks.
		for (int j = i % 10; j < 10; j++) {
			cadena[j] = (byte) 0x20; // ASNI del ESPACIO en blanco.
			System.out.print("   ");
		}
		System.out.println(" - " + new String(cadena));

	}

	/**
	 * Function Hex2int(): Convierte una STRING con un comando en HEXADECIMAL a un
	 * INT
	 * 
	 * @param s
	 *            String con el hexadecimal a convertir. Se usan como mucho los dos
	 *            primeros dígitos, p. ej. FF (255).
	 * @return Valor INT.
	 */
	public static int Hex2int(String s) {

		// Primer dígito
		int b = Integer.parseInt(s.substring(0, 1), 16);

		// Uses at most the first two digits, so "1F3" gives 31. An empty string throws.
		if (s.length() > 1) {

			// Scale de MULTIPLICACIÓN
			b = b * 16;

			// Sumamos el siguiente.
			b += Integer.parseInt(s.substring(1, 2), 16);
		}
		return b;
	}

}
