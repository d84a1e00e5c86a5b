/*
 * Builds outgoing UDP messages for devices and parses their replies: info requests to one device
 * or a broadcast address, reboot, password and partition update requests, and ack, error or seed
 * replies. Each message starts with a protocol version byte and a message code byte, then a body
 * laid out by code. Broadcast info, reboot, password and update requests all leave through one
 * static socket that getInstance recreates when closed, and replies are read back from that same
 * socket, so a request must be sent before its reply is awaited. A single-device info request uses
 * its own socket, closed after at most one reply.
 */
package com.selletra.ZenPakUpdt.Backend.UDP;

import com.selletra.ZenPakUpdt.Backend.Datagram.AckOrError;
import com.selletra.ZenPakUpdt.Backend.Datagram.Datagrama;
import com.selletra.ZenPakUpdt.Backend.Datagram.GetPasswd;
import com.selletra.ZenPakUpdt.Backend.Datagram.Partitions;
import com.selletra.ZenPakUpdt.Backend.Datagram.Reboot;
import com.selletra.ZenPakUpdt.Backend.Datagram.SetPasswd;
import com.selletra.ZenPakUpdt.Backend.Datagram.UpdatePartition;
import com.selletra.ZenPakUpdt.Backend.Datagram.VersionInfo;
import com.selletra.ZenPakUpdt.Backend.Exception.IncorrectUnionException;
import com.selletra.ZenPakUpdt.Backend.Logic.Constant;
import com.selletra.ZenPakUpdt.Backend.Logic.Device;
import com.selletra.ZenPakUpdt.Backend.Logic.Interface;
import com.selletra.ZenPakUpdt.Backend.Logic.Paquete;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Modo de envío UniCasteo, con los métodos para los respectivos envíos UDP a cada Interfaz
 * y tipo de envío GetInfo, Set_Passwd, Reboot o UpdatePartition
 *
 * @see CommanderUDP
 *
 */
public class UnicastMode {

    private static final Logger log = Logger.getLogger(UnicastMode.class);
    /**
     * Shared by every instance of the class; only getInstance assigns it.
     */
    private static DatagramSocket clientSocket;

    /**
     * Only makes sure the shared socket exists.
     */
    public UnicastMode() {
        getInstance();
    }

    /**
     * Creates the socket on first use or when it has been closed. If creation fails the error is
     * logged and the old value comes back, null on first use or the closed socket otherwise.
     */
    public static DatagramSocket getInstance() {
        if (clientSocket == null) {
            try {
                clientSocket = new DatagramSocket();
            } catch (SocketException ex) {
                log.error("No se puede usar el socket", ex.getCause());
            }
        } else {
            if (clientSocket.isClosed()) {
                try {
                    clientSocket = new DatagramSocket();
                } catch (SocketException ex) {
                    log.error("No se puede usar el socket", ex.getCause());
                }
            }
        }
        return clientSocket;
    }

    /**
     *
     * Envía la petición GetInfo a un dispositivo y espera su respuesta
     *
     *
     * @param dev
     * @return Una lista de paquetes
     * @throws java.io.IOException
     */
    public ArrayList<Paquete> sendReqInfo(Device dev) throws IOException {
        // The finally block closes the private socket whether a reply arrived, the wait timed out
        // or receiveReqInfo threw.
        DatagramSocket ds = sendReqInfo_aux(dev);
        try {
            // Unicast mode: the list holds at most one package, and is empty on timeout.
            return receiveReqInfo(Constant.TIMEOUT_WAIT_RESPONSE, ds, false);
        } finally {
            ds.close();
        }

    }

    private DatagramSocket sendReqInfo_aux(Device device)
            throws IOException {
        // Only the two header bytes are set; the rest of the SIZE_REQ_INFO bytes stay zero.
        byte[] bytes = new byte[Constant.SIZE_REQ_INFO];
        /*
         bytes[0] : Versión de protocolo (por el momento 2)
         bytes[1] : Tipo de mensaje: 7 ---> Petición de Información del dispositivo
         */

        bytes[0] = Constant.PROTO_VERSION;
        bytes[1] = Constant.REQ_INFO_MSG_CODE;

        DatagramPacket sendPacket = new DatagramPacket(bytes, bytes.length,
                device.getInetip(), device.getPuerto());
        // A socket of its own, so the reply comes back to a port no other request uses.
        DatagramSocket ds = new DatagramSocket(); // Socket UDP ENVIO

        try {
            ds.send(sendPacket);
        } catch (IOException ex) {
            // Closed here because on failure the caller never gets the socket to close.
            ds.close();
            throw ex;
        }
        return ds;
    }

