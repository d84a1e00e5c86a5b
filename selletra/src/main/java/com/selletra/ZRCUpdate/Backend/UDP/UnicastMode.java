/*
 * Speaks a small UDP request/response protocol with remote devices over one shared static
 * DatagramSocket. It sends version-info queries to a single device or to an interface's broadcast
 * address, and decodes every reply that arrives before a timeout. It also sends reboot,
 * set-password and update-partition commands as fixed-layout byte arrays, and reads a single ack,
 * error or password-seed reply. Every outgoing packet starts with the protocol version byte
 * followed by a message code. Sends and receives share the socket from getInstance, so replies are
 * read on the same local port the requests left from, and each receive first resets that socket's
 * timeout.
 */
package com.selletra.ZRCUpdate.Backend.UDP;

import com.selletra.ZRCUpdate.Backend.Datagram.AckOrError;
import com.selletra.ZRCUpdate.Backend.Datagram.Datagrama;
import com.selletra.ZRCUpdate.Backend.Datagram.GetPasswd;
import com.selletra.ZRCUpdate.Backend.Datagram.Partitions;
import com.selletra.ZRCUpdate.Backend.Datagram.Reboot;
import com.selletra.ZRCUpdate.Backend.Datagram.SetPasswd;
import com.selletra.ZRCUpdate.Backend.Datagram.UpdatePartition;
import com.selletra.ZRCUpdate.Backend.Datagram.VersionInfo;
import com.selletra.ZRCUpdate.Backend.Exception.IncorrectUnionException;
import com.selletra.ZRCUpdate.Backend.Logic.Constant;
import com.selletra.ZRCUpdate.Backend.Logic.Device;
import com.selletra.ZRCUpdate.Backend.Logic.Interface;
import com.selletra.ZRCUpdate.Backend.Logic.Paquete;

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

public class UnicastMode {

    private static final Logger log = Logger.getLogger(UnicastMode.class);
    /**
     * Shared by all instances and by the static getInstance. It stays null if the first attempt to
     * open it fails.
     */
    private static DatagramSocket clientSocket;
    /**
     * Calls getInstance only for its side effect of opening the shared socket now; the returned
     * socket is ignored.
     */
    public UnicastMode()  {

        this.getInstance();




    }

    /**
     * Lazily opens the shared socket on an ephemeral local port, and opens a new one if the
     * current socket was closed. A SocketException is only logged, so callers can get null (first
     * failure) or the closed socket (later failure) and then fail on their own send or receive.
     */
    public static DatagramSocket getInstance(){
        if(clientSocket == null) {
            try {
                clientSocket = new DatagramSocket();
            } catch (SocketException e) {

                log.error("No se puede usar el socket", e.getCause());
            }

        }else{
            if(clientSocket.isClosed()){
                try {
                    clientSocket = new DatagramSocket();
                } catch (SocketException e) {

                    log.error("No se puede usar el socket", e.getCause());
                }
            }

        }
        return  clientSocket;
    }



    /**
     * Sends an info request to one device, then returns every reply collected until no packet
     * arrives within TIMEOUT_WAIT_RESPONSE. An empty list means no device answered.
     */
    public ArrayList<Paquete> sendReqInfo(Device dev) throws IOException{

       sendReqInfo_aux(dev);
       return receiveReqInfo(Constant.TIMEOUT_WAIT_RESPONSE);
    }

    /**
     * The request is SIZE_REQ_INFO bytes with only the version and message code set; any further
     * bytes stay zero.
     */
    private void sendReqInfo_aux(Device device) throws IOException {

        Device d = device;

        byte[] bytes = new byte[Constant.SIZE_REQ_INFO];
        bytes[0] = Constant.PROTO_VERSION;
        bytes[1] = Constant.REQ_INFO_MSG_CODE;

        DatagramPacket sendPacket = new DatagramPacket(
                bytes, bytes.length, d.getInetip(), d.getPuerto());

        getInstance().send(sendPacket);


    }

