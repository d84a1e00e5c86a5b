package com.selletra.ZenPakUpdt.Frontend;

import com.selletra.ZenPakUpdt.Backend.DeviceConstants.AllDeviceConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Model for the main device table. Column 0 is the update checkbox and column 1 is the VDevice. It
 * also keeps the program and apply buttons in step with the number of checked rows.
 */
public class PrincipalTableModel implements TableModel, PropertyChangeListener {
    /**
     * Listeners are kept by hand because TableModel is implemented directly rather than through
     * AbstractTableModel.
     */
    private final LinkedList<TableModelListener> suscriptores = new LinkedList<>();
    private final LinkedList<FilaTabla> datos = new LinkedList<>();
    public static final Integer COLUMN_UPDATE = 0;
    public static final Integer COLUMN_DEVICE = 1;
    public AllDeviceConstants.DEVICE_TYPE currentLoadedPAKDT; //si es null, nunca se ha cargado paquete. campo del modelo central de la tabla
 
    private JButton programButton;
    private JButton applyToSelectedButton;

    public PrincipalTableModel() {
    }

    /**
     * Constructor inicial del TableModel
     *
     * @param data datos iniciales
     * @param programButton boton programar
     * @param applyToSelectedButton boton aplicar a seleccionado
     */
    public PrincipalTableModel(ArrayList<VDevice> data, JButton programButton, JButton applyToSelectedButton) {
        // The buttons must be set before any selection change, since setProgramBtnTxt uses them
        // without a null check; the no-argument constructor leaves them null.
        this.programButton = programButton;
        this.applyToSelectedButton = applyToSelectedButton;
        llenaDatos(data);
    }

    /**
     * Llena los datos iniciales, obtenidos a través de la clase VDevice
     *
     * @param data
     * @see VDevice
     */
    private void llenaDatos(ArrayList<VDevice> data) {
        for (VDevice vdev : data) {
            FilaTabla ft = new FilaTabla(vdev);
            ft.addPropertyChangeListener(this); //para que la tabla se suscriba a los dispositivos que va a organizar en la lista
            datos.add(ft);
        }
    }

    /**
     * Cambia el textdo del boton por el cual se programa
     *
     * @param filasSeleccionadas numero de filas seleccionadas para la
     * programacion
     */
    private void setProgramBtnTxt(int filasSeleccionadas) {
        // Example: 3 checked rows give the label text plus " (3)"; with 0 rows the suffix is
        // dropped and the apply button is disabled.
        String lastText = " (" + filasSeleccionadas + ")";
        if (filasSeleccionadas == 0) {
            lastText = "";
            applyToSelectedButton.setEnabled(false);
        } else {
            applyToSelectedButton.setEnabled(true);
        }
        programButton.setText(ResourceBundle.getBundle("gui").getString("principal_boton_actualizar") + lastText);
    }