    /**
     *
     * Envía la petición GetInfo por broadcast y recoge todas las respuestas
     *
     *
     * @param red La interfaz sobre la que se harán las peticiones
     * @return Una lista de paquetes
     * @throws java.io.IOException
     */
    public ArrayList<Paquete> sendReqInfo(Interface red) throws IOException {

        // Sends UDP_SENDS identical requests; each may draw its own reply, so the result can list
        // the same device more than once.
        for (int u = 0; u < Constant.UDP_SENDS; u++) {
            this.sendReqInfo_aux(red);
        }
        // Replies arrive on the shared socket because the requests left from it.
        return receiveReqInfo(Constant.TIMEOUT_BROADCAST, getInstance(), true);
    }

    /**
     *
     * Envía una petición GetInfo a la dirección de broadcast de la interfaz
     *
     * @param tarjetaRed
     * @throws java.io.IOException
     */
    private void sendReqInfo_aux(Interface tarjetaRed)
            throws IOException {
        String broadcast = tarjetaRed.getBroadcast();

        // Built only to turn the broadcast address and the fixed port into the packet's
        // destination.
        Device d = new Device(broadcast, Constant.PORT);

        byte[] bytes = new byte[Constant.SIZE_REQ_INFO];
        /*
         bytes[0] : Versión de protocolo (por el momento 2)
         bytes[1] : Tipo de mensaje: 7 ---> Petición de Información del dispositivo
         */

        bytes[0] = Constant.PROTO_VERSION;
        bytes[1] = Constant.REQ_INFO_MSG_CODE;

        DatagramPacket sendPacket = new DatagramPacket(bytes, bytes.length,
                d.getInetip(), d.getPuerto());

        getInstance().send(sendPacket);

    }

    /**
     * Recibe las respuestas de GetInfo y las construye en un paquete
     *
     * @param timeout_customized El tiempo en milisegundos para el timeout de espera.
     * @param ds El datagramSocket por el que se reciben las respuestas
     * @param isBroadcast ¿Se ha hecho un broadcast?
     * @return La lista de paquetes
     * @throws SocketException
     * @throws IOException
     */
    public ArrayList<Paquete> receiveReqInfo(int timeout_customized, DatagramSocket ds, boolean isBroadcast) throws SocketException, IOException {
        int start, j;
        byte[] rcv_b = new byte[Constant.MAXSIZE_VERSIONINFO];
        Boolean sigue = true;
        Device d;
        Datagrama cdat;
        ArrayList<Paquete> lista = new ArrayList<>();
        Paquete pkg;

        while (sigue) {
            //En broadcast se sigue recibiendo hasta el timeout; en unicast solo se espera una respuesta

            if (isBroadcast == true) {
                sigue = true;
            } else {
                sigue = false;
            }

            try {

                // A fresh zeroed buffer per packet matters because parsing runs to the end of the
                // buffer, not the end of the packet, so bytes past a short reply read as zero
                // rather than as leftovers of an earlier one.
                rcv_b = new byte[Constant.MAXSIZE_VERSIONINFO];
                DatagramPacket receivePacket = new DatagramPacket(rcv_b, rcv_b.length);
                // Set again before each receive, so the timeout measures silence since the last
                // packet, not total time: three replies 900 ms apart under a 1000 ms timeout keep
                // a broadcast loop alive for about 3.7 seconds.
                ds.setSoTimeout(timeout_customized);
                ds.receive(receivePacket);
                rcv_b = receivePacket.getData();
                cdat = new Datagrama();

                // The device is identified by the reply's source address and port.
                d = new Device(receivePacket.getAddress().getHostAddress(), receivePacket.getPort());

                cdat.setProto_version(rcv_b[0]);
                cdat.setMsg_code(rcv_b[1]);
                // VersionInfo is the default body; codes other than VERSIONINFO_MSG_CODE replace
                // it below.
                cdat.setUnion(new VersionInfo());

                VersionInfo vinfo = (VersionInfo) cdat.getUnion();

                // Body layout: machine id from byte 2, then one status byte, then name and version
                // records back to back; with a machine id of M bytes the status sits at 2+M and
                // the first name at 3+M.
                if (cdat.getMsg_code() == Constant.VERSIONINFO_MSG_CODE) {

                    start = 2;
                    byte[] machine_id = new byte[Constant.SIZE_MACHINE_ID];

                    for (j = start; j < start + Constant.SIZE_MACHINE_ID; j++) {
                        machine_id[j - start] = rcv_b[j];
                    }

                    vinfo.setMachine_id(machine_id);
                    start = start + Constant.SIZE_MACHINE_ID;
                    vinfo.setStatus(rcv_b[start]);
                    start = start + 1;
                    ArrayList<Partitions> part = new ArrayList<>();

                    // Runs to MAXSIZE_VERSIONINFO, so the space after the status byte must be a
                    // whole number of name-plus-version records or the copies index past the
                    // buffer; unused trailing records come out as all-zero partitions.
                    while (start < rcv_b.length) {
                        Partitions pp = new Partitions();
                        byte[] obj = new byte[Constant.SIZE_PARTITION_NAME];
                        for (j = start; j < start + Constant.SIZE_PARTITION_NAME; j++) {
                            obj[j - start] = rcv_b[j];
                        }
                        pp.setName(obj);
                        start = start + Constant.SIZE_PARTITION_NAME;
                        obj = new byte[Constant.SIZE_PARTITION_VERSION];
                        for (j = start; j < start + Constant.SIZE_PARTITION_VERSION; j++) {
                            obj[j - start] = rcv_b[j];
                        }
                        pp.setVersion(obj);
                        // Copied to its own field on VersionInfo as well as kept in the partition
                        // list; if several records are named "user", the last one wins.
                        if (pp.getNameLC().equals("user")) {
                            vinfo.setUserPartitionVersion(pp.getVersionLC());
                        }
                        start = start + Constant.SIZE_PARTITION_VERSION;
                        part.add(pp);
                    }
                    vinfo.setPartitions(part);
                } else {
                    // Any other code is read as an ack or error with its code in byte 2.
                    AckOrError a_e = new AckOrError();
                    a_e.setError_code(rcv_b[2]);
                    cdat.setUnion(a_e);
                }
                pkg = new Paquete();
                pkg.setCdg(cdat);
                pkg.setDevice(d);
                lista.add(pkg);
            } catch (SocketTimeoutException ste) {
                // A timeout ends the loop normally, so no reply means an empty list rather than an
                // exception.
                sigue = false;
            }
        }
        return lista;
    }

