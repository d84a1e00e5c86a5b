package com.selletra.ZenPakUpdt.Backend.Datagram;

import com.selletra.ZenPakUpdt.Backend.DeviceConstants.AllDeviceConstants;
import com.selletra.ZenPakUpdt.Backend.Logic.Constant;

import java.util.ArrayList;

/**
 * Información obtenida en la interrogación al dispositivo
 */
public class VersionInfo {

    private byte status;
    MachineId machine_id;
    ArrayList<Partitions> partitions;

    /**
     * The partitions list starts empty, never null here. machine_id stays null until setMachine_id
     * is called, and every getter that delegates to it throws NullPointerException before then.
     */
    public VersionInfo() {
        partitions = new ArrayList<>();
    }

    /**
     * Devuelve un String con la información del machine id
     * @return El machine id
     */
    public String getMachineID() {
        return machine_id.toString();
    }

    /**
     * Devuelve la clase con la información del machine id
     * @return El machine id
     */
    public MachineId getMachine_id() {
        return machine_id;
    }

    /**
     * Guarda la información del machine id
     * @param machine_id El machine ID
     */
    public void setMachine_id(byte[] machine_id) {
        this.machine_id = new MachineId(machine_id);
    }

    /**
     * Guarda la versión de la partición de usuario en el machine ID
     * @param userPartitionVersion
     */
    public void setUserPartitionVersion(String userPartitionVersion) {
        // Needs setMachine_id to have been called first.
        machine_id.setUserPartitionVersion(userPartitionVersion);
    }

    /**
     * Obtiene la versión de firmware del dispositivo deducida a partir de los datos obtenidos en la consulta.
     * @return Versión de firmware
     */
    public String getFirmwareVersion() {
        // The firmware version comes from the machine id together with the partition list, so
        // replacing the partitions can change it.
        return machine_id.getFirmwareVersion(partitions);
    }

    /**
     * Devuelve la familia, si es que ya se ha podido determinar
     * @return El tipo de dispositivo
     */
    public AllDeviceConstants.DEVICE_TYPE getFamily() {
        return machine_id.getFamily();
    }

    /**
     * Obtiene las versiones a mostrar sobre el dispositivo, en rojo si las versiones de firmware y software no son compatibles, y nada si ninguna de las dos es conocida
     * @return La información a mostrar
     */
    public String getDisplayableDeviceVersions() {
        String fwVersion = getFirmwareVersion();
        String swVersion = machine_id.getSwVersion();
        String deviceVersions = "";
        
        // An empty string means the version is unknown. When both are unknown the result stays "".
        if ("".equals(fwVersion) || "".equals(swVersion)) {
            if ("".equals(fwVersion) && !"".equals(swVersion)) {
                deviceVersions = " (" + swVersion + ")";
            } else if ("".equals(swVersion) && !"".equals(fwVersion)) {
                deviceVersions = " (" + fwVersion + ")";
            }
        } else {
            if (areCompatibles(fwVersion, swVersion)) {
                deviceVersions = " (" + fwVersion + "/" + swVersion + ")";
            } else {
                // Returns HTML markup, so the caller must render it in a component that
                // understands HTML.
                deviceVersions = " <font color='red'>(" + fwVersion + "/" + swVersion + ")</font>";
            }
        }

        return deviceVersions;
    }

    private boolean areCompatibles(String fwVersion, String swVersion) {
        // Compatible when the firmware version begins with the software version: "3.4.2" with
        // "3.4" is compatible. An empty software version never reaches here.
        return fwVersion.startsWith(swVersion);
    }

    /**
     * Obtiene la información sobre las particiones del dispositivo
     * @return Las particiones del dispositivo
     */
    public ArrayList<Partitions> getPartitions() {
        return partitions;
    }

    /**
     * Guarda la información sobre las particiones del dispositivo
     * @param partitions
     */
    public void setPartitions(ArrayList<Partitions> partitions) {
        // Stores the list as given; toString iterates it, so it should not be null.
        this.partitions = partitions;
    }

    /**
     * Devuelve el byte de estado devuelto que indica si estamos en modo actualización o producción
     * @return Modo producción: <i>0x50</i> (<i>80</i>); Modo update: <i>0x41</i> (<i>65</i>);<br /> Primera arrancada: <i>0xFF</i> (<i>-1</i>)
     */
    public byte getStatus() {
        return status;
    }

    /**
     * Guarda el estado devuelto para saber si la aplicación se está ejecutando en modo actualización, producción o es primera arrancada
     * @param status el estado a guardar
     */
    public void setStatus(byte status) {
        this.status = status;
    }

    /**
     * Devuelve como String el estado en el cual se encuentra la aplicación: Primera arrancada; modo actualización; modo producción
     * @return String con el estado correspondiente
     */
    public String getStringStatus() {
        String s = "";
        if (getStatus() == Constant.BOOT_PRODUCTION) {
            s = "Modo producción";
        } else {
            if (getStatus() == Constant.BOOT_UPDATE) {
                s = "Modo actualización";
            } else {
                if (getStatus() == Constant.BOOT_FIRST_BOOT) {
                    s = "Primer Inicio";
                } else {
                    s = "No sé en que modo está";
                }
            }
        }
        return s;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("\nMachine ID: ");
        s.append(machine_id.toString());
        s.append("\nStatus: ");
        s.append(getStatus());
        s.append(" - ");
        s.append(getStringStatus());
        s.append("\nPartitions: ");
        for (Partitions p : getPartitions()) {
            if (p.hasContent()) { //Se mostrarán aquellas particiones con información
                s.append(p);
            }
        }
        return s.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final VersionInfo other = (VersionInfo) obj;
        if (this.status != other.status) {
            return false;
        }
        // Null fields are handled on both sides. hashCode uses the same three fields, so equal
        // objects get equal hashes.
        if (this.machine_id != other.machine_id && (this.machine_id == null || !this.machine_id.equals(other.machine_id))) {
            return false;
        }
        if (this.partitions != other.partitions && (this.partitions == null || !this.partitions.equals(other.partitions))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 29 * hash + this.status;
        hash = 29 * hash + (this.machine_id != null ? this.machine_id.hashCode() : 0);
        hash = 29 * hash + (this.partitions != null ? this.partitions.hashCode() : 0);
        return hash;
    }
}
