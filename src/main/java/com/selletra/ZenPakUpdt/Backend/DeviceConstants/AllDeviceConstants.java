/*
 * Keeps one lazily created instance holding two fixed tables. The first is a list of device
 * constant records, one per DEVICE_TYPE value in the enum's declaration order. The second maps the
 * user partition version string a device reports to its firmware version and family.
 * getDeviceConstants and getMyConstants pick list entries by enum ordinal, so the list order and
 * the enum order must stay identical. getMyConstants resolves a device in three stages: exact
 * version lookup, then the last four characters of the hardware id, then a partition prefix,
 * falling back to the UNDEFINED record. A static flag toggled by two static methods is kept
 * alongside, independent of the instance.
 */
package com.selletra.ZenPakUpdt.Backend.DeviceConstants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is a Singleton class that will keep all the device constants
 */
public class AllDeviceConstants {
    
    /**
     * Class-wide flag starting as true; it is public and non-final, so besides the two setters
     * below any code can assign it directly.
     */
    public static boolean BLOCKING_ENABLED = true;
    public static void enableBlocking() {
        BLOCKING_ENABLED = true;
    }
    public static void disableBlocking() {
        BLOCKING_ENABLED = false;
    }
    
    /**
     * Types of devices supported
     */
    public enum DEVICE_TYPE {
        /**
         * Declaration order matters: each ordinal is the index of the matching record in devices,
         * and UNDEFINED must stay last because getNumDevices drops the final record.
         */
        Z41_PRO,
        Z41_COM,
        Z41_AP,
        Z70_v2,
        Z70,
        UNDEFINED
    };
        
    /**
     * One record per DEVICE_TYPE, at the index equal to that type's ordinal.
     */
    private final ArrayList<DeviceConstants> devices;
    
    /**
     * Keyed by the exact user partition version string; each value holds a String under
     * "fwVersion" and a DEVICE_TYPE under "family", the only two keys the getters read.
     */
    private final HashMap<String, HashMap<String, Object>> versionsCorrelationTable;
    
    private static AllDeviceConstants instance;
    
    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static AllDeviceConstants getInstance() {
        if (instance==null) instance = new AllDeviceConstants();
        return instance;
    }
    
