package com.selletra.ZenPakUpdt.Backend.DeviceConstants;

/**
 * This class will store the constants corresponding to a single device type
 */
public class DeviceConstants {
    
    /**
     * Must equal this entry's position in the AllDeviceConstants list.
     */
    private final AllDeviceConstants.DEVICE_TYPE index;
    private final String hardwareID;
    private final String[] partitionPrefixes;
    private final String officialName;
    private final int defaultUpdateRebootTime;
    private final int defaultProductionRebootTime;
    /**
     * The current times start equal to the defaults and change only through the setters; the
     * defaults stay fixed for a reset. Instances come from the singleton, so a setter affects
     * every caller.
     */
    private int updateRebootTime;
    private int productionRebootTime;

    public DeviceConstants(AllDeviceConstants.DEVICE_TYPE index, String hardwareID, String[] partitionPrefixes, String officialName, int updateRebootTime, int productionRebootTime) {
        this.index = index;
        this.hardwareID = hardwareID;
        this.partitionPrefixes = partitionPrefixes;
        this.officialName = officialName;
        this.defaultUpdateRebootTime = updateRebootTime;
        this.defaultProductionRebootTime = productionRebootTime;
        this.productionRebootTime = productionRebootTime;
        this.updateRebootTime = updateRebootTime;
    }

    /**
     * Get the enum representation of this device (see AllDeviceConstants.DEVICE_TYPE)
     * @return The enum representation of this device
     */
    public AllDeviceConstants.DEVICE_TYPE getIndex() {
        return index;
    }

    /**
     * Get the hardware ID of this device type
     * @return The device hardware id (4 digits)
     */
    public String getHardwareID() {
        return hardwareID;
    }

    /**
     * Get the prefixes of the user partition versions
     * @return The parition prefixes to distiguish models (if there are more than one regarding the same hardware id)
     */
    public String[] getPartitionPrefixes() {
        return partitionPrefixes;
    }

    /**
     * Get the official name of the device
     * @return The official name
     */
    public String getOfficialName() {
        return officialName;
    }

    /**
     * Get the default time to reconnect after a reboot in the update mode
     * @return The default reboot time for the update mode
     */
    public int getDefaultUpdateRebootTime() {
        return defaultUpdateRebootTime;
    }
    
    /**
     * Get the set reconnecting time after a reboot in the update mode
     * @return 
     */
    public int getUpdateRebootTime() {
        return updateRebootTime;
    }
    
    /**
     * Set the reconnecting time after a reboot in the update mode
     * @param updateRebootTime 
     */
    public void setUpdateRebootTime(int updateRebootTime) {
        this.updateRebootTime = updateRebootTime;
    }
    
    /**
     * Get the default time to reconnect after a reboot in the production mode
     * @return The default reboot time for the production mode
     */
    public int getDefaultProductionRebootTime() {
        return defaultProductionRebootTime;
    }

    /**
     * Get the set reconnecting time after a reboot in the production mode
     * @return the productionRebootTime
     */
    public int getProductionRebootTime() {
        return productionRebootTime;
    }

    /**
     * Set the reconnecting time after a reboot in the production mode
     * @param productionRebootTime the productionRebootTime to set
     */
    public void setProductionRebootTime(int productionRebootTime) {
        this.productionRebootTime = productionRebootTime;
    }
    
    /**
     * Returns true if this device is a Z41 (Pro, COM or AP)
     * @return 
     */
    public boolean isZ41() {
        // Relies on the enum order: the three Z41 types are declared first.
        return this.index.ordinal() <= AllDeviceConstants.DEVICE_TYPE.Z41_AP.ordinal();
    }
    
    /**
     * Returns true if this device is a Z70 (v2 or classic)
     * @return 
     */
    public boolean isZ70() {
        // Relies on Z70_v2 and Z70 being declared next to each other.
        return this.index.ordinal() >= AllDeviceConstants.DEVICE_TYPE.Z70_v2.ordinal() && this.index.ordinal() <= AllDeviceConstants.DEVICE_TYPE.Z70.ordinal();
    }
    
    public boolean isUndefined() {
        return this.index.ordinal() == AllDeviceConstants.DEVICE_TYPE.UNDEFINED.ordinal();
    }
    
    public String getDeviceTypeForIcon() {
        if (isZ41())
            return "z41";
        if (isZ70())
            return "z70";
        // Returns null for UNDEFINED.
        return null;
    }

    public boolean isCompatibleWithPAK(AllDeviceConstants.DEVICE_TYPE pak) {
        // An unknown package type, or an unknown device, is accepted.
        if (pak == null || pak.equals(AllDeviceConstants.DEVICE_TYPE.UNDEFINED)) return true;
        if (this.index.equals(AllDeviceConstants.DEVICE_TYPE.UNDEFINED)) return true;
        // A Z70_v2 package is accepted on both Z70 families; any other package needs an exact type
        // match.
        if (pak.equals(AllDeviceConstants.DEVICE_TYPE.Z70_v2) && isZ70()) return true;
        if (pak.equals(this.index)) return true;
        return false;
    }
    
}
