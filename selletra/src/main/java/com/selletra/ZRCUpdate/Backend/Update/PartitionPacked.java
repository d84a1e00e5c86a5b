/*
 * Holds one entry of an update package's partition table: name and version as fixed-size byte
 * arrays, the start and end of its data in the package file, a format byte, and whether the entry
 * was filled. ReadPacker fills it in and FilePacked reads it to pick the target device and extract
 * the data.
 */
package com.selletra.ZRCUpdate.Backend.Update;

import com.selletra.ZRCUpdate.Backend.Datagram.Utils;

public class PartitionPacked {
    private byte[] name = new byte[25];
    private byte[] version = new byte[32];
    /**
     * Exclusive end offset, set by ReadPacker to the next filled entry's start or to the file
     * size.
     */
    private int finish;
    /**
     * Start offset in the package file, exposed as getStart and setStart.
     */
    private int offset;
    private byte format;
    
    /**
     * Must stay non-null, because toString unboxes it.
     */
    private Boolean hasData = false;
    
    @Override
    public String toString() {
    	String s = "";
    	if(hasData()) {
    		s += "PARTITION PACKED";
    		
        	s += "\nName:";
        	s += getNameLikeString();
        	s += "\nVersion:";
        	s += getVersionLikeString();
        	s += "\nFinish:";
        	s += getFinish();
        	s += "\nStart:";
        	s += getStart();
        	s += "\nFormat:";
        	s += getFormat();
    	}
    	else {
    		s += "No tiene datos";
    	}
        return s;
    }

    public Boolean hasData() {
        return hasData;
    }
    
    public String getNameLikeString() {
        return Utils.getStringFromBytes(getName());
    }
    
    public String getVersionLikeString() {
        return Utils.getStringFromBytes(getVersion());
    }
    
    public void setHasData(Boolean hasData) {
        this.hasData = hasData;
    }
    
    public byte getFormat() {
        return format;
    }
    
    public void setFormat(byte format) {
        this.format = format;
    }
    /**
     * @return the name
     */
    public byte[] getName() {
        return name;
    }
    /**
     * @param name the name to set
     */
    public void setName(byte[] name) {
        // Stores the caller's array itself, so later changes to that array show here.
        this.name = name;
    }
    /**
     * @return the finish
     */
    public int getFinish() {
        return finish;
    }
    /**
     * @param finish the finish to set
     */
    public void setFinish(int finish) {
        this.finish = finish;
    }
    /**
     * @return the start
     */
    public int getStart() {
        return offset;
    }
    /**
     * @param offset the start to set
     */
    public void setStart(int offset) {
        this.offset = offset;
    }
    /**
     * @return the version
     */
    public byte[] getVersion() {
        return version;
    }
    /**
     * @param version the version to set
     */
    public void setVersion(byte[] version) {
        this.version = version;
    }
}
