package com.selletra.ZRCUpdate.Frontend;

import com.selletra.ZRCUpdate.Backend.DeviceConstants.AllDeviceConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Table model utilizado para JTable en el formulario.
 *
 */
public class PrincipalTableModel implements TableModel, PropertyChangeListener{

    private final LinkedList<TableModelListener> suscriptores = new LinkedList<TableModelListener>();
    private final LinkedList<FilaTabla> datos = new LinkedList<FilaTabla>();
     
    public static final Integer COLUMN_UPDATE = 0,
                                COLUMN_DEVICE = 1;


    /**
     * This is the PAK type used in the compatibility checks. It is public and read as-is, and
     * isCompatibleWithPAK is called with it even when null.
     */
    public AllDeviceConstants.DEVICE_TYPE currentLoadedPAKDT;
     
     
     /**
     * Constructor que crea una PrincipalTable vacía
     */
    public PrincipalTableModel(){}
    
    /**
     * Constructor que crea una PrincipalTable que incluye una lista inicial de dispositivos
     * @param data dispositivos
     */
    public PrincipalTableModel(ArrayList<VDevice> data){
        llenaDatos(data);
    
    }
    
    /**
     * Añade los dispositivos a la tabla
     * @param data dispositivos
     */
    private void llenaDatos(ArrayList<VDevice> data) {
        for(VDevice vdev : data) {
            FilaTabla ft = new FilaTabla(vdev);
            // The model listens to each row so a device's "updateOK" triggers a full table
            // refresh.
            ft.addPropertyChangeListener(this);
            datos.add(ft);
        }
    }
    
     /**
     * Numero de filas del modelo
     *
     * @return numero de filas de la PrincipalTable
     */
    @Override
    public int getRowCount() {
        return datos.size();
    }
    
    /**
     * Numero de columnas de la table
     *
     * @return numero de columnas de la PrincipalTable
     */
    @Override
    public int getColumnCount() {
        return 2; // Update, device (Name)
    }
    
