package com.selletra.ZenPakUpdt.Backend.UDP;

import com.selletra.ZenPakUpdt.Backend.Logic.DeviceWithPackage;
import com.selletra.ZenPakUpdt.Backend.Logic.Paquete;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hilo encargado de solicitar la información GetInfo de un equipo
 */
public class UnicastDiscoverThread extends Thread {

    private final CommanderUDP com;
    private final DeviceWithPackage dev;

    /**
     *
     * Hilo encargado de solicitar la información GetInfo de un equipo.
     *
     * @param com El comador UDP que enviara las peticiones
     * @param dev El {@link DeviceWithPackage} al que solicitamos la información
     */
    public UnicastDiscoverThread(CommanderUDP com, DeviceWithPackage dev) {
        this.com = com;
        this.dev = dev;
    }

    /**
     * Realiza la petición de GetInfo
     */
    @Override
    public void run() {
        try {
            ArrayList<Paquete> pkg1list = com.getInfo(dev);
            // Only a single-packet reply is used; an empty or multi-packet reply leaves dev
            // unchanged.
            if (pkg1list.size() == 1) {
                Paquete pkg = pkg1list.get(0);
                // IP, port and CSV description come from the queried dev, replacing whatever the
                // reply's device carried.
                pkg.getDevice().setIp(dev.getIp());
                pkg.getDevice().setPuerto(dev.getPuerto());
                pkg.getDevice().setCSVDescription(dev.getCSVDescription());
                dev.setPkg(pkg);
            }
        } catch (IOException ex) {
            // An I/O failure is only logged; dev is left unchanged.
            Logger.getLogger(UnicastDiscoverThread.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
