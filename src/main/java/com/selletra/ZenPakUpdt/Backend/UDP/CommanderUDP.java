package com.selletra.ZenPakUpdt.Backend.UDP;

import com.selletra.ZenPakUpdt.Backend.Datagram.Datagrama;
import com.selletra.ZenPakUpdt.Backend.Datagram.Reboot;
import com.selletra.ZenPakUpdt.Backend.Datagram.SetPasswd;
import com.selletra.ZenPakUpdt.Backend.Datagram.VersionInfo;
import com.selletra.ZenPakUpdt.Backend.Exception.IncorrectUnionException;
import com.selletra.ZenPakUpdt.Backend.Logic.Constant;
import com.selletra.ZenPakUpdt.Backend.Logic.Device;
import com.selletra.ZenPakUpdt.Backend.Logic.Interface;
import com.selletra.ZenPakUpdt.Backend.Logic.Paquete;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

///////////////////////////////
//				///////////
// Comunicación mediante UDP //
//				///////////
///////////////////////////////

/**
 * Permite facilitar el modo de funcionamiento del envió de datagramas en modo UDP. Solo el modo
 * UniCasteo realiza envíos.
 *
 * @see UnicastMode
 *
 */
public class CommanderUDP {
    /**
     * Shared by every request on this instance. Each call that sets a union overwrites it, and the
     * Paquete built in reboot or setPasswd holds this same object.
     */
    private Datagrama datagrama;
    private UnicastMode unicastMode;
    /**
     * Only the int constructor changes the default. Any other mode makes every request method send
     * nothing and return null where it returns a value.
     */
    private Integer send_type=Constant.SEND_UNICAST;
    private final Logger log = Logger.getLogger(CommanderUDP.class);

    /**
     * @param sendType El tipo de envío a manejar, unicasteo o multicasteo
     */
    public CommanderUDP(int sendType){
        datagrama=new Datagrama();
        // An unknown type becomes -1, which disables all requests.
        if (sendType==Constant.SEND_UNICAST) send_type=Constant.SEND_UNICAST;
        else if (sendType==Constant.SEND_MULTICAST) send_type=Constant.SEND_MULTICAST;
        else send_type=-1;
    }

    /**
     * @param datagrama El datagrama a gestionar por el commander UDP
     */
    public CommanderUDP(Datagrama datagrama){
        // A null datagram makes reboot, setPasswd and the broadcast getInfo throw
        // NullPointerException.
        this.datagrama = datagrama;
    }

    /**
     * Genera un nuevo datagrama 
     */
    public CommanderUDP(){
        datagrama=new Datagrama();
    }

    public Datagrama getDatagrama(){
        return datagrama;
    }

    public void setDatagrama(Datagrama datagrama){
        this.datagrama=datagrama;
    }

    public Integer getSend_type(){
        return send_type;
    }

    public void setSend_type(Integer send_type){
        this.send_type=send_type;
    }

    /**
     * Envía la petición de reinicio al dispositivo del paquete
     *
     * @param pkg El paquete con el dispositivo destino
     * @param modo El modo de reinicio
     * @throws SocketException
     * @throws IOException
     * @throws com.selletra.ZenPakUpdt.Backend.Exception.IncorrectUnionException
     */
    public void reboot(Paquete pkg, int modo) throws SocketException, IOException, IncorrectUnionException{
        log.debug("Send UDP Reboot...");
        //Creamos el reboot
        Reboot rb=new Reboot();
        rb.setMode(modo);
        datagrama.setUnion(rb);

		//Generamos el paquete;
        Paquete pk=new Paquete();
        pk.setDevice(pkg.getDevice());
        pk.setCdg(datagrama);

        if (send_type==Constant.SEND_UNICAST){
            // A fresh UnicastMode per call, so no state carries over between requests.
            unicastMode=new UnicastMode();
            unicastMode.sendRequest(pk);
        }
    }

    public void setPasswd(Paquete pkg, byte[] md5) throws SocketException, IOException, IncorrectUnionException{
        log.debug("Send Set Passwd...");
        SetPasswd sp=new SetPasswd();
        sp.setMd5(md5);
        datagrama.setUnion(sp);

		//Generamos el paquete;
        Paquete pk=new Paquete();
        pk.setDevice(pkg.getDevice());
        pk.setCdg(datagrama);

        if (send_type==Constant.SEND_UNICAST){
            unicastMode=new UnicastMode();
            unicastMode.sendRequest(pk);
        }
    }

    /**
     * Petición GetInfo a un dispositivo
     *
     * @param dev El dispositivo a consultar
     * @return Los paquetes recibidos, o null si el modo no es unicasteo
     * @throws IOException
     */
    public ArrayList<Paquete> getInfo(Device dev) throws IOException{
        // Unlike the broadcast variant, this one leaves the shared datagram as it is.
        if (send_type==Constant.SEND_UNICAST){
            unicastMode=new UnicastMode();
            log.debug("Send UDP GetInfo '"+dev.getIp()+"'...");
            ArrayList<Paquete> list = unicastMode.sendReqInfo(dev);
            log.debug("Requested UDP GetInfo");
            return list;
        }
        return null;
    }

    /**
     * Petición GetInfo por broadcast sobre una interfaz
     *
     * @param tarjetaRed La interfaz por la que se envía
     * @return Los paquetes recibidos, o null si el modo no es unicasteo
     * @throws IOException
     */
    public ArrayList<Paquete> getInfo(Interface tarjetaRed) throws IOException{
        // The union is replaced before the mode is checked, so even a non-unicast instance has its
        // datagram changed.
        datagrama.setUnion(new VersionInfo());
        if (send_type==Constant.SEND_UNICAST){
            unicastMode=new UnicastMode();
            log.debug("Send UDP GetInfo Broadcast...");
            ArrayList<Paquete> list = unicastMode.sendReqInfo(tarjetaRed);
            return list;
        }
        return null;
    }

    /**
     * Envía la petición de actualización de partición
     *
     * @param pkg El paquete con el dispositivo y el datagrama UpdatePartition
     * @throws IOException
     * @throws IncorrectUnionException
     */
    public void update(Paquete pkg) throws IOException, IncorrectUnionException{
        // The caller's package is sent as given; the shared datagram is not used.
        if (send_type==Constant.SEND_UNICAST){
            unicastMode=new UnicastMode();
            log.debug("Send UDP Update Partition...");
            unicastMode.sendUpdatePartition(pkg);
        }
    }

    /**
     *
     * @return Retorna el datagrama obtenido
     * @throws SocketException
     * @throws IOException
     */
    public Datagrama getRequest() throws SocketException, IOException{
        if (send_type==Constant.SEND_UNICAST){
            unicastMode=new UnicastMode();
            log.debug("Request UDP Reboot/Update_Part ...");
            return unicastMode.receiveRequestUDP();
        }
        return null;
    }
}
