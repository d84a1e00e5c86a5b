/*
 * Decodes a device's fixed-layout identity block into six text fields and derives display values
 * from them. The constructor slices the byte array at fixed offsets. userPartitionVersion is
 * supplied afterwards through its setter. Together with hwVersion, it drives the lookups in
 * AllDeviceConstants that getSwVersion, getFamily and getFirmwareVersion depend on. equals,
 * hashCode and toString use only the six decoded fields.
 */
package com.selletra.ZenPakUpdt.Backend.Datagram;

import com.selletra.ZenPakUpdt.Backend.DeviceConstants.AllDeviceConstants;
import com.selletra.ZenPakUpdt.Backend.DeviceConstants.DeviceConstants;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MachineId {

    private String hwVersion;
    private String swVersion;
    private String osVersion;
    private String serialNumber;
    private String networkAddress;
    private String description;
    /**
     * Not part of the byte block; it stays null until setUserPartitionVersion is called, and the
     * lookups below pass whatever it holds at call time.
     */
    private String userPartitionVersion;

    /**
     * The layout is six consecutive 40-byte fields at offsets 0, 40, 80, 120, 160 and 200, so the
     * array must hold at least 240 bytes; Utils.getStringFromBytes turns each slice into text.
     */
    public MachineId(byte[] arraybytes) {
        setHwVersion(Utils.getStringFromBytes(arraybytes, 0, 40));
        setSwVersion(Utils.getStringFromBytes(arraybytes, 40, 40));
        setOsVersion(Utils.getStringFromBytes(arraybytes, 80, 40));
        setSerialNumber(Utils.getStringFromBytes(arraybytes, 120, 40));
        setNetWorkAddress(Utils.getStringFromBytes(arraybytes, 160, 40));
        setDescription(Utils.getStringFromBytes(arraybytes, 200, 40));
    }

    public String getDescription() {
        return description;
    }

    private void setDescription(String description) {
        this.description = description;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    private void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    public String getNetWorkAddress() {
        return networkAddress;
    }

    private void setNetWorkAddress(String networkAddress) {
        this.networkAddress = networkAddress;
    }

    public String getOsVersion() {
        return osVersion;
    }

    private void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    private void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSwVersion() {
        // Only for the Z41_AP family is a two-character version without a dot split into
        // major.minor, so "41" becomes "4.1"; every other case returns the stored text unchanged.
        // The family comes from getDeviceConstants, which is looked up from hwVersion and
        // userPartitionVersion on each call.
        if (this.getDeviceConstants().getIndex() == AllDeviceConstants.DEVICE_TYPE.Z41_AP && !swVersion.contains(".") && swVersion.length() == 2) {
            return swVersion.substring(0, 1) + "." + swVersion.substring(1, 2);
        } else {
            return swVersion;
        }
    }

    private void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    public void setUserPartitionVersion(String userPartitionVersion) {
        this.userPartitionVersion = userPartitionVersion;
    }

    public String getFirmwareVersion(ArrayList<Partitions> partitions) {
        // A version that AllDeviceConstants knows for the user partition version wins outright;
        // only a null result falls back to parsing the partition list.
        String fwVersion = AllDeviceConstants.getInstance().getFWVersion(this.userPartitionVersion);

        if (fwVersion == null) {
            for (Partitions pp : partitions) {
                // The first partition named "user", in any letter case, supplies the version, and
                // the text "undefined" in any case becomes an empty string.
                if ("user".equals(pp.getNameLC())) {
                    fwVersion = pp.getVersionToDisplay();
                    if ("undefined".equals(fwVersion.toLowerCase())) {
                        fwVersion = "";
                    }
                    break;
                }
            }

            // Sin partición "user" no hay versión que limpiar
            if (fwVersion != null) {
                // The first prefix found is stripped, ignoring case, and the loop stops there.
                for (String prefix : getDeviceConstants().getPartitionPrefixes()) {
                    if (fwVersion.toLowerCase().contains(prefix.toLowerCase())) {
                        fwVersion = fwVersion.replaceAll("(?i)" + prefix, "");
                        break;
                    }
                }

                fwVersion = fwVersion.replace("_", ".");
                // Underscores become dots, then the first x.y.z with one- or two-digit parts and
                // up to two lowercase letters is kept. For example, "fw_1_12_3ab_x" becomes
                // "fw.1.12.3ab.x" and then "1.12.3ab". With no match the cleaned string is
                // returned as is.
                Pattern p = Pattern.compile("\\d{1,2}\\.\\d{1,2}\\.\\d{1,2}[a-z]{0,2}");
                Matcher m = p.matcher(fwVersion);
                if (m.find()) {
                    fwVersion = m.group();
                }
            }
        }

        // When there is neither a lookup result nor a user partition, the result is an empty
        // string, never null.
        return fwVersion == null ? "" : fwVersion;
    }

    public AllDeviceConstants.DEVICE_TYPE getFamily() {
        return AllDeviceConstants.getInstance().getFamily(userPartitionVersion);
    }

    public DeviceConstants getDeviceConstants() {
        return AllDeviceConstants.getInstance().getMyConstants(hwVersion, userPartitionVersion);
    }

    @Override
    public String toString() {
        return "\n     - HW Version: " + hwVersion
                + "\n     - SW Version: " + swVersion
                + "\n     - OS Version: " + osVersion
                + "\n     - Serial: " + serialNumber
                + "\n     - Net Address: " + networkAddress
                + "\n     - Description: " + description;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MachineId other = (MachineId) obj;
        if ((this.hwVersion == null) ? (other.hwVersion != null) : !this.hwVersion.equals(other.hwVersion)) {
            return false;
        }
        if ((this.swVersion == null) ? (other.swVersion != null) : !this.swVersion.equals(other.swVersion)) {
            return false;
        }
        if ((this.osVersion == null) ? (other.osVersion != null) : !this.osVersion.equals(other.osVersion)) {
            return false;
        }
        if ((this.serialNumber == null) ? (other.serialNumber != null) : !this.serialNumber.equals(other.serialNumber)) {
            return false;
        }
        if ((this.networkAddress == null) ? (other.networkAddress != null) : !this.networkAddress.equals(other.networkAddress)) {
            return false;
        }
        if ((this.description == null) ? (other.description != null) : !this.description.equals(other.description)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + (this.hwVersion != null ? this.hwVersion.hashCode() : 0);
        hash = 97 * hash + (this.swVersion != null ? this.swVersion.hashCode() : 0);
        hash = 97 * hash + (this.osVersion != null ? this.osVersion.hashCode() : 0);
        hash = 97 * hash + (this.serialNumber != null ? this.serialNumber.hashCode() : 0);
        hash = 97 * hash + (this.networkAddress != null ? this.networkAddress.hashCode() : 0);
        hash = 97 * hash + (this.description != null ? this.description.hashCode() : 0);
        return hash;
    }
}