    @Override
    public int getRowCount() {
        return datos.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    /**
     * Obtiene el nombre de la columna en función del número de la columna
     *
     * @param numCol número de la columna
     * @return String con el nombre la columna
     */
    @Override
    public String getColumnName(int numCol) {
        String name = "";
        switch (numCol) {
            case 0:
                name = "U";
                break;
            case 1:
                name = "Device";
                break;
        }
        return name;
    }

    /**
     * Obtiene la clase del valor contenido en las columnas, que dependera de la
     * columna.
     *
     * @param numCol número de la columna
     * @return Clase del valor contenido
     */
    @Override
    public Class<?> getColumnClass(int numCol) {
        // Returning Boolean for column 0 makes JTable draw and edit that column as a checkbox.
        switch (numCol) {
            case 0:
                return Boolean.class;
            case 1:
                return VDevice.class;
            default:
                return String.class;
        }
    }

    /**
     * Identifica si una celda tiene permitida la modificación de su valor o no.
     *
     * @param rowIndex fila de la celda a evaluar
     * @param colIndex columna de la celda a evaluar
     * @return boolean tipo de permiso de edido o no
     */
    @Override
    public boolean isCellEditable(int rowIndex, int colIndex) {
        if (colIndex == 1) {
            return true;
        }
        return true;
    }

    @Override
    public Object getValueAt(int rowIndex, int colIndex) {
        FilaTabla fila = datos.get(rowIndex);
        switch (colIndex) {
            case 0:
                return fila.getToUpdate();
            case 1:
                return fila.getDevice();
            default:
                return "No data";
        }
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int colIndex) {
        FilaTabla dpt = datos.get(rowIndex);
        switch (colIndex) {
            case 0:
                if (value instanceof Boolean) {
                    // A row may only be checked if its device was discovered and a package is
                    // loaded. With BLOCKING_ENABLED set, the device MID must also be compatible
                    // with the loaded package. Unchecking is always accepted for discovered
                    // devices. By operator precedence the final BLOCKING_ENABLED test applies only
                    // to the compatibility clause.
                    if (dpt.getDevice().isUndiscoveredDevice()
                            || (((Boolean) value) && currentLoadedPAKDT == null) //esto hace que la paloma vuelva a su sitio y NO el usuario pueda marcarla
                            || (((Boolean) value) && !dpt.getDevice().getMID().getDeviceConstants().isCompatibleWithPAK(currentLoadedPAKDT)) && AllDeviceConstants.BLOCKING_ENABLED) {//tambien si el MID del device no corresponde al MID del produc
                        // Forcing false and still storing and firing makes the table redraw the
                        // box as unchecked.
                        value = false;
                    }
                    dpt.setToUpdate((boolean) value);
                    setProgramBtnTxt(getTotalSelected()); //ACTUALIZAR cantidad de seleccionados
                }
            case 1:
                if (value instanceof VDevice) {
                    dpt.setDevice((VDevice) value);
                }
                break;
        }
        TableModelEvent evento = new TableModelEvent(this, rowIndex);
        avisaSuscriptores(evento);
    }

    @Override
    public void addTableModelListener(TableModelListener tl) {
        suscriptores.add(tl);
    }

    @Override
    public void removeTableModelListener(TableModelListener tl) {
        suscriptores.remove(tl);
    }

    /**
     * Publica que ha habido un cambio en un TableModelEvent
     *
     * @param evento
     */
    private void avisaSuscriptores(TableModelEvent evento) {
        // Iterates by index, so a listener added during notification is also called.
        for (int i = 0; i < suscriptores.size(); i++) {
            suscriptores.get(i).tableChanged(evento);
        }
    }

    /**
     * Añade una fila de datos al modelo central de la aplicación si no está
     * ya en él, y se avisa a los suscriptores. Si todo esto pasa en un thread
     * EDT, debe ser llamado por evt.invokelater o similar.
     *
     * @param p fila de tabla a añadir
     */
    public void addDataPrincipalTable(FilaTabla p) {
        // Duplicates are detected through FilaTabla.equals, so the same row is never listed twice.
        if (!datos.contains(p)) {
            datos.add(p);
            // The new row is always appended, so the inserted index is the last one, size - 1.
            TableModelEvent evento = new TableModelEvent(this, getRowCount() - 1, getRowCount() - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT);
            avisaSuscriptores(evento);
        }
    }

    /**
     * Elimina una fila de datos del modelo central de la aplicación
     *
     * @param p fila a eliminar
     */
    public void deleteDataPrincipalTable(FilaTabla p) {
        // The index is taken before removal because the event has to report where the row was. It
        // is -1 if the row is absent.
        int fila = datos.indexOf(p);
        datos.remove(p);
        TableModelEvent evento = new TableModelEvent(this, fila, fila, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE);
        avisaSuscriptores(evento);
    }

    /**
     * Obtiene el numero de dispositivos que están seleccionados (palomeados)
     *
     * @return número entero
     */
    public int getTotalSelected() {
        int selected = 0;
        for (FilaTabla p : datos) {
            if (p.getToUpdate()) selected++;
        }
        return selected;
    }

    /**
     * Despalomea todos los elementos de la tabla, y por tanto también de las
     * listas subyacentes Ambos datos modificados, avisarlos a nivel central de
     * la aplicación
     */
    public void unselectedAll() {
        for (FilaTabla p : datos) {
            p.setToUpdate(false);
        }
        setProgramBtnTxt(0); //ACTUALIZAR cantidad de seleccionados  
        // Reports every row as changed, but only column 0.
        TableModelEvent evento = new TableModelEvent(this, 0, getRowCount() - 1, 0, TableModelEvent.UPDATE);
        avisaSuscriptores(evento);
    }

    /**
     * Se encarga de eliminar aquellas filas no seleccionadas de la lista de
     * datos. Sirve para las acciones de los botones "Reducir todo" y "Reducir
     * seleccionado"
     */
    void deleteUnUpdated() {
        // i is decremented after each removal because the following rows shift down by one;
        // without it the next row would be skipped. deleteDataPrincipalTable announces the removal.
        for (int i = 0; i < datos.size(); i++) {
            FilaTabla p = datos.get(i);
            if (!p.getToUpdate()) {
                deleteDataPrincipalTable(p);
                i--;
            }
        }
    }

    /**
     * Función exclusiva del boton seleccionar todo (SelecAll): Se encarga de
     * activar la paloma de actualizacion para todos los dispositivos de la
     * lista de datos No se avisa a los suscriptores en cada iteración de
     * seteado de dato, sino al salir de la iteración encapsulada, para
     * aprovechar la velocidad del bucle al encapsular toda la operación y quede
     * en segundo plano para el usuario
     */
    void selectedAll() {
        for (FilaTabla p : datos) {
            // Uses the same rule as manual checking: discovered devices are selected once a package
            // is loaded, and when BLOCKING_ENABLED is set they must also be compatible with it.
            if (!p.getDevice().isUndiscoveredDevice() && currentLoadedPAKDT != null
                    && (p.getDevice().getMID().getDeviceConstants().isCompatibleWithPAK(currentLoadedPAKDT)
                    || !AllDeviceConstants.BLOCKING_ENABLED)) {
                p.setToUpdate(true);
            } else {
                p.setToUpdate(false);
            }
            setProgramBtnTxt(getTotalSelected()); //ACTUALIZAR cantidad de seleccionados
        }
        TableModelEvent evento = new TableModelEvent(this, 0, getRowCount() - 1, 0, TableModelEvent.UPDATE);
        avisaSuscriptores(evento);
    }

    /**
     * Obtiene todos los dispositivos que estan seleccionados para su
     * actualización
     *
     * @return ArrayList <DataPrincipalTable> con todas las filas seleccionadas
     */
    public ArrayList<FilaTabla> getSelectedItems() {
        // Returns a new list, so callers can change it without touching the model; the FilaTabla
        // objects themselves are shared.
        ArrayList<FilaTabla> lista = new ArrayList();
        for (FilaTabla dpt : datos) {
            if (dpt.getToUpdate()) {
                lista.add(dpt);
            }
        }
        return lista;
    }

    /**
     * Obtiene todos los dispositivos de la tabla principal
     *
     * @return ArrayList <DataPrincipalTable> con todas las filas
     */
    public ArrayList<FilaTabla> getAllItems() {
        ArrayList<FilaTabla> lista = new ArrayList();
        for (FilaTabla dpt : datos) {
            lista.add(dpt);
        }
        return lista;
    }

    /**
     * Obtiene el objeto DataPrincipalTable de la lista de datos de acuerdo a un
     * indice.
     *
     * @param index
     * @return DataPrincipalTable object
     */
    public FilaTabla getDataPrincipalTableAt(int index) {
        // An index at or past the end returns null instead of throwing.
        if (index < datos.size()) {
            return datos.get(index);
        } else {
            return null;
        }
    }

//METODOS DE INTERFAZ------------------------------------------------------------ 
    /**
     * Obtiene la notificacion acerca de que una FilaTabla (suscrito a él)
     * finalizó de actualizar, y avisa a los suscriptores de la tabla
     *
     * @param evt
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        Object src = evt.getSource();
        if (src instanceof FilaTabla) {
            // Only an "updateOK" new value triggers a full-table refresh. A null new value would
            // throw here.
            if (evt.getNewValue().toString().equals("updateOK")) {
                TableModelEvent evento = new TableModelEvent(this);
                avisaSuscriptores(evento);
            }
        }
    }
}