    private AllDeviceConstants() {
        
        this.devices = new ArrayList<>();
        
        // Adds must follow the enum order. The prefix stage scans the list in this order too, so
        // Z41_PRO's and Z41_COM's prefixes are tried before Z41_AP's shorter "z41_". Z70_v2, which
        // also lists "Z70_", wins over Z70 for any version starting with "z70_".
        this.devices.add(new DeviceConstants(DEVICE_TYPE.Z41_PRO, "5180", new String[] { "Z41_Pro_" }, "Z41 Pro", 50, 65));
        this.devices.add(new DeviceConstants(DEVICE_TYPE.Z41_COM, "5190", new String[] { "Z41_Com_" }, "Z41 COM", 45, 60));
        this.devices.add(new DeviceConstants(DEVICE_TYPE.Z41_AP, "6151", new String[] { "Z41_" }, "InSelletra Z41", 45, 60));
        this.devices.add(new DeviceConstants(DEVICE_TYPE.Z70_v2, "5530", new String[] {"Z70_v2_", "Z70v2_", "Z70_" }, "Z70 v2", 35, 45));
        this.devices.add(new DeviceConstants(DEVICE_TYPE.Z70, "5510", new String[] { "Z70_" }, "Z70", 25, 35));
        // Fallback record: its empty hardware id never equals a four-character suffix and it has
        // no prefixes, so it is reached only through the final return of getMyConstants or by
        // ordinal.
        this.devices.add(new DeviceConstants(DEVICE_TYPE.UNDEFINED, "", new String[] { }, "", 45, 100));
        
        this.versionsCorrelationTable = new HashMap<>();
        
        // Each value is an anonymous HashMap subclass filled by an instance initializer. Keys for
        // this family mix bare numbers like "3.1.0" with "z41_"-prefixed ones; both give the
        // number itself as the firmware version.
        this.versionsCorrelationTable.put("1.1.0", new HashMap<String, Object>() {{ put("fwVersion", "1.1.0"); put("family", DEVICE_TYPE.Z41_AP); }});
        this.versionsCorrelationTable.put("1.1.1", new HashMap<String, Object>() {{ put("fwVersion", "1.1.1"); put("family", DEVICE_TYPE.Z41_AP); }});
        this.versionsCorrelationTable.put("2.0.0", new HashMap<String, Object>() {{ put("fwVersion", "2.0.0"); put("family", DEVICE_TYPE.Z41_AP); }});
        this.versionsCorrelationTable.put("2.1.0", new HashMap<String, Object>() {{ put("fwVersion", "2.1.0"); put("family", DEVICE_TYPE.Z41_AP); }});
        this.versionsCorrelationTable.put("3.0.0", new HashMap<String, Object>() {{ put("fwVersion", "3.0.0"); put("family", DEVICE_TYPE.Z41_AP); }});
        this.versionsCorrelationTable.put("3.0.1", new HashMap<String, Object>() {{ put("fwVersion", "3.0.1"); put("family", DEVICE_TYPE.Z41_AP); }});
        this.versionsCorrelationTable.put("3.0.2", new HashMap<String, Object>() {{ put("fwVersion", "3.0.2"); put("family", DEVICE_TYPE.Z41_AP); }});
        this.versionsCorrelationTable.put("3.1.0", new HashMap<String, Object>() {{ put("fwVersion", "3.1.0"); put("family", DEVICE_TYPE.Z41_AP); }});
        this.versionsCorrelationTable.put("3.1.1", new HashMap<String, Object>() {{ put("fwVersion", "3.1.1"); put("family", DEVICE_TYPE.Z41_AP); }});
        this.versionsCorrelationTable.put("3.1.2", new HashMap<String, Object>() {{ put("fwVersion", "3.1.2"); put("family", DEVICE_TYPE.Z41_AP); }});
        this.versionsCorrelationTable.put("3.3.0", new HashMap<String, Object>() {{ put("fwVersion", "3.3.0"); put("family", DEVICE_TYPE.Z41_AP); }});
        this.versionsCorrelationTable.put("3.3.1", new HashMap<String, Object>() {{ put("fwVersion", "3.3.1"); put("family", DEVICE_TYPE.Z41_AP); }});
        this.versionsCorrelationTable.put("z41_3.3.3", new HashMap<String, Object>() {{ put("fwVersion", "3.3.3"); put("family", DEVICE_TYPE.Z41_AP); }});
        this.versionsCorrelationTable.put("z41_3.3.5", new HashMap<String, Object>() {{ put("fwVersion", "3.3.5"); put("family", DEVICE_TYPE.Z41_AP); }});
        this.versionsCorrelationTable.put("z41_3.3.6", new HashMap<String, Object>() {{ put("fwVersion", "3.3.6"); put("family", DEVICE_TYPE.Z41_AP); }});
        
        // Here the key's number and the firmware version differ, for example "z41_pro_4.3.2"
        // yields "3.1.0" and "z41_pro_4.5.5" yields "3.4.3"; this table is the only place that
        // links them.
        this.versionsCorrelationTable.put("z41_pro_3.2.1", new HashMap<String, Object>() {{ put("fwVersion", "1.1.0"); put("family", DEVICE_TYPE.Z41_PRO); }});
        this.versionsCorrelationTable.put("z41_pro_3.2.2", new HashMap<String, Object>() {{ put("fwVersion", "1.1.1"); put("family", DEVICE_TYPE.Z41_PRO); }});
        this.versionsCorrelationTable.put("z41_pro_4.1.1", new HashMap<String, Object>() {{ put("fwVersion", "2.2.0"); put("family", DEVICE_TYPE.Z41_PRO); }});
        this.versionsCorrelationTable.put("z41_pro_4.1.2", new HashMap<String, Object>() {{ put("fwVersion", "2.3.0"); put("family", DEVICE_TYPE.Z41_PRO); }});
        this.versionsCorrelationTable.put("z41_pro_4.3.2", new HashMap<String, Object>() {{ put("fwVersion", "3.1.0"); put("family", DEVICE_TYPE.Z41_PRO); }});
        this.versionsCorrelationTable.put("z41_pro_4.3.3", new HashMap<String, Object>() {{ put("fwVersion", "3.1.1"); put("family", DEVICE_TYPE.Z41_PRO); }});
        this.versionsCorrelationTable.put("z41_pro_4.3.4", new HashMap<String, Object>() {{ put("fwVersion", "3.1.2"); put("family", DEVICE_TYPE.Z41_PRO); }});
        this.versionsCorrelationTable.put("z41_pro_4.5.2", new HashMap<String, Object>() {{ put("fwVersion", "3.4.2"); put("family", DEVICE_TYPE.Z41_PRO); }});
        this.versionsCorrelationTable.put("z41_pro_4.5.5", new HashMap<String, Object>() {{ put("fwVersion", "3.4.3"); put("family", DEVICE_TYPE.Z41_PRO); }});
        this.versionsCorrelationTable.put("z41_pro_3.5.0", new HashMap<String, Object>() {{ put("fwVersion", "3.5.0"); put("family", DEVICE_TYPE.Z41_PRO); }});
        this.versionsCorrelationTable.put("z41_pro_3.6.0", new HashMap<String, Object>() {{ put("fwVersion", "3.6.0"); put("family", DEVICE_TYPE.Z41_PRO); }});
        
        // Same pattern for Z41_COM, for example "z41_com_4.4.0" yields "1.1.0".
        this.versionsCorrelationTable.put("z41_com_4.3.3", new HashMap<String, Object>() {{ put("fwVersion", "1.0.1"); put("family", DEVICE_TYPE.Z41_COM); }});
        this.versionsCorrelationTable.put("z41_com_4.4.0", new HashMap<String, Object>() {{ put("fwVersion", "1.1.0"); put("family", DEVICE_TYPE.Z41_COM); }});
        this.versionsCorrelationTable.put("z41_com_4.4.1", new HashMap<String, Object>() {{ put("fwVersion", "1.1.1"); put("family", DEVICE_TYPE.Z41_COM); }});
        this.versionsCorrelationTable.put("z41_com_1.2.4", new HashMap<String, Object>() {{ put("fwVersion", "1.2.4"); put("family", DEVICE_TYPE.Z41_COM); }});
        this.versionsCorrelationTable.put("z41_com_1.2.5", new HashMap<String, Object>() {{ put("fwVersion", "1.2.5"); put("family", DEVICE_TYPE.Z41_COM); }});
        this.versionsCorrelationTable.put("z41_com_1.3.0", new HashMap<String, Object>() {{ put("fwVersion", "1.3.0"); put("family", DEVICE_TYPE.Z41_COM); }});
        this.versionsCorrelationTable.put("z41_com_1.3.1", new HashMap<String, Object>() {{ put("fwVersion", "1.3.1"); put("family", DEVICE_TYPE.Z41_COM); }});
        this.versionsCorrelationTable.put("z41_com_1.4.0", new HashMap<String, Object>() {{ put("fwVersion", "1.4.0"); put("family", DEVICE_TYPE.Z41_COM); }});
        
        // These keys use underscores instead of dots, and even the plain "z70_" keys map to
        // Z70_v2, so no listed version resolves to the Z70 family through the table.
        this.versionsCorrelationTable.put("z70_2_0_0_v2", new HashMap<String, Object>() {{ put("fwVersion", "2.0.0"); put("family", DEVICE_TYPE.Z70_v2); }});
        this.versionsCorrelationTable.put("z70_3_0_0", new HashMap<String, Object>() {{ put("fwVersion", "3.0.0"); put("family", DEVICE_TYPE.Z70_v2); }});
        this.versionsCorrelationTable.put("z70_3_1_0", new HashMap<String, Object>() {{ put("fwVersion", "3.1.0"); put("family", DEVICE_TYPE.Z70_v2); }});
        this.versionsCorrelationTable.put("z70_3_1_1", new HashMap<String, Object>() {{ put("fwVersion", "3.1.1"); put("family", DEVICE_TYPE.Z70_v2); }});
        this.versionsCorrelationTable.put("z70v2_3_3_0", new HashMap<String, Object>() {{ put("fwVersion", "3.3.0"); put("family", DEVICE_TYPE.Z70_v2); }});
        this.versionsCorrelationTable.put("z70v2_3_3_0c", new HashMap<String, Object>() {{ put("fwVersion", "3.3.0c"); put("family", DEVICE_TYPE.Z70_v2); }});
        this.versionsCorrelationTable.put("z70v2_3_4_0", new HashMap<String, Object>() {{ put("fwVersion", "3.4.0"); put("family", DEVICE_TYPE.Z70_v2); }});
        
    }
    
