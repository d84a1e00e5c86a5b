package com.selletra.ZenPakUpdt.Backend.Datagram;

import java.util.Arrays;

/**
 * Carries a password digest. The code expects 16 bytes.
 */
public class SetPasswd {

    private byte[] md5;

    public void setMd5(byte[] semilla) {
        this.md5 = semilla;
    }

    public byte[] getMd5() {
        return md5;
    }

    @Override
    public String toString() {
        // The output is labelled GetPasswd, not SetPasswd.
        if (getMd5() == null) {
            return "GetPasswd: null";
        }
        StringBuilder hex = new StringBuilder();
        for (byte value : getMd5()) {
            hex.append(String.format("%02x", value));
        }
        return "GetPasswd: " + hex;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SetPasswd other = (SetPasswd) obj;
        return Arrays.equals(this.md5, other.md5);
    }

    @Override
    public int hashCode() {
        int hash = 2;
        // Hashes the digest's bytes; a null digest hashes as empty.
        for (int i = 0; this.md5 != null && i < this.md5.length; i++) {
            hash = 73 * hash + this.md5[i];
        }
        return hash;
    }
}
