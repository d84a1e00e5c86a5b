/*
 * Builds a read-only information panel for one device from a received packet. The packet's device
 * supplies the address and CSV description. Its datagram's union, cast to VersionInfo, supplies
 * the machine identity, firmware, status and partitions. The rows go to InfoPak.table in three
 * regions of a BorderLayout. The OK button disposes the frame passed in, so the panel is meant to
 * be that frame's content.
 */
package com.selletra.ZenPakUpdt.Frontend;

import com.selletra.ZenPakUpdt.Backend.Datagram.MachineId;
import com.selletra.ZenPakUpdt.Backend.Datagram.Partitions;
import com.selletra.ZenPakUpdt.Backend.Datagram.VersionInfo;
import com.selletra.ZenPakUpdt.Backend.Logic.Device;
import com.selletra.ZenPakUpdt.Backend.Logic.Paquete;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panel con la información de un dispositivo: dirección, descripción del CSV, modelo, versiones,
 * número de serie, dirección de red, descripción, firmware, estado y particiones. El botón OK
 * cierra la ventana que lo contiene.
 */
public class VInfo extends JPanel {

    public VInfo(Paquete paquete, final JFrame frame) {
        ResourceBundle bundle = ResourceBundle.getBundle("gui");
        Device dev = paquete.getDevice();
        // The cast assumes the packet carries a version-info datagram; any other union type fails
        // here with ClassCastException before any component is added.
        VersionInfo vi = (VersionInfo) paquete.getCdg().getUnion();
        MachineId mid = vi.getMachine_id();
        setLayout(new BorderLayout());

        // These are label/value pairs passed with empty header strings; the labels come from the
        // gui resource bundle, so a missing key throws MissingResourceException.
        add(InfoPak.table(new Object[][]{
            {bundle.getString("info_address"), dev.toString()},
            {bundle.getString("info_csv_description"), dev.getCSVDescription()},
            {bundle.getString("info_model"), mid.getDeviceConstants().getOfficialName()},
            {bundle.getString("info_hw_version"), mid.getHwVersion()},
            {bundle.getString("info_sw_version"), mid.getSwVersion()},
            {bundle.getString("info_os_version"), mid.getOsVersion()},
            {bundle.getString("info_serial"), mid.getSerialNumber()},
            {bundle.getString("info_network_address"), mid.getNetWorkAddress()},
            {bundle.getString("info_description"), mid.getDescription()},
            {bundle.getString("info_firmware"), vi.getFirmwareVersion()},
            {bundle.getString("info_status"), vi.getStringStatus()}},
                "", ""), BorderLayout.NORTH);

        // Only partitions reporting content get a row, so a device with none shows a partition
        // table with headers and no rows.
        ArrayList<Object[]> rows = new ArrayList<>();
        for (Partitions p : vi.getPartitions()) {
            if (p.hasContent()) {
                rows.add(new Object[]{p.getNameToDisplay(), p.getVersionToDisplay()});
            }
        }
        // toArray with a zero-length Object[][] returns an array sized to the collected rows. The
        // scroll pane in the center lets a long partition list scroll while the upper table and
        // the button keep their places.
        add(new JScrollPane(InfoPak.table(rows.toArray(new Object[0][]), bundle.getString("info_partition"),
                bundle.getString("info_version"))), BorderLayout.CENTER);

        JButton ok = new JButton("OK");
        // frame is final so the lambda can capture it; disposing it closes the window that holds
        // this panel.
        ok.addActionListener(e -> frame.dispose());
        add(ok, BorderLayout.SOUTH);
        setPreferredSize(new Dimension(480, 420));
    }
}
