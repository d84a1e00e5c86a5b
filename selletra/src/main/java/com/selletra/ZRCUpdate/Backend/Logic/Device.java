/*
 * Describes a network peer by IP text, its resolved InetAddress and a port. setIp keeps the text
 * and the address in step, and equality and hashing use all three fields.
 */
package com.selletra.ZRCUpdate.Backend.Logic;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Device {
    private String ip;
    private InetAddress inetip;
    private int puerto;

    /**
     * inetip stays null until setIp is called.
     */
    public Device(){
        ip = "";
        puerto = 0;
    }

    public InetAddress getInetip() {
        return inetip;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
        try {
            // getByName may perform a name lookup, so this call can block.
            this.inetip = InetAddress.getByName(ip);
        } catch (UnknownHostException ex) {
            // A failed lookup clears the address but keeps the text, so callers must check
            // getInetip for null.
            this.inetip=null;
        }
    }

    public int getPuerto() {
        return puerto;
    }

    public void setPuerto(int puerto) {
        this.puerto = puerto;
    }

    @Override
    public String toString(){
        return getIp()+":"+getPuerto();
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
        // Addresses that are the same reference, including both null, pass; otherwise
        // InetAddress.equals compares the raw address.
        if (this.inetip != other.inetip && (this.inetip == null || !this.inetip.equals(other.inetip))) {
            return false;
        }
        return true;
    }

    /**
     * Combines the same three fields as equals, so equal devices get equal hashes.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 59 * hash + (this.ip != null ? this.ip.hashCode() : 0);
        hash = 59 * hash + this.puerto;
        hash = 59 * hash + (this.inetip != null ? this.inetip.hashCode() : 0);
        return hash;
    }
}
