/*
 * Shows one network device as a Swing panel: an icon picked from the device type and boot status,
 * an identification line, a line with the device type and versions, a line with the CSV
 * description and ip:port, and a card area that switches between an error-plus-password editor and
 * two progress bars. All of this data is read from the associated Paquete: its union when that is
 * a VersionInfo, and the CSV description, IP and port of its device. Nothing here watches that
 * data, so dealPaqueteInfo and the icon methods must be called again after it changes. The value,
 * string and indeterminate setters of the progress bars, and setPassword, report changes by firing
 * the updateGUI property with "updateOK"; updateTableDevices fires it with "updateStatusDevices".
 * Key bindings on the focused panel open an info window or a reboot commander window, or call
 * AllDeviceConstants.disableBlocking and relabel a shared select-all checkbox.
 */
package com.selletra.ZenPakUpdt.Frontend;

import com.selletra.ZenPakUpdt.Backend.Datagram.MachineId;
import com.selletra.ZenPakUpdt.Backend.Datagram.VersionInfo;
import com.selletra.ZenPakUpdt.Backend.DeviceConstants.AllDeviceConstants;
import com.selletra.ZenPakUpdt.Backend.Logic.Constant;
import com.selletra.ZenPakUpdt.Backend.Logic.Paquete;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Panel que recoge el estado de un dispositivo, mostrando su icono, identificacion y barras de progreso asociadas.
 *
 */
public class VDevice extends JPanel {

    private Paquete paquete; // Paquete asociado con el panel
    private Boolean updateImage = false; // Indica si debe aplicarse la imagen de actualización
    private Boolean selectedFile = false; // Indica si se ha seleccionado un imagen de actualización
    private Object updateGUI; // Objeto con información de actualización de la GUI
    public static final String PROP_UPDATEGUI = "updateGUI"; // Valor a escuchar por los PropertyChangeListener
    private JFrame jfinfo; // Panel de invocacion a la informacion de los devices
    private final VDevice este = this; // Puntero al propio panel, para los parents
    /**
     * Table supplied by the owner; in this class it is only stored and handed back through
     * getTable.
     */
    private JTable tableDevices;
    
    /**
     * Shared select-all checkbox whose text and tooltip the Ctrl+Shift+F action rewrites.
     */
    private JCheckBox ppalSACheckBoxRef;
    
    /**
     * Starts false and is changed only by the mark methods below; while it is true the
     * Ctrl+Shift+M binding does nothing.
     */
    private boolean undiscoveredDevice = false;

    /**
     * The old value is always a single-space string, and PropertyChangeSupport fires whenever the
     * new value differs from it. The values this class sends ("updateOK", "updateStatusDevices")
     * never equal it, so each of these calls reaches every listener synchronously on the calling
     * thread.
     */
    public void setUpdateGUI(Object updateGUI) {
        Object oldUpdateGUI = " ";
        this.updateGUI = updateGUI;
        firePropertyChange(PROP_UPDATEGUI, oldUpdateGUI, updateGUI);
    }
    
    /**
     * Creates new form VDevice
     */
    public VDevice() {
        // Builds only the generated layout. No Paquete is set and initMyComponents does not run,
        // so there are no loaded icons, key bindings or device text, and methods that read paquete
        // need setPaquete first.
        initComponents();
    }

    /**
     * Crea un nuevo VDevice asociado con el paquete especificado
     *
     * @param dpt Paquete a asociar
     */
    public VDevice(Paquete dpt,JTable tableDevices, JCheckBox ppalSACheckBoxRef) {
        // The fields are assigned before initMyComponents because it reads paquete through
        // dealPaqueteInfo and setAutoImageStatus, and its Ctrl+Shift+F action reads the checkbox.
        // initComponents must run before it, since initMyComponents works on the components that
        // initComponents creates.
        this.paquete = dpt;
        this.tableDevices = tableDevices;
        this.ppalSACheckBoxRef = ppalSACheckBoxRef;
        initComponents();
        initMyComponents();
        
    }

    // Icono de error
    private ImageIcon iierror;

    // Icono de info
    private ImageIcon iiinfo;

