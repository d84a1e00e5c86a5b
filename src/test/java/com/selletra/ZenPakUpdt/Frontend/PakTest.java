/*
 * Checks how package files built by the Pak helper are read and how the main window reacts to a
 * package path. The first test reads partitions, target device and user version, including a table
 * with an empty first entry. The second test types paths into the path field and fires its
 * focus-lost listeners directly, with a discovered simulator in the table. The third test cancels
 * the file chooser through Dialogs and checks that the path stays empty.
 */
package com.selletra.ZenPakUpdt.Frontend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selletra.ZenPakUpdt.Backend.DeviceConstants.AllDeviceConstants;
import com.selletra.ZenPakUpdt.Backend.Logic.Constant;
import com.selletra.ZenPakUpdt.Backend.Update.FilePacked;
import com.selletra.ZenPakUpdt.Backend.Update.ReadPacker;
import com.selletra.ZenPakUpdt.Dialogs;
import com.selletra.ZenPakUpdt.Pak;
import com.selletra.ZenPakUpdt.Simulator;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PakTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aPakGivesItsPartitionsTargetAndUserVersion() throws Exception {
        File f = Pak.write(tmp.newFile("fw.pak"), new String[]{"User", "z41_pro_4.5.2", "uuuu"}, new String[]{"Kernel", "k2", "kkkkkk"});
        FilePacked fp = new ReadPacker(f.getPath()).manageByUserPath();
        fp.updateUserPartitionVersion();

        assertEquals("Kernel", fp.getPartition(1).getNameLikeStringToDisplay());
        assertEquals("k2", fp.getPartition(1).getVersionLikeStringToDisplay());
        assertEquals(1000, fp.getPartition(0).getFinish());
        // getFile with null and false must return exactly the partition's stored bytes, here the
        // Kernel content.
        assertArrayEquals("kkkkkk".getBytes(), fp.getFile(fp.getPartition(1), null, false));
        // Only two entries were written, so the third entry reports no data.
        assertFalse(fp.getPartition(2).hasData());
        assertEquals(AllDeviceConstants.DEVICE_TYPE.Z41_PRO, fp.getDeviceTarget());
        assertEquals("3.4.2", fp.getUserPartitionVersion());

        // an empty entry before a used one keeps its place in the table
        FilePacked gap = new ReadPacker(Pak.write(tmp.newFile("gap.pak"), new String[]{"", "", ""}, new String[]{"Kernel", "k2", "kkkkkk"}).getPath()).manageByUserPath();
        assertEquals("Kernel", gap.getPartition(1).getNameLikeStringToDisplay());
        assertArrayEquals("kkkkkk".getBytes(), gap.getFile(gap.getPartition(1), null, false));
    }

    /** A path typed into the field marks the row; a file without the signature is refused and clears the package. */
    @Test
    public void typedPathMarksTheRowAndAFileWithoutSignatureClearsIt() throws Exception {
        Principal p = new Principal(DiscoveryTest.loopback());
        JTextField path = pathField(p);
        // The default Dialogs answers any pane with its first option or OK and records its
        // message, so the refusal below neither blocks the test nor goes unseen.
        try (Simulator sim = new Simulator(); Dialogs dialogs = new Dialogs()) {
            Constant.PORT = sim.port;
            p.updateDevices();
            PrincipalTableModel model = DiscoveryTest.model(p);
            VDevice row = (VDevice) model.getValueAt(0, 1);

            // only the first partition differs from the simulator's (all at 0.1)
            typePath(path, Pak.write(tmp.newFile("fw.pak"), new String[]{"User", "0.2", "u"}, new String[]{"Kernel", "0.1", "k"}));
            assertTrue(row.getUpdateImage());
            // The loaded package's target type is UNDEFINED here, not null; null is what the
            // refused file leaves further down.
            assertEquals(AllDeviceConstants.DEVICE_TYPE.UNDEFINED, model.currentLoadedPAKDT);

            File notAPak = tmp.newFile("notes.pak");
            Files.write(notAPak.toPath(), "just some text".getBytes());
            typePath(path, notAPak);
            // The refusal must be the first recorded message, which also shows that loading the
            // valid package above raised no pane.
            assertEquals(ResourceBundle.getBundle("gui").getString("principal_select_update_file"), dialogs.messages.get(0));
            assertEquals("", path.getText());
            assertNull(model.currentLoadedPAKDT);
        }
    }

    /** A file only highlighted in the chooser before Cancel is not loaded. */
    @Test
    public void aCancelledChooserLoadsNothing() throws Exception {
        Constant.TIMEOUT_BROADCAST = 1000;
        Principal p = new Principal(DiscoveryTest.loopback());
        p.updateDevices();
        String browse = ResourceBundle.getBundle("gui").getString("btn_browse");
        // The browse button is found by its tooltip from the gui bundle; get throws and fails the
        // test if no button matches.
        JButton search = Dialogs.findAll(JButton.class, p).stream().filter(b -> browse.equals(b.getToolTipText())).findFirst().get();
        try (Dialogs dialogs = new Dialogs()) {
            // The chooser gets a valid package to highlight and is then cancelled, so a loadable
            // file is on offer but must not end up in the field.
            dialogs.file = Pak.write(tmp.newFile("fw.pak"), new String[]{"User", "0.2", "u"});
            dialogs.cancel = true;
            // Calling each mouse listener's mouseReleased directly with a one-click event runs the
            // button's action without a real click; the chooser it opens is answered by Dialogs.
            for (MouseListener l : search.getMouseListeners()) {
                l.mouseReleased(new MouseEvent(search, MouseEvent.MOUSE_RELEASED, 0, 0, 0, 0, 1, false));
            }
            assertEquals("", pathField(p).getText());
        }
    }

    /**
     * The path field is the first JTextField inside the window's second child component, so this
     * lookup depends on the window's layout order.
     */
    static JTextField pathField(Principal p) {
        return Dialogs.find(JTextField.class, p.getComponent(1));
    }

    /**
     * Sets the text and then calls every focus listener's focusLost, as if the user typed the path
     * and left the field; the checks that follow rely on those listeners having run.
     */
    static void typePath(JTextField field, File file) {
        field.setText(file.getPath());
        for (FocusListener l : field.getFocusListeners()) {
            l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
        }
    }
}
