/*
 * Swing panel that finds devices on a chosen network interface, lists them in a table, loads an
 * update package file and starts updates on the selected rows. A refresh calls updateDevices,
 * which asks the Commander for device packets; fillTable then wraps each packet in a VDevice row
 * of a PrincipalTableModel. Choosing a package (typed path or file chooser) goes through cargaPak,
 * which reads it with ReadPacker into the shared field fp; updateStatusDevices then compares each
 * row's reported partitions and versions with the package to enable, disable or flag rows. The
 * update button hands fp and the selected rows to an UpdateHandler thread. The UpdateHandler, each
 * VDevice and the wait window all report back through propertyChange. Most handlers cast the table
 * model to PrincipalTableModel, which only exists once fillTable has run after a successful
 * discovery.
 */
package com.selletra.ZRCUpdate.Frontend;

import com.selletra.ZRCUpdate.Backend.Datagram.Partitions;
import com.selletra.ZRCUpdate.Backend.Datagram.VersionInfo;
import com.selletra.ZRCUpdate.Backend.DeviceConstants.AllDeviceConstants;
import com.selletra.ZRCUpdate.Backend.Logic.Constant;
import com.selletra.ZRCUpdate.Backend.Logic.Interface;
import com.selletra.ZRCUpdate.Backend.Logic.Paquete;
import com.selletra.ZRCUpdate.Backend.UDP.Commander;
import com.selletra.ZRCUpdate.Backend.Update.FilePacked;
import com.selletra.ZRCUpdate.Backend.Update.PartitionPacked;
import com.selletra.ZRCUpdate.Backend.Update.ReadPacker;
import com.selletra.ZRCUpdate.Frontend.Preferencias.InterfaceEthernet;
import com.selletra.ZRCUpdate.Frontend.Preferencias.Parameter;
import com.selletra.ZRCUpdate.Frontend.Preferencias.Prefs;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/**
 * Implements PropertyChangeListener so that the UpdateHandler, every VDevice row and the
 * VentanaEspera wait window can all report to this one panel; propertyChange tells them apart by
 * the event source.
 */
public class Principal extends JPanel implements PropertyChangeListener {

    /**
     * Device packets from the last discovery. They are replaced on every updateDevices call and
     * may be null when the Commander returns null, in which case the table is left as it was.
     */
    private ArrayList<Paquete> pkgs;
    /**
     * Network interface given to Commander.getinfo; setTarjetaRed replaces it, and the change
     * takes effect on the next discovery.
     */
    private Interface tarjetaRed;
    final private static Logger log = Logger.getLogger(Principal.class);
    /**
     * Currently loaded package; null means no valid package. cargaPak sets it,
     * fileNotValidOrNotExist clears it, and the update button passes it to UpdateHandler as it is
     * at click time.
     */
    private FilePacked fp = null;
    /**
     * Reader of the last path attempted, kept even when reading that path failed.
     */
    private ReadPacker rp;
    /**
     * Static reference to the most recently constructed panel. It is used as the dialog parent and
     * as the listener handed to UpdateHandler from inside the anonymous handlers; a second
     * Principal would overwrite it.
     */
    private static Principal este;
    /**
     * Last frame opened by viewPreferences or viewInfoPack; each call replaces the reference with
     * a new frame.
     */
    private JFrame fr;
    /**
     * Created lazily by the first updateDevices call and reused by every later discovery.
     */
    private Commander commander;
    /** ¿Se cancela el siguiente proceso de actualizado de dispositivos? */
    public static Boolean cancelRefresh = false;

    private JButton applyToSelectedButton;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPasswordField jPasswordField1;
    private JPasswordField jPasswordField3;
    private JScrollPane jScrollPane1;
    private JLabel numDevices;
    private JLabel password;
    private JTextFieldPassword passwordToAllField;
    private JTextField pathTextField;
    private JButton preferencesButton;
    private JButton refreshButton;
    private JButton searchButton;
    private JCheckBox selectCheckBox;
    private JTable tableDevices;
    private JButton updateButton;
    private JButton viewPasswordAllButton;
    // End of variables declaration

    /**
     * Constructor
     *
     * @param tarjetaRed interfaz seleccionada por el usuario
     */
    public Principal(Interface tarjetaRed) {
        // Assigned before any widget or listener is built, so every handler that refers to este
        // sees this panel.
        este = this;
        this.tarjetaRed = tarjetaRed;
        // initComponents must run first: initMyComponents attaches listeners to the widgets it
        // creates and replaces the table model it sets.
        initComponents();
        initMyComponents();
    }

