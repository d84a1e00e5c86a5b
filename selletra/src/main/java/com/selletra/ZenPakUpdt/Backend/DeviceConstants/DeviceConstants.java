/*
 * Describes one device model: its type, the hardware ID suffix and partition prefixes used to
 * detect it, a display name, and two reboot times. Each reboot time is kept both as a fixed
 * default and as an adjustable current value. The is* tests and getDeviceTypeForIcon derive the
 * model group from DEVICE_TYPE ordinals. isCompatibleWithPAK decides whether a package aimed at a
 * given type fits this model.
 */
package com.selletra.ZenPakUpdt.Backend.DeviceConstants;

public class DeviceConstants {

	private final AllDeviceConstants.DEVICE_TYPE index;
	private final String hardwareID;
	private final String[] partitionPrefixes;
	private final String  officialName;
	/**
	 * Defaults are fixed at construction. The non-final fields below start with the same values
	 * and change only through the setters, so the originals stay readable through the getDefault
	 * methods.
	 */
	private final int defaultUpdateRebootTime;
	private final int defaultProductionRebootTime;
	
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

	public AllDeviceConstants.DEVICE_TYPE getIndex() {
		return index;
	}

	public String getHardwareID() {
		return hardwareID;
	}

	/**
	 * Returns the stored array itself; changing its contents changes the prefixes that
	 * getMyConstants matches against.
	 */
	public String[] getPartitionPrefixes() {
		return partitionPrefixes;
	}

	public String getOfficialName() {
		return officialName;
	}
	
	public int getDefaultUpdateRebootTime() {
		return this.defaultUpdateRebootTime;
	}
	
	public int getUpdateRebootTime() {
		return this.updateRebootTime;
	}
	
	public void setUpdateRebootTime(int updateRebootTime) {
		this.updateRebootTime = updateRebootTime;
	}
	
	public int getDefaultProductionRebootTime() {
		return this.defaultProductionRebootTime;
	}
	
	public int getProductionRebootTime() {
		return this.productionRebootTime;
	}
	
	public void setProductionRebootTime(int productionRebootTime) {
		this.productionRebootTime = productionRebootTime;
	}
	
	
	/**
	 * Relies on Z41_PRO, Z41_COM and Z41_AP being the first three enum constants, with ordinals 0
	 * to 2.
	 */
	public boolean isZ41() {
		return (this.index.ordinal() <=  AllDeviceConstants.DEVICE_TYPE.Z41_AP.ordinal()); 
	}
	
	/**
	 * True only for ordinals 3 and 4, that is Z70_v2 and Z70.
	 */
	public boolean isZ70() {
		return (this.index.ordinal() >= AllDeviceConstants.DEVICE_TYPE.Z70_v2.ordinal() && this.index.ordinal() <= AllDeviceConstants.DEVICE_TYPE.Z70.ordinal()); 
	}
	
	public boolean isZ50() {
		return (this.index.ordinal() == AllDeviceConstants.DEVICE_TYPE.Z50.ordinal()); 
	}

	public boolean isZ100() {
		return (this.index.ordinal() == AllDeviceConstants.DEVICE_TYPE.Z100.ordinal()); 
	}
	
	public boolean isRB() {
		return (this.index.ordinal() == AllDeviceConstants.DEVICE_TYPE.RB.ordinal()); 
	}
	
	public boolean isUndefined() {
		return (this.index.ordinal() == AllDeviceConstants.DEVICE_TYPE.UNDEFINED.ordinal()); 
	}
	
	/**
	 * UNDEFINED fails every test and yields null.
	 */
	public String getDeviceTypeForIcon() {
		return isZ41() ? "z41" 	
				: isZ70() ? "z70" 
				: isZ50() ? "z50" 
				: isZ100() ? "z100"
				: isRB() ? "rb" 
				: null;
	}
	
	

	/**
	 * A null or UNDEFINED package type is accepted, and so is any package on an undefined device.
	 * A Z70_v2 package fits either Z70 model, but the reverse falls to the exact match, so a
	 * Z70_v2 device with a Z70 package returns false.
	 */
	public boolean isCompatibleWithPAK(AllDeviceConstants.DEVICE_TYPE pak) {
		
		if(pak == null || pak.equals(AllDeviceConstants.DEVICE_TYPE.UNDEFINED)) {
			return true; 
		}
		else if(this.index.equals(AllDeviceConstants.DEVICE_TYPE.UNDEFINED)) {
			return true;
		}
		else if(pak.equals(AllDeviceConstants.DEVICE_TYPE.Z70_v2) && this.isZ70()) {
			return true;
		}
		else if(pak.equals(AllDeviceConstants.DEVICE_TYPE.Z50) && this.isZ50()) {
			return true;
		}
		else if(pak.equals(AllDeviceConstants.DEVICE_TYPE.Z100) && this.isZ100()) {
			return true;
		}
		else if(pak.equals(this.index)) {
			return true;
		}
		else {
			return false;
		}
		
	}
	
}