    /**
     * Inicializaci\u00f3n de componentes
     *
     */
    private void initMyComponents() {
        //Cargo los iconos

        iierror = new ImageIcon(getClass().getResource("/res/error_20.png"));
        iiinfo = new ImageIcon(getClass().getResource("/res/info.png"));

        // Definici\u00f3n de la visibilidad de paneles
        jPanelErrorPasswdProgressBar.add(jPanelErrorPwd, ERRORPWDCARD);
        // Together with the line above, this re-adds both cards that initComponents already placed
        // under other names. Adding a child again first removes it, which drops its old CardLayout
        // entry, so afterwards the cards are keyed by ERRORPWDCARD and PROGRESSBARSCARD, the names
        // that showPasswords and showProgressBars pass to CardLayout.show.
        jPanelErrorPasswdProgressBar.add(jPanelProgressBars, PROGRESSBARSCARD);

        // Estado inicial de errores, de la informaci\u00f3n, de las barras de progreso, de contrase\u00f1as y de la imagen
        setError("");

        // Fills the three text labels from paquete. showPasswords(true) below then makes the error
        // and password card the visible one and collapses the progress card to zero height.
        dealPaqueteInfo();
        prGeneral.setStringPainted(true);
        prParcial.setStringPainted(true);
        showPasswords(true);
        // Clears the update flag before setAutoImageStatus runs further down. Because selectedFile
        // also starts false, the first icon chosen is the plain one for the device type and
        // status.
        setUpdateImage(false);

        //CTRL+SHIFT+I muestra la informacion corta del dispositivo
        KeyStroke stroke = KeyStroke.getKeyStroke("ctrl shift I");
        // These bindings go into the panel's default input map, which Swing consults only while
        // this panel itself has keyboard focus.
        AbstractAction action = new AbstractAction("ViewInfo") {
            public void actionPerformed(ActionEvent e) {
                viewInfo();
            }
        };
        InputMap imap = getInputMap();
        imap.put(stroke, "theAction");
        ActionMap amap = getActionMap();
        amap.put("theAction", action);
        
        //CTRL+SHIFT+M muestra el commander
        KeyStroke stroke2 = KeyStroke.getKeyStroke("ctrl shift M");
        AbstractAction action2 = new AbstractAction("ViewCommander") {
			public void actionPerformed(ActionEvent e) {
				// The commander window is refused for a device marked undiscovered; the key press
				// is then silently ignored.
				if (!undiscoveredDevice) viewCommander();
			}
		};
		InputMap imap2 = getInputMap();
        imap2.put(stroke2, "theActionCommander");
        ActionMap amap2 = getActionMap();
        amap2.put("theActionCommander", action2);
        
        //CTRL+SHIFT+F desactiva los filtrados
        AbstractAction action3 = new AbstractAction("DisableBlocking") {
			public void actionPerformed(ActionEvent e) {
				AllDeviceConstants.disableBlocking();
				
				// The resource key is built from the checkbox state and from the blocking flag as
				// read after disableBlocking. For example, an unselected box, a non-null paquete
				// and BLOCKING_ENABLED true give principal_label_seleccionar_compatibles, and a
				// selected box with the flag false gives principal_label_deseleccionar_todo.
				String resource = "principal_label_"+((!ppalSACheckBoxRef.isSelected())?"seleccionar":"deseleccionar") +
						((paquete != null && AllDeviceConstants.BLOCKING_ENABLED)?"_compatibles":"_todo");
				// The text and tooltip end up as the same localized string from the gui bundle.
				ppalSACheckBoxRef.setText(ResourceBundle.getBundle("gui").getString(resource));
				ppalSACheckBoxRef.setToolTipText(ppalSACheckBoxRef.getText());
			}
		};
		getInputMap().put(KeyStroke.getKeyStroke("ctrl shift F"),
                "theActionDisableBlocking");
		getActionMap().put("theActionDisableBlocking", action3);

        // El panel es opaco
        setOpaque(true);
        
        // show the image
        setAutoImageStatus();

        // Mostrar la contrase\u00f1a mientras se pulsa el boton y limpiar el error si cambia
        viewPasswordButton.addMouseListener(new MouseAdapter() {
            // The password is shown in clear only while the mouse button is held down on the
            // reveal button.
            public void mouseReleased(MouseEvent e) {
                passwordToZ41.hidePassword();
            }

            public void mousePressed(MouseEvent e) {
                passwordToZ41.showPassword();
            }
        });
        // Compares the password at focus loss with the value captured when focus arrived. The
        // error text is cleared only if the user actually changed the password; an unchanged field
        // keeps the current message.
        passwordToZ41.addFocusListener(new FocusListener() {
            String passForComp;

            public void focusGained(FocusEvent e) {
                passForComp=passwordToZ41.getPassword();
            }

            public void focusLost(FocusEvent e) {
                if (!passForComp.equals(passwordToZ41.getPassword())) {
                    setError("");
                }
            }
        });
    }

    /**
     * Obtiene la identificaci\u00f3n online del dispositivo
     *
     * @return Identificaci\u00f3n del dispositivo
     */
    public String getIdDevice() {
        // Returns whatever the identification label shows. After dealPaqueteInfo this is the
        // combined address and description text rather than a bare identifier, and it is empty
        // when the union is not a VersionInfo. toString relies on it too.
        return iddevice.getText();
    }

