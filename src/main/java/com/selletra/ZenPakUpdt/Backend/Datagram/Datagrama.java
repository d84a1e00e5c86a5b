/*
 * Models one protocol message: a protocol version byte, a message code byte and a payload object
 * whose class depends on the message. toString checks the payload's runtime class to append that
 * payload's own text. equals and hashCode combine all three fields and delegate to the payload's
 * own equality.
 */
package com.selletra.ZenPakUpdt.Backend.Datagram;

public class Datagrama {

    byte proto_version;
    byte msg_code;
    /**
     * Payload typed as Object; it may be null or any body class, and nothing here checks that it
     * fits msg_code.
     */
    Object union;

    public byte getMsg_code() {
        return msg_code;
    }

    public void setMsg_code(byte msg_code) {
        this.msg_code = msg_code;
    }

    public byte getProto_version() {
        return proto_version;
    }

    public void setProto_version(byte proto_version) {
        this.proto_version = proto_version;
    }

    public Object getUnion() {
        return union;
    }

    public void setUnion(Object union) {
        this.union = union;
    }

    @Override
    public String toString() {
        Object obj = getUnion();
        StringBuilder s = new StringBuilder();
        // %x on a Byte prints its unsigned value, so a version of (byte) -1 shows as ff rather
        // than -1.
        s.append("\nProtoVersion: ").append(String.format("%x", (getProto_version())));
        s.append("\nMessageCode: ").append(String.format("%x", (getMsg_code())));

        if (obj instanceof VersionInfo) {
            VersionInfo vi = (VersionInfo) obj;
            s.append("\n");
            s.append(vi.toString());
        } else if (obj instanceof Reboot) {
            Reboot reb = (Reboot) obj;
            s.append("\n");
            s.append(reb.toString());
        } else if (obj instanceof UpdatePartition) {
            UpdatePartition up = (UpdatePartition) obj;
            s.append("\n");
            s.append(up.toString());

        } else if (obj instanceof AckOrError) {
            AckOrError a_e = (AckOrError) obj;
            s.append("\n");
            s.append(a_e.toString());
        } else {
            // Reached for null and for any payload class not listed above, such as the password
            // bodies; this branch adds no leading newline.
            s.append("Tipo de Union desconocido");
        }

        return s.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Datagrama other = (Datagrama) obj;
        if (this.proto_version != other.proto_version) {
            return false;
        }
        if (this.msg_code != other.msg_code) {
            return false;
        }
        // The same reference, including both null, passes; otherwise this payload must be non-null
        // and equal to the other's.
        if (this.union != other.union && (this.union == null || !this.union.equals(other.union))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + this.proto_version;
        hash = 97 * hash + this.msg_code;
        hash = 97 * hash + (this.union != null ? this.union.hashCode() : 0);
        return hash;
    }
}
