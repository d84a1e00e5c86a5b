/*
 * Streams a byte array to a device over a fresh TCP connection in fixed-size chunks, then waits
 * for a single reply byte and returns it. Each call starts a ControlTimeOutTCP watchdog and feeds
 * it the current chunk index. When the watchdog reports a timeout through a property change,
 * propertyChange closes the socket, making the blocked write or read in EnviarPorTCP fail with an
 * exception. The socket and streams are instance fields shared by the sending thread and that
 * callback. Progress is republished to this class's own listeners as the "bytes" property.
 */
package com.selletra.ZenPakUpdt.Backend.TCP;

import com.selletra.ZenPakUpdt.Backend.Logic.Constant;
import com.selletra.ZenPakUpdt.Backend.Logic.Device;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.log4j.Logger;

public class CommanderTCP implements PropertyChangeListener{
    private static Logger log = Logger.getLogger(CommanderTCP.class);
    private ControlTimeOutTCP controlTimeOut;
    
    private Socket socket = null;
    private BufferedInputStream bis = null;
    private BufferedOutputStream bos = null;
    
    
    /**
     * With a chunk size of 1024 and a 2500-byte array, the loop writes chunks 0 and 1 (bytes 0 to
     * 2047), then the tail write sends the remaining 452 bytes from offset 2048.
     */
    public byte EnviarPorTCP(Device dev, byte[] contenidoFichero) throws SocketTimeoutException, IOException,InterruptedException {
        try{
            Thread.sleep(500);
        }catch(Exception e){}
        byte[] respuesta = new byte[1];
        // 0xFF is what the method returns if the stream ends before any reply byte arrives.
        respuesta[0] = (byte)0xFF;
        
        socket = new Socket(dev.getInetip(), dev.getPuerto());
        // The socket timeout bounds only the reply read; stalled writes are caught by the watchdog
        // instead.
        socket.setSoTimeout(Constant.TIMEOUT_SOCKET);
        socket.setKeepAlive(true);
        bis = new BufferedInputStream(socket.getInputStream());
        bos = new BufferedOutputStream(socket.getOutputStream());
        int i = 0;
        
        controlTimeOut = new ControlTimeOutTCP(socket,i);
        controlTimeOut.addPropertyChangeListener(this);
        controlTimeOut.start();


        // Integer division counts only full chunks; the remainder goes in the tail write below.
        for (i = 0; i < contenidoFichero.length/Constant.BUFFER_SIZE; i++) {

            // The index is recorded before the write, so a write that blocks for a whole watchdog
            // period leaves the counter unchanged and triggers the timeout.
            controlTimeOut.setBytesEscritos(i);
            bos.write(contenidoFichero, i * Constant.BUFFER_SIZE, Constant.BUFFER_SIZE);
            setBytes(i);
            // Pauses every NUM_EACH_LOOP_WAIT chunks, starting with chunk 0 since 0 modulo
            // anything is 0, unless the isWindows7 flag is set.
            if(!Constant.isWindows7 && i%Constant.NUM_EACH_LOOP_WAIT==0){
                Thread.sleep(Constant.MS_EACH_LOOP_WAIT);
            }

        }
        // The expression reduces to the array length, so this logs "length / length".
        log.info(((i*Constant.BUFFER_SIZE)+(contenidoFichero.length-(i*Constant.BUFFER_SIZE))+" / "+ contenidoFichero.length));

        // Writes zero bytes when the length is an exact multiple of the chunk size.
        bos.write(contenidoFichero, i * Constant.BUFFER_SIZE, contenidoFichero.length - (i * Constant.BUFFER_SIZE));
        bos.flush();
        
        setBytes(i);
        // Stops the watchdog from reporting a timeout while the method waits for the reply.
        controlTimeOut.setTerminadoEnviar(true);
        log.info("Esperando la respuesta tras el envio del fichero de actualizaci\u00f3n");
        //Recibe la respuesta de ACK
        int bytesRead;
         do{

             // Blocks up to TIMEOUT_SOCKET per read; a read returning -1 at end of stream leaves
             // the loop with 0xFF as the answer.
             bytesRead = bis.read(respuesta);
             log.info("Esperando: " + respuesta[0] + " - Bytes leidos: " + bytesRead);

         }while(bytesRead == 0);
        
        log.info("Espera acabada");
         
        if(bos != null)
            bos.close();
        if(bis != null)
            bis.close();
        if(socket != null)
            socket.close();
        
        return respuesta[0];
    }  

    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        log.info("propertyChange Source:"+pce.getSource().getClass());

        // Acts only on a true Boolean from the watchdog; closing the socket from the watchdog
        // thread unblocks the sender.
        if (pce.getSource() instanceof ControlTimeOutTCP && pce.getNewValue() instanceof Boolean && (Boolean)pce.getNewValue()) {
            try {
                socket.close();
            } catch (IOException ex) {
                log.error("Timeout Envio TCP", ex.getCause());

            }
            
        }
    }
    public static final String PROP_BYTES = "bytes";
    private Object bytes;

    /**
     * PropertyChangeSupport skips the event when old and new values are equal and non-null, so
     * listeners see each index once.
     */
    public void setBytes(Object bytes) {
        Object oldBytes = this.bytes;
        this.bytes = bytes;
        propertyChangeSupport.firePropertyChange(PROP_BYTES, oldBytes, bytes);
    }
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }


}
