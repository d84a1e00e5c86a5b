/*
 * Builds a Swing panel for one device held in a Paquete: an icon chosen from its VersionInfo
 * status, a label with description and network address, the official type name, a password field
 * with a hold-to-reveal button and an error line, and two progress bars. The password area and the
 * progress area share one slot, and each is shown by setting its preferred height to 59 or hidden
 * by setting it to 0. Owners drive the bars and password through setters, and several of them
 * first call updateTable, which fires an updateGUI property change so listeners can refresh the
 * device table. Keyboard shortcuts open an info window or a commander window, or switch off
 * blocking checks. Methods that read paquete need the three-argument constructor or setPaquete
 * first.
 */
package com.selletra.ZRCUpdate.Frontend;

import com.selletra.ZRCUpdate.Backend.Datagram.MachineId;
import com.selletra.ZRCUpdate.Backend.Datagram.VersionInfo;
import com.selletra.ZRCUpdate.Backend.DeviceConstants.AllDeviceConstants;
import com.selletra.ZRCUpdate.Backend.Logic.Paquete;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Equality and hash code depend only on the wrapped Paquete, so two panels for equal packages
 * count as the same entry in collections.
 */
public class VDevice extends javax.swing.JPanel {

    /**
     * Device data shown by the panel; its getCdg().getUnion() is tested for VersionInfo before
     * most reads, and it stays null after the no-argument constructor.
     */
    private Paquete paquete;
    /**
     * When true, setAutoImageStatus picks the green-arrow icon set; it is checked before
     * selectedFile, so it wins when both are true.
     */
    private Boolean updateImage = false;
    /**
     * When true and updateImage is false, setAutoImageStatus picks the green-check icon set.
     */
    private Boolean selectedFile = false;
    /**
     * Last value passed to setUpdateGUI, sent as the new value of the property change.
     */
    private Object updateGUI;
    /**
     * Property name that listeners receive; the new value is "updateStatusDevices" or "updateOK",
     * from the two notify methods further down.
     */
    public static final String PROP_UPDATEGUI = "updateGUI";

    /**
     * The old value is always a one-space string, so firePropertyChange sees old and new as
     * different for any value other than " ", and listeners hear about every call even when the
     * same value is sent twice in a row.
     */
    public void setUpdateGUI(Object updateGUI) {
        Object oldUpdateGUI = " ";
        this.updateGUI = updateGUI;
        this.firePropertyChange(PROP_UPDATEGUI, oldUpdateGUI, this.updateGUI);
    }
    private JFrame jfinfo;
    /**
     * Reference to this panel for the anonymous listeners, where this means the listener object.
     */
    private final VDevice este = this;
    private JTable tableDevices;
    /**
     * Main window's select-all checkbox, whose text the ctrl shift F action rewrites.
     */
    private JCheckBox ppalSACheckBoxRef;
    /**
     * Gates only the reveal on mouse press; the hide on release runs regardless.
     */
    private boolean showPasswordBtnActionEnabling = true;

    // ------------------------------------
    // Constructores
    // ------------------------------------
    public VDevice() {

        // Builds only the generated layout; paquete stays null and none of the shortcuts,
        // listeners or device labels from initMyComponents are set up.
        initComponents();
    }

    public VDevice(Paquete dpt, JTable tableDevices, JCheckBox ppalSACheckBoxRef) {

        // Fields are set before initComponents and initMyComponents because initMyComponents reads
        // paquete, and the components must exist before it configures them.
        paquete = dpt;
        this.tableDevices = tableDevices;
        this.ppalSACheckBoxRef = ppalSACheckBoxRef;
        initComponents();
        initMyComponents();
    }