    /**
     * Creación de la UI mediante el GUI builder de Netbeans
     */
    private void initComponents() {

        jPasswordField1 = new JPasswordField();
        jPasswordField3 = new JPasswordField();
        jScrollPane1 = new JScrollPane();
        tableDevices = new JTable();
        jPanel1 = new JPanel();
        pathTextField = new JTextField();
        jLabel3 = new JLabel();
        searchButton = new JButton();
        jPanel2 = new JPanel();
        updateButton = new JButton();
        password = new JLabel();
        preferencesButton = new JButton();
        selectCheckBox = new JCheckBox();
        numDevices = new JLabel();
        passwordToAllField = new JTextFieldPassword();
        viewPasswordAllButton = new JButton();
        applyToSelectedButton = new JButton();
        refreshButton = new JButton();

        jPasswordField1.setText("jPasswordField1");

        jPasswordField3.setText("jPasswordField3");

        // The 540 minimum width matches the minimum width given to the table scroll pane in the
        // main layout below.
        setMinimumSize(new Dimension(540, 529));

        // Placeholder model with five empty rows. initMyComponents replaces it with an empty
        // DefaultTableModel, and fillTable later replaces that with a PrincipalTableModel.
        tableDevices.setModel(new DefaultTableModel(
                new Object[][]{
                    {null, null},
                    {null, null},
                    {null, null},
                    {null, null},
                    {null, null}
                },
                new String[]{
            "Title 1", "Title 2"
        }));
        jScrollPane1.setViewportView(tableDevices);

        // Every visible text comes from the "gui" bundle; getString throws
        // MissingResourceException for a key the bundle lacks.
        ResourceBundle b = ResourceBundle.getBundle("gui");
        jLabel3.setText(b.getString("principal_label_fichero_actualizacion"));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The label sits after a fixed 15-pixel gap and the path field takes the rest of the
        // width.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(15, 15, 15)
                .addComponent(jLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pathTextField)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(pathTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabel3))
                .addContainerGap())
        );

        // The "..." button opens the file chooser through the mouse listener installed in
        // initMyComponents.
        searchButton.setText("...");

        updateButton.setText(b.getString("principal_boton_actualizar"));
        // The horizontal group in jPanel2's layout pins this button to a width of 93, so in
        // practice these 57x25 sizes only govern its height.
        updateButton.setMaximumSize(new Dimension(57, 25));
        updateButton.setMinimumSize(new Dimension(57, 25));
        updateButton.setPreferredSize(new Dimension(57, 25));

        // 4 is SwingConstants.RIGHT, so the label text is right-aligned next to the password
        // field.
        password.setHorizontalAlignment(4);
        password.setText(b.getString("password"));

        preferencesButton.setIcon(new ImageIcon(getClass().getResource("/res/preferences.png")));

        selectCheckBox.setText(b.getString("principal_label_seleccionar_todo"));

        numDevices.setHorizontalAlignment(4);
        numDevices.setText(b.getString("principal_label_numero_dispositivos"));
        numDevices.setHorizontalTextPosition(4);

        passwordToAllField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                passwordToAllFieldActionPerformed(evt);
            }
        });

        viewPasswordAllButton.setIcon(new ImageIcon(getClass().getResource("/res/view.png")));

        applyToSelectedButton.setText(b.getString("ApplyToSelect"));
        applyToSelectedButton.setMaximumSize(new Dimension(85, 25));
        applyToSelectedButton.setMinimumSize(new Dimension(85, 25));
        applyToSelectedButton.setPreferredSize(new Dimension(85, 25));

        refreshButton.setIcon(new ImageIcon(getClass().getResource("/res/update.png")));

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // Bottom bar columns: refresh and preferences above the select-all box; the password
        // label, field and view button above the apply button; the device count above the update
        // button. An elastic gap between the first two columns takes the extra width.
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(refreshButton, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(preferencesButton, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                .addComponent(selectCheckBox, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(password, GroupLayout.PREFERRED_SIZE, 69, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(passwordToAllField, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(viewPasswordAllButton, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 57, Short.MAX_VALUE))
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(applyToSelectedButton, GroupLayout.DEFAULT_SIZE, 209, Short.MAX_VALUE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(numDevices, GroupLayout.PREFERRED_SIZE, 134, GroupLayout.PREFERRED_SIZE)
                .addComponent(updateButton, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        // Two rows: the checkbox, password controls and device count on top, the four buttons
        // below. An elastic gap between the rows takes any extra height.
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(passwordToAllField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(password)
                .addComponent(selectCheckBox))
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(3, 3, 3)
                .addComponent(numDevices))
                .addComponent(viewPasswordAllButton, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(refreshButton)
                .addComponent(preferencesButton)
                .addGroup(GroupLayout.Alignment.LEADING, jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(applyToSelectedButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(updateButton, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)))
                .addGap(9, 9, 9))
        );

        // Main layout: the path bar with the "..." button on top, the device table in the middle
        // with the extra space (preferred height 467), and the bottom bar.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 540, Short.MAX_VALUE)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
                .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(searchButton)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 467, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }

    private void passwordToAllFieldActionPerformed(ActionEvent evt) {
    }

    /**
     * Modificación de componentes creados gráficamente
     */
    private void initMyComponents() {
        // Evento de caja de texto de path de archivo de actualización;
        // cuando se pierde el foco se intenta cargar el paquete actualizador
        pathTextField.addFocusListener(new FocusListener() {

            // Path text captured when focus arrives, so focusLost can tell whether the user
            // changed it.
            String old;

            @Override
            public void focusGained(FocusEvent e) {
                old = pathTextField.getText();
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Runs on every focus loss, even if nothing changed. cargaPak itself rewrites the
                // field, blanking it when loading fails, so the comparison below sees the result:
                // old "a.pak" plus a failed load gives "" and clears all checkboxes.
                cargaPak(pathTextField.getText());
                if (!pathTextField.getText().equals(old)) { // si el nuevo pak no es igual al antiguo reseteo la table
                    PrincipalTableModel modelo = (PrincipalTableModel) tableDevices.getModel();
                    // Recorro los objetosTabla uno a uno y reseteo los checksbox
                    for (int d = 0; d < modelo.getRowCount(); d++) {
                        // Column 0 of every row holds the selection Boolean; writing false unticks
                        // the row.
                        modelo.setValueAt(false, d, 0);
                    }
                }
            }
        });
        // Evento del botón de búsqueda de actualizador
        searchButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseReleased(MouseEvent me) {
                // Mouse listeners are still notified when a button is disabled, so each handler
                // checks isEnabled itself; enableButtons toggles this during discoveries and
                // updates.
                if (searchButton.isEnabled()) {
                    String old = pathTextField.getText();
                    // A cancelled chooser returns "", and cargaPak("") clears the icons but leaves
                    // the path text as it was. The text then still equals old, so the else branch
                    // reapplies statuses from the fp that is still held.
                    cargaPak(getFileUpdate());
                    if (!pathTextField.getText().equals(old)) { // si el nuevo pak no es igual al antiguo reseteo la table
                        PrincipalTableModel modelo = (PrincipalTableModel) tableDevices.getModel();
                        for (int d = 0; d < modelo.getRowCount(); d++) {
                            modelo.setValueAt(false, d, 0);
                        }
                    } else { // si el nuevo pak es igual al antiguo NO reseteo la table
                        updateStatusDevices(); // Actualizo el estado de imagen de los objetosTabla
                    }
                }
            }
        });
        // Evento mouseListener de la ventana completa
        this.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseReleased(MouseEvent me) {
                // A release anywhere on the panel makes every row refresh its own table. The rows
                // come from the PrincipalTableModel set by fillTable; before it there are none.
                if (!(tableDevices.getModel() instanceof PrincipalTableModel)) {
                    return;
                }
                ArrayList<FilaTabla> list = ((PrincipalTableModel) tableDevices.getModel()).getAllItems();
                for (FilaTabla ft : list) {
                    ft.getDevice().updateTable();
                }
            }
        });
        // Evento al checkbox de seleccionar/deseleccionar todos los dispositivos
        selectCheckBox.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseReleased(MouseEvent me) {
                // The checkbox has already toggled when the release arrives, so isSelected reports
                // the new state.
                if (selectCheckBox.isEnabled() && me.getSource() instanceof JCheckBox) {
                    JCheckBox c = (JCheckBox) me.getSource();
                    // selecciona/deselecciona los dispositivos recorriendo el modelo
                    if (c.getModel().isSelected()) {
                        ((PrincipalTableModel) tableDevices.getModel()).selectedAll();
                    } else {
                        ((PrincipalTableModel) tableDevices.getModel()).unselectedAll();
                    }
                    // checkPackageLoaded decides between the "_compatibles" and "_todo" wording of
                    // the label.
                    changeSACheckBoxText(checkPackageLoaded());
                }
            }
        });
        // Evento para actualizar
        updateButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseReleased(MouseEvent me) {
                // Update only starts when the path field is non-blank and at least one row is
                // ticked; otherwise an information dialog explains which is missing.
                if (updateButton.isEnabled()) {
                    if (!pathTextField.getText().trim().equals("")) {
                        if (((PrincipalTableModel) tableDevices.getModel()).getTotalSelected() > 0) {
                            tableDevices.requestFocus();
                            ArrayList<FilaTabla> list = ((PrincipalTableModel) tableDevices.getModel()).getSelectedItems();
                            // The handler gets the fp and row list as they are now. start() runs
                            // it as its own thread, and it reports through propertyChange, where
                            // "Finished" re-enables the buttons.
                            UpdateHandler uh = new UpdateHandler(fp, list);
                            // Buttons are disabled before the thread starts, so no second update,
                            // refresh or package change can begin while it runs.
                            enableButtons(false);
                            uh.addPropertyChangeListener(este);
                            uh.start();
                        } else {
                            Alert.info(este, ResourceBundle.getBundle("gui").getString("principal_no_dispositivos_actualizar"));
                        }
                    } else {
                        Alert.info(este, ResourceBundle.getBundle("gui").getString("principal_select_update_file"));
                    }
                }
            }
        });
        // Evento KeySorkes
        keyStrokes();
        // Evento para actualizar datos de dispositivos
        refreshButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseReleased(MouseEvent e) {
                if (refreshButton.isEnabled()) {
                    // Runs off the event thread because updateDevices blocks inside
                    // commander.getinfo. Afterwards the freshly built rows get package statuses
                    // again, and cargaPak reloads the path so each new VDevice is told a file is
                    // selected.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            updateDevices();
                            updateStatusDevices();
                            cargaPak(pathTextField.getText());
                        }
                    }).start();
                }
            }
        });
        // <editor-fold defaultstate="collapsed" desc=" Eventos de View Password All Button "> 
        viewPasswordAllButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseReleased(MouseEvent e) {
                // The password is shown only while the button is held: shown on press, hidden on
                // release.
                passwordToAllField.hidePassword();
            }

            @Override
            public void mousePressed(MouseEvent e) {
                passwordToAllField.showPassword();
            }
        });
        // </editor-fold>
        // Evento para aplicar el password indicado a los dispositivos seleccionados
        applyToSelectedButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // Acts on press rather than release, unlike the other buttons.
                if (!applyToSelectedButton.isEnabled()) {
                    return;
                }
                PrincipalTableModel modelo = (PrincipalTableModel) tableDevices.getModel();
                // Copies the shared password into each ticked row's VDevice; unticked rows keep
                // their own password.
                for (int d = 0; d < modelo.getRowCount(); d++) {
                    // Comprobamos si está seleccionado
                    if ((Boolean) modelo.getValueAt(d, 0)) {
                        ((VDevice) modelo.getValueAt(d, 1)).setPassword(passwordToAllField.getPassword());
                    }
                }
            }
        });
        // Evento para mostrar las preferencias
        preferencesButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseReleased(MouseEvent e) {
                if (preferencesButton.isEnabled()) {
                    // Preferences are built on a separate thread, so the button handler returns at
                    // once.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            viewPreferences();
                        }

                    }).start();
                }
            }
        });
        // Modelos de la tabla
        tableDevices.setModel(new DefaultTableModel(new Object[]{"", ""}, 0));
        // Row height and the 20-pixel checkbox column are set again in fillTable, because a new
        // model rebuilds the table's columns.
        tableDevices.setRowHeight(105);

        tableDevices.getColumnModel().getColumn(0).setMaxWidth(20);

        // No header is shown; fillTable removes it again after replacing the model.
        tableDevices.setTableHeader(null);
    }

    /**
     * Carga el path que se pasa como parámetro en el FilePack.
     *
     * @param path fichero que se quiere cargar en el FilePack
     */
    private void cargaPak(String path) {
        // An empty path resets the icons, marks no package type and restores the label, but leaves
        // fp holding the previous package.
        if (!path.equals("")) {
            // Written before reading so the listeners compare against the loaded path; on failure
            // fileNotValidOrNotExist blanks it again.
            pathTextField.setText(path);
            ((PrincipalTableModel) tableDevices.getModel()).unselectedAll();
            // Unticked to match the rows, which were all unselected just before.
            selectCheckBox.setSelected(false);
            try {
                // An empty path reported by the reader signals a read problem without an exception
                // and is handled like an invalid file.
                rp = new ReadPacker(path);
                if (!"".equals(rp.getPath())) {
                    // Si se ha leído correctamente el fichero, lo guardamos
                    fp = rp.getPacked();
                    // changeSACheckBoxText, called right after, reads
                    // AllDeviceConstants.BLOCKING_ENABLED to pick its label suffix.
                    AllDeviceConstants.enableBlocking();
                    changeSACheckBoxText(true);
                    PrincipalTableModel tm = (PrincipalTableModel) tableDevices.getModel();
                    for (int i = 0; i < tm.getRowCount(); i++) {
                        VDevice vdev = (VDevice) tm.getValueAt(i, 1);
                        // Every row is told a file is chosen; fileNotValidOrNotExist sets the same
                        // flag back to false.
                        vdev.setSelectedFile(true);
                    }
                    updateStatusDevices();
                } else { // problema en la lectura del fichero
                    fileNotValidOrNotExist();
                }
            } catch (FileNotFoundException ex) {
                log.error("FileNotFoundException: ", ex.getCause());
                // FileNotFoundException must be caught before IOException, its superclass, to get
                // its own message; both paths end in the same reset.
                Alert.error(este, ResourceBundle.getBundle("gui").getString("principal_fichero_no_existe"));
                fileNotValidOrNotExist();
            } catch (IOException ex) {
                log.error("IOException: ", ex.getCause());
                Alert.error(este, ResourceBundle.getBundle("gui").getString("principal_io_exception"));
                fileNotValidOrNotExist();
            }

        } else {
            cleanStatusDevices();
            ((PrincipalTableModel) tableDevices.getModel()).currentLoadedPAKDT = AllDeviceConstants.DEVICE_TYPE.UNDEFINED;
            changeSACheckBoxText(false);
        }
    }

    /**
     * Se encarga de cargar la información correspondiente al fichero PAK
     * inválido.
     *
     * Poniendo el pak a nulo y cargando los logos en baja resolución
     */
    private void fileNotValidOrNotExist() {
        ((PrincipalTableModel) tableDevices.getModel()).currentLoadedPAKDT = AllDeviceConstants.DEVICE_TYPE.UNDEFINED;
        // With the field blank the update button refuses to start, and with fp null
        // updateStatusDevices only logs.
        pathTextField.setText("");
        fp = null;
        PrincipalTableModel tm = (PrincipalTableModel) tableDevices.getModel();
        for (int i = 0; i < tm.getRowCount(); i++) {
            VDevice vdev = (VDevice) tm.getValueAt(i, 1);
            vdev.setSelectedFile(false);
            // Only rows whose packet union is a VersionInfo get a new icon; other rows keep
            // whatever icon they had.
            if (vdev.getPaquete().getCdg().getUnion() instanceof VersionInfo) {
                VersionInfo vi = (VersionInfo) vdev.getPaquete().getCdg().getUnion();
                // The device constants give the icon file prefix; null means the type has no icon
                // of its own and unknown.png is used.
                String deviceTypeStr = vi.getMachine_id()
                        .getDeviceConstants().getDeviceTypeForIcon();
                if (deviceTypeStr == null) {
                    // Tipo de dispositivo sin icono propio
                    vdev.getImageZ41().setIcon(new ImageIcon(getClass().getResource("/res/unknown.png")));
                } else {
                    // The suffix is chosen by status: 80 gives _sf_bp, 65 gives _sf_bu, anything
                    // else _sf_fb. For example, prefix X with status 65 loads /res/X_sf_bu.png.
                    if (vi.getStatus() == 80) { // En actualización bootpage
                        vdev.getImageZ41().setIcon(new ImageIcon(getClass().getResource("/res/" + deviceTypeStr + "_sf_bp.png")));
                    } else if (vi.getStatus() == 65) { // En actualización updatepage
                        vdev.getImageZ41().setIcon(new ImageIcon(getClass().getResource("/res/" + deviceTypeStr + "_sf_bu.png")));
                    } else {
                        vdev.getImageZ41().setIcon(new ImageIcon(getClass().getResource("/res/" + deviceTypeStr + "_sf_fb.png")));
                    }
                }
            }
            // Every row is re-enabled. The label reset sits inside the loop, so with an empty
            // table it is not reset here.
            FilaTabla fila = tm.getDataPrincipalTableAt(i);
            setFilaTablaEnabling(fila, true);
            changeSACheckBoxText(false);
        }
        // updateUI reinstalls the panel's UI delegate so the changed icons and states are redrawn.
        updateUI();

    }

    /**
     * Muestra un FileChooser para seleccionar el archivo de actualización.
     *
     * @return el fichero seleccionado o un texto vacío si no se selecciona
     * ningún fichero
     */
    private String getFileUpdate() {
        // Recuperación la ruta del último archivo de actualización cargado
        String path = Prefs.getPreferencia(Prefs.KEY_LAST_PATH);
        // The stored value "default" is treated as having no stored path.
        if (path.equals("default")) {
            path = "";
        }
        // A stored file path makes the chooser open in that file's parent directory.
        JFileChooser jfc = new JFileChooser(path);
        // The filter only narrows what is listed; the .pak extension is checked again below
        // whatever the user picks or types.
        jfc.setFileFilter(new FilterFileUpdate());
        jfc.setVisible(true);
        // Only an approved selection is read; a cancelled dialog gives "".
        if (jfc.showOpenDialog(Principal.this) != JFileChooser.APPROVE_OPTION) {
            return "";
        }
        try {
            String pathUpdate = jfc.getSelectedFile().getAbsolutePath();
            // Comprobación de renombramiento de archivo: si la extesión del archivo no es .pak
            if (pathUpdate.toLowerCase().endsWith(".pak")) {
                // Guardado de la ruta del archivo seleccionado, solo si es válido
                Prefs.setPreferencia(Prefs.KEY_LAST_PATH, pathUpdate);
                return pathUpdate;
            } else { // si el fichero no es válido se imprime un error
                Alert.error(null, ResourceBundle.getBundle("gui").getString("principal_select_update_file"));
                return "";
            }
        } catch (Exception ex) {
            // Any exception while reading the selection is treated like a cancel and yields "".
            return "";
        }
    }

    /**
     * Muestra un mensaje de alerta con la excepción y un mensaje definido por
     * parámetro.
     *
     * @param message mensaje que irá modificado por la excepción
     * @param ex excepción
     */
    public void error(String message, Exception ex) {
        // With no exception the message is shown as is. Otherwise a blank line and one stack frame
        // per line follow: "Fallo" with two frames becomes "Fallo\n\nframe1\nframe2".
        if (ex != null) {
            message += "\n";
            for (StackTraceElement t : ex.getStackTrace()) {
                message += "\n" + t.toString();
            }
        }
        Alert.error(this, message);
    }

    /**
     * Resets every row to its default icons and re-enables it; cargaPak uses it when the path is
     * empty.
     */
    public void cleanStatusDevices() {
        PrincipalTableModel modelo = (PrincipalTableModel) tableDevices.getModel();
        // Recorro los objetosTabla uno a uno y les pongo las imagenes por defecto
        for (int d = 0; d < modelo.getRowCount(); d++) {
            FilaTabla fila = modelo.getDataPrincipalTableAt(d);
            fila.getDevice().cleanImageStatus();
            setFilaTablaEnabling(fila, true);
        }
    }

    /**
     * Actualiza el estado de los dispositivos para seleccionar o deseleccionar
     * un dispositivo.
     */
    public void updateStatusDevices() {
        // With no package loaded the table is left untouched and only an error is logged.
        if (fp != null) {
            PrincipalTableModel modelo = (PrincipalTableModel) tableDevices.getModel();
            // Recording the package's target makes checkPackageLoaded return true from now on.
            modelo.currentLoadedPAKDT = fp.getDeviceTarget();
            changeSACheckBoxText(true);
            PartitionPacked[] particionesFichero = fp.getPartitions();
            for (int d = 0; d < modelo.getRowCount(); d++) { // Recorro los objetosTabla uno a uno
                FilaTabla fila = modelo.getDataPrincipalTableAt(d);
                // Each row is enabled first and disabled again only if it is incompatible, so an
                // earlier incompatibility does not stick after a new package.
                setFilaTablaEnabling(fila, true);
                if (fila.getDevice().getPaquete().getCdg().getUnion() instanceof VersionInfo) {
                    VersionInfo vi = (VersionInfo) fila.getDevice().getPaquete().getCdg().getUnion();
                    // Si el Paquete del modelo no es compatible con el pak seleccionado
                    if (!vi.getMachine_id().getDeviceConstants().isCompatibleWithPAK(fp.getDeviceTarget())) {

                        setFilaTablaEnabling(fila, false);
                        // Incompatible rows get the NCP status image and are skipped for version
                        // comparison.
                        fila.getDevice().setImageStatusNCP();
                    } else {
                        // Basta con que una partición del fichero difiera para actualizar.
                        Boolean seActualiza = false;
                        // Recorro todas las particiones del fichero
                        for (PartitionPacked p : particionesFichero) {
                            // Si el nombre de la partición no es vacío
                            if (!p.getNameLikeString().equals("")) {
                                // Guardo en una lista las particiones de VersionInfo
                                ArrayList<Partitions> list = vi.getPartitions();
                                // Recorro las particiones
                                for (int j = 0; j < list.size(); j++) {
                                    // Each device partition is compared with the current package
                                    // partition; device partitions with empty names are skipped.
                                    Partitions pt = list.get(j);
                                    // Si el nombre de la partición no es vacío
                                    if (!pt.get_Name().equals("")) {
                                        // Comparo el nombre de la partición actual del dispositivo con la del pak
                                        String a = pt.get_Name();
                                        String b = p.getNameLikeString();
                                        // Only a partition present under the same name on both
                                        // sides is compared; package partitions the device lacks
                                        // never mark an update.
                                        if (a.equals(b)) {
                                            // Si los nombres son iguales compruebo las versiones
                                            a = pt.get_Version();
                                            b = p.getVersionLikeString();
                                            // Versions are compared as plain strings, so "1.2"
                                            // against "1.02" counts as different and marks an
                                            // update.
                                            if (!a.equals(b)) {
                                                // Esta partición se podrá actualizar
                                                seActualiza = true;
                                            }
                                        }
                                    }
                                }
                                // The flag is declared once per row and never reset, so once one
                                // partition differs it stays true for the rest. The image is set
                                // after each named package partition, and the last call decides.
                                // With package A v2, B v1 and device A v1, B v1, it becomes true
                                // at A and remains true at B. If every package partition name is
                                // empty, the row's update image is never touched.
                                if (seActualiza) {
                                    // Si alguna partición se puede actualizar
                                    // pongo la bandera de actualización a verdadero.
                                    fila.getDevice().setUpdateImage(true);
                                    // Además actualizo la imagen de estado
                                    fila.getDevice().setAutoImageStatus();
                                } else {
                                    fila.getDevice().setUpdateImage(false);
                                    fila.getDevice().setAutoImageStatus();
                                }
                            }
                        }
                    }
                }
            }
            // Repaint so the renderer draws the new icons and enabled states.
            tableDevices.repaint();
        } else {
            log.error("No se ha podido actualizar el estado de los dispositivos debido a que FilePacked es null");
        }
    }

    /**
     * Toggles the row's direct children. A child JPanel has its own children toggled unless it
     * holds exactly one JLabel, which is left alone: a panel with a label and a button has both
     * toggled, while a panel with only a label keeps its state. Deeper nesting is not reached.
     */
    public void setFilaTablaEnabling(FilaTabla fila, boolean enabling) {
        for (Component comp : fila.getDevice().getComponents()) {
            if (comp instanceof JPanel) {
                if ((((JPanel) comp).getComponentCount() != 1)
                        || (!(((JPanel) comp).getComponent(0) instanceof JLabel))) {
                    for (Component subComp : ((JPanel) comp).getComponents()) {
                        subComp.setEnabled(enabling);
                    }
                }
            } else {
                comp.setEnabled(enabling);
            }
        }
        // The row's show-password button is switched through VDevice's own method rather than the
        // loop above.
        fila.getDevice().setShowPasswrodButtonActionEnabling(enabling);
    }

    /**
     *
     * Escribe el número de dispositivos descubiertos en la etiqueta
     * correspondiente
     *
     *
     */
    private void setCountDevices() {
        // The count is appended directly after the bundle text with no separator, so any spacing
        // must come from the bundle string.
        numDevices.setText(ResourceBundle.getBundle("gui").getString("principal_label_numero_dispositivos") + ((PrincipalTableModel) tableDevices.getModel()).getRowCount());
    }

    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        // UpdateHandler puts its message in the old value, while VDevice and VentanaEspera use the
        // new value.
        Object src = pce.getSource();
        if (src instanceof UpdateHandler) {
            log.error("\n***\nUpdateHandler comunicandose con Principal\n***");
            log.info("Old Value: " + pce.getOldValue());
            // Messages containing "Exception" are only logged; this branch does not change the
            // panel's button state.
            if (pce.getOldValue().toString().contains("Exception")) {
                log.error("OLD: " + pce.getOldValue().toString() + " - NEW: " + pce.getNewValue().toString());
            } else if (pce.getOldValue().toString().equals("Finished")) {
                enableButtons(true);
                log.error("Nos ha llegado que ha finalizado todo");
                updateStatusDevices();
            } else if (pce.getOldValue().toString().equals("NoCommunication")) {
                log.error("Se ha perdido la conexión con el dispositivo");
                // Discovery is run directly, on whatever thread fired the event, and blocks it
                // until the Commander answers.
                updateDevices();
            }
            // Explicit collection request after every UpdateHandler event.
            System.gc();
        } else if (src instanceof VDevice) {
            if (pce.getNewValue() != null) { // Los eventos pueden ser lanzados desde la vdevice con valor null
                if (pce.getNewValue().toString().equals("enableComponents")) {
                    enableButtons(true); // Habilita todos los botones
                } else if (pce.getNewValue().toString().equals("updateStatusDevices")) {
                    updateStatusDevices();
                }
            }
        } else if (src instanceof VentanaEspera) {
            // Closing the wait window sets cancelRefresh, so the running updateDevices discards
            // its result; updateDevices resets the flag.
            if (pce.getNewValue().toString().equals("VentanaCerrada")) {
                cancelRefresh = true;
            }
        }
    }

    private void keyStrokes() {
        // Bound in the panel's WHEN_FOCUSED input map, so Ctrl+P only works while the panel itself
        // has focus.
        KeyStroke strok = KeyStroke.getKeyStroke("ctrl P");
        AbstractAction actio = new AbstractAction("ViewPreferences") {

            @Override
            public void actionPerformed(ActionEvent e) {
                viewPreferences();
            }
        };
        InputMap imap = this.getInputMap();
        imap.put(strok, "theAction");

        ActionMap amap = this.getActionMap();
        amap.put("theAction", actio);

        ///////////////  ATAJOS PARA VER INFORMACIÓN DEL PAK  ////////////////////
        KeyStroke strok2 = KeyStroke.getKeyStroke("ctrl shift I");
        AbstractAction actio2 = new AbstractAction("ViewInfoPak") {

            @Override
            public void actionPerformed(ActionEvent e) {
                viewInfoPack();
            }
        };
        InputMap imap2 = pathTextField.getInputMap();
        imap2.put(strok2, "theActionInfoPak");

        ActionMap amap2 = pathTextField.getActionMap();
        amap2.put("theActionInfoPak", actio2);
        ///////////////////////////////////////////////////////////////////////////

    }

    private void viewPreferences() {

        // The parameters panel is built up front but is only added as a tab when Ctrl+Shift+P is
        // pressed in the window.
        Parameter p = new Parameter();
        InterfaceEthernet iet = new InterfaceEthernet(this);

        fr = new JFrame(ResourceBundle.getBundle("gui").getString("preferencias_titulo"));
        fr.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                // The port is captured before updateParams applies the edits; if it changed, the
                // devices are rediscovered on a new thread.
                Integer port = Constant.PORT;
                p.updateParams();
                super.windowClosing(e);
                if (port.intValue() != Constant.PORT) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            updateDevices();
                        }
                    }).start();
                }
            }
        });
        fr.setIconImage(new ImageIcon(getClass().getResource("/res/preferences.png")).getImage());

        JTabbedPane jtp = new JTabbedPane(JTabbedPane.TOP);
        jtp.addTab(ResourceBundle.getBundle("gui").getString("parameter_tab_network"), iet);

        KeyStroke strok = KeyStroke.getKeyStroke("ctrl shift P");
        AbstractAction actio = new AbstractAction("ViewParameters") {

            @Override
            public void actionPerformed(ActionEvent e) {
                jtp.addTab(ResourceBundle.getBundle("gui").getString("parameter_tab_parameter"), p);
                fr.pack();
            }
        };
        // Bound to the tabbed pane's focused map, so the shortcut fires only while the tab strip
        // has focus.
        InputMap imap = jtp.getInputMap();
        imap.put(strok, "theActionViewParameters");

        ActionMap amap = jtp.getActionMap();
        amap.put("theActionViewParameters", actio);
        fr.add(jtp);
        fr.pack();
        fr.setVisible(true);
        // Closing disposes the window; the windowClosing listener above still runs first.
        fr.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        fr.setLocationRelativeTo(this);
    }

    public void updateDevices() {
        // Buttons stay disabled while the blocking query runs and are re-enabled in every branch
        // below, including the IOException one.
        enableButtons(false);
        // The wait window runs for the broadcast timeout, and this panel listens to it to learn
        // when the user closes it.
        VentanaEspera vwait = new VentanaEspera(este, false, ResourceBundle.getBundle("gui").getString("espera_texto_barra_progreso"), ResourceBundle.getBundle("gui").getString("espera_titulo"), Constant.TIMEOUT_BROADCAST);
        vwait.addPropertyChangeListener(this);
        vwait.start();
        try {
            if (commander == null) {
                commander = new Commander();
            }
            // Blocks until the Commander returns the packets for the current interface or throws
            // IOException.
            pkgs = commander.getinfo(tarjetaRed);

            // The flag is only checked after getinfo returns. If the wait window was closed
            // meanwhile, the result is dropped and the flag reset, so the next refresh is not
            // cancelled.
            if (!cancelRefresh) {
                if (pkgs != null) {// La lista de dispositivos obtenidas no es null
                    fillTable();
                } else {
                    log.error("La lista de dispositivos obtenidas es nula");
                }
            } else {
                cancelRefresh = false;
            }
            enableButtons(true);
        } catch (IOException ex) {
            log.error(ResourceBundle.getBundle("gui").getString("preferencias_error_conseguir_dispositivos"), ex);
            enableButtons(true);
        }
    }

    private void fillTable() {
        // One VDevice per packet, each reporting to this panel so its "enableComponents" and
        // "updateStatusDevices" events reach propertyChange.
        ArrayList<VDevice> data = new ArrayList<>();
        for (Paquete paquete : pkgs) {
            VDevice vdev = new VDevice(paquete, tableDevices, selectCheckBox);
            vdev.addPropertyChangeListener(this);
            data.add(vdev);
        }
        // The new model discards previous rows with their selections and statuses, which is why
        // the refresh handler reapplies the package afterwards.
        tableDevices.setModel(new PrincipalTableModel(data));
        // JTable rebuilds its columns on setModel, so the renderer, row height, column width,
        // editor and header removal must all follow it.
        tableDevices.setDefaultRenderer(Object.class, new PrincipalTableRender());
        tableDevices.setRowHeight(105);
        tableDevices.getColumnModel().getColumn(0).setMaxWidth(20);
        tableDevices.setDefaultEditor(VDevice.class, new PrincipalTableEditor());

        tableDevices.setTableHeader(null);
        setCountDevices();
    }

    private void viewInfoPack() {
        // Does nothing when no package is loaded.
        if (fp != null) {
            fr = new JFrame();
            fr.add(new InfoPak(fp));
            fr.setVisible(true);
            fr.pack();
            fr.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            fr.setLocationRelativeTo(este);
        }
    }

    /**
     * Establece la interfaz de red
     *
     * @param it interfaz seleccionada por el usuario
     */
    public void setTarjetaRed(Interface it) {
        tarjetaRed = it;
    }

    JScrollPane getScrollPane() {
        return jScrollPane1;
    }

    /**
     * Actualiza el estado de los botones principales de la aplicación
     *
     * @param bo Cambia el estado si es a true o a false
     */
    void enableButtons(boolean bo) {
        pathTextField.setEnabled(bo);
        refreshButton.setEnabled(bo);
        preferencesButton.setEnabled(bo);
        searchButton.setEnabled(bo);
        selectCheckBox.setEnabled(bo);
        updateButton.setEnabled(bo);
        applyToSelectedButton.setEnabled(bo);
        passwordToAllField.setEnabled(bo);
        viewPasswordAllButton.setEnabled(bo);
        // Rows are only touched when the table has some. This also keeps the PrincipalTableModel
        // cast from running on the empty initial DefaultTableModel.
        if (tableDevices.getModel().getRowCount() != 0) {
            ArrayList<FilaTabla> list = ((PrincipalTableModel) tableDevices.getModel()).getAllItems();
            for (FilaTabla ft : list) {
                ft.getDevice().setEnabledPasswordToZ41(bo);
            }
        }
        tableDevices.setEnabled(bo);
        // Refreshes the panel held in the static field.
        este.updateUI();

    }

    /**
     * Actualiza el texto del checkbox que selecciona todos los dispositivos,
     * dependiendo del estado de la bandera de selección
     *
     * @param pakLoaded indica si el fichero *.pak ha sido cargado
     */
    public void changeSACheckBoxText(boolean pakLoaded) {
        // The key is built from parts. Ticked with a package loaded and blocking on gives
        // "principal_label_deseleccionar_compatibles"; unticked with no package gives
        // "principal_label_seleccionar_todo".
        String resource = "principal_label_";
        resource += (!selectCheckBox.isSelected() ? "seleccionar" : "deseleccionar");
            resource += (pakLoaded && AllDeviceConstants.BLOCKING_ENABLED ? "_compatibles" : "_todo");
    
        selectCheckBox.setText(ResourceBundle.getBundle("gui").getString(resource));
    }

    /**
     * Comprueba que el nombre del archivo de actualización está cargado
     *
     * @return true si el nombre del archivo de actualización está cargado, false en otro caso
     */
    private boolean checkPackageLoaded() {
        // Null or UNDEFINED means no package. updateStatusDevices sets it, while cargaPak("") and
        // fileNotValidOrNotExist reset it to UNDEFINED.
        AllDeviceConstants.DEVICE_TYPE currentLoadedPAK = ((PrincipalTableModel) tableDevices.getModel()).currentLoadedPAKDT;
        return currentLoadedPAK != null && !currentLoadedPAK.equals(AllDeviceConstants.DEVICE_TYPE.UNDEFINED);
    }

}