    /**
     * Get the firmware version from the formatted user partition version
     * (version + firmware type)
     * @param userpart
     * @return 
     */
    public String getFWVersion(String userpart){
        // Exact, case-sensitive match; any version absent from the table, including null, yields
        // null.
        if (this.versionsCorrelationTable.containsKey(userpart)){
            return this.versionsCorrelationTable.get(userpart).get("fwVersion").toString();
        } else {
            return null;
        }
    }
    
    /**
     * Returns UNDEFINED instead of null for an unknown version, which lets getMyConstants compare
     * the result with equals without a null check.
     */
    public DEVICE_TYPE getFamily(String userpart){
        if (this.versionsCorrelationTable.containsKey(userpart)){
            return (DEVICE_TYPE)this.versionsCorrelationTable.get(userpart).get("family");
        } else {
            return DEVICE_TYPE.UNDEFINED;
        }
    }
    
    /**
     * Get the number of supported devices (not counting the undefined type)
     * @return An integer with the number of supported devices
     */
    public int getNumDevices() {
        // Six records minus the UNDEFINED one gives 5.
        return this.devices.size()-1;
    }
    
    /**
     * Hands out the internal list itself, so changes a caller makes to it alter the shared
     * instance.
     */
    public ArrayList<DeviceConstants> getDevices() {
        return this.devices;
    }
    