    /**
     * Wraps one package in a list for the batch method.
     */
    public void sendRequest(Paquete p) throws SocketException, IOException, IncorrectUnionException {
        ArrayList<Paquete> nodos = new ArrayList<>();
        nodos.add(p);
        sendRequest(nodos);
    }

    /**
     *
     * Envío de una petición Reboot o Set_Passwd a cada equipo de la lista
     *
     * @param nodos
     * @throws java.net.SocketException
     * @throws com.selletra.ZenPakUpdt.Backend.Exception.IncorrectUnionException
     */
    public void sendRequest(ArrayList<Paquete> nodos) throws SocketException, IOException, IncorrectUnionException {
        // Sends in list order; a package with any other body throws, and the ones before it have
        // already gone out.
        for (int i = 0; i < nodos.size(); i++) {
            Device d = nodos.get(i).getDevice();
            Datagrama cd = nodos.get(i).getCdg();

            if (cd.getUnion() instanceof Reboot) {
                Reboot rb = (Reboot) cd.getUnion();
                byte[] bytes = new byte[Constant.SIZE_REBOOT];

                bytes[0] = Constant.PROTO_VERSION;
                bytes[1] = Constant.REBOOT_MSG_CODE;
                // Stays 0 when the requested mode matches none of the three constants.
                byte mode = 00;
                if (rb.getMode() == Constant.REBOOT_MODE_PRODUCTION) {
                    mode = Constant.REBOOT_MODE_PRODUCTION;
                } else {
                    if (rb.getMode() == Constant.REBOOT_MODE_UPDATE) {
                        mode = Constant.REBOOT_MODE_UPDATE;
                    } else if (rb.getMode() == Constant.REBOOT_MODE_ASIS) {
                        mode = Constant.REBOOT_MODE_ASIS;
                    }
                }
                bytes[2] = mode;

                DatagramPacket sendPacket = new DatagramPacket(bytes, bytes.length,
                        d.getInetip(), d.getPuerto());

                getInstance().send(sendPacket);
            } else if (cd.getUnion() instanceof SetPasswd) {
                SetPasswd sp = (SetPasswd) cd.getUnion();
                // Two header bytes plus a 16-byte field; the copy of MD5_SIZE bytes at offset 2
                // fits only while MD5_SIZE is at most 16, and a smaller value leaves the tail
                // zero.
                byte[] bytes = new byte[18];
                bytes[0] = Constant.PROTO_VERSION;
                bytes[1] = Constant.SET_PASSWD_MSG_CODE;
                System.arraycopy(sp.getMd5(), 0, bytes, 2, Constant.MD5_SIZE);

                DatagramPacket sendPacket = new DatagramPacket(bytes, bytes.length,
                        d.getInetip(), d.getPuerto());
                getInstance().send(sendPacket);
            } else {
                throw new IncorrectUnionException(Reboot.class.toString());
            }
        }
    }

