/*
 * Keeps one registry of per-model constants, built on first use, with one entry per DEVICE_TYPE.
 * It picks the entry for a connected device by hardware ID or partition name, and falls back to
 * UNDEFINED. A global blocking flag sits alongside and is toggled by two static methods.
 */
package com.selletra.ZRCUpdate.Backend.DeviceConstants;

import java.util.ArrayList;

public class AllDeviceConstants {
    public static boolean BLOCKING_ENABLED = true;

    public static void enableBlocking(){
        BLOCKING_ENABLED = true;
    }

    public static void disableBlocking(){
        BLOCKING_ENABLED = false;
    }

    public enum DEVICE_TYPE { Z41_PRO, Z41_COM, Z41_AP, Z70_v2, Z70, UNDEFINED };

    /**
     * Built on the first getInstance call and reused afterwards.
     */
    private static AllDeviceConstants instance = null;
    private final ArrayList<DeviceConstants> devices;

    public static AllDeviceConstants getInstance(){
        if (instance == null)
            instance = new AllDeviceConstants();
        return instance;
    }

    /**
     * Entries are added in the exact order of DEVICE_TYPE because getDeviceConstants indexes this
     * list by ordinal, so reordering one side without the other returns the wrong model.
     */
    private AllDeviceConstants(){
        devices = new ArrayList<>();
        devices.add(new DeviceConstants(DEVICE_TYPE.Z41_PRO, "5180", "Z41_Pro_", "Z41 Pro", 45, 60));
        devices.add(new DeviceConstants(DEVICE_TYPE.Z41_COM, "5190", "Z41_Com_", "Z41 COM", 45, 60));
        devices.add(new DeviceConstants(DEVICE_TYPE.Z41_AP, "6151", "Z41_", "InSelletra Z41", 45, 60));
        devices.add(new DeviceConstants(DEVICE_TYPE.Z70_v2, "5530", "Z70_", "Z70 v2", 25, 35));
        devices.add(new DeviceConstants(DEVICE_TYPE.Z70, "5510", "Z70_", "Z70", 25, 35));
        devices.add(new DeviceConstants(DEVICE_TYPE.UNDEFINED, "", "", "", 35, 100));
    }

    /**
     * Leaves out the trailing UNDEFINED entry, so the six entries give 5.
     */
    public int getNumDevices() { return devices.size()-1; }

    public ArrayList<DeviceConstants> getDevices(){ return devices; }

    public DeviceConstants getDeviceConstants(DEVICE_TYPE uid){
        return devices.get(uid.ordinal());
    }

    public DeviceConstants getMyConstants(String machineID, String userPartitionName){
        // Takes the last four characters, so an ID ending in "5530" selects Z70 v2; an ID shorter
        // than four characters makes substring throw StringIndexOutOfBoundsException.
        String subHWID = machineID.substring(machineID.length()-4);

        for(DeviceConstants deviceO : devices)
            if (deviceO.getHardwareID().equals(subHWID))
                return deviceO;

        // Z70_v2 and Z70 share the prefix "Z70_", so list order makes a "Z70_" partition resolve
        // to Z70 v2.
        for(DeviceConstants deviceO : devices)
            if (userPartitionName.startsWith(deviceO.getPartitionPrefix()))
                return deviceO;

        return devices.get(DEVICE_TYPE.UNDEFINED.ordinal());
    }



}