    /**
     * Return the defined constants from the selected device
     * @param deviceType The selected device type
     * @return The device constants object from that device (could be empty)
     */
    public DeviceConstants getDeviceConstants(DEVICE_TYPE deviceType) {
        // Indexes by ordinal, e.g. Z70 has ordinal 4 and gets the fifth record added in the
        // constructor.
        return this.devices.get(deviceType.ordinal());
    }
    
    /**
     * Return the device constants from this system, searching them in the version correlation table, then by the hardware id and, finally, by the prefix of the user partition
     * @param hardwareID The hardware id got from the device
     * @param userPartitionVersion The user partition version got from the device
     * @return The device constants object from that device, or the undefined device constants if it can't be found
     */
    public DeviceConstants getMyConstants(String hardwareID, String userPartitionVersion) {
        
        // Stage one: a table hit decides the family regardless of the hardware id.
        DEVICE_TYPE dt = getFamily(userPartitionVersion);
        if (!dt.equals(DEVICE_TYPE.UNDEFINED)) return this.devices.get(dt.ordinal());
        
        // Stage two keys on the last four characters, e.g. a hardware id ending in "5530" selects
        // the Z70_v2 record; hardwareID must be non-null and at least four characters long or this
        // line throws.
        String subHWID = hardwareID.substring(hardwareID.length() - 4);        
        
        // The first record in list order whose hardware id matches wins.
        for (DeviceConstants device : this.devices) {
            if (device.getHardwareID().equals(subHWID)) return device;
        }
        
        // Stage three is skipped entirely when the version is null.
        for (DeviceConstants device : this.devices) {
            if (userPartitionVersion != null) {
                for (String prefix : device.getPartitionPrefixes()) {
                    // Only the prefix is lowercased, so the reported version must already be
                    // lowercase to match. The length check keeps subSequence in bounds, e.g.
                    // "z41_1" is tested against "z41_" but skips the eight-character "z41_pro_".
                    if (userPartitionVersion.length() >= prefix.length()
                            && prefix.toLowerCase().equals(userPartitionVersion.subSequence(0, prefix.length()))) {
                        return device;
                    }
                }
            }
        }
        
        // Reached when all three stages fail.
        return this.devices.get(DEVICE_TYPE.UNDEFINED.ordinal());
    }
    
}