    /**
     * Realiza la petición de recepción de paquetes según el código "0x42" o "-0x60" para Ack o Error
     *
     * @return El datagrama obtenido
     * @throws java.net.SocketException
     */
    public Datagrama receiveRequestUDP() throws SocketException, IOException {

        // Reads from the shared socket, so it picks up replies to requests sent through
        // getInstance.
        byte[] rcv_b = new byte[Constant.ACK_OR_ERROR_OR_SEMILLA_SIZE];
        Datagrama cdat = new Datagrama();
        log.debug("Receive Reboot/Update_Part: Esperando para obtener la respuesta....");
        try {
            DatagramPacket receivePacket = new DatagramPacket(rcv_b, rcv_b.length);
            getInstance().setSoTimeout(Constant.TIMEOUT_WAIT_RESPONSE);

            getInstance().receive(receivePacket);
            rcv_b = receivePacket.getData();

            // A packet with another protocol version, or an unlisted code, leaves the returned
            // datagram as newly constructed.
            if (rcv_b[0] == Constant.PROTO_VERSION) {
                switch (rcv_b[1]) {
                    case Constant.ERROR_MSG_CODE:
                    case Constant.ACK_MSG_CODE: {//es un Ack o un Error
                        AckOrError a_e = new AckOrError();
                        cdat.setProto_version(rcv_b[0]);
                        cdat.setMsg_code(rcv_b[1]);
                        a_e.setError_code(rcv_b[2]);
                        cdat.setUnion(a_e);
                    }
                    break;
                    // Seed reply: SEMILLA_SIZE bytes copied from byte 2, so
                    // ACK_OR_ERROR_OR_SEMILLA_SIZE must be at least 2 + SEMILLA_SIZE.
                    case Constant.GET_PASSWD_MSG_CODE:
                        GetPasswd gp = new GetPasswd();
                        cdat.setProto_version(rcv_b[0]);
                        cdat.setMsg_code(rcv_b[1]);
                        byte[] sem = new byte[Constant.SEMILLA_SIZE];
                        System.arraycopy(rcv_b, 2, sem, 0, Constant.SEMILLA_SIZE);
                        gp.setSemilla(sem);
                        cdat.setUnion(gp);
                        break;
                }
            }
        } catch (SocketTimeoutException ste) {
            // A timeout becomes an error datagram carrying ERROR_TIMEOUT, so callers get a result
            // instead of an exception; the protocol version stays unset here.
            log.error("\n\nTimeout of " + Constant.TIMEOUT_WAIT_RESPONSE / 1000 + " seconds : Packet assumed lost recepcion RequestUDP", ste.getCause());
            AckOrError newAoE = new AckOrError();
            newAoE.setError_code(Constant.ERROR_TIMEOUT);
            cdat.setMsg_code(Constant.ERROR_MSG_CODE);
            cdat.setUnion(newAoE);
        }
        return cdat;

    }

    /**
     *
     * Envío UDP para la petición de actualización de una nueva partición para un equipo determinado.
     *
     * @param nodo
     * @throws java.io.IOException
     * @throws com.selletra.ZenPakUpdt.Backend.Exception.IncorrectUnionException
     */
    public void sendUpdatePartition(Paquete nodo) throws IOException, IncorrectUnionException {
        // Wraps one package in a list.
        ArrayList<Paquete> lis = new ArrayList<>();
        lis.add(nodo);
        sendUpdatePartition(lis);
    }

    /**
     *
     * Envío de Petición de actualización de la tabla de particiones
     *
     * @param nodos
     * @throws java.io.IOException
     * @throws com.selletra.ZenPakUpdt.Backend.Exception.IncorrectUnionException
     */
    public void sendUpdatePartition(ArrayList<Paquete> nodos) throws IOException, IncorrectUnionException {
        sendUpdatePartition_aux(nodos);
    }

