package com.selletra.ZenPakUpdt.Frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selletra.ZenPakUpdt.Backend.Datagram.Partitions;
import com.selletra.ZenPakUpdt.Backend.Datagram.VersionInfo;
import com.selletra.ZenPakUpdt.Backend.Logic.Constant;
import com.selletra.ZenPakUpdt.Backend.Logic.Interface;
import com.selletra.ZenPakUpdt.Frontend.Preferencias.Prefs;
import com.selletra.ZenPakUpdt.Dialogs;
import com.selletra.ZenPakUpdt.Simulator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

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
        // Relies on the table being the scroll pane's view.
        return (PrincipalTableModel) ((JTable) p.getScrollPane().getViewport().getView()).getModel();
    }

    /** The simulator answers each of the three broadcasts; the table lists it once, and none once it stops. */
    @Test
    public void refreshListsTheSimulatorOnceAndNoneWhenItStops() throws Exception {
        // Constant fields are static and shared by every test, so each test sets the ones it
        // relies on.
        Constant.TIMEOUT_BROADCAST = 1000;
        Principal p = new Principal(loopback());
        try (Simulator sim = new Simulator()) {
            // Set after the simulator starts, because the simulator chooses its own port.
            Constant.PORT = sim.port;
            p.updateDevices();
            assertEquals(1, model(p).getRowCount());
        }
        // With the simulator closed nothing answers, and the refresh removes the row.
        p.updateDevices();
        assertEquals(0, model(p).getRowCount());
    }

    /**
     * Devices listed by IP are asked by unicast; one that is silent shows as a disabled row and
     * becomes a normal one when it answers a later periodic query.
     */
    @Test
    public void listedDevicesAreAskedByUnicastAndASilentOneJoinsWhenItAnswers() throws Exception {
        // Nothing listens here until the second simulator starts, so this listed device is silent
        // at first.
        int silent = Simulator.freePort();
        Constant.TIMEOUT_BROADCAST = 1000;
        // Broadcasts go to a port where nothing listens, so both rows come only from the list.
        Constant.PORT = Simulator.freePort();
        try (Simulator sim = new Simulator()) {
            // One device per line as ip;port;description, lines separated by CRLF.
            Prefs.setPreferencia(Prefs.KEY_DEVICES_BY_IP, "127.0.0.1;" + sim.port + ";Bench\r\n127.0.0.1;" + silent + ";Later");
            Principal p = new Principal(loopback());
            p.updateDevices();
            PrincipalTableModel model = model(p);
            // Rows follow the list's order; column 1 holds the VDevice.
            VDevice bench = (VDevice) model.getValueAt(0, 1);
            VDevice later = (VDevice) model.getValueAt(1, 1);
            assertEquals("Bench", bench.getPaquete().getDevice().getCSVDescription());
            assertTrue(bench.getPaquete().getCdg().getUnion() instanceof VersionInfo);
            assertTrue(later.isUndiscoveredDevice());

            p.startDeviceAutoUpdateInterval();
            // Started only now, so this device answers a periodic query, not the first refresh.
            try (Simulator answering = new Simulator(silent)) {
                // Polls for up to 300 × 100 ms = 30 s.
                for (int i = 0; i < 300 && later.isUndiscoveredDevice(); i++) {
                    Thread.sleep(100);
                }
                assertFalse(later.isUndiscoveredDevice());
                assertTrue(later.getPaquete().getCdg().getUnion() instanceof VersionInfo);
            }
        } finally {
            // Preferences outlive the test, so the list is cleared even when an assertion fails.
            Prefs.setPreferencia(Prefs.KEY_DEVICES_BY_IP, "");
        }
    }

    /** A refresh whose request can't be sent (port 0) still ends with the buttons enabled. */
    @Test
    public void aFailedRefreshGivesTheButtonsBack() throws Exception {
        // Port 0 makes the request fail to send.
        Constant.PORT = 0;
        Principal p = new Principal(loopback());
        p.updateDevices();
        String refresh = ResourceBundle.getBundle("gui").getString("btn_refresh");
        // The refresh button is found by its tooltip, the localized "btn_refresh" text.
        assertTrue(Dialogs.findAll(JButton.class, p).stream().filter(b -> refresh.equals(b.getToolTipText())).findFirst().get().isEnabled());
    }

    /**
     * A row made from a device follows its updates, and reducing the table announces each removed
     * row once; partitions that differ only in letter case are one entry in a set.
     */
    @Test
    public void rowsFollowTheirDevicesAndReducingAnnouncesEachRowOnce() throws Exception {
        Constant.TIMEOUT_BROADCAST = 1000;
        Principal p = new Principal(loopback());
        try (Simulator sim = new Simulator()) {
            Constant.PORT = sim.port;
            p.updateDevices();
        }
        PrincipalTableModel model = model(p);
        VDevice dev = (VDevice) model.getValueAt(0, 1);
        // A second row built from the same device the table shows.
        FilaTabla row = FilaTabla.getListFromPackages(new ArrayList<>(Arrays.asList(dev))).get(0);
        List<Object> seen = new ArrayList<>();
        row.addPropertyChangeListener(e -> seen.add(e.getNewValue()));
        dev.updateTable();
        // One update must give exactly one change event, with the value "updateOK".
        assertEquals(Arrays.asList("updateOK"), seen);

        List<TableModelEvent> deleted = new ArrayList<>();
        model.addTableModelListener(e -> {
            if (e.getType() == TableModelEvent.DELETE) {
                deleted.add(e);
            }
        });
        // Removing one row must fire one DELETE event, not several.
        model.deleteUnUpdated();
        assertEquals(1, deleted.size());

        Partitions user = new Partitions();
        // Names and versions are NUL-terminated bytes; equality and hash ignore letter case, so
        // these two are one set element.
        user.setName("User\0".getBytes());
        user.setVersion("Z41_Pro_3.4.2\0".getBytes());
        Partitions upper = new Partitions();
        upper.setName("USER\0".getBytes());
        upper.setVersion("z41_pro_3.4.2\0".getBytes());
        assertEquals(1, new HashSet<>(Arrays.asList(user, upper)).size());
    }
}
