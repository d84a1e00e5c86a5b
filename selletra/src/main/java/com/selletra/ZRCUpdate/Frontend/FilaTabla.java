package com.selletra.ZRCUpdate.Frontend;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

/**
 * Clase que nos proporciona toda la información contenida en las capas de la tabla.
 *
 */
public class FilaTabla implements PropertyChangeListener{
    /**
     * Starts unchecked; the table model treats this as "not selected".
     */
    private Boolean toUpdate = false; 
    private VDevice vdev;
    private String updateGUI;
    
    public static final String PROP_UPDATEGUI = "updateGUI";
    
    /**
     * Constructor de la FilaTabla.
     */
    public FilaTabla(){
    
    }
    
    /**
     * Método que recibe un array con todos los dispisitivs definidos en el VDevice.
     * 
     * Crea una fila sin marcar por cada dispositivo del array y la almacena en lista.
     * 
     * @param pkgs Array de VDevice
     * @return Devuelve un array con cada una de las filas de la tabla.
     */
    public static ArrayList<FilaTabla> getListFromPackages(ArrayList<VDevice> pkgs){
        // Rows built here are not registered as listeners on their device, unlike rows built
        // through the VDevice constructors.
        ArrayList<FilaTabla> lista = new ArrayList<FilaTabla>();
        for(VDevice pk : pkgs){
            FilaTabla dpt = new FilaTabla();
            dpt.setToUpdate(false);
            dpt.setDevice(pk);
            lista.add(dpt);
        }
        return lista;
    }
    
    /**
     * Constructor de FilaTabla con el parámetro de Vdevice.
     * @param device Objeto Vdevice
     */
    public FilaTabla(VDevice device){
        vdev = device;
        // The row listens to its device so an "updateOK" change can be passed on to the table.
        vdev.addPropertyChangeListener(this);
        toUpdate = false;
    }
    
    /**
     * Constructor de FilaTabla con el dispositivo y el estado del ToUpdate.
     * @param device Objeto VDevice.
     * @param bol Estado del ToUpdate.
     */
    public FilaTabla(VDevice device,Boolean bol){
        vdev = device;
        vdev.addPropertyChangeListener(this);
        toUpdate = bol;
    }
    
    /**
     * Método que nos devuelve el dispositivo
     * @return Nos devuelve el dispositivo.
     */
    public VDevice getDevice(){
        return vdev;
    }
    /**
     * Método que setea el dispositivo
     * @param dev Objeto VDevice
     */
    public void setDevice(VDevice dev){
        // The new device does not get this row as a listener, and the old device keeps it.
        vdev = dev;
    }
    /**
     * Método que nos indica si se ha pulsado el checkbox
     * @return Nos devuelve true/false
     */
    public Boolean getToUpdate(){
        return toUpdate;
    }
    
    /**
     * Método que nos setea el estado de los checkbox.
     * @param isUpdated true/false
     */
    public void setToUpdate(Boolean isUpdated){
       toUpdate = isUpdated;
    }
    
    public void setUpdateGUI(String updateGUI) {
        String oldUpdateGUI = this.updateGUI;
        // The stored value gets a trailing "-", but the event carries the raw value. Because the
        // old value always ends in "-", it never equals the new one, so a repeated "updateOK"
        // still fires.
        this.updateGUI = updateGUI+"-";
        propertyChangeSupport.firePropertyChange(PROP_UPDATEGUI, oldUpdateGUI, updateGUI);
    }
    
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Método para añadir los listeners propios.
     * @param listener
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }
    
    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the device, and so does hashCode.
        if(obj instanceof FilaTabla) { FilaTabla ft = (FilaTabla)obj; VDevice vdev_ = ft.getDevice(); return vdev_.equals(getDevice());}
        else return false;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 13 * hash + (this.vdev != null ? this.vdev.hashCode() : 0);
        return hash;
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        Object src = evt.getSource();
        // Only events from a VDevice whose new value prints as "updateOK" are forwarded; all other
        // changes are ignored.
        if (src instanceof VDevice)
        if(evt.getNewValue()!=null){
           if(evt.getNewValue().toString().equals("updateOK"))       setUpdateGUI("updateOK");
        }
    }
}
