/*
 * Builds a Swing panel for editing each device type's reboot wait times in update and production
 * modes, the broadcast and UDP response timeouts, and the Ethernet device port. The constructor
 * creates the widgets, then fills them from the AllDeviceConstants singleton and from Prefs.
 * Timeouts are stored in milliseconds but shown in whole seconds. updateParams writes the fields
 * back: reboot times go into the DeviceConstants objects, while timeouts and port go into Prefs
 * and the static fields of Constant only when they differ. The restore button rewrites only the
 * fields, so nothing is kept until updateParams runs again.
 */
package com.selletra.ZenPakUpdt.Frontend.Preferencias;

import com.selletra.ZenPakUpdt.Backend.DeviceConstants.AllDeviceConstants;
import com.selletra.ZenPakUpdt.Backend.DeviceConstants.DeviceConstants;
import com.selletra.ZenPakUpdt.Backend.Logic.Constant;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * Panel that works as a two-way bridge between text fields and global settings: the constructor
 * reads values in, updateParams pushes edited text out, and hasPortChanged reports one side effect
 * of that push to the caller.
 */
public class Parameter extends javax.swing.JPanel {

    /**
     * Used only by updateParams, to record fields whose text does not parse as an integer and
     * device types that match none of the branches.
     */
    private static final org.apache.log4j.Logger log = Logger.getLogger(Parameter.class);

    /**
     * Set by updateParams when it stores a new port.
     */
    private boolean portChanged = false;
    
    /**
     * initComponents must run first because initMyComponents and fillData write into the widgets
     * it creates; reversing the calls would leave the fields null when fillData sets their text.
     */
    public Parameter() {
        initComponents();
        initMyComponents();
    }

