/*
 * Holds what was read from a packed update file (its signature and partition table) and later
 * loads one partition's bytes from the same source. setPartitions stores the table and at once
 * derives the target device type from the partition version strings, trying "user" partitions
 * first and falling back to UNDEFINED. updateUserPartitionVersion is a separate call that fills in
 * the user partition version. getFile reopens the source on each call, as a filesystem path or a
 * classpath resource depending on pathByUser, skips to the partition start and copies its bytes in
 * chunks while driving the device's partial progress bar.
 */
package com.selletra.ZenPakUpdt.Backend.Update;

import com.selletra.ZenPakUpdt.Backend.DeviceConstants.AllDeviceConstants;
import com.selletra.ZenPakUpdt.Backend.Logic.Constant;
import com.selletra.ZenPakUpdt.Frontend.VDevice;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilePacked {

    /**
     * Filesystem path or classpath resource name, depending on pathByUser.
     */
    private String path;

    private byte[] signature;

    /**
     * Starts as MAX_PARTITIONS empty slots until setPartitions replaces the array.
     */
    private PartitionPacked[] partitions = new PartitionPacked[Constant.MAX_PARTITIONS];

    private String userPartitionVersion;

    /**
     * Set only by checkPakVersion, so it stays null until setPartitions runs.
     */
    private AllDeviceConstants.DEVICE_TYPE fpDeviceType;
    
    private boolean pathByUser;
    
    public FilePacked(String path, boolean pathByUser) {
        this.path = path;
        this.pathByUser = pathByUser;
    }

    public byte[] getFile(PartitionPacked part, VDevice vdev, boolean increaseParcial) throws FileNotFoundException, 
                                                                        IOException, ZPUOutOfMemoryException{
        // Byte length of the partition, taken from its table offsets; for example, start 1000 and
        // finish 5000 give 4000.
        int tamano = part.getFinish() - part.getStart();
                
        if (increaseParcial){
            vdev.setMaxParcial(tamano);
            vdev.setIndeterminateParcial(false);
            vdev.setValueParcial(0);
        }
        
                        
        // Refuses any size larger than the JVM's maximum heap before allocating the result array.
        if (tamano > Runtime.getRuntime().maxMemory()){
            throw new ZPUOutOfMemoryException();
        }
        
        byte[] contenido = new byte[tamano];
        
                
        int pos = 0;
        // Reads in 50 MiB chunks through one reused buffer, so a 120 MiB partition takes three
        // passes of 50, 50 and 20 MiB.
        int div = 50*1024*1024;
        byte[] tmp = new byte[div];
        BufferedInputStream bis; 
                
        if (pathByUser){
			bis = new BufferedInputStream(new FileInputStream(new File(path)));
		}
		else{
			InputStream is = getClass().getResourceAsStream(path);
			bis = new BufferedInputStream(is);
		}
                // Positions the stream at the partition's first byte; skipNBytes throws
                // EOFException if the stream ends first.
                bis.skipNBytes(part.getStart());

                //Leo el resto de los bytes
                for(; pos < tamano; pos += div){
                    if (increaseParcial){
                        // Progress reports the offset before each chunk, so the last value set is
                        // the start of the final chunk, not tamano.
                        vdev.setValueParcial(pos);
                    }
                    // Trims the final chunk: at pos 100 MiB of 120 MiB, 150 exceeds 120, so len is
                    // 20 MiB.
                    int len = (div + pos > tamano) ? tamano - pos : div;
            
                    //Leo 'len' numero de bytes
                    bis.readNBytes(tmp, 0, len);
               
                    //Los agrego en la posicion correspondiente al slice
                    System.arraycopy(tmp, 0, contenido, pos, len); 
                }
                bis.close(); 
                return contenido;               
        }
    
    public PartitionPacked getPartition(int index) {
		// index must lie within the current array, and slots may still hold null before
		// setPartitions.
		return partitions[index];
	}

    public String getPath() {
        return path;
    }

    public PartitionPacked[] getPartitions() {
        return partitions;
    }

    public void setPartitions(PartitionPacked[] partitions) {
        this.partitions = partitions;
                    
        // The device type is derived again each time the table is replaced.
        checkPakVersion();
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public AllDeviceConstants.DEVICE_TYPE getDeviceTarget() {
	return fpDeviceType;
    }

    public void updateUserPartitionVersion() {

        // Only the first partition named "user" is used, because the loop returns after handling
        // it.
        for(PartitionPacked pp: partitions){
            if (pp.getNameLikeStringLC().equals("user")){
                String temp = AllDeviceConstants.getInstance().
                    getFWVersion(pp.getVersionLikeStringLC());

                    // When there is no known firmware mapping, the first version-like number is
                    // taken from the raw version string; for example, "z41_pro_1.12.3" gives
                    // "1.12.3". If nothing matches, the previous value stays.
                    if (temp == null){
                        Pattern p = Pattern.compile("\\d{1,2}\\.\\d{1,2}\\.\\d{1,2}");
                            Matcher m = p.matcher(pp.getVersionLikeStringLC());
                            if (m.find()){
                                userPartitionVersion = m.group();
                            }
                    }
                    else{
                        userPartitionVersion = temp;
                    }
                    return;
            }
        }
    }

    public String getUserPartitionVersion() {
        return this.userPartitionVersion;
    }
	
    private void checkPakVersion(){

    	// Every "user" partition is passed in turn, so the last one that matches decides the type.
    	for(PartitionPacked p: partitions){

			if(p.getNameLikeStringLC().equals("user")){
				setPacketTargetBy(p);			
			}
		}
		//If there is not user partition data, let's check the rest.
		if(this.fpDeviceType == null){
    		// Runs only if no user partition set a type; each other partition is tried in order,
    		// and the last match wins.
    		for(PartitionPacked p: partitions){
				if(!p.getNameLikeStringLC().equals("user")){
					setPacketTargetBy(p);
				}
    		}
		}
		//If not found, let's put it to undefined.
		if(this.fpDeviceType == null){
			this.fpDeviceType = AllDeviceConstants.DEVICE_TYPE.UNDEFINED;
		}   	
    }

    private void setPacketTargetBy(PartitionPacked partition){
    	String partitionVersion = partition.getVersionLikeStringLC();
        // "z41" is tested before "z70", so a string containing both yields a Z41 type. Within z41,
        // "z41_pro" and "z41_com" are checked, and anything else becomes Z41_AP.
        if(partitionVersion.contains("z41")){
                if (partitionVersion.contains("z41_pro"))
                    this.fpDeviceType = AllDeviceConstants.DEVICE_TYPE.Z41_PRO;
                else if(partitionVersion.contains("z41_com"))
                    this.fpDeviceType = AllDeviceConstants.DEVICE_TYPE.Z41_COM;
                else
                    this.fpDeviceType = AllDeviceConstants.DEVICE_TYPE.Z41_AP;
        }
        else if (partitionVersion.contains("z70")){
                this.fpDeviceType = AllDeviceConstants.DEVICE_TYPE.Z70_v2;
        }
        else if(partitionVersion.contains("z100") || partitionVersion.contains("z50")){
        	// No device type is assigned for these models.
        }
	}
}
