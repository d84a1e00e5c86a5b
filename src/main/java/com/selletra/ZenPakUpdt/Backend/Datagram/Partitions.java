/*
 * Holds a partition entry as fixed-size name and version byte arrays and offers them as text,
 * either decoded as is or lowercased. Equality and hashing use the lowercased texts, while
 * toString decodes the raw arrays directly.
 */
package com.selletra.ZenPakUpdt.Backend.Datagram;

import com.selletra.ZenPakUpdt.Backend.Logic.Constant;

import java.util.Arrays;

public class Partitions {
    
    /**
     * Both arrays start zero-filled at the sizes in Constant; the setters replace them with the
     * caller's array, whatever its length.
     */
    private byte[] name = new byte[Constant.SIZE_PARTITION_NAME];
    private byte[] version = new byte[Constant.SIZE_PARTITION_VERSION];

    public String getNameLC() {
        return Utils.getStringFromBytes(this.name).toLowerCase();
    }

    public String getVersionLC() {
        return Utils.getStringFromBytes(this.version).toLowerCase();
    }

    public String getNameToDisplay() {
        return Utils.getStringFromBytes(this.name);
    }

    public String getVersionToDisplay() {
        return Utils.getStringFromBytes(this.version);
    }

    public byte[] getName() {
        return name;
    }

    public void setName(byte[] name) {
        this.name = name;
    }

    public byte[] getVersion() {
        return version;
    }

    public void setVersion(byte[] version) {
        this.version = version;
    }
    
    /**
     * Only the first byte decides: a zero there means no content whatever follows, so {0, 'a'} is
     * empty and {'a', 0} is not, and an empty array counts as having content.
     */
    public boolean hasContent(){
        boolean ret = true;
        int cont=0;
        for( byte value : getName() ){
            if( value == 0 && cont == 0){ ret = false; }
            cont ++;
        }
        return ret;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("\nName: '");
        // new String without a charset decodes with the platform default and keeps any trailing
        // zero bytes as characters.
        s.append((new String(getName())));
        s.append("'\nVersion: '");
        s.append((new String(getVersion())));
        s.append("'");
        return s.toString();
    }

    @Override
    public boolean equals(Object t) {
        if( t instanceof Partitions){
           Partitions rr = (Partitions) t;
           // The comparison ignores letter case, and so does hashCode.
           if( getNameLC().equals(rr.getNameLC()) && getVersionLC().equals(rr.getVersionLC()) ){
               return true;
           }
           return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 47 * hash + getNameLC().hashCode();
        hash = 47 * hash + getVersionLC().hashCode();
        return hash;
    }

}