    /**
     * Returns null while the package carries no VersionInfo, for example before one is set through
     * setVersionInfo.
     */
    public MachineId getMID(){
    	if(paquete.getCdg().getUnion() instanceof VersionInfo) {
            VersionInfo vi = (VersionInfo) paquete.getCdg().getUnion();           
    		return vi.getMachine_id();
    	}
    	return null;
    }
    
    /**
     * The discovered and undiscovered marks only toggle the flag; they change no widget, and the
     * flag only gates the commander shortcut.
     */
    public void markAsDiscoveredDevice(){
    	undiscoveredDevice = false;
    }
    
    public void markAsUndiscoveredDevice(){
    	undiscoveredDevice = true;
    }
    
    public boolean isUndiscoveredDevice(){
    	return undiscoveredDevice;
    }
    
    /**
     * Muestra informacion del dispositivo
     */
    public void dealPaqueteInfo() {
        // Without a VersionInfo the identification and type labels are emptied, but the CSV line
        // further down is filled in either case.
        if (paquete.getCdg().getUnion() instanceof VersionInfo) {
            VersionInfo vi = (VersionInfo) paquete.getCdg().getUnion();
            String description = vi.getMachine_id().getDescription();
            String address = vi.getMachine_id().getNetWorkAddress();
            String total;

            iddevice.setFont(iddevice.getFont().deriveFont(Font.BOLD,12f));
            // La descripcion se encierra entre marcas de direccion izquierda a derecha
            if (!description.equals("")) {
            	// Identification rules, with address A and description D. An empty D gives just A.
            	// An empty A gives D wrapped in LEFT-TO-RIGHT EMBEDDING and POP DIRECTIONAL
            	// FORMATTING marks. A D that ZUtils.checkRtlCharacters accepts gives D, two
            	// spaces, then A, with no marks. Otherwise the result is A, two spaces, then the
            	// wrapped D.
            	if(address.equals("")) total = "\u202a" + description + "\u202c";
                else if(ZUtils.checkRtlCharacters(description)) total = description+"  "+address;
                else total = address+"  " + "\u202a" + description + "\u202c";
            } else total = address;
            iddevice.setText(total);
            iddevice.setToolTipText(total);

            //Version info
            deviceType.setFont(deviceType.getFont().deriveFont(Font.BOLD,12f));
            // The html wrapper makes the label render its text as HTML, so the official name and
            // the displayable versions are shown as markup rather than as plain text.
            deviceType.setText("<html>"+vi.getMachine_id().getDeviceConstants().getOfficialName() + vi.getDisplayableDeviceVersions() + "</html>");
        } else {
            iddevice.setText("");
            iddevice.setToolTipText("");
            deviceType.setText("");
        }

        // The font is derived from deviceType's font, so this line is also bold at 12 points.
        jLbCSVInfo.setFont(deviceType.getFont().deriveFont(Font.BOLD,12f));
        String csvDesc = paquete.getDevice().getCSVDescription();
        // The network part is always the IP, a colon and the port, taken from the device and not
        // from the VersionInfo.
        String netAddr = paquete.getDevice().getIp() + ":" + paquete.getDevice().getPuerto();
        String csvInfo;
        if (ZUtils.checkRtlCharacters(csvDesc)) csvInfo=csvDesc+"  "+netAddr;
        else {
        	csvInfo = netAddr;
        	// This follows the ordering rule of the identification line: a right-to-left
        	// description goes first without marks. Otherwise ip:port comes first, and a non-empty
        	// description follows after two spaces inside embedding marks; an empty description
        	// leaves just ip:port.
        	csvInfo += (!"".equals(csvDesc))?"  " + "\u202a" + csvDesc + "\u202c":"";
        }
        jLbCSVInfo.setText(csvInfo);
    }
    
    private void viewCommander() {
        // Every call opens a new, independent window that is disposed on close. setVisible runs
        // before pack, so the frame appears and is then resized to its preferred size, centered on
        // this panel.
        JFrame fr = new JFrame("Commander");

        fr.add(new RebootCommander(paquete.getDevice(), fr));

        fr.setVisible(true);
        fr.pack();
        fr.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        fr.setLocationRelativeTo(este);

    }

    //Set the VersionInfo in the paquete
    public void setVersionInfo(VersionInfo vi) {
        // Only the icon is refreshed. The identification and type labels keep their old text until
        // dealPaqueteInfo or setPaquete is called.
        paquete.getCdg().setUnion(vi);
        setAutoImageStatus();
    }

