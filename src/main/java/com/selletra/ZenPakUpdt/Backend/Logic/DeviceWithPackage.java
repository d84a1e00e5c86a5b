/*
 * Extends a device with an attached Paquete and a way to start a unicast discovery thread for it.
 */
package com.selletra.ZenPakUpdt.Backend.Logic;

import com.selletra.ZenPakUpdt.Backend.UDP.CommanderUDP;
import com.selletra.ZenPakUpdt.Backend.UDP.UnicastDiscoverThread;

public class DeviceWithPackage extends Device {
        private Paquete pkg;

    public DeviceWithPackage(String ip, int puerto){
        super(ip,puerto);
    }

    public void setPkg(Paquete pkg) {
        this.pkg = pkg;
    }

    public Paquete getPkg() {
        return pkg;
    }

    public void discover(CommanderUDP commander){
        // Each call starts a new thread and returns immediately; repeated calls run discoveries in
        // parallel.
        UnicastDiscoverThread discoverThread = new UnicastDiscoverThread(commander, this);
        discoverThread.start();
    }

}
