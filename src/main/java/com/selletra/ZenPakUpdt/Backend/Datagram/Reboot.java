package com.selletra.ZenPakUpdt.Backend.Datagram;

/**
 * Carries the mode of a reboot request: 10 production, 11 update, 12 as is.
 */
public class Reboot {

    /**
     * No check here limits mode to 10, 11 or 12; any int is stored.
     */
    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "Reboot: " + mode;
    }
}