    /**
     * Muestra en una ventana la informaci\u00f3n del dispositivo, o un error si
     * no est\u00e1 disponible.
     */    
    private void viewInfo() {
        // The window is centered on the first registered property listener that is a Principal,
        // cast to JPanel, or on this panel if there is none. Each call creates a new frame and
        // replaces the reference held in jfinfo.
        if (paquete.getCdg().getUnion() instanceof VersionInfo) {     	           
            JPanel parent = this;
            for(PropertyChangeListener pcl : this.getPropertyChangeListeners()){
            	if(pcl instanceof Principal){
            		parent = (JPanel) pcl;
            		break;
            	}
            }
            jfinfo = new JFrame(ResourceBundle.getBundle("gui").getString(
                    "info_title"));
            jfinfo.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            jfinfo.add(new VInfo(paquete, jfinfo));           
            jfinfo.pack();
            jfinfo.setVisible(true);
            jfinfo.setLocationRelativeTo(parent);
        } else {
            // Without a VersionInfo the call only shows an error dialog with the localized
            // message; no window is created.
            Alert.error(este, ResourceBundle.getBundle("gui").getString(
                    "info_error_info_no_muestra"));
        }
    }

    /**
     * Obtiene si debe actualizarse el dispositivo
     *
     * @return CIERTO si se debe actualizar, FALSO en otro caso
     */
    public Boolean getUpdateImage() {
        return updateImage;
    }

    /**
     * Obtiene si se ha especificado un archivo v\u00e1lido a actualizar
     *
     * @return CIERTO si hay actualizaci\u00f3n, FALSO en otro caso
     */
    public Boolean getSelectedFile() {
        return this.selectedFile;
    }

    /**
     * Establece el estado del archivo especificado
     *
     * @param setted CIERTO si se ha especificado un archivo, FALSO en otro caso
     */
    public void setSelectedFile(Boolean setted) {
        // Storing the flag does not repaint anything; setAutoImageStatus must be called for the
        // icon to switch to or from the "_ok" set.
        this.selectedFile = setted;
    }

    /**
     * Obtiene el paquete asociado
     *
     * @return Paquete asociado
     */
    public Paquete getPaquete() {
        return paquete;
    }

    /**
     * Establece un nuevo paquete para el panel
     *
     * @param dpt Paquete a asociar
     */
    public void setPaquete(Paquete dpt) {
        // Refreshes the text labels but not the icon; call one of the icon methods afterwards so
        // the icon matches the new package.
        this.paquete = dpt;
        dealPaqueteInfo();
    }

    /*
     * Cola visibilidad del panel que muestra las barras de progreso
     */
    private Boolean isVisibleProgressbars = false;

    /*
     * Cola visibilidad del panel que muestra las contraseñas
     */
    private Boolean isVisiblePasswords = true;

    /**
     * Controla la visibilidad del panel que muestra las barras de progreso
     *
     * @param bool Si debe verse puestro a CIERTO
     */
    public void showProgressBars(Boolean bool) {
        // Showing the bars collapses the error and password card to zero height and gives the
        // progress card 59 pixels, the same preferred height initComponents gives the card
        // container. Hiding them collapses only the progress card and switches to the other card,
        // without touching the error card's height.
        CardLayout cl = (CardLayout) jPanelErrorPasswdProgressBar.getLayout();
        if (bool) {
            jPanelErrorPwd.setPreferredSize(new Dimension(280, 0));
            isVisiblePasswords = false;
            jPanelProgressBars.setPreferredSize(new Dimension(280, 59));
            isVisibleProgressbars = true;
            cl.show(jPanelErrorPasswdProgressBar, PROGRESSBARSCARD);
        } else {
            jPanelProgressBars.setPreferredSize(new Dimension(280, 0));
            isVisibleProgressbars = false;
            cl.show(jPanelErrorPasswdProgressBar, ERRORPWDCARD);
        }
    }

    /**
     * Controla la visibilidad del panel que muestra las contraseñas
     *
     * @param bool Si debe verse puestro a CIERTO
     */
    public void showPasswords(Boolean bool) {
        // Mirror of showProgressBars. Passing true restores the error and password card to 59
        // pixels and collapses the bars; passing false collapses this card and shows the bars
        // without resizing them.
        CardLayout cl = (CardLayout) jPanelErrorPasswdProgressBar.getLayout();
        if (bool) {
            jPanelProgressBars.setPreferredSize(new Dimension(280, 0));
            isVisibleProgressbars = false;
            jPanelErrorPwd.setPreferredSize(new Dimension(280, 59));
            isVisiblePasswords = true;
            cl.show(jPanelErrorPasswdProgressBar, ERRORPWDCARD);
        } else {
            jPanelErrorPwd.setPreferredSize(new Dimension(280, 0));
            isVisiblePasswords = false;
            cl.show(jPanelErrorPasswdProgressBar, PROGRESSBARSCARD);
        }
    }

    /**
     * Obtiene si debe mostrarse el panel con las barras de progreso
     *
     * @return CIERTO si debe mostrarse, FALSO en otro caso
     */
    public boolean getVisibleProgressBars() {
        // Reflects the last call to showProgressBars or showPasswords, whichever came later.
        return this.isVisibleProgressbars;
    }