    /**
     * Order matters: the error line is cleared, the labels are filled from the package, the
     * password area is shown over the bars, and updateImage is reset before setAutoImageStatus
     * picks the icon, so a new panel starts with the standard image.
     */
    private void initMyComponents() {

        setError("");
        dealPaqueteInfo();
        prGeneral.setStringPainted(true);
        prParcial.setStringPainted(true);
        showPasswords(true);
        setUpdateImage(false);

        // gestionar que si pulsamos CTRL + MAYUS + I se muestra la información
        KeyStroke keyStroke = KeyStroke.getKeyStroke("ctrl shift I");
        AbstractAction myAction = new AbstractAction("ViewInfo") {

            public void actionPerformed(ActionEvent e) {
                viewInfo();
            }
        };
        // getInputMap() returns the WHEN_FOCUSED map, so this shortcut and the other two fire only
        // while this panel itself holds keyboard focus.
        InputMap inputMap = this.getInputMap();
        // Each shortcut is linked through its own action key; reusing "theAction" for another
        // stroke would replace this binding in the action map.
        inputMap.put(keyStroke, "theAction");
        ActionMap actionMap = this.getActionMap();
        actionMap.put("theAction", myAction);

        // gestionar que si pulsamos CTRL + MAYUS + M se muestra la ventana para el comando permitido
        KeyStroke keyStroke2 = KeyStroke.getKeyStroke("ctrl shift M");
        AbstractAction myAction2 = new AbstractAction("ViewCommander") {

            public void actionPerformed(ActionEvent e) {
                viewCommander();
            }
        };
        InputMap inputMap2 = this.getInputMap();
        inputMap2.put(keyStroke2, "theActionCommander");
        ActionMap actionMap2 = this.getActionMap();
        actionMap2.put("theActionCommander", myAction2);

        // Acción impedir que compruebe el bloqueo:
        AbstractAction disableBlockingAction = new AbstractAction("DisableBlocking") {

            public void actionPerformed(ActionEvent e) {
                AllDeviceConstants.disableBlocking();
                // Rebuilds the checkbox text key from two choices; for example, with the box
                // unchecked and BLOCKING_ENABLED reading false it becomes
                // principal_label_seleccionar_todo, and with the box checked, a package present
                // and blocking still enabled it becomes principal_label_deseleccionar_compatibles.
                String resource = "principal_label_" + (!ppalSACheckBoxRef.isSelected() ? "seleccionar" : "deseleccionar") + (paquete != null && AllDeviceConstants.BLOCKING_ENABLED ? "_compatibles" : "_todo");
                ppalSACheckBoxRef.setText(ResourceBundle.getBundle("gui").getString(resource));
            }
        };
        this.getInputMap().put(KeyStroke.getKeyStroke("ctrl shift F"), "theActionDisableBlocking");
        this.getActionMap().put("theActionDisableBlocking", disableBlockingAction);

        // Hacer que el pnl se pueda pintar
        setOpaque(true);

        // updateImage was just reset and selectedFile starts false, so this selects the standard
        // _sf_ image for the current status.
        setAutoImageStatus();

        // Acción del botón para ver la contraseña
        viewPasswordButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                // Hold-to-reveal: the password shows only while the button is pressed and is
                // hidden on every release.
                passwordToZ41.hidePassword();
            }