    /**
     * Wires the restore button and loads the current values into the freshly built widgets; it is
     * called once, from the constructor.
     */
    private void initMyComponents() {
        // The listener only calls restoreDefaultValues, which refills the fields; saving still
        // needs a later updateParams call from the owner of this panel.
        defaultValues.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                restoreDefaultValues();
            }
        });

        // Must follow initComponents, since the version line below appends to the "Java v" text
        // set there, giving for example "Java v" followed by the running java.version property.
        fillData();

        // Muestro la version del Java en el que me estoy ejecutando
        jLblJavaVersion.setText(jLblJavaVersion.getText() + System.getProperty("java.version"));
    }

    /**
     * Copies current values into the fields: per-device reboot times from the DeviceConstants
     * list, then the two timeouts and the port from Prefs. Labels are appended to rather than set,
     * so calling this twice would repeat each device name.
     */
    private void fillData() {

        // Walks every registered device by position; a device whose type matches none of the five
        // branches below is skipped and its fields keep their empty text.
        for (int i = 0; i < AllDeviceConstants.getInstance().getNumDevices(); i++) {
            DeviceConstants dc = AllDeviceConstants.getInstance().getDevices().get(i);

            // The device's enum ordinal is compared with each DEVICE_TYPE ordinal to choose which
            // pair of fields belongs to it.
            int idx = dc.getIndex().ordinal();

            if (idx == AllDeviceConstants.DEVICE_TYPE.Z41_AP.ordinal()) {
                // Appends the device's official name to the shared "parameter_reboot" label text,
                // separated by one space.
                jLabelRebootZ41AP.setText(jLabelRebootZ41AP.getText() + " " + dc.getOfficialName());
                // Concatenating with an empty string turns the numeric reboot time into the field
                // text unchanged, with no unit conversion, unlike the timeouts below.
                textRebootUpdateZ41AP.setText(dc.getUpdateRebootTime() + "");
                textRebootProductionZ41AP.setText(dc.getProductionRebootTime() + "");
            } else if (idx == AllDeviceConstants.DEVICE_TYPE.Z41_PRO.ordinal()) {
                jLabelRebootZ41PRO.setText(jLabelRebootZ41PRO.getText() + " " + dc.getOfficialName());
                textRebootUpdateZ41PRO.setText(dc.getUpdateRebootTime() + "");
                textRebootProductionZ41PRO.setText(dc.getProductionRebootTime() + "");
            } else if (idx == AllDeviceConstants.DEVICE_TYPE.Z41_COM.ordinal()) {
                jLabelRebootZ41COM.setText(jLabelRebootZ41COM.getText() + " " + dc.getOfficialName());
                textRebootUpdateZ41COM.setText(dc.getUpdateRebootTime() + "");
                textRebootProductionZ41COM.setText(dc.getProductionRebootTime() + "");
            } else if (idx == AllDeviceConstants.DEVICE_TYPE.Z70.ordinal()) {
                jLabelRebootZ70.setText(jLabelRebootZ70.getText() + " " + dc.getOfficialName());
                textRebootUpdateZ70.setText(dc.getUpdateRebootTime() + "");
                textRebootProductionZ70.setText(dc.getProductionRebootTime() + "");
            } else if (idx == AllDeviceConstants.DEVICE_TYPE.Z70_v2.ordinal()) {
                jLabelRebootZ70v2.setText(jLabelRebootZ70v2.getText() + " " + dc.getOfficialName());
                textRebootUpdateZ70v2.setText(dc.getUpdateRebootTime() + "");
                textRebootProductionZ70v2.setText(dc.getProductionRebootTime() + "");
            }
        }

        // Timeouts
        String broadcast = Prefs.getPreferencia(Prefs.KEY_TIMEOUT_BROADCAST);
        try {
            // Converts stored milliseconds to whole seconds with integer division, so a stored
            // "5500" shows as "5". Text that is not an integer, null included, falls through to
            // the catch and the built-in default.
            broadcast = (Integer.parseInt(broadcast) / 1000) + "";
        } catch (NumberFormatException ex) {
            // Si no esta establecido ponemos el que corresponda por defecto
            broadcast = Constant.TIMEOUT_BROADCAST / 1000 + "";
        }
        // The field always ends up with a number of seconds, either from the stored preference or
        // from Constant.TIMEOUT_BROADCAST.
        textBroadcast.setText(broadcast);

        // Same read, convert and fall-back steps as the broadcast timeout, using the response key
        // and Constant.TIMEOUT_WAIT_RESPONSE.
        String response = Prefs.getPreferencia(Prefs.KEY_TIMEOUT_RESPONSE);
        try {
            response = (Integer.parseInt(response) / 1000) + "";
        } catch (NumberFormatException ex) {
            // Si no esta establecido ponemos el que corresponda por defecto
            response = Constant.TIMEOUT_WAIT_RESPONSE / 1000 + "";
        }
        // Shown in seconds; updateParams multiplies by 1000 again before storing.
        textUDPResponse.setText(response);

        // Puerto del Dispositivo Ethernet
        String port = Prefs.getPreferencia(Prefs.KEY_PORT);
        // The literal preference value "default" means no port was saved, so the current
        // Constant.PORT is shown. Any other text is shown as stored, without parsing.
        if (port.equals("default")) {
            // Constant.PORT is an int, so it is turned into text before display.
            textPort.setText(Constant.PORT + "");
        } else {
            textPort.setText(port);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The widget creation order below does not affect placement; GroupLayout positions each
        // component from the groups built further down.
        jPanel1 = new JPanel();
        jLabelRebootZ41AP = new JLabel();
        textRebootUpdateZ41AP = new JTextField();
        textRebootProductionZ41AP = new JTextField();
        // jLabel5, jLabel9, jLabel11, jLabel13, jLabel15, jLabel6 and jLabel7 are the "seconds"
        // unit labels placed after each row's last field.
        jLabel5 = new JLabel();
        jLabelRebootZ41PRO = new JLabel();
        textRebootUpdateZ41PRO = new JTextField();
        textRebootProductionZ41PRO = new JTextField();
        jLabel9 = new JLabel();
        jLabelRebootZ41COM = new JLabel();
        textRebootUpdateZ41COM = new JTextField();
        textRebootProductionZ41COM = new JTextField();
        jLabel11 = new JLabel();
        jLabelRebootZ70 = new JLabel();
        textRebootUpdateZ70 = new JTextField();
        textRebootProductionZ70 = new JTextField();
        jLabel13 = new JLabel();
        jLabelRebootZ70v2 = new JLabel();
        textRebootUpdateZ70v2 = new JTextField();
        textRebootProductionZ70v2 = new JTextField();
        jLabel15 = new JLabel();
        jLabelBroadcast = new JLabel();
        textBroadcast = new JTextField();
        jLabel6 = new JLabel();
        jLabelUDPResponse = new JLabel();
        textUDPResponse = new JTextField();
        jLabel7 = new JLabel();
        jSeparator1 = new JSeparator();
        jLabelUpdateMode = new JLabel();
        jLabelProductionMode = new JLabel();
        jPanel2 = new JPanel();
        jLabelPort = new JLabel();
        textPort = new JTextField();
        defaultValues = new JButton();
        jLblJavaVersion = new JLabel();

        // All visible text comes from the "gui" resource bundle, resolved for the default locale;
        // a missing bundle or key makes ResourceBundle throw, and the panel then fails to build.
        ResourceBundle bundle = ResourceBundle.getBundle("gui"); // NOI18N
        // The titled border groups the reboot times and the timeouts in the upper panel.
        jPanel1.setBorder(BorderFactory.createTitledBorder(bundle.getString("parameter_tiempo_espera"))); // NOI18N

        // Only the common prefix is set here; fillData later appends the matching device's
        // official name.
        jLabelRebootZ41AP.setText(bundle.getString("parameter_reboot")); // NOI18N

        jLabel5.setText(bundle.getString("parameter_seconds")); // NOI18N

        jLabelRebootZ41PRO.setText(bundle.getString("parameter_reboot")); // NOI18N

        jLabel9.setText(bundle.getString("parameter_seconds")); // NOI18N

        jLabelRebootZ41COM.setText(bundle.getString("parameter_reboot")); // NOI18N

        jLabel11.setText(bundle.getString("parameter_seconds")); // NOI18N

        jLabelRebootZ70.setText(bundle.getString("parameter_reboot")); // NOI18N

        jLabel13.setText(bundle.getString("parameter_seconds")); // NOI18N

        jLabelRebootZ70v2.setText(bundle.getString("parameter_reboot")); // NOI18N

        jLabel15.setText(bundle.getString("parameter_seconds")); // NOI18N

        jLabelBroadcast.setText(bundle.getString("parameter_broadcast")); // NOI18N

        jLabel6.setText(bundle.getString("parameter_seconds")); // NOI18N

        jLabelUDPResponse.setText(bundle.getString("parameter_response_udp")); // NOI18N

        jLabel7.setText(bundle.getString("parameter_seconds")); // NOI18N

        // Light grey line dividing the per-device reboot rows from the two network timeouts.
        jSeparator1.setForeground(new Color(204, 204, 204));

        // The two centred headers name the update-mode and production-mode columns of reboot time
        // fields.
        jLabelUpdateMode.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelUpdateMode.setText(bundle.getString("parameter_reboot_update_mode")); // NOI18N

        jLabelProductionMode.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelProductionMode.setText(bundle.getString("parameter_reboot_production_mode")); // NOI18N

        // Horizontal layout has three columns: device labels, update-mode fields headed by
        // jLabelUpdateMode, and production-mode fields each followed by a seconds label. The
        // timeout rows share the label column and span the field columns.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Parallel groups marked false do not resize their children, so each column takes the
        // width of its widest member rather than stretching.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(jSeparator1)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING, false)
                                    .addComponent(jLabelRebootZ41AP, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabelRebootZ41COM, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabelRebootZ41PRO, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabelRebootZ70, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabelRebootZ70v2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(7, 7, 7))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabelBroadcast, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGap(46, 46, 46))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabelUDPResponse, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGap(30, 30, 30)))
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(textUDPResponse, GroupLayout.DEFAULT_SIZE, 218, Short.MAX_VALUE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jLabel7))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(textBroadcast)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jLabel6))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING, false)
                                    .addComponent(jLabelUpdateMode, GroupLayout.DEFAULT_SIZE, 105, Short.MAX_VALUE)
                                    .addComponent(textRebootUpdateZ70, Alignment.LEADING)
                                    .addComponent(textRebootUpdateZ41COM, Alignment.LEADING)
                                    .addComponent(textRebootUpdateZ41PRO, Alignment.LEADING)
                                    .addComponent(textRebootUpdateZ70v2)
                                    .addComponent(textRebootUpdateZ41AP, Alignment.LEADING))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                    .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                        .addComponent(textRebootProductionZ41PRO)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jLabel9))
                                    .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                        .addComponent(textRebootProductionZ41COM)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jLabel11))
                                    .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                        .addComponent(textRebootProductionZ70)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jLabel13))
                                    .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                        .addComponent(textRebootProductionZ70v2)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jLabel15))
                                    .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING)
                                            .addComponent(jLabelProductionMode, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(textRebootProductionZ41AP))
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jLabel5)))))))
                .addContainerGap())
        );
        // Vertical order is the header row, then rows for Z41_AP, Z41_PRO, Z41_COM, Z70 and
        // Z70_v2, the separator, and finally the broadcast and UDP response rows; each row aligns
        // on its text baseline.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabelUpdateMode)
                    .addComponent(jLabelProductionMode))
                .addGap(7, 7, 7)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(textRebootUpdateZ41AP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelRebootZ41AP)
                    .addComponent(jLabel5)
                    .addComponent(textRebootProductionZ41AP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(textRebootUpdateZ41PRO, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelRebootZ41PRO)
                    .addComponent(jLabel9)
                    .addComponent(textRebootProductionZ41PRO, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(textRebootUpdateZ41COM, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelRebootZ41COM)
                    .addComponent(jLabel11)
                    .addComponent(textRebootProductionZ41COM, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(textRebootUpdateZ70, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelRebootZ70)
                    .addComponent(jLabel13)
                    .addComponent(textRebootProductionZ70, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(textRebootUpdateZ70v2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelRebootZ70v2)
                    .addComponent(jLabel15)
                    .addComponent(textRebootProductionZ70v2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabelBroadcast)
                    .addComponent(textBroadcast, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel6))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabelUDPResponse)
                    .addComponent(textUDPResponse, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel7))
                .addContainerGap())
        );

        // Second titled panel, holding only the Ethernet device port row.
        jPanel2.setBorder(BorderFactory.createTitledBorder(bundle.getString("parameter_device_ethernet"))); // NOI18N

        jLabelPort.setText(bundle.getString("parameter_puerto")); // NOI18N

        // Label and port field sit in one row; the field has a fixed preferred width of 252 pixels
        // while the label may grow.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelPort, GroupLayout.DEFAULT_SIZE, 86, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(textPort, GroupLayout.PREFERRED_SIZE, 252, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabelPort)
                    .addComponent(textPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The button's text comes from the bundle; its behaviour is wired in initMyComponents.
        defaultValues.setText(bundle.getString("parameter_button_restore_values_default")); // NOI18N

        // Prefix only; initMyComponents appends the running Java version.
        jLblJavaVersion.setText("Java v");

        // Outer layout stacks the timing panel, the port panel, and a bottom row with the Java
        // version at left and the restore button at right.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLblJavaVersion)
                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(defaultValues)
                .addContainerGap())
        );
        // The timing panel takes any extra height, while the port panel stays at its preferred
        // height.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(defaultValues)
                    .addComponent(jLblJavaVersion))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Actualiza los valores de los campos al descriptor correspondiente
     */
    public void updateParams() {

        // De las praferencias de cada uno de los devices
        try {
            // One try block surrounds the whole loop, so the first field that fails to parse stops
            // it. Devices earlier in the list keep their new times, while that device and all
            // later ones keep their old values.
            for (int i = 0; i < AllDeviceConstants.getInstance().getNumDevices(); i++) {
                DeviceConstants dc = AllDeviceConstants.getInstance().getDevices().get(i);
                int idx = dc.getIndex().ordinal();

                // Both values must be set on every branch, because they are written to dc right
                // after the branch.
                int updt, prod;
                // Field text is parsed as it stands with no unit conversion, so reboot times keep
                // whatever unit DeviceConstants uses.
                if (idx == AllDeviceConstants.DEVICE_TYPE.Z41_AP.ordinal()) {
                    updt = Integer.parseInt(textRebootUpdateZ41AP.getText());
                    prod = Integer.parseInt(textRebootProductionZ41AP.getText());

                } else if (idx == AllDeviceConstants.DEVICE_TYPE.Z41_PRO.ordinal()) {
                    updt = Integer.parseInt(textRebootUpdateZ41PRO.getText());
                    prod = Integer.parseInt(textRebootProductionZ41PRO.getText());

                } else if (idx == AllDeviceConstants.DEVICE_TYPE.Z41_COM.ordinal()) {
                    updt = Integer.parseInt(textRebootUpdateZ41COM.getText());
                    prod = Integer.parseInt(textRebootProductionZ41COM.getText());

                } else if (idx == AllDeviceConstants.DEVICE_TYPE.Z70.ordinal()) {
                    updt = Integer.parseInt(textRebootUpdateZ70.getText());
                    prod = Integer.parseInt(textRebootProductionZ70.getText());

                } else if (idx == AllDeviceConstants.DEVICE_TYPE.Z70_v2.ordinal()) {
                    updt = Integer.parseInt(textRebootUpdateZ70v2.getText());
                    prod = Integer.parseInt(textRebootProductionZ70v2.getText());

                } else {
                    // Reached only for a device type outside the five handled here; that device
                    // then gets 0 for both reboot times.
                    log.error("This case should not be recheable");
                    updt = 0;
                    prod = 0;
                }
                // Writes into the shared DeviceConstants object, so every holder of the singleton
                // sees the new times at once.
                dc.setUpdateRebootTime(updt);
                dc.setProductionRebootTime(prod);
            }
        } catch (NumberFormatException ex) {
            log.error("Exception", ex);
        }

        // Presets de broadcast y UDP
        try {
            // The field holds seconds and the stored value is milliseconds, so "7" becomes 7000.
            // This is compared with the live value, and Prefs is written only when they differ.
            int br = Integer.parseInt(textBroadcast.getText()) * 1000;
            if (br != Constant.TIMEOUT_BROADCAST) {
                // Hay que actualizar el valor
                Prefs.setPreferencia(Prefs.KEY_TIMEOUT_BROADCAST, br + "");
                // Updates the static field as well as Prefs, so code reading Constant sees the
                // change without reloading preferences.
                Constant.TIMEOUT_BROADCAST = br;
            }
        } catch (NumberFormatException ex) {
            log.error("Exception", ex);
        }

        // Each setting has its own try block, so a bad broadcast value does not stop the response
        // timeout or the port from being saved.
        try {
            // Same seconds-to-milliseconds rule as the broadcast timeout: "3" becomes 3000 before
            // it is compared with Constant.TIMEOUT_WAIT_RESPONSE.
            int response = Integer.parseInt(textUDPResponse.getText()) * 1000;
            if (response != Constant.TIMEOUT_WAIT_RESPONSE) {
                // Hay que actualizar el valor
                Prefs.setPreferencia(Prefs.KEY_TIMEOUT_RESPONSE, response + "");
                Constant.TIMEOUT_WAIT_RESPONSE = response;
            }
        } catch (NumberFormatException ex) {
            log.error("Exception", ex);
        }

        try {
            // The port is kept as entered, with no unit conversion, and is compared with the live
            // Constant.PORT.
            int port = Integer.parseInt(textPort.getText());
            if (port != Constant.PORT) {
                // Hay que actualizar el valor
                Prefs.setPreferencia(Prefs.KEY_PORT, port + "");
                // Saving to Prefs replaces any "default" marker, so fillData will show this number
                // on later loads.
                Constant.PORT = port;
                // Only this line assigns the flag, so once a new port is saved it stays true for
                // the rest of this panel's life.
                portChanged = true;
            }
        } catch (NumberFormatException ex) {
            log.error("Exception", ex);
        }
    }

    /**
     * Tells whether the last updateParams stored a new port, so devices must be discovered again.
     */
    public boolean hasPortChanged() {
        // Reads the flag set by updateParams; it stays false until that method has stored a port
        // different from Constant.PORT.
        return portChanged;
    }

    /**
     * Restaura todos los valors a los de por defecto
     */
    private void restoreDefaultValues() {

        // Defaults are held in milliseconds and shown in seconds, the same conversion fillData
        // uses for the stored values.
        textBroadcast.setText(Integer.toString(Constant.KEY_TIMEOUT_BROADCAST_DEFAULT / 1000));
        // Shown unconverted, because the port field holds the raw port number.
        textPort.setText(Integer.toString(Constant.KEY_PORT_DEFAULT));
        textUDPResponse.setText(Integer.toString(Constant.KEY_TIMEOUT_RESPONSE_DEFAULT / 1000));

        // Uses the same ordinal matching as fillData, but takes each device's default reboot times
        // instead of its current ones; devices of other types are skipped.
        for (int i = 0; i < AllDeviceConstants.getInstance().getNumDevices(); i++) {
            DeviceConstants dc = AllDeviceConstants.getInstance().getDevices().get(i);
            int idx = dc.getIndex().ordinal();
            if (idx == AllDeviceConstants.DEVICE_TYPE.Z41_AP.ordinal()) {
                // Changes only the field text; DeviceConstants is not touched until updateParams
                // parses the fields.
                textRebootUpdateZ41AP.setText(dc.getDefaultUpdateRebootTime() + "");
                textRebootProductionZ41AP.setText(dc.getDefaultProductionRebootTime() + "");
            } else if (idx == AllDeviceConstants.DEVICE_TYPE.Z41_PRO.ordinal()) {
                textRebootUpdateZ41PRO.setText(dc.getDefaultUpdateRebootTime() + "");
                textRebootProductionZ41PRO.setText(dc.getDefaultProductionRebootTime() + "");
            } else if (idx == AllDeviceConstants.DEVICE_TYPE.Z41_COM.ordinal()) {
                textRebootUpdateZ41COM.setText(dc.getDefaultUpdateRebootTime() + "");
                textRebootProductionZ41COM.setText(dc.getDefaultProductionRebootTime() + "");
            } else if (idx == AllDeviceConstants.DEVICE_TYPE.Z70.ordinal()) {
                textRebootUpdateZ70.setText(dc.getDefaultUpdateRebootTime() + "");
                textRebootProductionZ70.setText(dc.getDefaultProductionRebootTime() + "");
            } else if (idx == AllDeviceConstants.DEVICE_TYPE.Z70_v2.ordinal()) {
                textRebootUpdateZ70v2.setText(dc.getDefaultUpdateRebootTime() + "");
                textRebootProductionZ70v2.setText(dc.getDefaultProductionRebootTime() + "");
            }
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton defaultValues;
    private JLabel jLabel11;
    private JLabel jLabel13;
    private JLabel jLabel15;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel9;
    /**
     * Static captions from the bundle, except the five reboot labels, which fillData extends with
     * device names.
     */
    private JLabel jLabelBroadcast;
    private JLabel jLabelPort;
    private JLabel jLabelProductionMode;
    private JLabel jLabelRebootZ41AP;
    private JLabel jLabelRebootZ41COM;
    private JLabel jLabelRebootZ41PRO;
    private JLabel jLabelRebootZ70;
    private JLabel jLabelRebootZ70v2;
    private JLabel jLabelUDPResponse;
    private JLabel jLabelUpdateMode;
    private JLabel jLblJavaVersion;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JSeparator jSeparator1;
    /**
     * Holds the broadcast timeout in whole seconds; updateParams multiplies it by 1000.
     */
    private JTextField textBroadcast;
    /**
     * Holds the raw port number; fillData may show Constant.PORT here when the stored preference
     * is "default".
     */
    private JTextField textPort;
    private JTextField textRebootProductionZ41AP;
    /**
     * Each device has an update-mode field and a production-mode field, filled by fillData and
     * read back by updateParams.
     */
    private JTextField textRebootUpdateZ41AP;
    private JTextField textRebootUpdateZ41COM;
    private JTextField textRebootUpdateZ41PRO;
    private JTextField textRebootUpdateZ70;
    private JTextField textRebootUpdateZ70v2;
    /**
     * Holds the UDP response timeout in whole seconds, converted to milliseconds on save.
     */
    private JTextField textUDPResponse;
    private JTextField textRebootProductionZ41COM;
    private JTextField textRebootProductionZ41PRO;
    private JTextField textRebootProductionZ70;
    private JTextField textRebootProductionZ70v2;
    // End of variables declaration//GEN-END:variables
}