    /**
     * Broadcast variant: replies from any number of devices on that network are gathered, using
     * the TIMEOUT_BROADCAST wait instead.
     */
    public ArrayList<Paquete> sendReqInfo(Interface red) throws IOException{

        sendReqInfo_aux(red);
        return receiveReqInfo(Constant.TIMEOUT_BROADCAST);

    }


    /**
     * Builds a throwaway Device only to turn the interface's broadcast address and the fixed
     * Constant.PORT into the packet destination.
     */
    private void sendReqInfo_aux(Interface tarjetaRed) throws IOException {

        Device d = new Device();
        String broadcast = tarjetaRed.getBroadcast();


        d.setIp(broadcast);
        d.setPuerto(Constant.PORT);


        byte[] bytes = new byte[Constant.SIZE_REQ_INFO];
        bytes[0] = Constant.PROTO_VERSION;
        bytes[1] = Constant.REQ_INFO_MSG_CODE;

        DatagramPacket sendPacket = new DatagramPacket(
                bytes, bytes.length, d.getInetip(), d.getPuerto());

        getInstance().send(sendPacket);


    }

    /**
     * Receives replies in a loop until one receive times out. The timeout applies to each receive
     * separately, so the total wait grows with the number of replies. Each reply becomes a Paquete
     * holding the sender's address and port and a Datagrama, decoded as VersionInfo or, for any
     * other message code, as AckOrError. Any other IOException propagates and discards the replies
     * gathered so far.
     */
    public ArrayList <Paquete> receiveReqInfo(int timeout_customized) throws SocketException, IOException{

        byte[] rcv_b = new byte[Constant.MAXSIZE_VERSIONINFO];

        Boolean stop = true;

        ArrayList <Paquete> lista = new ArrayList <Paquete>();

        while(stop){

            try{

                DatagramPacket receivePacket = new DatagramPacket(rcv_b, rcv_b.length);

                // Set before every receive because other methods change the timeout on the same
                // shared socket.
                getInstance().setSoTimeout(timeout_customized);

                getInstance().receive(receivePacket);

                // getData returns the same buffer given to the packet, so rcv_b keeps its full
                // length rather than the length actually received.
                rcv_b = receivePacket.getData();


                //Temporal para recepcionar
                Datagrama cdat = new Datagrama();
                // The sender's address and port become the reply's Device, which is what tells
                // broadcast replies from different devices apart.
                Device d = new Device();

                d.setIp(receivePacket.getAddress().getHostAddress());
                d.setPuerto(receivePacket.getPort());

                cdat.setProto_version(rcv_b[0]);
                cdat.setMsg_code(rcv_b[1]);


                // VersionInfo is assumed first and replaced below when the message code turns out
                // to be something else.
                cdat.setUnion(new VersionInfo());//Temporal para VersionInfo({@link VersionInfo}
                VersionInfo vinfo = (VersionInfo)cdat.getUnion();



                // Layout as read here, assuming SIZE_MACHINE_ID is the 256 the loop below adds:
                // byte 0 version, byte 1 code, bytes 2 to 257 machine id, byte 258 status, then
                // partition entries from byte 259.
                if(cdat.getMsg_code() == Constant.VERSIONINFO_MSG_CODE){
                    int start = 2;

                    byte[] machine_id = new byte[Constant.SIZE_MACHINE_ID];

                    //Recorremos 256 bytes, que es lo que ocupa machine_id
                    for(int j =start ; j < Constant.SIZE_MACHINE_ID+start; j++){
                        machine_id[j-start] = rcv_b[j];
                    }

                    vinfo.setMachine_id(machine_id);

                    vinfo.setStatus(rcv_b[start+Constant.SIZE_MACHINE_ID]);

                    // start becomes 3 here, and the loop's extra 256 puts the first entry at byte
                    // 259, just after the status byte.
                    start += 1;//+1 por el tipo status

                    ArrayList <Partitions> part = new ArrayList <Partitions>();

                    // Each pass reads a name and advances start by its size, then the loop step of
                    // 32 skips the version. With 25-byte names an entry therefore spans 57 bytes:
                    // entries start at 259, 316, 373 and so on up to the end of the receive
                    // buffer.
                    for(start =  start +256; start < rcv_b.length; start += 32){//+=32 Son el tamaño de cada partición, recorremos rep_informacion por particiones

                        Partitions pp = new Partitions();

                        byte[] obj = new byte[Constant.SIZE_PARTITION_NAME];

                        //25 bytes recorridos sobre el nombre
                        for(int j = start; j < (start+Constant.SIZE_PARTITION_NAME);j++){
                            obj[j-start] = rcv_b[j];
                        }
                        pp.setName(obj);

                        start += Constant.SIZE_PARTITION_NAME;//Sumamos 25 a lo  recorrido por rep_informacion

                        obj = new byte[Constant.SIZE_PARTITION_VERSION];

                        //32 bytes recorridos sobre la version
                        for(int j = start; j < (start+Constant.SIZE_PARTITION_VERSION); j++){
                            obj[j-start] = rcv_b[j];
                        }

                        pp.setVersion(obj);

                        // The version of a partition named User is copied onto the VersionInfo, so
                        // callers can tell the machine type without scanning the partition list.
                        if(pp.get_Name().equals("User")){//Aprobecho para extraer la versión de la partición User para reconocer el tipo de máquina al que pertenece.
                            vinfo.setUserParitionName(pp.get_Version());
                        }

                        part.add(pp);//Añadimos partición

                    }


                    vinfo.setPartitions(part);//Guardamos particiones


                }else if(cdat.getMsg_code() != Constant.VERSIONINFO_MSG_CODE){

                    AckOrError a_e = new AckOrError();

                    a_e.setError_code(rcv_b[2]);

                    cdat.setUnion(a_e);
                }

                Paquete pkg = new Paquete();

                pkg.setCdg(cdat);
                pkg.setDevice(d);

                lista.add(pkg);
            }catch(SocketTimeoutException ste){

                stop = false;
            }



        }

        return lista;

    }


