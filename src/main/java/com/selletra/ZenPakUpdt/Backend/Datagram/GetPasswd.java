/*
 * Holds the semilla byte array of a message body. toString renders it as two hex digits per byte,
 * equals compares contents, and hashCode uses at most the first four bytes, which stays consistent
 * with equals.
 */
package com.selletra.ZenPakUpdt.Backend.Datagram;

import java.util.Arrays;

public class GetPasswd {

    private byte[] semilla;

    public void setSemilla(byte[] semilla) {
        // The caller's array is stored as is, so later changes to it show up in this object's
        // text, equality and hash.
        this.semilla = semilla;
    }

    public byte[] getSemilla() {
        return semilla;
    }

    @Override
    public String toString() {
        if (getSemilla() == null) {
            return "GetPasswd: null";
        }
        StringBuilder hex = new StringBuilder();
        for (byte value : getSemilla()) {
            // %02x prints the byte unsigned and padded, so (byte) -1 gives ff and 5 gives 05.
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
        final GetPasswd other = (GetPasswd) obj;
        return Arrays.equals(this.semilla, other.semilla);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Up to the first four bytes are hashed; a null seed hashes as empty.
        for (int i = 0; this.semilla != null && i < this.semilla.length && i < 4; i++) {
            hash = 62 * hash + this.semilla[i];
        }
        return hash;
    }
}