    /**
     * Asigna el valor m\u00e1ximo para la barra de progreso parcial
     *
     * @param value Valor a establecer
     */
    public void setMaxParcial(Integer value) {
        // Leaving indeterminate mode first makes the new maximum visible as a determinate bar.
        // Unlike setIndeterminateParcial, string painting is left as it was, and no updateGUI
        // event is fired.
        if (prParcial.isIndeterminate()) {
            this.prParcial.setIndeterminate(false);
        }
        this.prParcial.setMaximum(value);
    }

    /**
     * Obtiene el valor m\u00e1ximo para la barra de progreso parcial
     *
     * @return M\u00e1ximo
     */
    public int getMaxParcial() {
        return this.prParcial.getMaximum();
    }

    /**
     * Establece el valor para la barra de progreso parcial
     *
     * @param value Valor a establecer
     */
    public void setValueParcial(Integer value) {
        // Listeners are notified before the value is stored. Because firing is synchronous, a
        // listener that reads this bar during the event still sees the previous value.
        updateTable();
        this.prParcial.setValue(value);
    }

    /**
     * Obtiene el valor de la barra parcial
     *
     * @return Valor de la barra
     */
    public int getValueParcial() {
        return this.prParcial.getValue();
    }

    /**
     * Establece si la barra parcial debe abarcar todo el progreso en vez de ir
     * aumentando
     *
     * @param bol CIERTO si debe abarcar toda la barra, FALSO en otro caso
     */
    public void setIndeterminateParcial(Boolean bol) {
        updateTable();
        // Indeterminate mode turns string painting off and setStringParcial turns it back on, so
        // whichever of the two was called last decides whether text is drawn.
        if (this.prParcial.isStringPainted()) {
            this.prParcial.setStringPainted(false);
        }
        this.prParcial.setIndeterminate(bol);
        
    }

    public boolean getIndeterminateParcial() {
        return this.prParcial.isIndeterminate();
    }

    public void setStringParcial(String text) {
        updateTable();
        // Turning string painting on here also undoes the switch-off that setIndeterminateParcial
        // performs.
        if (!this.prParcial.isStringPainted()) {
            this.prParcial.setStringPainted(true);
        }
        this.prParcial.setString(text);
    }

    public String getStringParcial() {
        return prParcial.getString();
    }

    /**
     * Like setMaxParcial, this leaves indeterminate mode and fires no updateGUI event, unlike the
     * value and string setters.
     */
    public void setMaxGeneral(Integer value) {
        if (prGeneral.isIndeterminate()) {
            this.prGeneral.setIndeterminate(false);
        }
        this.prGeneral.setMaximum(value);
    }

    public int getMaxGeneral() {
        return this.prGeneral.getMaximum();
    }

    public void setValueGeneral(Integer value) {
        // Same order as setValueParcial: notify first, then store the value.
        updateTable();
        this.prGeneral.setValue(value);
    }

    public int getValueGeneral() {
        return this.prGeneral.getValue();
    }

    /**
     * Same pattern as setIndeterminateParcial: notify, switch string painting off, then set the
     * mode.
     */
    public void setIndeterminateGeneral(Boolean bol) {
        updateTable();
        if (this.prGeneral.isStringPainted()) {
            this.prGeneral.setStringPainted(false);
        }
        this.prGeneral.setIndeterminate(bol);        
    }

    public boolean getIndeterminateGeneral() {
        return this.prGeneral.isIndeterminate();
    }

    public void setStringGeneral(String text) {
        updateTable();
        // Re-enables string painting, so any text set here becomes visible even after an
        // indeterminate phase.
        if (!this.prGeneral.isStringPainted()) {
            this.prGeneral.setStringPainted(true);
        }
        this.prGeneral.setString(text);
    }

    public String getStringGeneral() {
        return this.prGeneral.getString();
    }