    /**
     * Nombre de cada columna
     *
     * @param numCol
     * @return nombre de columna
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
     * Devuelve el tipo de columna
     * @param numCol
     * @return tipo de columna
     */
    @Override
    public Class<?> getColumnClass(int numCol) {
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
     * Indica si una celda es editable o no
     *
     * @param rowIndex
     * @param colIndex
     * @return true si la celda es editable
     */
    @Override
    public boolean isCellEditable(int rowIndex, int colIndex) {
        // Both columns are always editable.
        if(colIndex==1) return true;
        return true;
    }

    /**
     * Obtiene el objeto de una celda
     *
     * @param rowIndex
     * @param colIndex
     * @return Objeto de celda
     */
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

      /**
     * Establece un valor a una celda
     *
     * @param o
     * @param rowIndex
     * @param colIndex
     */
    @Override
    public void setValueAt(Object o, int rowIndex, int colIndex) {
        FilaTabla dpt = datos.get(rowIndex);
        switch (colIndex) {
            case 0:
                if(o instanceof Boolean) {
                    // When blocking is enabled, checking a device that is incompatible with the
                    // loaded PAK is turned into false.
                    if((Boolean)o) { if(!dpt.getDevice().getVI().getDeviceConstants().isCompatibleWithPAK(currentLoadedPAKDT) && AllDeviceConstants.BLOCKING_ENABLED) o = false; }                    
                    dpt.setToUpdate((Boolean) o);
                }
            // There is no break, so column 0 falls into case 1, but the instanceof test stops a
            // Boolean from replacing the device.
            case 1:
                if(o instanceof VDevice) dpt.setDevice((VDevice) o);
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
     * Avisa los suscriptores de la PrincipalTable
     *
     * @param evento
     */
    private void avisaSuscriptores(TableModelEvent evento) {
        for (int i = 0; i < suscriptores.size(); i++) {
            suscriptores.get(i).tableChanged(evento);
        }
    }
    
    
    /**
     * Añade un paquete al modelo
     *
     * @param p paquete
     */
    public void addDataPrincipalTable(FilaTabla p) {
        // Duplicates are decided by equals, which compares only devices.
        if (!datos.contains(p)) {
            
            p.addPropertyChangeListener(this);
            datos.add(p);
            TableModelEvent evento = new TableModelEvent(this,
                    getRowCount() - 1, getRowCount() - 1, -1,
                    TableModelEvent.INSERT);
            avisaSuscriptores(evento);
        }
    }


    /**
     * Elimina un paquete del modelo
     *
     * @param p paquete
     */
    public void deleteDataPrincipalTable(FilaTabla p) {
        int fila = datos.indexOf(p);
        // If p is absent, fila is -1 and a DELETE event is still sent for that row.
        datos.remove(p);
        TableModelEvent evento = new TableModelEvent(this, fila, fila,
                -1, TableModelEvent.DELETE);
        avisaSuscriptores(evento);
    }

    /**
     * Obtiene el numero de paquetes seleccionados en la PrincipalTable
     *
     * @return numero de paquetes seleccionados
     */
    public int getTotalSelected() {
        int selected = 0;
        for(FilaTabla p : datos) {
            if (p.getToUpdate()) {
                selected++;
            }
        }
       return selected;
    }
    
    /**
     * Deselecciona todos los paquetes en la PrincipalTable
     */
    public void unselectedAll() {
        for (FilaTabla p : datos) {
            p.setToUpdate(false);
        }
        // When the table is empty, the range is 0..-1.
        TableModelEvent evento = new TableModelEvent(this, 0, getRowCount() - 1,
                0, TableModelEvent.UPDATE);
        avisaSuscriptores(evento);
    }

    /**
     * Elimina todo los paquetes no seleccionados
     */
    void deleteUnUpdated() {
        for(int i = 0; i < datos.size(); i++) {
            FilaTabla p = datos.get(i);
            if (!p.getToUpdate()) {
                // deleteDataPrincipalTable sends the DELETE event. i-- makes up for the shifted
                // list.
                deleteDataPrincipalTable(p);
              i--;
            }
        }
    }

    /**
     * Selecciona todos los paquetes
     */
    void selectedAll() {
        for (FilaTabla p : datos) {
            //TODO: pedir el PAK cargado
            if(!p.getDevice().getVI().getDeviceConstants().isCompatibleWithPAK(currentLoadedPAKDT) && AllDeviceConstants.BLOCKING_ENABLED) p.setToUpdate(false);
            else p.setToUpdate(true); 
        }
        TableModelEvent evento = new TableModelEvent(this, 0, getRowCount() - 1,
                0, TableModelEvent.UPDATE);
        avisaSuscriptores(evento);
    }
    
    /**
     * Obtiene todos los paquetes seleccionados
     * 
     * @return lista de paquetes
     */
    public ArrayList<FilaTabla> getSelectedItems(){
        ArrayList<FilaTabla> lista = new ArrayList<FilaTabla>();
        for(FilaTabla dpt : datos ){
            if(dpt.getToUpdate()){
                lista.add(dpt);
            }
        }
        return lista;
    }
    
    /**
     * Obtiene todos los paquetes
     * @return lista de paquetes
     */
    public ArrayList<FilaTabla> getAllItems(){
        ArrayList<FilaTabla> lista = new ArrayList<FilaTabla>();
        for(FilaTabla dpt : datos ){
            lista.add(dpt);
        }
        return lista;
    }
    /**
     * Obtiene un paquetes concreto
     * @param index numero del paquete
     * @return paquete
     */
    public FilaTabla getDataPrincipalTableAt(int index){
        // Indexes past the end return null, but a negative index makes the list throw.
        if(index < datos.size()) return datos.get(index);
        else return null;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        Object src = evt.getSource();
        if (src instanceof FilaTabla)
        if(evt.getNewValue().toString().equals("updateOK")) {
            TableModelEvent evento = new TableModelEvent(this);
            avisaSuscriptores(evento);
       }
    }
    
}
