/*
 * Watchdog thread that, every TIMEOUT_SOCKET milliseconds, compares the sender's progress counter
 * with the value seen at the previous check. If it has not moved and sending is not finished, it
 * sets timeout to true, notifying listeners, and ends. The sender reports progress through
 * setBytesEscritos and ends monitoring through setTerminadoEnviar; both fields are volatile so
 * this thread sees those writes.
 */
package com.selletra.ZenPakUpdt.Backend.TCP;

import com.selletra.ZenPakUpdt.Backend.Logic.Constant;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.Socket;

import org.apache.log4j.Logger;

public class ControlTimeOutTCP extends Thread {

    private final Logger log = Logger.getLogger(ControlTimeOutTCP.class);

    Socket socket;
    volatile int bytesEscritos;
    /**
     * Starts at 0, like the counter when built with 0, so if the counter is still 0 after the
     * first period the first check reports a timeout.
     */
    int anterior;

    public Boolean getTimeout() {
        return timeout;
    }

    /**
     * Fires only when the value changes, so going from null to true notifies once.
     */
    public void setTimeout(Boolean timeout) {
        Boolean oldTimeout = this.timeout;
        this.timeout = timeout;
        propertyChangeSupport.firePropertyChange(PROP_TIMEOUT, oldTimeout, timeout);
    }
    private Boolean timeout;
    public static final String PROP_TIMEOUT = "timeout";

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    private volatile Boolean terminadoEnviar = false;

    public ControlTimeOutTCP(Socket s, int i) {
        socket = s;
        bytesEscritos = i;
    }

    @Override
    public void run() {

        Boolean sigue = true;
        while (sigue && !terminadoEnviar) {
            try {

                sleep(Constant.TIMEOUT_SOCKET);
                
                // Rechecked after the sleep so a send that finished during it is not reported.
                if(!terminadoEnviar){
                    if (anterior == bytesEscritos) {
                        setTimeout(true);
                        log.info("Se ha excedido el tiempo de espera (" + (Constant.TIMEOUT_SOCKET / 1000) + " seg.) sin poder escribir ning\u00fan dato");
                        sigue = false;
                    }
                    anterior = bytesEscritos;
                }
                
            } catch (InterruptedException ex) {
                // An interruption is printed and the loop keeps going.
                ex.printStackTrace();
            }
        }
    }

    public void setBytesEscritos(int i) {
        bytesEscritos = i;
    }

    public void setTerminadoEnviar(Boolean terminadoEnviar){
        this.terminadoEnviar = terminadoEnviar;
    }
}
