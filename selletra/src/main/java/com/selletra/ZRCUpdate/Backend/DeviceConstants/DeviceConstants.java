/*
 * Holds one device model's identifiers and two reboot times, each with a fixed default and a
 * current value that callers may change. Family tests and package compatibility come from the
 * DEVICE_TYPE value and its ordinal, so they depend on the declaration order in
 * AllDeviceConstants.
 */
package com.selletra.ZRCUpdate.Backend.DeviceConstants;

public class DeviceConstants {

    private final AllDeviceConstants.DEVICE_TYPE index;
    private final String hardwareID, partitionPrefix, officialName;
    private final int defaultUpdateRebootTime, defaultProductionRebootTime;
    /**
     * These start equal to the defaults, and the setters change only these, so the defaults stay
     * available.
     */
    private int updateRebootTime, productionRebootTime;

    public DeviceConstants(AllDeviceConstants.DEVICE_TYPE uid, String hwid, String partitionPrefix,
                           String name, int updateRebootTime, int productionRebootTime)
    {
        index = uid;
        hardwareID = hwid;
        this.partitionPrefix = partitionPrefix;
        officialName = name;
        this.defaultUpdateRebootTime = updateRebootTime;
        this.defaultProductionRebootTime = productionRebootTime;
        this.productionRebootTime = productionRebootTime;
        this.updateRebootTime = updateRebootTime;
    }

    public AllDeviceConstants.DEVICE_TYPE getIndex(){
        return index;
    }

    public String getHardwareID(){
        return hardwareID;
    }

    public String getPartitionPrefix(){
        return partitionPrefix;
    }

    public String getOfficialName(){
        return officialName;
    }

    public int getDefaultUpdateRebootTime() {
        return defaultUpdateRebootTime;
    }

    public int getUpdateRebootTime() {
        return updateRebootTime;
    }

    public void setUpdateRebootTime(int updateRebootTime) {
        this.updateRebootTime = updateRebootTime;
    }

    public int getDefaultProductionRebootTime() {
        return defaultProductionRebootTime;
    }

    public int getProductionRebootTime() {
        return productionRebootTime;
    }

    public void setProductionRebootTime(int productionRebootTime) {
        this.productionRebootTime = productionRebootTime;
    }

    /**
     * True for ordinals 0 to 2 (Z41_PRO, Z41_COM, Z41_AP), which relies on those constants being
     * declared first.
     */
    public boolean isZ41(){
        return (index.ordinal()<= AllDeviceConstants.DEVICE_TYPE.Z41_AP.ordinal());
    }

    /**
     * True only for ordinals 3 and 4, which are Z70_v2 and Z70.
     */
    public boolean isZ70(){
        return (index.ordinal() >= AllDeviceConstants.DEVICE_TYPE.Z70_v2.ordinal() && index.ordinal() <= AllDeviceConstants.DEVICE_TYPE.Z70.ordinal());
    }

    /**
     * Returns null for UNDEFINED, so callers must handle a missing icon type.
     */
    public String getDeviceTypeForIcon(){
        if(isZ41())
            return "z41";
        else if (isZ70())
            return "z70";
        else
            return null;
    }

    /**
     * A null or UNDEFINED package, or an UNDEFINED device, is accepted, and a Z70_v2 package fits
     * both Z70 models. Otherwise the types must match, so a Z70 package on a Z70_v2 device gives
     * false.
     */
    public boolean isCompatibleWithPAK(AllDeviceConstants.DEVICE_TYPE uidPAK){
        if (uidPAK==null || uidPAK.equals(AllDeviceConstants.DEVICE_TYPE.UNDEFINED))
            return true;

        if (index.equals(AllDeviceConstants.DEVICE_TYPE.UNDEFINED))
            return true;

        if (uidPAK.equals(AllDeviceConstants.DEVICE_TYPE.Z70_v2) && this.isZ70())
            return true;

        if (uidPAK.equals(this.index))
            return true;

        return false;
    }

}
