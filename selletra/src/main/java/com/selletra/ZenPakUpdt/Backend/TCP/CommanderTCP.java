/*
 * Sends one byte range of an update stream to a device over TCP and returns the device's one-byte
 * reply. EnviarPorTCP opens the socket and streams data in BUFFER_SIZE chunks. After each chunk it
 * publishes the chunk index as the "bytes" property for progress listeners. A ControlTimeOutTCP
 * watchdog thread receives the socket and the chunk index. When that thread fires a property
 * change carrying Boolean true, propertyChange closes the shared socket from the watchdog thread,
 * which makes the blocked write or read in EnviarPorTCP fail with an exception.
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

public class CommanderTCP implements PropertyChangeListener
{
    private static Logger log = Logger.getLogger(CommanderTCP.class);
    private ControlTimeOutTCP controlTimeOut; 
    private Socket socket;
    private BufferedInputStream bis;
    private BufferedOutputStream bos;

    public CommanderTCP()
    {
        socket = null;
        bis = null;
        bos = null;
    }
    
    /**
     * Sends stream bytes from offset start up to finish, then blocks for the reply; it returns the
     * first byte read, or -1 if the connection closed before any byte arrived. Socket timeouts and
     * watchdog closes surface as exceptions.
     */
    public byte EnviarPorTCP(Device dev, BufferedInputStream stream, int start, int finish) throws SocketTimeoutException, IOException, InterruptedException
    {
        try
        {
            Thread.sleep(500);
        }catch(Exception ignored){}
        
        int tamano = finish - start;        
        
        byte[] respuesta = new byte[1];
        respuesta[0] = -1;
        
        socket = new Socket(dev.getInetip(), dev.getPuerto());
        socket.setSoTimeout(Constant.TIMEOUT_SOCKET);
        socket.setKeepAlive(true);
        bis = new BufferedInputStream(socket.getInputStream());
        bos = new BufferedOutputStream(socket.getOutputStream());
        controlTimeOut = new ControlTimeOutTCP(socket, 0);//bytes leidos: cero, aun no se ha enviado nada
        controlTimeOut.addPropertyChangeListener(this);
        controlTimeOut.start();
        
        // Rewinds to the stream's mark so offset start is counted from there; if no mark is set,
        // reset throws, the error is ignored and skipping starts from the current position.
        try {stream.reset();} catch (IOException e) {}
        stream.skip(start); 
        int pos = 0;
        int div = Constant.BUFFER_SIZE;
        byte[] tmp = new byte[div];
        

        while(pos < tamano)
        {
            // Reports progress as a chunk index, not a byte count; at pos 102400 that is 2.
            controlTimeOut.setBytesEscritos(pos / div);//el modulo controlara que no se haya pasado del tiempo permitido entre lecturas          
            // Caps the last chunk: for tamano 120000 the lengths are 51200, 51200 and 17600.
            int len = ((div + pos)>tamano ? tamano - pos : div);
            
            // readNBytes keeps reading until len bytes are in tmp, or the stream ends.
            stream.readNBytes(tmp, 0, len);
            bos.write(tmp, 0, len);

            // Fired before pos advances, so listeners see 0, 1, 2 … one per chunk sent.
            setBytes(pos / div);   
            pos += div;
            // After the increment pos / div is the number of chunks sent so far, so the pause
            // happens after chunks 20, 40, and so on.
            if (!Constant.isWindows7 && ((pos / div) % Constant.NUM_EACH_LOOP_WAIT == 0))
                Thread.sleep(Constant.MS_EACH_LOOP_WAIT);
        }

        bos.flush();
        // Final index, e.g. 102400 / 51200 = 2 after events 0 and 1, so the progress bar reaches
        // its end.
        setBytes(tamano/div);   //Para que termine la barra de progreso  
        controlTimeOut.setTerminadoEnviar(true);
        log.info("Esperando la respuesta tras el envio del fichero de actualización");
        int n;
		do 
		{
			// Blocks until at least one byte arrives; a socket timeout ends the loop with an
			// exception, and a connection closed without a reply leaves -1 as the answer.
			n = bis.read(respuesta);
			log.info("Esperando: " + respuesta[0] + " - Bytes leidos: " + n);
		} while (n == 0); 
        
        log.info("Espera acabada");
        
        // Closes the source stream, both socket streams and the socket in that order once the
        // reply has been read.
        if(stream != null)
        {
            stream.close();
        }
        if(bos!=null)
        {
            bos.close();
        }

        if(bis!=null)
        {
            bis.close();
        }

        if(socket!=null)
        {
            socket.close();
        }
        
        return  respuesta[0];
    }
    
    /**
     * Only a Boolean true sent by a ControlTimeOutTCP closes the socket; every other event is just
     * logged.
     */
    public void propertyChange(PropertyChangeEvent pce)
    {
        log.info("propertyChange Source:" + pce.getSource().getClass());
        if( (pce.getSource() instanceof ControlTimeOutTCP) && (pce.getNewValue() instanceof Boolean) && (boolean) pce.getNewValue())
        {
            try
            {
                socket.close();
            } catch (IOException ex)
            {
                log.error("Timeout Envio TCP",ex.getCause());
            }
        }
    }
    // bytes
    public static final String PROP_BYTES = "bytes";
    
    /**
     * Last chunk index published; it is the old value of the next event.
     */
    private Object bytes;
    
    /**
     * PropertyChangeSupport sends no event when the old and new values are equal and non-null, so
     * repeating an index reaches no listener.
     */
    public void setBytes(Object bytes) 
    {
        Object oldBytes = this.bytes;
        this.bytes = bytes;
        propertyChangeSupport.firePropertyChange(PROP_BYTES, oldBytes, bytes);
    }
    
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    
    public void addPropertyChangeListener(PropertyChangeListener listener) 
    {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener) 
    {
        propertyChangeSupport.removePropertyChangeListener(listener);
    } 
}
