/*
 * Models an opened update package: the path to its file, the four-byte signature, the partition
 * table read by ReadPacker and the device type the package targets. setPartitions derives that
 * type from partition version strings, preferring a partition named User. getFile later reads one
 * partition's byte range out of the file while reporting progress on a VDevice.
 */
package com.selletra.ZRCUpdate.Backend.Update;

import com.selletra.ZRCUpdate.Backend.DeviceConstants.AllDeviceConstants;
import com.selletra.ZRCUpdate.Backend.Logic.Constant;
import com.selletra.ZRCUpdate.Frontend.VDevice;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FilePacked {
    private String path="";
    private byte[] signature;
    /**
     * Holds null elements until setPartitions replaces the array.
     */
    private PartitionPacked[] partitions = new PartitionPacked[Constant.MAX_PARTITIONS];
    /**
     * Null until setPartitions runs, then either a detected type or UNDEFINED.
     */
    private AllDeviceConstants.DEVICE_TYPE fpDeviceType;

    
    //OBTIENE EL FICHERO DE LA PARTICION
    public byte[] getFile(PartitionPacked part, VDevice vdev) throws FileNotFoundException, IOException{
        // The range is [start, finish) within the file. The check rejects negative starts,
        // reversed ranges and ends past the file length before anything is read.
        File cc = new File(path);
        if(part.getStart() < 0 || part.getFinish() < part.getStart() || part.getFinish() > cc.length()){
            throw new IOException("Particion fuera de los limites del fichero: " + path);
        }
        int tamano = part.getFinish() -   part.getStart(); 
        vdev.setMaxParcial(tamano);
        vdev.setIndeterminateParcial(false); 
        vdev.setValueParcial(0);
        byte[] contenido = new byte[tamano];
        // Copies through a 50 MiB buffer. For a 120 MiB partition, passes start at 0, 50 and 100
        // MiB with lengths 50, 50 and 20 MiB. Progress is set to each pass's start, so the last
        // value reported is 100 MiB, not the maximum.
        int div = 1024*1024*50;
        byte[] tmp =  new byte[div];
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(cc));
        bis.skip(part.getStart());
        //Lee en bloques de maximo 50 MB
        for(int pos=0; pos < tamano; pos += div){
            vdev.setValueParcial(pos);
            int len = pos + div > tamano ? tamano - pos: div;
            bis.read(tmp,0, len);
            System.arraycopy(tmp, 0, contenido, pos, len);
        }
        bis.close();
        return contenido;
    }
    
    public PartitionPacked getPartition(int index){
        return partitions[index];
    }
    
    /**
     * @return the path
     */
    public String getPath() {
        return path;
    }
    /**
     * @param path the path to set
     */
    public void setPath(String path) {
        this.path = path;
    }
    /**
     * @return the partitions
     */
    public PartitionPacked[] getPartitions() {
        return partitions;
    }
    /**
     * @param partitions the partitions to set
     */
    public void setPartitions(PartitionPacked[] partitions) {
        this.partitions = partitions;
        
        // Recomputes the target each time the table is set, which requires every element of the
        // array to be non-null.
        checkPakVersion();
    }
    /**
     * @return the signature
     */
    public byte[] getSignature() {
        return signature;
    }
    /**
     * @param signature the signature to set
     */
    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    /**
     * @return the device type the package is meant for
     */
    public AllDeviceConstants.DEVICE_TYPE getDeviceTarget() {
        return fpDeviceType;
    }
    
    /**
     * Every User partition is tried, so when there are several the last matching one wins. Only if
     * none matched are the other partitions tried, again with later matches overriding earlier
     * ones. If still nothing matched, the type becomes UNDEFINED.
     */
    private void checkPakVersion(){
        for(PartitionPacked p : this.partitions){
            if(p.getNameLikeString().equals("User")){
                setPacketTargetBy(p);
            }
        }
        // DESARROLLO (USER NO ENCONTRADA - PAQUETE NO ESTABLECE TARGET POR USER)
        if(fpDeviceType == null){
            for(PartitionPacked p : this.partitions){
                if(!p.getNameLikeString().equals("User")){
                    setPacketTargetBy(p);
                }
            }
        }
        if(fpDeviceType == null){ // NO USER - NO DESARROLLO
            fpDeviceType = AllDeviceConstants.DEVICE_TYPE.UNDEFINED;
        }
    }
    
    /**
     * Substring tests in a fixed order, with Z41 checked first. A version such as Z41_Pro_2 gives
     * Z41_PRO, any other Z41 string without Pro or Com gives Z41_AP, and Z70 gives Z70_v2. Z100,
     * Z50 and unrecognized strings leave the type as it was.
     */
    private void setPacketTargetBy(PartitionPacked partition){
        String partitionVersion = partition.getVersionLikeString();
        
        if(partitionVersion.contains("Z41")){
            if(partitionVersion.contains("Z41_Pro")){
                fpDeviceType = AllDeviceConstants.DEVICE_TYPE.Z41_PRO;
            } else if(partitionVersion.contains("Z41_Com")){
                fpDeviceType = AllDeviceConstants.DEVICE_TYPE.Z41_COM;
            } else{
                fpDeviceType = AllDeviceConstants.DEVICE_TYPE.Z41_AP;
            }
        }
        else if(partitionVersion.contains("Z70")){
            fpDeviceType = AllDeviceConstants.DEVICE_TYPE.Z70_v2;
        }
        else if(partitionVersion.contains("Z100")){
            // sin tipo asignado
        }
        else if(partitionVersion.contains("Z50")){
            // sin tipo asignado
        }
    }
}
