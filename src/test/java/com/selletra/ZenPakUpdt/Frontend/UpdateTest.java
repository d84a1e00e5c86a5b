package com.selletra.ZenPakUpdt.Frontend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selletra.ZenPakUpdt.Backend.Datagram.Partitions;
import com.selletra.ZenPakUpdt.Backend.Datagram.VersionInfo;
import com.selletra.ZenPakUpdt.Backend.DeviceConstants.AllDeviceConstants;
import com.selletra.ZenPakUpdt.Backend.DeviceConstants.DeviceConstants;
import com.selletra.ZenPakUpdt.Backend.Logic.Constant;
import com.selletra.ZenPakUpdt.Backend.Logic.Device;
import com.selletra.ZenPakUpdt.Backend.TCP.CommanderTCP;
import com.selletra.ZenPakUpdt.Backend.Update.FilePacked;
import com.selletra.ZenPakUpdt.Backend.Update.ReadPacker;
import com.selletra.ZenPakUpdt.Dialogs;
import com.selletra.ZenPakUpdt.Pak;
import com.selletra.ZenPakUpdt.Simulator;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdateTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The reboot waits are cut to one second, as the Parameters tab allows. */
    @BeforeClass
    public static void shortWaits() {
        // Static settings for every device type, kept for the whole class.
        for (DeviceConstants dc : AllDeviceConstants.getInstance().getDevices()) {
            dc.setUpdateRebootTime(1);
            dc.setProductionRebootTime(1);
        }
        Constant.TIMEOUT_BROADCAST = 1000;
    }

    @Test
    public void updateSendsTheChangedPartitionsAndShowsTheNewVersions() throws Exception {
        try (Simulator sim = new Simulator()) {
            // System keeps the simulator's 0.1, so only User and Kernel are sent.
            VDevice row = update(sim, "0123", new String[]{"User", "0.2", "user data"},
                    new String[]{"Kernel", "0.3", "kernel data"}, new String[]{"System", "0.1", "unchanged"});

            Map<String, String> parts = partitions(row);
            assertEquals("0.2", parts.get("User"));
            assertEquals("0.3", parts.get("Kernel"));
            assertEquals("0.1", parts.get("System"));
            assertEquals(80, ((VersionInfo) row.getPaquete().getCdg().getUnion()).getStatus());
            // Two files only: the unchanged partition is not sent.
            assertEquals(2, received(sim).size());
            assertArrayEquals("user data".getBytes(), received(sim, "User"));
            assertArrayEquals("kernel data".getBytes(), received(sim, "Kernel"));
        }
    }

    @Test
    public void aWrongPinShowsTheDevicesErrorAndSendsNothing() throws Exception {
        try (Simulator sim = new Simulator()) {
            VDevice row = update(sim, "9999", new String[]{"User", "0.2", "user data"});

            String error = ResourceBundle.getBundle("gui").getString("ERROR_PASSWORD_INVALID");
            // The localized ERROR_PASSWORD_INVALID text appears in one of the row's labels; all
            // the labels form the failure message.
            assertTrue(labels(row).toString(), labels(row).stream().anyMatch(t -> t.contains(error)));
            assertEquals("0.1", partitions(row).get("User"));
            // No partition is sent after a refused PIN.
            assertTrue(received(sim).isEmpty());
        }
    }

    /** A Z41 Pro below 3.6.0 first gets the three bundled packages. */
    @Test
    public void aZ41ProBelow360GetsTheBundledPackagesFirst() throws Exception {
        try (Simulator sim = new Simulator()) {
            // the simulator becomes a Z41 Pro at firmware 3.4.2
            update(sim, "0123", new String[]{"User", "z41_pro_4.5.2", "pro"});
            // The device is now a Z41 Pro below 3.6.0, so this update sends the bundled packages
            // first.
            update(sim, "0123", new String[]{"User", "z41_pro_4.5.5", "newer pro"});

            assertTrue(sim.output().contains("log_empty_1"));
            assertTrue(sim.output().contains("log_empty_2"));
            // Each bundled package arrives as 256 zero bytes.
            assertArrayEquals(new byte[256], received(sim, "Log"));
            assertArrayEquals(new byte[256], received(sim, "User_Z41_Pro_1.0.0a"));
        }
    }

    /** Discovers the simulator, loads the package and runs UpdateHandler on its row with the PIN, as the Update button does. */
    static VDevice update(Simulator sim, String pin, String[]... parts) throws Exception {
        Constant.PORT = sim.port;
        Principal p = new Principal(DiscoveryTest.loopback());
        p.updateDevices();
        PrincipalTableModel model = DiscoveryTest.model(p);
        File pak = Pak.write(File.createTempFile("update", ".pak"), parts);
        FilePacked fp = new ReadPacker(pak.getPath()).manageByUserPath();
        fp.updateUserPartitionVersion();
        // Set directly, as loading the package through the path field would.
        model.currentLoadedPAKDT = fp.getDeviceTarget();
        // Ticks the only row's checkbox in column 0, so getSelectedItems returns it.
        model.setValueAt(true, 0, 0);
        VDevice row = (VDevice) model.getValueAt(0, 1);
        // The PIN is stored on the row before the handler starts.
        row.setPassword(pin);
        UpdateHandler uh = new UpdateHandler(fp, model.getSelectedItems(), new JButton(), new JButton());
        uh.start();
        // Waits at most 120 s; the caller goes on even if the handler is still running.
        uh.join(120000);
        return row;
    }

    static Map<String, String> partitions(VDevice row) {
        Map<String, String> parts = new HashMap<>();
        for (Partitions pt : ((VersionInfo) row.getPaquete().getCdg().getUnion()).getPartitions()) {
            // Keyed by display name; a repeated name keeps the last version.
            parts.put(pt.getNameToDisplay(), pt.getVersionToDisplay());
        }
        return parts;
    }

    static List<String> labels(VDevice row) {
        return Dialogs.findAll(JLabel.class, row).stream().map(JLabel::getText).collect(Collectors.toList());
    }

    static ArrayList<File> received(Simulator sim) {
        ArrayList<File> files = new ArrayList<>();
        // listFiles gives null when the folder is missing, which throws here.
        for (File f : sim.dir.listFiles()) {
            if (f.getName().startsWith("ficheroRecibido_")) {
                files.add(f);
            }
        }
        return files;
    }

    /** The data of the last file the simulator wrote for the partition whose name and version contain the text. */
    static byte[] received(Simulator sim, String text) throws Exception {
        File last = null;
        for (File f : received(sim)) {
            // "_" plus the text also matches longer names ("_User" matches
            // "_User_Z41_Pro_1.0.0a"), so the newest match wins; with equal times, the later one
            // in the listing wins.
            if (f.getName().contains("_" + text) && (last == null || f.lastModified() >= last.lastModified())) {
                last = f;
            }
        }
        // Throws when no file matches.
        return Files.readAllBytes(last.toPath());
    }

    /** A device that closes the connection after the upload without an answer gives 0xFF. */
    @Test(timeout = 30000)
    public void aConnectionClosedWithoutAnswerEndsTheUpload() throws Exception {
        // Port 0 lets the system pick a free port; loopback only, with a backlog of 1.
        try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = device.accept()) {
                    // Reads the whole 3000-byte upload, then closes without replying.
                    s.getInputStream().readNBytes(3000);
                } catch (IOException ex) {
                }
            }).start();
            // The upload must end with 0xFF instead of waiting for a reply.
            assertEquals((byte) 0xFF, new CommanderTCP().EnviarPorTCP(new Device("127.0.0.1", device.getLocalPort()), new byte[3000]));
        }
    }
}