            @Override
            public void mousePressed(java.awt.event.MouseEvent evt) {
                if (showPasswordBtnActionEnabling) {
                    passwordToZ41.showPassword();
                }
            }
        });
        // Si la contraseña ha cambiado al perder el foco, se borra el error mostrado.
        passwordToZ41.addFocusListener(new FocusListener() {
            // Snapshot of the password taken on focus gain and compared on focus loss.
            String passForComp;

            @Override
            public void focusGained(FocusEvent e) {
                passForComp = passwordToZ41.getPassword();
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Only an actual change of text clears the error; tabbing through the field
                // without editing keeps the message.
                if (!passForComp.equals(passwordToZ41.getPassword())) {
                    setError("");
                }
            }
        });
    }

    /**
     * Controls only whether pressing the reveal button shows the text; enabling the field and
     * button is done by setEnabledPasswordToZ41.
     */
    public void setShowPasswrodButtonActionEnabling(boolean enable) {

        showPasswordBtnActionEnabling = enable;
    }

    /**
     * Returns the label text set by dealPaqueteInfo, which is description and address, or the
     * designer placeholder when no VersionInfo was present.
     */
    public String getIdDevice() {
        return iddevice.getText();
    }

    /**
     * Returns null when the union holds anything other than a VersionInfo, so callers must check
     * before use.
     */
    public MachineId getVI() {

        if (paquete.getCdg().getUnion() instanceof VersionInfo) {
            VersionInfo vi = (VersionInfo) paquete.getCdg().getUnion();
            return vi.getMachine_id();
        } else {
            return null;
        }
    }

    /**
     * Does nothing unless the union is a VersionInfo, leaving the previous label texts in place.
     */
    public void dealPaqueteInfo() {

        if (paquete.getCdg().getUnion() instanceof VersionInfo) {
            VersionInfo vi = (VersionInfo) paquete.getCdg().getUnion();
            String description = vi.getMachine_id().getDescription();
            String address = vi.getMachine_id().getNetWorkAddress();
            iddevice.setFont(iddevice.getFont().deriveFont(Font.BOLD, 12));
            // For description A and address B the label reads A / B, with the description
            // bracketed by two invisible Unicode formatting characters.
            iddevice.setText("\u202A" + description + "\u202C / " + address);
            deviceType.setFont(deviceType.getFont().deriveFont(Font.BOLD, 12));

            deviceType.setText(vi.getMachine_id().getDeviceConstants().getOfficialName());
        }
    }

    /**
     * View a panel for send commands with Commander
     */
    private void viewCommander() {

        // Opens a new window each time the shortcut fires; the window is shown before pack and
        // centered on this panel afterwards.
        JFrame fr = new JFrame("Commander");
        fr.add(new commander(paquete.getDevice()));
        fr.setVisible(true);
        fr.pack();
        // DISPOSE_ON_CLOSE frees just this window when it is closed, without ending the
        // application.
        fr.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
        // Colocamos la ventana en el centro respecto a esta ventana
        fr.setLocationRelativeTo(este);
    }

    /**
     * Replaces the package's union and refreshes only the icon; the labels change only through
     * dealPaqueteInfo or setPaquete.
     */
    public void setVersionInfo(VersionInfo vi) {

        this.paquete.getCdg().setUnion(vi);
        setAutoImageStatus();
    }

    /**
     * Looks among this panel's property change listeners for a Principal to center the window on,
     * and falls back to this panel when there is none.
     */
    private void viewInfo() {

        // Colocamos la ventana en el centro respecto a la ventana principal:
        JPanel parent = este;
        PropertyChangeListener[] listeners = this.getPropertyChangeListeners();
        for (PropertyChangeListener pcl : listeners) {
            if (pcl instanceof Principal) {
                parent = (JPanel) pcl;
                break;
            }
        }

        // Control de si hay VersionInfo:
        if (paquete.getCdg().getUnion() instanceof VersionInfo) {

            // Each call assigns a fresh window to jfinfo; windows opened earlier stay open until
            // the user closes them.
            jfinfo = new JFrame(ResourceBundle.getBundle("gui").getString("info_title"));
            jfinfo.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            jfinfo.add(new VInfo(paquete, jfinfo));
            jfinfo.pack();
            jfinfo.setVisible(true);
            jfinfo.setLocationRelativeTo(parent);
        } else {
            // Without a VersionInfo there is nothing to show, so an error alert appears instead of
            // the window.
            Alert.error(este, ResourceBundle.getBundle("gui").getString("info_error_info_no_muestra"));
        }
    }

    public Boolean getUpdateImage() {

        return updateImage;
    }

    public Boolean getSelectedFile() {

        return selectedFile;
    }

    public void setSelectedFile(Boolean selected) {
        selectedFile = selected;
    }

    public Paquete getPaquete() {

        return paquete;
    }

    /**
     * Updates the labels but not the icon; setAutoImageStatus must run afterwards for the image to
     * match the new package.
     */
    public void setPaquete(Paquete dpt) {

        this.paquete = dpt;
        dealPaqueteInfo();
    }
    /**
     * Track which of the two shared slots is expanded; showProgressBars and showPasswords keep
     * them in step.
     */
    private Boolean isVisibleProgressbars = false;
    private Boolean isVisiblePasswords = true;

    /**
     * Showing the bars at 59 pixels high collapses the password panel to 0, since both occupy the
     * same cell below the labels; passing false only collapses the bars and leaves the password
     * panel as it was, so both can end up hidden.
     */
    public void showProgressBars(Boolean visible) {

        if (visible) {
            jPanel3.setPreferredSize(new java.awt.Dimension(280, 0));
            isVisiblePasswords = false;
            jPanel2.setPreferredSize(new java.awt.Dimension(280, 59));
            isVisibleProgressbars = true;
        } else {
            jPanel2.setPreferredSize(new java.awt.Dimension(280, 0));
            isVisibleProgressbars = false;
        }
    }

    /**
     * Mirror of showProgressBars: showing the passwords collapses the bars, and passing false
     * hides only the password panel.
     */
    public void showPasswords(Boolean visible) {

        if (visible) {
            jPanel2.setPreferredSize(new java.awt.Dimension(280, 0));
            isVisibleProgressbars = false;
            jPanel3.setPreferredSize(new java.awt.Dimension(280, 59));
            isVisiblePasswords = true;
        } else {
            jPanel3.setPreferredSize(new java.awt.Dimension(280, 0));
            isVisiblePasswords = false;
        }
    }

    /**
     * Reports the flag last set by showProgressBars or showPasswords, not the measured component
     * height.
     */
    public boolean getVisibleProgressBars() {

        return isVisibleProgressbars;
    }

    /**
     * Leaves indeterminate mode before setting the maximum, so a bar switched to indeterminate
     * returns to a determinate scale; painted text is not restored here.
     */
    public void setMaxParcial(Integer max) {

        if (prParcial.isIndeterminate()) {
            prParcial.setIndeterminate(false);
        }
        prParcial.setMaximum(max);
    }

    public int getMaxParcial() {

        return prParcial.getMaximum();
    }

    /**
     * Listeners get the updateOK change before the bar moves.
     */
    public void setValueParcial(Integer value) {

        updateTable();
        prParcial.setValue(value);
    }

    public int getValueParcial() {

        return prParcial.getValue();
    }

    /**
     * Turns painted text off whenever the mode is set, even when indeterminate is false;
     * setStringParcial turns it back on.
     */
    public void setIndeterminateParcial(Boolean indeterminate) {

        updateTable();
        if (prParcial.isStringPainted()) {
            prParcial.setStringPainted(false);
        }
        prParcial.setIndeterminate(indeterminate);
    }

    public boolean getIndeterminateParcial() {

        return prParcial.isIndeterminate();
    }

    /**
     * Forces painted text on, so a string set after the bar went indeterminate is still drawn.
     */
    public void setStringParcial(String texto) {

        updateTable();
        if (!prParcial.isStringPainted()) {
            prParcial.setStringPainted(true);
        }
        prParcial.setString(texto);
    }

    public String getStringParcial() {

        return prParcial.getString();
    }

    /**
     * Same pattern as setMaxParcial, applied to the overall bar.
     */
    public void setMaxGeneral(Integer max) {

        if (prGeneral.isIndeterminate()) {
            prGeneral.setIndeterminate(false);
        }
        prGeneral.setMaximum(max);
    }

    public int getMaxGeneral() {

        return prGeneral.getMaximum();
    }

    /**
     * As with the partial bar, listeners are notified before the value changes.
     */
    public void setValueGeneral(Integer value) {

        updateTable();
        prGeneral.setValue(value);
    }

    public int getValueGeneral() {

        return prGeneral.getValue();
    }

    /**
     * Also clears painted text, even when switching indeterminate mode off; setStringGeneral
     * restores it.
     */
    public void setIndeterminateGeneral(Boolean indeterminate) {
        updateTable();
        if (prGeneral.isStringPainted()) {
            prGeneral.setStringPainted(false);
        }
        prGeneral.setIndeterminate(indeterminate);
    }

    public boolean getIndeterminateGeneral() {

        return prGeneral.isIndeterminate();
    }

    /**
     * Forces painted text back on before setting the overall bar's string.
     */
    public void setStringGeneral(String texto) {

        updateTable();
        if (!prGeneral.isStringPainted()) {
            prGeneral.setStringPainted(true);
        }
        prGeneral.setString(texto);
    }

    public String getStringGeneral() {

        return prGeneral.getString();
    }

    /**
     * Builds the icon path from the device's icon type and status: updateImage true selects the
     * _cf_ set ending in _nok, otherwise selectedFile true selects the _cf_ set ending in _ok,
     * otherwise the standard _sf_ set; status 0x50 maps to bp, 0x41 to bu and any other value to
     * fb. For type T, status 0x41, updateImage false and selectedFile true, the path is
     * /res/T_cf_bu_ok.png. A null icon type gives unknown.png, and without a VersionInfo the icon
     * is left unchanged.
     */
    public void setAutoImageStatus() {

        // Control de si hay VersionInfo:
        if (paquete.getCdg().getUnion() instanceof VersionInfo) {

            VersionInfo vi = (VersionInfo) paquete.getCdg().getUnion();
            String deviceTypeStr = vi.getMachine_id().getDeviceConstants().getDeviceTypeForIcon();
            
            if (deviceTypeStr == null) {
                // getResource returns null for a missing file, so every name built here must exist
                // under /res.
                imageZ41.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/" + "unknown.png")));
            } else {
                if (getUpdateImage()) {

                    // Con flechas verdes:

                    if (vi.getStatus() == 0x50) { // Barebone-updater

                        imageZ41.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/" + deviceTypeStr + "_cf_bp_nok.png")));

                    } else if (vi.getStatus() == 0x41) { // Bootloader

                        imageZ41.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/" + deviceTypeStr + "_cf_bu_nok.png")));

                    } else { // Flashboot

                        imageZ41.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/" + deviceTypeStr + "_cf_fb_nok.png")));
                    }

                } else if (getSelectedFile()) {

                    // Con checks verdes:

                    if (vi.getStatus() == 0x50) { // Barebone-updater

                        imageZ41.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/" + deviceTypeStr + "_cf_bp_ok.png")));

                    } else if (vi.getStatus() == 0x41) { // Bootloader

                        imageZ41.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/" + deviceTypeStr + "_cf_bu_ok.png")));

                    } else { // Flashboot

                        imageZ41.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/" + deviceTypeStr + "_cf_fb_ok.png")));
                    }

                } else {

                    // Imágenes estándar

                    if (vi.getStatus() == 0x50) { // Barebone-updater

                        imageZ41.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/" + deviceTypeStr + "_sf_bp.png")));

                    } else if (vi.getStatus() == 0x41) { // Bootloader

                        imageZ41.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/" + deviceTypeStr + "_sf_bu.png")));

                    } else { // Flashboot

                        imageZ41.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/" + deviceTypeStr + "_sf_fb.png")));
                    }
                }
            }
        }
    }

    /**
     * Shows the _ncp variant of the status icon and ignores updateImage and selectedFile; for type
     * T and status 0x50 it loads /res/T_cf_bp_ncp.png.
     */
    public void setImageStatusNCP() {

        // Control de si hay VersionInfo:
        if (paquete.getCdg().getUnion() instanceof VersionInfo) {

            VersionInfo vi = (VersionInfo) paquete.getCdg().getUnion();
            String deviceTypeStr = vi.getMachine_id().getDeviceConstants().getDeviceTypeForIcon();
            if (deviceTypeStr == null) {
                imageZ41.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/" + "unknown.png")));
            } else {
                if (vi.getStatus() == 0x50) { // Barebone-updater
                    imageZ41.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/" + deviceTypeStr + "_cf_bp_ncp.png")));
                } else if (vi.getStatus() == 0x41) { // Bootloader
                    imageZ41.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/" + deviceTypeStr + "_cf_bu_ncp.png")));
                } else { // Flashboot
                    imageZ41.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/" + deviceTypeStr + "_cf_fb_ncp.png")));
                }
            }
        }
    }

    /**
     * Restores the standard _sf_ icon whatever the flags say; unlike the other image methods it
     * casts without checking, so the union must already be a VersionInfo or a ClassCastException
     * follows.
     */
    public void cleanImageStatus() {

        VersionInfo vi = (VersionInfo) paquete.getCdg().getUnion();
        String deviceTypeStr = vi.getMachine_id().getDeviceConstants().getDeviceTypeForIcon();
        if (deviceTypeStr == null) {
            imageZ41.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/" + "unknown.png")));
        } else {
            if (vi.getStatus() == 0x50) { // Barebone-updater
                imageZ41.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/" + deviceTypeStr + "_sf_bp.png")));
            } else if (vi.getStatus() == 0x41) { // Bootloader
                imageZ41.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/" + deviceTypeStr + "_sf_bu.png")));
            } else { // Flashboot
                imageZ41.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/" + deviceTypeStr + "_sf_fb.png")));
            }
        }
    }

    /**
     * Only stores the flag; the icon changes on the next setAutoImageStatus call.
     */
    public void setUpdateImage(Boolean update) {
        updateImage = update;
    }

    /**
     * Two panels are equal when both packages are null, are the same object, or are equal by
     * Paquete.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final VDevice other = (VDevice) obj;
        if (this.paquete != other.paquete && (this.paquete == null || !this.paquete.equals(other.paquete))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: 61 * 7 plus the package hash, so a null package gives 427.
        int hash = 7;
        hash = 61 * hash + (this.paquete != null ? this.paquete.hashCode() : 0);
        return hash;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        imageZ41 = new javax.swing.JLabel();
        iddevice = new javax.swing.JLabel();
        deviceType = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        prGeneral = new javax.swing.JProgressBar();
        prParcial = new javax.swing.JProgressBar();
        jPanel3 = new javax.swing.JPanel();
        passwordToZ41 = new JTextFieldPassword();
        jLabel2 = new javax.swing.JLabel();
        viewPasswordButton = new javax.swing.JButton();
        jLabel_IconError = new javax.swing.JLabel();
        jLabel_DescriptionError = new javax.swing.JLabel();

        jLabel1.setText("jLabel1");

        this.setPreferredSize(new java.awt.Dimension(0, 0));

        jPanel1.setPreferredSize(new java.awt.Dimension(92, 127));

        imageZ41.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Designer placeholder icon, replaced by setAutoImageStatus when the three-argument
        // constructor runs.
        imageZ41.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/z41_sf_fb.png"))); // NOI18N

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(imageZ41, javax.swing.GroupLayout.DEFAULT_SIZE, 105, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(imageZ41, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        iddevice.setText("Identificador del dispositivo");

        deviceType.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        deviceType.setText("Device type");

        // Starts collapsed at height 0 while jPanel3 starts at 59, the same state that
        // showPasswords(true) produces.
        jPanel2.setPreferredSize(new java.awt.Dimension(280, 0));

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(prParcial, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(prGeneral, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(prGeneral, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(prParcial, javax.swing.GroupLayout.PREFERRED_SIZE, 18, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel3.setPreferredSize(new java.awt.Dimension(280, 59));

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        // Label text comes from the gui resource bundle, the same bundle the shortcuts and the
        // info window read.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("gui"); // NOI18N
        jLabel2.setText(bundle.getString("password")); // NOI18N

        viewPasswordButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/view.png"))); // NOI18N
        viewPasswordButton.setMaximumSize(new java.awt.Dimension(51, 23));
        viewPasswordButton.setMinimumSize(new java.awt.Dimension(51, 23));
        viewPasswordButton.setPreferredSize(new java.awt.Dimension(51, 23));

        jLabel_IconError.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/error_20.png"))); // NOI18N
        jLabel_IconError.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jLabel_IconError.setFocusable(false);

        jLabel_DescriptionError.setText("Error");

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel_IconError)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel_DescriptionError)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 88, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(passwordToZ41, javax.swing.GroupLayout.PREFERRED_SIZE, 38, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(4, 4, 4)
                .addComponent(viewPasswordButton, javax.swing.GroupLayout.PREFERRED_SIZE, 38, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabel_DescriptionError, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabel_IconError, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 8, Short.MAX_VALUE)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(viewPasswordButton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(passwordToZ41, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel2)))
                .addContainerGap())
        );

        // Icon column 105 wide on the left; on the right, the id and type labels sit above jPanel2
        // and jPanel3, which share one cell both ways, so whichever has a non-zero preferred
        // height is the one seen.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, 105, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, 254, Short.MAX_VALUE)
                    .addComponent(jPanel3, javax.swing.GroupLayout.DEFAULT_SIZE, 254, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(iddevice, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(deviceType, javax.swing.GroupLayout.PREFERRED_SIZE, 117, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(iddevice, javax.swing.GroupLayout.PREFERRED_SIZE, 15, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(deviceType))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jPanel3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents
    /**
     * Exposes the icon label so callers can set or read the image directly.
     */
    public JLabel getImageZ41() {

        return imageZ41;
    }

    /**
     * The device table passed to the constructor; this class only stores and returns it.
     */
    public JTable getTable() {
        return tableDevices;
    }

    /**
     * Notifies the listeners that the device status must be refreshed in the GUI.
     */
    public void updateTableDevices() {

        // Differs from the updateOK value sent by updateTable, so listeners can branch on the new
        // value.
        setUpdateGUI("updateStatusDevices");
    }

    /**
     * Called at the start of the value, indeterminate and string setters of both bars and by
     * setPassword.
     */
    public void updateTable() {

        setUpdateGUI("updateOK");
    }

    @Override
    public String toString() {

        // Lists that render panels through toString show the description and address text.
        return getIdDevice();
    }

    public void setPassword(String pass) {
        // The field is set first and listeners are notified afterwards.
        passwordToZ41.setPassword(pass);
        updateTable();
    }

    public String getPassword() {
        return passwordToZ41.getPassword();
    }

    public void setEnabledPasswordToZ41(boolean enabled) {
        // The field and the reveal button are always enabled or disabled together.
        passwordToZ41.setEnabled(enabled);
        viewPasswordButton.setEnabled(enabled);
    }

    /**
     * An empty string hides the icon and blanks the text; any other string is wrapped in html tags
     * so the label renders it as HTML, and a null argument throws on equals.
     */
    public void setError(String error) {
        if (error.equals("")) {
            jLabel_IconError.setVisible(false);
            jLabel_DescriptionError.setText("");
        } else {
            jLabel_IconError.setVisible(true);
            jLabel_DescriptionError.setText("<html>" + error + "</html>");
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel deviceType;
    private javax.swing.JLabel iddevice;
    private javax.swing.JLabel imageZ41;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel_DescriptionError;
    private javax.swing.JLabel jLabel_IconError;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private JTextFieldPassword passwordToZ41;
    private javax.swing.JProgressBar prGeneral;
    private javax.swing.JProgressBar prParcial;
    private javax.swing.JButton viewPasswordButton;
    // End of variables declaration//GEN-END:variables
}
