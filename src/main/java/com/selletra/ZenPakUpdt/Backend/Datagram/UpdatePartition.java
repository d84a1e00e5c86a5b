/*
 * Describes one partition image to send: its name, version, format byte, size bytes and CRC-32.
 * The checksum is kept twice, as raw bytes and as a long, and both the constructor and setCrc32
 * set both forms. equals and hashCode cover every field, including both checksum forms.
 */
package com.selletra.ZenPakUpdt.Backend.Datagram;

import com.selletra.ZenPakUpdt.Backend.Logic.Constant;

import java.math.BigInteger;
import java.util.Arrays;

public class UpdatePartition {

    private byte[] name = new byte[Constant.SIZE_PARTITION_NAME];
    private byte[] version = new byte[Constant.SIZE_PARTITION_VERSION];
    private byte format;
    private byte[] size = new byte[Constant.SIZE_PARTITION_SIZE];
    /**
     * Unsigned value of the CRC; the no-argument constructor leaves it 0 next to a zero-filled
     * crc32 array.
     */
    private long crc32_l;
    private byte[] crc32 = new byte[Constant.SIZE_PARTITION_CRC32];

    public UpdatePartition() {
    }

    /**
     * The crc32_l long is read from the 4 big-endian CRC bytes, as setCrc32 writes them.
     */
    public UpdatePartition(byte[] name, byte[] version, byte format, byte[] size, byte[] crc32) {
        this.name = name;
        this.version = version;
        this.format = format;
        this.size = size;
        this.crc32 = crc32;
        // The signum 1 makes the bytes unsigned, so {0xFF, 0xFF, 0xFF, 0xFF} gives 4294967295
        // rather than -1.
        this.crc32_l = new BigInteger(1, crc32).longValue();
    }

    /**
     * get_Name and get_Version decode the stored arrays to text, while getName and getVersion
     * return the raw arrays themselves.
     */
    public String get_Name() {
        return Utils.getStringFromBytes(this.name);
    }

    public String get_Version() {
        return Utils.getStringFromBytes(this.version);
    }

    public byte getFormat() {
        return format;
    }

    public void setFormat(byte format) {
        this.format = format;
    }

    public byte[] getVersion() {
        return version;
    }

    public void setVersion(byte[] version) {
        this.version = version;
    }

    public byte[] getCrc32Byte() {
        return crc32;
    }

    public byte[] getName() {
        return name;
    }

    public void setName(byte[] name) {
        this.name = name;
    }

    public byte[] getSize() {
        return size;
    }

    public void setSize(byte[] size) {
        this.size = size;
    }

    @Override
    public String toString() {
        // Size is decoded from its raw bytes as text rather than read as a number, and version and
        // format are not shown.
        return "Name: " + (new String(getName()))
                + "\nSize: " + (new String(getSize()))
                + "\nCRC32: " + (getCrc32());
    }

    public long getCrc32() {
        return crc32_l;
    }

    public void setCrc32(long crc32_l) {
        this.crc32_l = crc32_l;
        // The byte form is rebuilt from the long here so that equals, which checks both, sees
        // matching values.
        this.crc32 = Utils.longToByte(crc32_l);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final UpdatePartition other = (UpdatePartition) obj;
        if (!Arrays.equals(this.name, other.name)) {
            return false;
        }
        if (!Arrays.equals(this.version, other.version)) {
            return false;
        }
        if (this.format != other.format) {
            return false;
        }
        if (!Arrays.equals(this.size, other.size)) {
            return false;
        }
        if (this.crc32_l != other.crc32_l) {
            return false;
        }
        if (!Arrays.equals(this.crc32, other.crc32)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 43 * hash + Arrays.hashCode(this.name);
        hash = 43 * hash + Arrays.hashCode(this.version);
        hash = 43 * hash + this.format;
        hash = 43 * hash + Arrays.hashCode(this.size);
        // The long is folded into an int by XOR-ing its high and low halves, as Long.hashCode
        // does.
        hash = 43 * hash + (int) (this.crc32_l ^ (this.crc32_l >>> 32));
        hash = 43 * hash + Arrays.hashCode(this.crc32);
        return hash;
    }
}
