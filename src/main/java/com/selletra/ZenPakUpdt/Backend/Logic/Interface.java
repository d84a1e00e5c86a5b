/*
 * A network interface is described for display, and interfaces are ordered by a kind deduced from
 * case-insensitive substrings of the display name. Sorting gives Ethernet first, then Wi-Fi, then
 * any other kind, and virtual interfaces last.
 */
package com.selletra.ZenPakUpdt.Backend.Logic;

public class Interface implements Comparable {

    private String displayName = "";
    private String name = "";
    private String ip = "";
    private String broadcast = "";
    private int mask = 0;

    public String getBroadcast() {
        return broadcast;
    }

    public void setBroadcast(String broadcast) {
        this.broadcast = broadcast;
    }
    
    
    
    public String getUIFormattedName(){
        return "<html>" + this.displayName +"<br>"+ ip + (mask == 0 ? "" : "/" + mask) + "</html>";
    }
    
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public void setMask(int mask) {
        this.mask = mask;
    }
    
    public boolean isVirtual(){
        // A name such as "Virtual Ethernet Adapter" matches here, and compareTo tests this first,
        // so it sorts as virtual, not Ethernet.
        return this.displayName.toLowerCase().contains("virtual");
    }
    
    public boolean isWiFi(){
        return (this.displayName.toLowerCase().contains("wireless") || this.displayName.toLowerCase().contains("wifi") || this.displayName.toLowerCase().contains("wi-fi"));
    }
    
    public boolean isEthernet(){
        return this.displayName.toLowerCase().contains("ethernet");
    }
    
    @Override
    public int compareTo(Object o) {
        // Null or a non-Interface compares as equal instead of throwing.
        if (o == null || !(o instanceof Interface)) {
            return 0;
        }

        Interface obj = (Interface) o;

        if (this.isVirtual()) {
            if (obj.isVirtual()) {
                return 0;
            } else {
                // Virtual against any non-virtual interface is greater, so virtual ones always
                // sort last.
                return 1;
            }
        } else if (this.isWiFi()) {
            if (obj.isVirtual()) {
                return -1;
            } else {
                if (obj.isWiFi()) {
                    return 0;
                } else if (obj.isEthernet()) {
                    // Wi-Fi is greater than Ethernet, matching the -1 Ethernet returns against
                    // Wi-Fi below, so the two directions agree.
                    return 1;
                } else {
                    return -1;
                }
            }
        } else if (this.isEthernet()) {
            if (obj.isVirtual()) {
                return -1;
            } else if (obj.isWiFi()) {
                return -1;
            } else if (obj.isEthernet()) {
                return 0;
            } else {
                return -1;
            }
        } else {
            if (obj.isVirtual()) {
                return -1;
            } else if (obj.isWiFi() || obj.isEthernet()) {
                // An unclassified interface sorts after Wi-Fi and Ethernet but before virtual
                // ones.
                return 1;
            } else {
                return 0;
            }
        }
        
    }

}