    /**
     * Wraps a single packet in a list so one encoding path serves both cases.
     */
    public void sendRequest(Paquete p) throws SocketException, IOException, IncorrectUnionException{

        ArrayList <Paquete> nodos = new ArrayList <Paquete>();
        nodos.add(p);

        sendRequest(nodos);

    }

    /**
     * Encodes and sends each packet in list order to its own device, without waiting for replies.
     * The first packet whose union is neither Reboot nor SetPasswd throws IncorrectUnionException:
     * earlier packets have already been sent and later ones are never sent.
     */
    public void sendRequest(ArrayList <Paquete> nodos) throws SocketException, IOException, IncorrectUnionException{



        for(int i = 0; i < nodos.size();i++){



            Device d = nodos.get(i).getDevice();
            Datagrama cd = nodos.get(i).getCdg();

            if(cd.getUnion() instanceof Reboot){

                Reboot rb = (Reboot) cd.getUnion();
                // Only the three known modes are copied; any other value goes out as 0.
                byte mode = 0;

                if(rb.getMode() == Constant.REBOOT_MODE_PRODUCTION){
                    mode = Constant.REBOOT_MODE_PRODUCTION;
                }else if(rb.getMode() == Constant.REBOOT_MODE_UPDATE){
                    mode = Constant.REBOOT_MODE_UPDATE;
                }else if(rb.getMode() == Constant.REBOOT_MODE_ASIS){
                    mode = Constant.REBOOT_MODE_ASIS;
                }

                byte[] bytes = new byte[Constant.SIZE_REBOOT];
                bytes[0] = Constant.PROTO_VERSION;
                bytes[1] = Constant.REBOOT_MSG_CODE;
                bytes[2] = mode;

                DatagramPacket sendPacket = new DatagramPacket(
                        bytes, bytes.length, d.getInetip(), d.getPuerto());

                getInstance().send(sendPacket);
            }
            else if(cd.getUnion() instanceof SetPasswd){

                SetPasswd sp = (SetPasswd) cd.getUnion();

                byte[] bytes = new byte[18];//(proto_version + mgs_code + 16bytes md5)
                bytes[0] = Constant.PROTO_VERSION;
                bytes[1] = Constant.SET_PASSWD_MSG_CODE;
                // arraycopy throws if getMd5 holds fewer than MD5_SIZE bytes.
                System.arraycopy(sp.getMd5(), 0, bytes, 2, Constant.MD5_SIZE);

                DatagramPacket sendPacket = new DatagramPacket(
                        bytes, bytes.length, d.getInetip(), d.getPuerto());

                getInstance().send(sendPacket);

            }
            else{
                throw new IncorrectUnionException(Reboot.class.toString());
            }


        }

    }


