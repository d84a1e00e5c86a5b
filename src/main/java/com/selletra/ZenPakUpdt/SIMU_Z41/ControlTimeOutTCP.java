package com.selletra.ZenPakUpdt.SIMU_Z41;

import java.io.IOException;
import java.net.Socket;
import java.util.logging.Level;

import org.apache.log4j.Logger;

/**
 * Watchdog that checks progress once per second until the socket is closed or it is interrupted.
 */
public class ControlTimeOutTCP extends Thread {

    /*Instancia para escribir todos los eventos en un LOG*/
    private final Logger log = Logger.getLogger(ControlTimeOutTCP.class);
    Socket socket;
    /**
     * Written by the sender thread, read by this one.
     */
    volatile int bytesEscritos;
    /**
     * Starts at 0, so if the first block counter is still 0 after one second, the socket is
     * closed.
     */
    int anterior;

    public ControlTimeOutTCP(Socket s, int i) {
        socket = s;
        bytesEscritos = i;
        System.out.println("Creo el hilo");
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try {
                sleep(1000);
                System.out.println("Vuelvo a probar el socket, i = " + bytesEscritos);
                // Progress is counted in 1024-byte blocks, so a single block that takes longer
                // than one second triggers a close.
                if (anterior == bytesEscritos) {
                    log.info("Se ha excedido el tiempo de espera () sin poder escribir ningún dato");
                    try {
                        // Closing makes any blocked write or read on the sending side fail with an
                        // exception.
                        socket.close();
                    } catch (IOException ex) {
                        java.util.logging.Logger.getLogger(ControlTimeOutTCP.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                anterior = bytesEscritos;
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    public void setBytesEscritos(int i) {
        bytesEscritos = i;
    }
}
