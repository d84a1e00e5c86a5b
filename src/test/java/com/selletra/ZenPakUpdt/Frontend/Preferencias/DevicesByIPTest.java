package com.selletra.ZenPakUpdt.Frontend.Preferencias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selletra.ZenPakUpdt.Backend.Logic.Constant;
import com.selletra.ZenPakUpdt.Dialogs;

import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DevicesByIPTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void forgetTheList() {
        // Preferences outlive the test, so the list is cleared after each one.
        Prefs.setPreferencia(Prefs.KEY_DEVICES_BY_IP, "");
    }

    @Test
    public void csvLinesAreParsedAndValidated() throws Exception {
        // Comma separated; the description ends at the next comma.
        CustomDeviceCSV d = new CustomDeviceCSV("10.0.0.5,50010,Bench over the sea, and more text beyond thirty");
        assertEquals("10.0.0.5:50010", d.toStringAddress());
        assertEquals("Bench over the sea", d.getDescription());
        // Without a port, the line gets Constant.PORT.
        assertEquals(Constant.PORT, new CustomDeviceCSV("10.0.0.6").getPort());
        // The separator is removed from the description ("La;b" becomes "Lab"), so the line keeps
        // three fields.
        assertEquals("10.0.0.7;80;Lab", new CustomDeviceCSV("10.0.0.7", "80", "La;b").toStringCSV());
        // An octet of 256 fails as IP; a port of 65536, above the largest port, fails as PORT.
        assertRefused("256.0.0.1;50000;x", CSVParserException.TYPE.IP);
        assertRefused("10.0.0.1;65536;x", CSVParserException.TYPE.PORT);
        // With every field empty, the IP is the one reported.
        assertRefused(";;", CSVParserException.TYPE.IP);
    }

    private static void assertRefused(String line, CSVParserException.TYPE type) {
        try {
            new CustomDeviceCSV(line);
            // The AssertionError from fail is not a CSVParserException, so it is not caught here.
            fail(line);
        } catch (CSVParserException ex) {
            assertEquals(type, ex.getType());
        }
    }

    /** Import (BOM, both separators, a bad line), export, clear and import again give the same list. */
    @Test
    public void exportClearAndImportBringTheSameListBack() throws Exception {
        ResourceBundle gui = ResourceBundle.getBundle("gui");
        File csv = tmp.newFile("devices.csv");
        // The file starts with a byte order mark, which must be skipped or the first IP is
        // refused; the third line has a 300 octet.
        Files.write(csv.toPath(), "\uFEFF127.0.0.1;50010;Bench\r\n10.0.0.7,50020,Lab\r\n300.1.1.1;1;Bad\r\n".getBytes(StandardCharsets.UTF_8));
        DevicesByIP panel = new DevicesByIP();
        try (Dialogs dialogs = new Dialogs()) {
            dialogs.file = csv;
            button(panel, gui.getString("parameter_dip_btn_import")).doClick();
            // A single message for the bad line; the other two lines are still imported.
            assertEquals(gui.getString("vrebootcomm_ip_bad_format") + " (1)", dialogs.messages.get(0));
            ArrayList<String> imported = csvLines(panel);
            assertEquals(2, imported.size());

            // The chooser answers with this file for both the export and the next import.
            dialogs.file = new File(tmp.getRoot(), "exported.csv");
            button(panel, gui.getString("parameter_dip_btn_export")).doClick();
            button(panel, gui.getString("parameter_dip_btn_clear")).doClick();
            assertTrue(panel.getCSVInfo().isEmpty());
            button(panel, gui.getString("parameter_dip_btn_import")).doClick();
            // Export then import gives back the same lines in the same order.
            assertEquals(imported, csvLines(panel));

            // a file that can't be read keeps the list and says so
            dialogs.file = new File(tmp.getRoot(), "missing.csv");
            button(panel, gui.getString("parameter_dip_btn_import")).doClick();
            assertEquals(imported, csvLines(panel));
            assertEquals(gui.getString("principal_io_exception"), dialogs.messages.get(dialogs.messages.size() - 1));
        }
    }

    @Test
    public void theDeleteButtonRemovesItsOwnRow() throws Exception {
        Prefs.setPreferencia(Prefs.KEY_DEVICES_BY_IP, "10.0.0.1;1;a\r\n10.0.0.2;2;b\r\n10.0.0.3;3;c");
        DevicesByIP panel = new DevicesByIP();
        JTable table = Dialogs.find(JTable.class, panel);
        // Column 1 edits with a delete button; clicking it on row 1 removes the middle device.
        table.editCellAt(1, 1);
        ((JButton) table.getEditorComponent()).doClick();

        assertEquals(2, table.getRowCount());
        assertEquals("[10.0.0.1;1;a, 10.0.0.3;3;c]", csvLines(panel).toString());
    }

    private static ArrayList<String> csvLines(DevicesByIP panel) {
        ArrayList<String> lines = new ArrayList<>();
        for (CustomDeviceCSV d : panel.getCSVInfo()) {
            lines.add(d.toStringCSV());
        }
        return lines;
    }

    static AbstractButton button(Container c, String text) {
        // The first button whose text matches exactly; texts come from the localized bundle.
        return Dialogs.findAll(AbstractButton.class, c).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }
}