    /**
     * Waits once, for up to TIMEOUT_WAIT_RESPONSE, for a reply to a reboot, password or update
     * command. A timeout is logged, not thrown. A timeout, a protocol version mismatch or an
     * unknown message code all return a Datagrama with nothing set, so callers must check its
     * union before use.
     */
    public Datagrama receiveRequestUDP() throws SocketException, IOException{

        // Sized for the largest of these replies; receive truncates any longer datagram to this
        // length.
        byte[] rcv_b = new byte[Constant.ACK_OR_ERROR_OR_SEMILLA_SIZE];
        Datagrama cdat = new Datagrama();

        log.debug("Receive Reboot/Update_Part: Esperando para obtener la respuesta....");


        try{

            DatagramPacket receivePacket = new DatagramPacket(rcv_b, rcv_b.length);

            getInstance().setSoTimeout(Constant.TIMEOUT_WAIT_RESPONSE);

            getInstance().receive(receivePacket);

            rcv_b = receivePacket.getData();


            if(rcv_b[0] == Constant.PROTO_VERSION){

                switch(rcv_b[1]){
                    // ACK falls through to ERROR because both carry a status code in byte 2 and
                    // are stored the same way.
                    case Constant.ACK_MSG_CODE:

                    case Constant.ERROR_MSG_CODE:

                        AckOrError a_e= new AckOrError();

                        cdat.setProto_version(rcv_b[0]);
                        cdat.setMsg_code(rcv_b[1]);
                        a_e.setError_code(rcv_b[2]);

                        cdat.setUnion(a_e);

                        break;
                    // A password-seed reply carries SEMILLA_SIZE seed bytes starting at byte 2.
                    case Constant.GET_PASSWD_MSG_CODE:

                        GetPasswd gp = new GetPasswd();

                        cdat.setProto_version(rcv_b[0]);
                        cdat.setMsg_code(rcv_b[1]);

                        byte[] sem = new byte[Constant.SEMILLA_SIZE];

                        //Semilla recorre del 0+2 al 3+2
                        System.arraycopy(rcv_b, 2, sem, 0, Constant.SEMILLA_SIZE);

                        gp.setSemilla(sem);
                        cdat.setUnion(gp);
                        break;

                }
            }

        } catch(SocketTimeoutException ste) {

            log.error("\n\nTimeout of " + Constant.TIMEOUT_WAIT_RESPONSE / 1000 + " seconds : Packet assumed lost recepcion RequestUDP", ste.getCause());
        }

        return cdat;
    }

 
    /**
     * Single-packet convenience wrapper.
     */
    public void sendUpdatePartition(Paquete nodo) throws IOException, IncorrectUnionException{
        ArrayList <Paquete> lis = new ArrayList <Paquete>();
        lis.add(nodo);

        sendUpdatePartition(lis);

    }

    public void sendUpdatePartition(ArrayList <Paquete> nodos) throws IOException, IncorrectUnionException{
        sendUpdatePartition_aux( nodos);
    }