    /**
     * Picks the icon from the device type and status: production selects the "_prod" set, update
     * the "_act" set, any other status falls back to "_prod". The suffix "_nok" applies when updateImage is
     * set, "_ok" when only a file is selected, none otherwise; a null type shows the loading icon.
     */
    public void setAutoImageStatus() {
        // Does nothing when the union is not a VersionInfo, leaving the previous icon in place.
        // Example with icon type T: updateImage false, selectedFile true and status
        // BOOT_PRODUCTION load /res/T_prod_ok.png, while updateImage true with status BOOT_UPDATE
        // loads /res/T_act_nok.png.
        if (paquete.getCdg().getUnion() instanceof VersionInfo) {
            VersionInfo vi = (VersionInfo) paquete.getCdg().getUnion();
            String deviceTypeStr = vi.getMachine_id().getDeviceConstants().getDeviceTypeForIcon();
            // A null icon type gets the generic loading icon regardless of the update and
            // selection flags.
            if (deviceTypeStr == null) {
                imageZ41.setIcon(new ImageIcon(getClass().getResource(
                        "/res/loading_device.png")));
            } else if (getUpdateImage()) {
                if (vi.getStatus() == Constant.BOOT_PRODUCTION) {
                    imageZ41.setIcon(new ImageIcon(getClass().getResource(
                            "/res/" + deviceTypeStr + "_prod_nok.png")));
                } else if (vi.getStatus() == Constant.BOOT_UPDATE) {
                    imageZ41.setIcon(new ImageIcon(getClass().getResource(
                            "/res/" + deviceTypeStr + "_act_nok.png")));
                } else {
                    imageZ41.setIcon(new ImageIcon(getClass().getResource(
                            "/res/" + deviceTypeStr + "_prod_nok.png")));
                }
            } else if (getSelectedFile()) {
                if (vi.getStatus() == Constant.BOOT_PRODUCTION) {
                    imageZ41.setIcon(new ImageIcon(getClass().getResource(
                            "/res/" + deviceTypeStr + "_prod_ok.png")));
                } else if (vi.getStatus() == Constant.BOOT_UPDATE) {
                    imageZ41.setIcon(new ImageIcon(getClass().getResource(
                            "/res/" + deviceTypeStr + "_act_ok.png")));
                } else {
                    imageZ41.setIcon(new ImageIcon(getClass().getResource(
                            "/res/" + deviceTypeStr + "_prod_ok.png")));
                }
            } else {
                if (vi.getStatus() == Constant.BOOT_PRODUCTION) {
                    imageZ41.setIcon(new ImageIcon(getClass().getResource(
                            "/res/" + deviceTypeStr + "_prod.png")));
                } else if (vi.getStatus() == Constant.BOOT_UPDATE) {
                    imageZ41.setIcon(new ImageIcon(getClass().getResource(
                            "/res/" + deviceTypeStr + "_act.png")));
                } else {
                    imageZ41.setIcon(new ImageIcon(getClass().getResource(
                            "/res/" + deviceTypeStr + "_prod.png")));
                }
            }
        }       
    }

    /**
     * Uses the same status selection as setAutoImageStatus but with the "_ncp" suffix, ignoring
     * updateImage and selectedFile. For icon type T and status BOOT_UPDATE the file is
     * /res/T_act_ncp.png; nothing changes when the union is not a VersionInfo.
     */
    public void setImageStatusNCP() {
        if (paquete.getCdg().getUnion() instanceof VersionInfo) {
            VersionInfo vi = (VersionInfo) paquete.getCdg().getUnion();
            String deviceTypeStr = vi.getMachine_id().getDeviceConstants().getDeviceTypeForIcon();
            if (deviceTypeStr == null) {
                imageZ41.setIcon(new ImageIcon(getClass().getResource(
                        "/res/loading_device.png")));
            } else {
                if (vi.getStatus() == Constant.BOOT_PRODUCTION) {
                    imageZ41.setIcon(new ImageIcon(getClass().getResource(
                            "/res/" + deviceTypeStr + "_prod_ncp.png")));
                } else if (vi.getStatus() == Constant.BOOT_UPDATE) {
                    imageZ41.setIcon(new ImageIcon(getClass().getResource(
                            "/res/" + deviceTypeStr + "_act_ncp.png")));
                } else {
                    imageZ41.setIcon(new ImageIcon(getClass().getResource(
                            "/res/" + deviceTypeStr + "_prod_ncp.png")));
                }
            }
        }        
    }

    public void cleanImageStatus() {
        // The union is cast without an instanceof check. A null union shows the unknown-device
        // icon that initComponents also uses; otherwise the plain, flag-free icon is chosen by
        // status.
        VersionInfo vi = (VersionInfo) paquete.getCdg().getUnion();

        if (vi == null) {
            imageZ41.setIcon(new ImageIcon(getClass().getResource("/res/unknown_device.png")));
        } else {
            String deviceTypeStr = vi.getMachine_id().getDeviceConstants().getDeviceTypeForIcon();
            if (deviceTypeStr == null) {
                imageZ41.setIcon(new ImageIcon(getClass().getResource(
                        "/res/loading_device.png")));
            } else {
                if (vi.getStatus() == Constant.BOOT_PRODUCTION) {
                    imageZ41.setIcon(new ImageIcon(getClass().getResource(
                            "/res/" + deviceTypeStr + "_prod.png")));
                } else if (vi.getStatus() == Constant.BOOT_UPDATE) {
                    imageZ41.setIcon(new ImageIcon(getClass().getResource(
                            "/res/" + deviceTypeStr + "_act.png")));
                } else {
                    imageZ41.setIcon(new ImageIcon(getClass().getResource(
                            "/res/" + deviceTypeStr + "_prod.png")));
                }
            }
        }        
    }

