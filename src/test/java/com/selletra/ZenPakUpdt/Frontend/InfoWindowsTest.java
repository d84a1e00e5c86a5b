/*
 * Checks what the device information window and the package information window display by reading
 * every cell of every table inside them. The first test asks the simulator for its info over UDP,
 * adds a CSV description and looks for each expected row among the results. The second test builds
 * a two-partition package file and compares the full, ordered list of rows.
 */
package com.selletra.ZenPakUpdt.Frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selletra.ZenPakUpdt.Backend.Logic.Device;
import com.selletra.ZenPakUpdt.Backend.Logic.Paquete;
import com.selletra.ZenPakUpdt.Backend.UDP.CommanderUDP;
import com.selletra.ZenPakUpdt.Backend.Update.FilePacked;
import com.selletra.ZenPakUpdt.Backend.Update.ReadPacker;
import com.selletra.ZenPakUpdt.Dialogs;
import com.selletra.ZenPakUpdt.Pak;
import com.selletra.ZenPakUpdt.Simulator;

import java.awt.Container;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InfoWindowsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deviceInfoShowsWhatTheDeviceReported() throws Exception {
        try (Simulator sim = new Simulator()) {
            Paquete pkg = new CommanderUDP().getInfo(new Device("127.0.0.1", sim.port)).get(0);
            pkg.getDevice().setCSVDescription("Bench");
            String shown = rows(new VInfo(pkg, new JFrame())).toString();

            // Each entry is matched as a substring of the joined row list, so the order of rows
            // and any extra rows do not affect this test.
            for (String expected : new String[]{"Address 127.0.0.1:" + sim.port, "CSV description Bench", "Network address 01.01.002",
                "Description Sala Ejemplo", "Firmware 0.1", "Status Modo producci\u00f3n", "Uboot 0.1", "Otra 0.1"}) {
                assertTrue(shown, shown.contains(expected));
            }
        }
    }

    @Test
    public void packageInfoListsThePartitionsWithData() throws Exception {
        File f = Pak.write(tmp.newFile("fw.pak"), new String[]{"User", "z41_3.3.5", "uu"}, new String[]{"Kernel", "k9", "kkk"});
        FilePacked fp = new ReadPacker(f.getPath()).manageByUserPath();
        fp.updateUserPartitionVersion();
        ArrayList<String> shown = rows(new InfoPak(fp));

        // The whole list is compared as one string, so this fixes the order: the three header rows
        // first, then one row per partition with data, in file order.
        assertEquals("[Path " + f.getPath() + ", Target device Z41_AP, User partition version 3.3.5, "
                + "User z41_3.3.5 996 998 1, Kernel k9 998 1001 1]", shown.toString());
    }

    /** The rows of every table in the panel, each as its cells joined by spaces. */
    static ArrayList<String> rows(Container c) {
        // Tables come in component-tree order from Dialogs.findAll and rows from top to bottom, so
        // the list follows the window's layout.
        ArrayList<String> rows = new ArrayList<>();
        for (JTable t : Dialogs.findAll(JTable.class, c)) {
            for (int r = 0; r < t.getRowCount(); r++) {
                StringBuilder row = new StringBuilder();
                for (int col = 0; col < t.getColumnCount(); col++) {
                    // Cells are joined with single spaces and no trailing space; a null cell is
                    // appended as the text null.
                    row.append(col > 0 ? " " : "").append(t.getValueAt(r, col));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
