package com.selletra.ZenPakUpdt.Frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selletra.ZenPakUpdt.Backend.Datagram.VersionInfo;
import com.selletra.ZenPakUpdt.Backend.Logic.Constant;
import com.selletra.ZenPakUpdt.Backend.Logic.Interface;
import com.selletra.ZenPakUpdt.Frontend.Preferencias.Prefs;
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

    /** The model of the main window's device table. */
    static PrincipalTableModel model(Principal p) {
        return (PrincipalTableModel) ((JTable) p.getScrollPane().getViewport().getView()).getModel();
    }

    /** The simulator answers each of the three broadcasts; the table lists it once, and none once it stops. */
    @Test
    public void refreshListsTheSimulatorOnceAndNoneWhenItStops() throws Exception {
        Constant.TIMEOUT_BROADCAST = 1000;
        Principal p = new Principal(loopback());
        try (Simulator sim = new Simulator()) {
            Constant.PORT = sim.port;
            p.updateDevices();
            assertEquals(1, model(p).getRowCount());
        }
        p.updateDevices();
        assertEquals(0, model(p).getRowCount());
    }

    /**
     * Devices listed by IP are asked by unicast; one that is silent shows as a disabled row and
     * becomes a normal one when it answers a later periodic query.
     */
    @Test
    public void listedDevicesAreAskedByUnicastAndASilentOneJoinsWhenItAnswers() throws Exception {
        int silent = Simulator.freePort();
        Constant.TIMEOUT_BROADCAST = 1000;
        Constant.PORT = Simulator.freePort();
        try (Simulator sim = new Simulator()) {
            Prefs.setPreferencia(Prefs.KEY_DEVICES_BY_IP, "127.0.0.1;" + sim.port + ";Bench\r\n127.0.0.1;" + silent + ";Later");
            Principal p = new Principal(loopback());
            p.updateDevices();
            PrincipalTableModel model = model(p);
            VDevice bench = (VDevice) model.getValueAt(0, 1);
            VDevice later = (VDevice) model.getValueAt(1, 1);
            assertEquals("Bench", bench.getPaquete().getDevice().getCSVDescription());
            assertTrue(bench.getPaquete().getCdg().getUnion() instanceof VersionInfo);
            assertTrue(later.isUndiscoveredDevice());

            p.startDeviceAutoUpdateInterval();
            try (Simulator answering = new Simulator(silent)) {
                for (int i = 0; i < 300 && later.isUndiscoveredDevice(); i++) {
                    Thread.sleep(100);
                }
                assertFalse(later.isUndiscoveredDevice());
                assertTrue(later.getPaquete().getCdg().getUnion() instanceof VersionInfo);
            }
        } finally {
            Prefs.setPreferencia(Prefs.KEY_DEVICES_BY_IP, "");
        }
    }
}