    /**
     * Storing the flag does not repaint the icon. setAutoImageStatus reads it, and it takes
     * priority there over selectedFile.
     */
    public void setUpdateImage(Boolean update) {
        this.updateImage = update;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final VDevice other = (VDevice) obj;
        // Two panels are equal when they hold the same Paquete instance, both null included, or
        // equal Paquete objects. All Swing state is ignored, so two panels built for one package
        // compare equal.
        if (this.paquete == other.paquete
                || (this.paquete != null && this.paquete.equals(other.paquete))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Depends only on paquete, consistent with equals: 61 × 7 = 427 plus the package hash, or
        // exactly 427 for a null package.
        hash = 61 * hash + (this.paquete != null ? this.paquete.hashCode() : 0);
        return hash;
    }

    /**
     * Builds the widget tree and its GroupLayouts only. Icons for errors and info, key bindings
     * and device data are added afterwards by initMyComponents.
     */
    private void initComponents() {

        jPanel1 = new JPanel();
        imageZ41 = new JLabel();
        jLbCSVInfo = new JLabel();
        iddevice = new JLabel();
        deviceType = new JLabel();
        jPanelErrorPasswdProgressBar = new JPanel();
        jPanelErrorPwd = new JPanel();
        jLabel_IconError = new JLabel();
        jLabel_DescriptionError = new JLabel();
        viewPasswordButton = new JButton();
        jLabel2 = new JLabel();
        passwordToZ41 = new JTextFieldPassword();
        jPanelProgressBars = new JPanel();
        prGeneral = new JProgressBar();
        prParcial = new JProgressBar();

        // A fixed 0 × 0 preferred size replaces the one GroupLayout would compute, so the space
        // this panel gets is decided by its container.
        setPreferredSize(new Dimension(0, 0));

        jPanel1.setPreferredSize(new Dimension(92, 127));

        imageZ41.setHorizontalAlignment(SwingConstants.CENTER);
        // Default icon until one of the icon methods picks another.
        imageZ41.setIcon(new ImageIcon(getClass().getResource("/res/unknown_device.png")));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(imageZ41, GroupLayout.DEFAULT_SIZE, 105, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(imageZ41, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
        );

        jLbCSVInfo.setText("CSV Info");

        iddevice.setText("Identificador del dispositivo");
        iddevice.setMinimumSize(new Dimension(50, 16));

        deviceType.setHorizontalAlignment(SwingConstants.RIGHT);
        deviceType.setText("Device type");

        // A height of 59 matches the height that showPasswords and showProgressBars give the
        // visible card.
        jPanelErrorPasswdProgressBar.setPreferredSize(new Dimension(280, 59));
        jPanelErrorPasswdProgressBar.setLayout(new CardLayout());

        jLabel_IconError.setIcon(new ImageIcon(getClass().getResource("/res/error_20.png")));
        jLabel_IconError.setFocusable(false);

        // This placeholder does not contain the contact address that setError checks for, so the
        // setError("") call in initMyComponents clears it and hides the icon.
        jLabel_DescriptionError.setText("Error");

        viewPasswordButton.setIcon(new ImageIcon(getClass().getResource("/res/view.png")));
        ResourceBundle bundle = ResourceBundle.getBundle("gui");
        viewPasswordButton.setToolTipText(bundle.getString("btns_viewpassword"));
        viewPasswordButton.setMaximumSize(new Dimension(51, 23));
        viewPasswordButton.setMinimumSize(new Dimension(51, 23));
        viewPasswordButton.setPreferredSize(new Dimension(51, 23));

        jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        // Both the tooltip above and this label text come from the same gui bundle that the rest
        // of the class uses.
        jLabel2.setText(bundle.getString("password"));

        passwordToZ41.setPreferredSize(new Dimension(64, 23));

        GroupLayout jPanelErrorPwdLayout = new GroupLayout(jPanelErrorPwd);
        jPanelErrorPwd.setLayout(jPanelErrorPwdLayout);
        jPanelErrorPwdLayout.setHorizontalGroup(
            jPanelErrorPwdLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelErrorPwdLayout.createSequentialGroup()
                .addComponent(jLabel_IconError)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel_DescriptionError, GroupLayout.DEFAULT_SIZE, 45, Short.MAX_VALUE)
                .addGap(19, 19, 19)
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(passwordToZ41, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(viewPasswordButton, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
        );
        jPanelErrorPwdLayout.setVerticalGroup(
            jPanelErrorPwdLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLabel_DescriptionError, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jLabel_IconError, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(jPanelErrorPwdLayout.createSequentialGroup()
                .addGap(7, 7, 7)
                .addGroup(jPanelErrorPwdLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(viewPasswordButton, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanelErrorPwdLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel2)
                        .addComponent(passwordToZ41, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                )
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            )
        );

        jPanelErrorPasswdProgressBar.add(jPanelErrorPwd, "ERRORPWDCARD");

        GroupLayout jPanelProgressBarsLayout = new GroupLayout(jPanelProgressBars);
        jPanelProgressBars.setLayout(jPanelProgressBarsLayout);
        jPanelProgressBarsLayout.setHorizontalGroup(
            jPanelProgressBarsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(prParcial, GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE)
            .addComponent(prGeneral, GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE)
        );
        // The general bar is fixed at 18 pixels; the partial bar is at least 6 pixels and takes
        // the remaining height.
        jPanelProgressBarsLayout.setVerticalGroup(
            jPanelProgressBarsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelProgressBarsLayout.createSequentialGroup()
                .addComponent(prGeneral, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(prParcial, GroupLayout.DEFAULT_SIZE, 6, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Registered here as PROGRESSBARCARD. initMyComponents re-adds this panel under the
        // PROGRESSBARSCARD constant, and only under that name can showProgressBars select it.
        jPanelErrorPasswdProgressBar.add(jPanelProgressBars, "PROGRESSBARCARD");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, the 105-pixel icon column sits to the left of a column holding the
        // identification line with the fixed 166-pixel type label, the CSV line, and the card
        // area.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(iddevice, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(deviceType, GroupLayout.PREFERRED_SIZE, 166, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jLbCSVInfo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelErrorPasswdProgressBar, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically, the CSV line sits on top, the identification and type labels share a
        // baseline below it, and the card area has a minimum height of 0 and takes the rest of the
        // space.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLbCSVInfo)
                        .addGap(6, 6, 6)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(deviceType)
                            .addComponent(iddevice, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanelErrorPasswdProgressBar, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                        .addContainerGap()))
            )
        );
    }

    // Variables declaration - do not modify
    private JLabel deviceType;
    private JLabel iddevice;
    private JLabel imageZ41;
    private JLabel jLabel2;
    private JLabel jLabel_DescriptionError;
    private JLabel jLabel_IconError;
    private JLabel jLbCSVInfo;
    private JPanel jPanel1;
    private JPanel jPanelErrorPasswdProgressBar;
    private JPanel jPanelErrorPwd;
    private JPanel jPanelProgressBars;
    private JTextFieldPassword passwordToZ41;
    private JProgressBar prGeneral;
    private JProgressBar prParcial;
    private JButton viewPasswordButton;
    // End of variables declaration

    public JLabel getImageZ41(){
        // Exposes the icon label itself, so callers can change the icon outside the icon methods.
        return this.imageZ41;
    }
    
    //cardlayout name for proper layout acordeon
    /*
     * Nombre del panel error, password o barras de progreso
     */
    private static final String ERRORPWDCARD = "ERRORPWDCARD";

    /*
     * Nombre del panel de barras de progreso
     */
    private static final String PROGRESSBARSCARD = "PROGRESSBARSCARD";

    public JTable getTable() {
        // Returns the table given to the three-argument constructor, or null for a panel made with
        // the no-argument one.
        return tableDevices;
    }
    
    public void updateTableDevices() {
        // updateTableDevices and updateTable differ only in the value they send, so listeners can
        // branch on "updateStatusDevices" versus "updateOK".
        setUpdateGUI("updateStatusDevices");
    }
    
    public void updateTable() {
        setUpdateGUI("updateOK");
    }

    @Override
    public String toString() {
        // Uses the identification label text, so components that render this panel through
        // toString show the address and description line.
        return getIdDevice();
    }

    public void setPassword(String s) {
        // The field is set before notifying, so listeners that call getPassword during the event
        // see the new value.
        passwordToZ41.setPassword(s);
        updateTable();
    }

    public String getPassword(){
        return passwordToZ41.getPassword();
    }
    
    public void setEnabledPasswordToZ41(boolean b) {
        // The password field and its reveal button are always enabled or disabled together.
        passwordToZ41.setEnabled(b);
        viewPasswordButton.setEnabled(b);
    }

    public void setError(String s) {
    	//En caso de que el medio para contactar sea el correo no sobreescribimos el error
    	if(!jLabel_DescriptionError.getText().contains("support@example.com")){
    		if (s.equals("")) {
    			jLabel_IconError.setVisible(false);
    			jLabel_DescriptionError.setText("");
    		} else {
    			jLabel_IconError.setVisible(true);
    			jLabel_IconError.setIcon(iierror);
    			jLabel_DescriptionError.setText("<html>"+s+"</html>");
    		}
    	}
    }

    public void setInfo(String s) {
        // Shows the info icon and sets the text as given, without the html wrapper and without the
        // contact-address check that setError applies.
        jLabel_IconError.setIcon(iiinfo);
        jLabel_IconError.setVisible(true);
        jLabel_DescriptionError.setText(s);
    }
}
