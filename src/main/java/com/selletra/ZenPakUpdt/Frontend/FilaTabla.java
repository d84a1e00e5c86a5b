package com.selletra.ZenPakUpdt.Frontend;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

/**
 * Table row wrapping a VDevice to display its information.
 * 
 */
public class FilaTabla implements PropertyChangeListener {
    /**
     * Flag for knowing if the package has an update in progress  
     */
    private Boolean toUpdate = false;
    /**
     * Reference at the package that will be previewed and updated
     */
    private VDevice vdev;
    /**
     * Changing that alerts a new data that it should display in the GUI
     */
    private String updateGUI;
    
    
    public static final String PROP_UPDATEGUI = "updateGUI"; 
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public FilaTabla(){

    }

    /**
     * Function for getting the table elements from the packages in the ArrayList
     * @param pkgs ArrayList with VDevice
     * @return ArrayList with FilaTabla
     */
    public static ArrayList<FilaTabla> getListFromPackages(ArrayList<VDevice> pkgs){
        ArrayList<FilaTabla> lista = new ArrayList<>();
        for (VDevice pk : pkgs){
            FilaTabla dpt = new FilaTabla();
            dpt.setToUpdate(false);
            dpt.setDevice(pk);
            lista.add(dpt);
        }
        return lista;
    }
    
    public FilaTabla(VDevice device){
        this.vdev = device;
        this.vdev.addPropertyChangeListener(this);
        this.toUpdate = false;
    }
    
    public FilaTabla(VDevice device, Boolean bol){
        this.vdev = device;
        this.vdev.addPropertyChangeListener(this);
        this.toUpdate = bol;
    }
    
    public VDevice getDevice(){
        return this.vdev;
    }

    public void setDevice(VDevice dev){
        this.vdev = dev;
        this.vdev.addPropertyChangeListener(this);
    }
    
    public Boolean getToUpdate(){
        return this.toUpdate;
    }
    
    public void setToUpdate(Boolean isUpdated){
        this.toUpdate = isUpdated;
    }
    
    /**
     * Function for resetting the listener ('updateGUI' variable) that alerts that 
     * there is new info to display in the GUI
     * @param updateGUI 
     */
    public void setUpdateGUI(String updateGUI){
        String oldUpdateGUI = this.updateGUI;
        this.updateGUI = updateGUI + "-";            
        propertyChangeSupport.firePropertyChange(PROP_UPDATEGUI, oldUpdateGUI, updateGUI);
        
    }
    
    //Registra un listener de cambios de propiedad de esta fila.
    public synchronized void addPropertyChangeListener(
        PropertyChangeListener listener) {
            propertyChangeSupport.addPropertyChangeListener(listener);
    }
    
    @Override
    public boolean equals(Object obj){
        if (obj instanceof FilaTabla){
            FilaTabla ft = (FilaTabla)obj;
            VDevice vdev_ = ft.getDevice();
            return vdev_.equals(this.getDevice());
        }
        return false;
    }
    
    @Override
    public int hashCode(){
        int hash = 7;
        hash = 13 * hash + (this.vdev != null ? this.vdev.hashCode() : 0);
        return hash;
    }
    
    /**
     * Function for catching changes. When the device reports "updateOK",
     * this row fires its 'updateGUI' property change.
     * @param evt 
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    
        Object src = evt.getSource();
        
        if (src instanceof VDevice){
            if (evt.getNewValue() != null && evt.getNewValue().toString().equals("updateOK")){
                this.setUpdateGUI("updateOK");
            }  
        }
    }

}