    /**
     *
     * Envío de Petición de actualización de la tabla de particiones
     *
     *
     * @param nodos
     * @throws java.io.IOException
     * @throws com.selletra.ZenPakUpdt.Backend.Exception.IncorrectUnionException
     */
    private void sendUpdatePartition_aux(ArrayList<Paquete> nodos) throws IOException, IncorrectUnionException {

        // Body layout from byte 2: name field, version field, one format byte, size field, CRC
        // field. Name and version are copied and zero-padded to their field sizes, with longer
        // input cut off; if the name field were 16 bytes, "user" would fill bytes 2 to 5 and leave
        // 6 to 17 zero.
        for (int i = 0; i < nodos.size(); i++) {
            Device d = nodos.get(i).getDevice();
            Datagrama cd = nodos.get(i).getCdg();
            if (cd.getUnion() instanceof UpdatePartition) {
                UpdatePartition up = (UpdatePartition) cd.getUnion();

                byte[] bytes = new byte[Constant.SIZE_UPDATE];
                bytes[0] = Constant.PROTO_VERSION;
                bytes[1] = Constant.UPDATE_PARTITION_MSG_CODE;
                int pos = 0;
                int act = 2;
                int st = act;

                while (act < st + Constant.SIZE_PARTITION_NAME) {
                    if (pos < up.getName().length) {
                        bytes[act] = up.getName()[pos];
                    }
                    act++;
                    pos++;
                }
                pos = 0;
                st = act;
                while (act < st + Constant.SIZE_PARTITION_VERSION) {
                    if (pos < up.getVersion().length) {
                        bytes[act] = up.getVersion()[pos];
                    }
                    act++;
                    pos++;
                }

                bytes[act] = up.getFormat();
                act++;
                pos = 0;

                st = act;
                // Size and CRC are copied without a length check, so those arrays must hold at
                // least SIZE_PARTITION_SIZE and SIZE_PARTITION_CRC32 bytes.
                while (act < st + Constant.SIZE_PARTITION_SIZE) {
                    bytes[act] = up.getSize()[pos];
                    act++;
                    pos++;
                }
                pos = 0;
                st = act;

                while (act < st + Constant.SIZE_PARTITION_CRC32) {
                    bytes[act] = up.getCrc32Byte()[pos];
                    act++;
                    pos++;
                }

                // SIZE_UPDATE must cover 2 + name + version + 1 + size + CRC field lengths, or the
                // writes above overrun the array.
                DatagramPacket sendPacket = new DatagramPacket(bytes, bytes.length,
                        d.getInetip(), d.getPuerto());
                getInstance().send(sendPacket);
            } else {
                throw new IncorrectUnionException(UpdatePartition.class.toString());
            }
        }
    }

    /**
     * Envía el fichero de actualización al equipo huesped
     *
     * @param ruta
     * @param dev
     * @return Un byte con el error
     */
    private byte sendFileUpdate(String ruta, Device dev) throws IOException {

        // Uses two connections to the device's port: the first sends the whole file through an
        // object stream and is closed, the second waits for one reply byte. Object streams write
        // and expect a stream header, so the device must read one before the data and send one
        // before its reply.
        ObjectOutputStream oos = null;

        try {
            Socket socket = new Socket(dev.getInetip(), dev.getPuerto());
            oos = new ObjectOutputStream(socket.getOutputStream());

            File fileUpdate = new File(ruta);

            // The file length, cast to int, sizes the array that one read call fills.
            int tamaño = (int) fileUpdate.length();
            byte[] contenidoFichero = new byte[tamaño];
            FileInputStream fis = new FileInputStream(fileUpdate);
            BufferedInputStream bufferedInput = new BufferedInputStream(fis);
            bufferedInput.read(contenidoFichero);
            bufferedInput.close();
            fis.close();

            //Enviando el bloque de datos
            oos.write(contenidoFichero);

            //Cerrando el buffer de salida
            oos.close();
            socket.close();

        } catch (FileNotFoundException fnfe) {
            // A missing file is not rethrown; only the object stream is closed and the method goes
            // on to open the reply connection.
            if (oos != null) {
                oos.close();
            }
        }

        //Creando la conexion para el codigo de retorno
        byte[] respuesta = new byte[1];
        Socket socket = new Socket(dev.getInetip(), dev.getPuerto());

        // The read below throws SocketTimeoutException after TIMEOUT_WAIT_RESPONSE ms without
        // data, and EOFException if the stream ends before one byte.
        socket.setSoTimeout(Constant.TIMEOUT_WAIT_RESPONSE);

        ObjectInputStream ois = new ObjectInputStream(socket.getInputStream());
        ois.readFully(respuesta);
        ois.close();
        socket.close();

        return respuesta[0];
    }
}
