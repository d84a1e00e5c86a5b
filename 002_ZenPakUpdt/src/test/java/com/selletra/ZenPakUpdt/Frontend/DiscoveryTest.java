package com.selletra.ZenPakUpdt.Frontend;

import static org.junit.Assert.assertEquals;

import com.selletra.ZenPakUpdt.Backend.Logic.Constant;
import com.selletra.ZenPakUpdt.Backend.Logic.Interface;
import com.selletra.ZenPakUpdt.Simulator;

import javax.swing.JTable;

import org.junit.Test;

public class DiscoveryTest {

    static Interface loopback() {
        Interface lo = new Interface();
        lo.setDisplayName("lo");
        lo.setIp("127.0.0.1");
        lo.setBroadcast("127.255.255.255");
        return lo;
    }

    static int rows(Principal p) {
        return ((JTable) p.getScrollPane().getViewport().getView()).getModel().getRowCount();
    }

    /** The simulator answers each of the three broadcasts; the table lists it once, and none once it stops. */
    @Test
    public void refreshListsTheSimulatorOnceAndNoneWhenItStops() throws Exception {
        Constant.TIMEOUT_BROADCAST = 1000;
        Principal p = new Principal(loopback());
        try (Simulator sim = new Simulator()) {
            Constant.PORT = sim.port;
            p.updateDevices();
            assertEquals(1, rows(p));
        }
        p.updateDevices();
        assertEquals(0, rows(p));
    }
}
