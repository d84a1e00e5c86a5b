/*
 * A network endpoint is held as IP text plus port, and the text is resolved to an InetAddress
 * whenever it is set so it can serve as a packet destination. Equality and hashing use the text,
 * the port and the resolved address together.
 */
package com.selletra.ZenPakUpdt.Backend.Logic;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Device {

    // Atributos  
    private    String ip="";
    private    int puerto=0;
    private    InetAddress inetip;
    private String description;

    // Constructor
    public Device(String ip, int puerto) {
        this.ip = ip;
        // setInetAddress reads this.ip, so ip must be assigned before this call.
        this.setInetAddress();
        this.puerto = puerto;
        this.description = "";
    }

    // Getters y Setters
    public InetAddress getInetip() {
        return inetip;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
        this.setInetAddress();
    }

    public int getPuerto() {
        return puerto;
    }

    public void setPuerto(int puerto) {
        this.puerto = puerto;
    }

    /*
     Convierte la IP en un objeto InetAddress para poder ser utilizado como
     destino de los paquetes.
     */
    private void setInetAddress() {
        try {
            // A name that cannot be resolved leaves inetip null instead of throwing, so getInetip
            // callers must handle null; for a host name this call may block on a DNS lookup.
            this.inetip = InetAddress.getByName(ip);
        } catch (UnknownHostException ex){
            this.inetip = null;
        }
    }
    

    public void setCSVDescription(String description) {
        this.description = description;
    }

    public String getCSVDescription() {
        return description;
    }


    @Override
    public String toString() {
        return this.getIp() + ":" + this.getPuerto();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Device other = (Device) obj;
        if ((this.ip == null) ? (other.ip != null) : !this.ip.equals(other.ip)) {
            return false;
        }
        if (this.puerto != other.puerto) {
            return false;
        }
        // The == check also makes two null addresses count as equal.
        if (this.inetip == other.inetip || (this.inetip != null && this.inetip.equals(other.inetip))) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Hashes the same three fields equals compares, so equal devices always produce equal
        // hashes.
        hash = 59 * hash + (this.ip != null ? this.ip.hashCode() : 0);
        hash = 59 * hash + this.puerto;
        hash = 59 * hash + (this.inetip != null ? this.inetip.hashCode() : 0);
        return hash;
    }

}
