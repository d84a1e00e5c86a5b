package com.selletra.ZenPakUpdt.Backend.Logic;

import com.selletra.ZenPakUpdt.Backend.Datagram.Datagrama;

import java.util.Objects;

/**
 * Un dispositivo junto con el datagrama que se le envía o que se ha recibido de él.
 */
public class Paquete {

    private Device device;
    private Datagrama cdg;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public Datagrama getCdg() {
        return cdg;
    }

    public void setCdg(Datagrama cdg) {
        this.cdg = cdg;
    }

    /**
     * Two packages are equal when both the device and the datagram are, so the repeated replies
     * of one device to a broadcast collapse into one.
     */
    @Override
    public boolean equals(Object obj) {
        // getClass rather than instanceof, so an instance of a subclass is never equal to a
        // Paquete.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final Paquete other = (Paquete) obj;
        return Objects.equals(this.device, other.device) && Objects.equals(this.cdg, other.cdg);
    }

    /**
     * Built from the same two fields as equals. Deduplication therefore depends on Device and
     * Datagrama defining equals and hashCode themselves.
     */
    @Override
    public int hashCode() {
        return Objects.hash(device, cdg);
    }
}
