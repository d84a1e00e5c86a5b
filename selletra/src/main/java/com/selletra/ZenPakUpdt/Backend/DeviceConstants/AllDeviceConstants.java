/*
 * Holds one shared registry of per-model device settings, plus a table that maps user partition
 * version strings to a firmware version and a device family. The constructor fills both. The
 * devices list is read by DEVICE_TYPE ordinal, so its entries must stay in enum order with
 * UNDEFINED last. getMyConstants identifies a connected device by trying, in turn, the version
 * table, the last four characters of the hardware ID and the partition-name prefixes, and falls
 * back to the UNDEFINED entry. The static blocking flag is separate state, set by its two methods.
 */
package com.selletra.ZenPakUpdt.Backend.DeviceConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class AllDeviceConstants {

	/**
	 * Public and static, so one value is shared by the whole program; it starts true and the two
	 * methods below switch it.
	 */
	public static boolean BLOCKING_ENABLED = true;
	public static void enableBlocking() { BLOCKING_ENABLED = true; }
	public static void disableBlocking() { BLOCKING_ENABLED = false; }
	
	/**
	 * Declaration order matters because the code reads ordinal() values. getDeviceConstants and
	 * getMyConstants use them to index the devices list, and the isZ41 and isZ70 range checks in
	 * DeviceConstants use them too. So the Z41 types must stay first (0 to 2), Z70_v2 and Z70 must
	 * stay next to each other (3 and 4), and a new type needs a devices entry at the same
	 * position.
	 */
	public enum DEVICE_TYPE 		{ Z41_PRO, Z41_COM, Z41_AP,   Z70_v2, Z70, 	Z50, 	Z100, 	RB,     UNDEFINED };
	
	private final ArrayList<DeviceConstants> devices = new ArrayList<DeviceConstants>();
	
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static AllDeviceConstants instance;
	public static AllDeviceConstants getInstance() {
		if(instance == null) {
			instance = new AllDeviceConstants();
		}
		
		return instance;
	}
	
	/**
	 * Each add must sit at the DEVICE_TYPE position of its type, because lookups call
	 * devices.get(type.ordinal()); for example, Z70_v2 has ordinal 3 and is the fourth entry. The
	 * two numbers are passed as updateRebootTime, then productionRebootTime.
	 */
	private AllDeviceConstants() {
		this.devices.add(new DeviceConstants(DEVICE_TYPE.Z41_PRO, 	"5180", new String[] { "Z41_Pro_" }, 	"Z41 Pro", 		50,65));
		this.devices.add(new DeviceConstants(DEVICE_TYPE.Z41_COM, 	"5190", new String[] { "Z41_Com_" }, 	"Z41 COM", 		45,60));
		// The short "Z41_" prefix would also match Pro and COM versions. It resolves correctly
		// only because Z41_PRO and Z41_COM come earlier in the list and are tried first.
		this.devices.add(new DeviceConstants(DEVICE_TYPE.Z41_AP,    "6151", new String[] { "Z41_" }, 	    "InSelletra Z41", 45,60));
		// Z70_v2 also claims the plain "Z70_" prefix and sits before Z70. In the prefix search of
		// getMyConstants, a version starting with "z70_" therefore resolves to Z70_v2, and Z70's
		// own prefix is never reached.
		this.devices.add(new DeviceConstants(DEVICE_TYPE.Z70_v2, 	"5530", new String[] { "Z70_v2_", "Z70v2_", "Z70_" }, "Z70 v2", 		35,60));
		this.devices.add(new DeviceConstants(DEVICE_TYPE.Z70, 		"5510", new String[] { "Z70_" }, 		"Z70", 			35,60));
		this.devices.add(new DeviceConstants(DEVICE_TYPE.Z50, 		"5540", new String[] { "Z50" }, 		"Z50", 			25,45));
		this.devices.add(new DeviceConstants(DEVICE_TYPE.Z100, 		"5520", new String[] { "Z100" }, 		"Z100", 		25,45));
		this.devices.add(new DeviceConstants(DEVICE_TYPE.RB, 		"5550", new String[] { "RB_" }, 		"RemoteBOX", 	40,60));
		// UNDEFINED must remain last: getNumDevices subtracts one to leave it out, and it is the
		// final fallback of getMyConstants.
		this.devices.add(new DeviceConstants(DEVICE_TYPE.UNDEFINED, "",	    new String[] {  	     										}, 	"", 					45, 100));
		
		
		// Keys are user partition version strings; each value holds a "fwVersion" String and a
		// "family" DEVICE_TYPE. A key's own number need not equal the firmware number:
		// "z41_pro_4.1.1" maps to fwVersion "2.2.0".
		this.versionsCorrelationTable = new HashMap<String, HashMap<String, Object>>();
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
		this.versionsCorrelationTable.put("z41_pro_3.2.1" , new HashMap<String, Object>() {{ put("fwVersion", "1.1.0"); put("family", DEVICE_TYPE.Z41_PRO); }});
		this.versionsCorrelationTable.put("z41_pro_3.2.2" , new HashMap<String, Object>() {{ put("fwVersion", "1.1.1"); put("family", DEVICE_TYPE.Z41_PRO); }});
		this.versionsCorrelationTable.put("z41_pro_4.1.1" , new HashMap<String, Object>() {{ put("fwVersion", "2.2.0"); put("family", DEVICE_TYPE.Z41_PRO); }});
		this.versionsCorrelationTable.put("z41_pro_4.1.2" , new HashMap<String, Object>() {{ put("fwVersion", "2.3.0"); put("family", DEVICE_TYPE.Z41_PRO); }});
		this.versionsCorrelationTable.put("z41_pro_4.3.2" , new HashMap<String, Object>() {{ put("fwVersion", "3.1.0"); put("family", DEVICE_TYPE.Z41_PRO); }});
		this.versionsCorrelationTable.put("z41_pro_4.3.3" , new HashMap<String, Object>() {{ put("fwVersion", "3.1.1"); put("family", DEVICE_TYPE.Z41_PRO); }});
		this.versionsCorrelationTable.put("z41_pro_4.3.4" , new HashMap<String, Object>() {{ put("fwVersion", "3.1.2"); put("family", DEVICE_TYPE.Z41_PRO); }});
		this.versionsCorrelationTable.put("z41_pro_4.5.2" , new HashMap<String, Object>() {{ put("fwVersion", "3.4.2"); put("family", DEVICE_TYPE.Z41_PRO); }});
		this.versionsCorrelationTable.put("z41_pro_4.5.5" , new HashMap<String, Object>() {{ put("fwVersion", "3.4.3"); put("family", DEVICE_TYPE.Z41_PRO); }});
		this.versionsCorrelationTable.put("z41_pro_3.5.0" , new HashMap<String, Object>() {{ put("fwVersion", "3.5.0"); put("family", DEVICE_TYPE.Z41_PRO); }});
		this.versionsCorrelationTable.put("z41_pro_3.6.0" , new HashMap<String, Object>() {{ put("fwVersion", "3.6.0"); put("family", DEVICE_TYPE.Z41_PRO); }});
		
		this.versionsCorrelationTable.put("z41_com_4.3.3" , new HashMap<String, Object>() {{ put("fwVersion", "1.0.1"); put("family", DEVICE_TYPE.Z41_COM); }});
		this.versionsCorrelationTable.put("z41_com_4.4.0" , new HashMap<String, Object>() {{ put("fwVersion", "1.1.0"); put("family", DEVICE_TYPE.Z41_COM); }});
		this.versionsCorrelationTable.put("z41_com_4.4.1" , new HashMap<String, Object>() {{ put("fwVersion", "1.1.1"); put("family", DEVICE_TYPE.Z41_COM); }});
		this.versionsCorrelationTable.put("z41_com_1.2.4" , new HashMap<String, Object>() {{ put("fwVersion", "1.2.4"); put("family", DEVICE_TYPE.Z41_COM); }});
		this.versionsCorrelationTable.put("z41_com_1.2.5" , new HashMap<String, Object>() {{ put("fwVersion", "1.2.5"); put("family", DEVICE_TYPE.Z41_COM); }});
		this.versionsCorrelationTable.put("z41_com_1.3.0" , new HashMap<String, Object>() {{ put("fwVersion", "1.3.0"); put("family", DEVICE_TYPE.Z41_COM); }});
		this.versionsCorrelationTable.put("z41_com_1.3.1" , new HashMap<String, Object>() {{ put("fwVersion", "1.3.1"); put("family", DEVICE_TYPE.Z41_COM); }});
		this.versionsCorrelationTable.put("z41_com_1.4.0" , new HashMap<String, Object>() {{ put("fwVersion", "1.4.0"); put("family", DEVICE_TYPE.Z41_COM); }});
		
		// Z70 keys use underscores instead of dots. Every one of them, including those starting
		// "z70_", is filed under family Z70_v2 and none under Z70.
		this.versionsCorrelationTable.put("z70_2_0_0_v2" , new HashMap<String, Object>() {{ put("fwVersion", "2.0.0"); put("family", DEVICE_TYPE.Z70_v2); }});
		this.versionsCorrelationTable.put("z70_3_0_0" , new HashMap<String, Object>() {{ put("fwVersion", "3.0.0"); put("family", DEVICE_TYPE.Z70_v2); }});
		this.versionsCorrelationTable.put("z70_3_1_0" , new HashMap<String, Object>() {{ put("fwVersion", "3.1.0"); put("family", DEVICE_TYPE.Z70_v2); }});
		this.versionsCorrelationTable.put("z70_3_1_1" , new HashMap<String, Object>() {{ put("fwVersion", "3.1.1"); put("family", DEVICE_TYPE.Z70_v2); }});
		this.versionsCorrelationTable.put("z70v2_3_3_0" , new HashMap<String, Object>() {{ put("fwVersion", "3.3.0"); put("family", DEVICE_TYPE.Z70_v2); }});
		this.versionsCorrelationTable.put("z70v2_3_3_0c" , new HashMap<String, Object>() {{ put("fwVersion", "3.3.0c"); put("family", DEVICE_TYPE.Z70_v2); }});
		this.versionsCorrelationTable.put("z70v2_3_4_0" , new HashMap<String, Object>() {{ put("fwVersion", "3.4.0"); put("family", DEVICE_TYPE.Z70_v2); }});
	}
	
	private final HashMap<String, HashMap<String, Object>> versionsCorrelationTable;

	/**
	 * Returns the mapped firmware version only for an exact, case-sensitive key match, and null
	 * when the string is not in the table.
	 */
	public String getFWVersion(String userpart) {
		
		if (this.versionsCorrelationTable.containsKey(userpart)) {
			
			return this.versionsCorrelationTable.get(userpart).get("fwVersion").toString();
		}
		
		return null;
	}
	
	/**
	 * Same exact lookup as getFWVersion, but an unknown string yields UNDEFINED instead of null,
	 * so callers can compare the result without a null check.
	 */
	public DEVICE_TYPE getFamily(String userpart) {
		if (this.versionsCorrelationTable.containsKey(userpart)) {
			return (DEVICE_TYPE) this.versionsCorrelationTable.get(userpart).get("family");
		}
		return DEVICE_TYPE.UNDEFINED;
	}
	
	/**
	 * Counts only real models: with nine entries this returns 8, because the trailing UNDEFINED
	 * entry is excluded.
	 */
	public int getNumDevices() {
		return (this.devices.size() - 1);
	}
	
	/**
	 * Returns the live list rather than a copy. Changes made through it, such as the reboot-time
	 * setters on its elements, are seen by every other user of the singleton.
	 */
	public ArrayList<DeviceConstants> getDevices() {
		return this.devices;
	}
	
	public DeviceConstants getDeviceConstants(DEVICE_TYPE deviceType) {
		return this.devices.get(deviceType.ordinal());
	}
	
	/**
	 * Resolution order is the version table, then the hardware ID, then the partition prefix, then
	 * UNDEFINED; the first hit wins.
	 */
	public DeviceConstants getMyConstants(String hardwareID, String userPartitionVersion) {
		
		
		DEVICE_TYPE dt = this.getFamily(userPartitionVersion);
		
		if(!dt.equals(DEVICE_TYPE.UNDEFINED)) {
			return this.devices.get(dt.ordinal());
		}
		
		
		// Only the last four characters are compared, so hardwareID must be non-null and at least
		// four characters long, or this line throws.
		String subHWID = hardwareID.substring(hardwareID.length() - 4);
		
		for (DeviceConstants device : devices) {
			
			if(device.getHardwareID().equals(subHWID) ) {
				return device;
			}
		} 
		
		// Walks the list in order and compares each lowercased prefix with the same number of
		// leading characters of the version, which is not lowercased. Example with "z70_9_9": the
		// Z41 prefixes fail, then "z70_v2_" against "z70_9_9" fails, "z70v2_" against "z70_9_"
		// fails, and "z70_" matches, giving Z70_v2.
		for (DeviceConstants device : devices) {							
			
			if(userPartitionVersion != null) {
				
				for (String prefix : device.getPartitionPrefixes()) {
					
					// Caps the slice length so subSequence cannot run past a version shorter than
					// the prefix. In that case the whole version is compared with the longer
					// prefix and can never be equal.
					int maxLength = Math.min(userPartitionVersion.length(), prefix.length());								
					
					if(prefix.toLowerCase().equals(userPartitionVersion.subSequence(0, maxLength))) {
						return device;
					}
				}
				
			}
		}
		return(this.devices.get(DEVICE_TYPE.UNDEFINED.ordinal()));
	}
	
}