    /**
     * Each packet must carry an UpdatePartition; otherwise IncorrectUnionException stops the loop
     * after earlier packets were already sent. With the field sizes in the comments below, the
     * layout is: version at 0, code at 1, name 2 to 26, version 27 to 58, format 59, size 60 to
     * 63, CRC32 64 to 67. Any remaining bytes of SIZE_UPDATE stay zero.
     */
    private void sendUpdatePartition_aux(ArrayList <Paquete> nodos) throws IOException, IncorrectUnionException{


        for(int i = 0; i < nodos.size(); i++){
            Device d = nodos.get(i).getDevice();
            Datagrama cd = nodos.get(i).getCdg();

            if(cd.getUnion() instanceof UpdatePartition){
                UpdatePartition up = (UpdatePartition) cd.getUnion();

                byte[] bytes = new byte[Constant.SIZE_UPDATE];

                bytes[0] = Constant.PROTO_VERSION;
                bytes[1] = Constant.UPDATE_PARTITION_MSG_CODE;

                int pos = 0;
                int act = 2;
                int st = act;

                //Name (25 bytes)
                while(act < st+Constant.SIZE_PARTITION_NAME){

                    // Names shorter than the field leave the rest zero; longer names are cut at
                    // the field size.
                    if(pos < up.getName().length){
                        bytes[act] = up.getName()[pos];
                    }
                    act++;
                    pos++;
                }

                //Version (32 bytes)
                pos = 0;
                st = act;
                while(act < st+Constant.SIZE_PARTITION_VERSION){

                    // Same padding and truncation as the name.
                    if(pos < up.getVersion().length){
                        bytes[act] = up.getVersion()[pos];
                    }
                    act++;
                    pos++;
                }

                //Format (+1byte)
                bytes[act] = up.getFormat();
                act++;

                pos = 0;
                st = act;

                //Size (+4bytes)
                while(act < st+Constant.SIZE_PARTITION_SIZE){
                    // Size and CRC are copied without a length check, so getSize and getCrc32Byte
                    // must each hold at least the field size or the index throws.
                    bytes[act] = up.getSize()[pos];
                    act++;
                    pos++;
                }

                //Crc32(+4bytes)
                pos = 0;
                st = act;
                while(act < st+Constant.SIZE_PARTITION_CRC32){
                    bytes[act] = up.getCrc32Byte()[pos];
                    act++;
                    pos++;
                }

                DatagramPacket sendPacket = new DatagramPacket(
                        bytes, bytes.length, d.getInetip(), d.getPuerto());

                getInstance().send(sendPacket);


            }else{

                throw new IncorrectUnionException(UpdatePartition.class.toString());
            }

        }
    }
    
    
    /**
     * Pushes a whole file to the device over TCP, then reads a one-byte answer on a second
     * connection to the same address and port. The file is read fully into memory, with its length
     * cast to int. ObjectOutputStream writes its stream header before the raw bytes, and
     * ObjectInputStream expects such a header from the device before the answer byte. If the file
     * is missing, only the stream is closed and the method still opens the answer connection.
     */
    private byte sendFileUpdate( String ruta, Device dev)  throws IOException {
        ObjectOutputStream oos = null;
        Socket socket = null;
        try {
            socket = new Socket(dev.getInetip(), dev.getPuerto());
            oos = new ObjectOutputStream(socket.getOutputStream());

            File fileUpdate = new File(ruta);

            int tamaño = (int) fileUpdate.length();

            //Preparamos un array de bytes para almacenar el contenido del fichero
            byte contenidoFichero[] = new byte[tamaño];

            //Cargamos el fihero en un flujo de entrada de ficheros y lo colocamos en un flujo de entrada de bytes

            FileInputStream fis = new FileInputStream(fileUpdate);

            BufferedInputStream bufferedInput = new BufferedInputStream(fis);

            //Se vuelca el contenido del fichero en el array de bytes
            bufferedInput.read(contenidoFichero);

            //Cerramos el flujo de entrada
            bufferedInput.close();
            fis.close();

            oos.write(contenidoFichero);
            oos.close();
            socket.close();

        }catch(FileNotFoundException fnfe){

            if(oos != null){
                oos.close();
            }
        }




        byte[] respuesta = new byte[1];

        socket = new Socket(dev.getInetip(), dev.getPuerto());
        // If no answer arrives within TIMEOUT_WAIT_RESPONSE, readFully surfaces it as a
        // SocketTimeoutException.
        socket.setSoTimeout(Constant.TIMEOUT_WAIT_RESPONSE);

        ObjectInputStream ois = new ObjectInputStream(socket.getInputStream());

        ois.readFully(respuesta);

        ois.close();

        socket.close();

        return respuesta[0];

    }

}
