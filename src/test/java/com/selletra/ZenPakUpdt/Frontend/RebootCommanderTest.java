package com.selletra.ZenPakUpdt.Frontend;

import static org.junit.Assert.assertEquals;

import com.selletra.ZenPakUpdt.Backend.Datagram.AckOrError;
import com.selletra.ZenPakUpdt.Backend.Datagram.VersionInfo;
import com.selletra.ZenPakUpdt.Backend.Logic.Constant;
import com.selletra.ZenPakUpdt.Backend.Logic.Device;
import com.selletra.ZenPakUpdt.Backend.Logic.Paquete;
import com.selletra.ZenPakUpdt.Backend.UDP.CommanderUDP;
import com.selletra.ZenPakUpdt.Dialogs;
import com.selletra.ZenPakUpdt.Frontend.Preferencias.PasswordInputPanel;
import com.selletra.ZenPakUpdt.Simulator;

import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.junit.Test;

public class RebootCommanderTest {

    /** Types the PIN into the commander's PIN dialog and accepts every other message. */
    static Dialogs answeringPin(String pin) {
        return new Dialogs(pane -> {
            if (pane.getMessage() instanceof PasswordInputPanel) {
                // The PIN goes into the panel's password field before the first option confirms
                // it.
                Dialogs.find(JTextFieldPassword.class, (PasswordInputPanel) pane.getMessage()).setPassword(pin);
                return pane.getOptions()[0];
            }
            // Every other pane gets OK.
            return JOptionPane.OK_OPTION;
        });
    }

    @Test
    public void updateModeWithTheRightPinIsAcceptedAndTheDeviceReportsIt() throws Exception {
        // "0123" is the PIN the simulator accepts; "9999" in the next test is refused.
        try (Simulator sim = new Simulator(); Dialogs dialogs = answeringPin("0123")) {
            Device dev = new Device("127.0.0.1", sim.port);
            new RebootCommander(dev, new JFrame()).rebootAct();

            // Message 0 is the PIN pane and message 1 the result.
            assertEquals(ResourceBundle.getBundle("gui").getString("vrebootcomm_info_msg"), dialogs.messages.get(1));
            VersionInfo vi = (VersionInfo) new CommanderUDP().getInfo(dev).get(0).getCdg().getUnion();
            assertEquals(Constant.BOOT_UPDATE, vi.getStatus());
        }
    }

    @Test
    public void aWrongPinShowsTheDevicesError() throws Exception {
        try (Simulator sim = new Simulator(); Dialogs dialogs = answeringPin("9999")) {
            Device dev = new Device("127.0.0.1", sim.port);
            new RebootCommander(dev, new JFrame()).rebootAct();

            // The message shown is the device's AckOrError reply itself, not text.
            assertEquals(Constant.ERROR_PASSWORD_INVALID, ((AckOrError) dialogs.messages.get(1)).getError_code());
            VersionInfo vi = (VersionInfo) new CommanderUDP().getInfo(dev).get(0).getCdg().getUnion();
            // A refused PIN leaves the device in production mode.
            assertEquals(Constant.BOOT_PRODUCTION, vi.getStatus());
        }
    }

    /** A commander made for a send type sends a reboot too, and the device acknowledges it. */
    @Test
    public void aCommanderMadeForASendTypeReboots() throws Exception {
        try (Simulator sim = new Simulator()) {
            Paquete pkg = new Paquete();
            pkg.setDevice(new Device("127.0.0.1", sim.port));
            CommanderUDP cm = new CommanderUDP(Constant.SEND_UNICAST);
            cm.reboot(pkg, Constant.REBOOT_MODE_ASIS);
            // The commander keeps the device's acknowledgement, read back through getRequest.
            assertEquals(Constant.ACK_ERROR_ACK, ((AckOrError) cm.getRequest().getUnion()).getError_code());
        }
    }
}
