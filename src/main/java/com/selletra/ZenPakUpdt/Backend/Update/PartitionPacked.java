/*
 * Holds the description of one partition in a packed update: fixed-size name and version byte
 * arrays, a format byte, start and finish positions, and a flag saying whether the record was
 * filled. The byte fields are turned into text through Utils.getStringFromBytes, either as-is for
 * display or lowercased. toString lists the fields only when the flag is set, and otherwise
 * returns a fixed placeholder text.
 */
package com.selletra.ZenPakUpdt.Backend.Update;

import com.selletra.ZenPakUpdt.Backend.Datagram.Utils;
import com.selletra.ZenPakUpdt.Backend.Logic.Constant;

/**
 * Simple Java Class with all the particularities of a Partition
 * 
 */
public class PartitionPacked {
	
		/**
		 * Array of bytes with a partition name
		 */
		private byte[] name = new byte[Constant.SIZE_PARTITION_NAME];
		/**
		 * Array of bytes with a partition version
		 */
		private byte[] version = new byte[Constant.SIZE_PARTITION_VERSION];
		/**
		 * byte with a partition format
		 */
		private byte format;
                /**
                 * Offset! Where the file starts
                 */
                private int offset;
                /**
                 * Finish! Where the file ends
                 */
                private int finish;
                /**
                 * Flag that tells us if the partition has data. 
                 */
                private Boolean hasData = false;

    @Override
    public String toString(){
        String s = "";
        // A new instance starts with hasData false, so it prints "No tiene datos" until
        // setHasData(true) is called, even if other fields were already set.
        if (hasData()){
            s+=  "PARTITION PACKED";
            s +=  "\nName:";
            s+=this.getNameLikeStringToDisplay();
            s +=  "\nVersion:";
            s+=this.getVersionLikeStringToDisplay();
            s +=  "\nFinish:";
            s+= this.getFinish();
            s +=  "\nStart:";
            // The "Start" label shows the offset field, read through getStart.
            s+=this.getStart();
            s+=  "\nFormat:";
            s+=this.getFormat();

        }
        else{
            s+=  "No tiene datos";
        }
        return s;
    }

    public Boolean hasData(){
        return this.hasData;
    }

    /**
     * Lowercased copy of the decoded name; getNameLikeStringToDisplay keeps the original case.
     */
    public String getNameLikeStringLC(){
        return Utils.getStringFromBytes(this.getName()).toLowerCase();
    }
    
    public String getVersionLikeStringLC(){
        return Utils.getStringFromBytes(this.getVersion()).toLowerCase();
    }
    
    public String getNameLikeStringToDisplay(){
        return Utils.getStringFromBytes(this.getName());
    }
    
    public String getVersionLikeStringToDisplay(){
        return Utils.getStringFromBytes(this.getVersion());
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
	 * Returns the internal array itself, so writes through the returned reference change this
	 * partition's name.
	 */
	public byte[] getName() {
		return name;
	}

	/**
	 * Stores the given reference, so the array length is whatever the caller passes, not
	 * necessarily SIZE_PARTITION_NAME.
	 */
	public void setName(byte[] name) {
		this.name = name;
	}

	public int getFinish() {
		return finish;
	}

	public void setFinish(int finish) {
		this.finish = finish;
	}

	/**
	 * Start and offset are the same field; setStart writes it and getStart reads it.
	 */
	public int getStart() {
		return offset;
	}

	public void setStart(int offset) {
		this.offset = offset;
	}

	public byte[] getVersion() {
		return version;
	}

	public void setVersion(byte[] version) {
		this.version = version;
	}

}
