/*
 * Shows one radio button per available network interface and applies the chosen one to the user
 * preferences, Constant.PREFERRED_INTERFACE and the Principal window. The constructor builds the
 * generated form first and then fills it from FindInterfaces, exiting the program if the list is
 * empty. Selection listeners record the pick in interfaceSelected and changedInternal. Apply
 * copies the pick out through manageBtnApplyPressed and closes the window, while Cancel only
 * closes it. hasChanged lets the caller know whether any apply ran, including the automatic one
 * made when no interface matched the stored preference.
 */
package com.selletra.ZenPakUpdt.Frontend.Preferencias;

import com.selletra.ZenPakUpdt.Backend.Logic.Constant;
import com.selletra.ZenPakUpdt.Backend.Logic.Interface;
import com.selletra.ZenPakUpdt.Backend.UDP.FindInterfaces;
import com.selletra.ZenPakUpdt.Frontend.Alert;
import com.selletra.ZenPakUpdt.Frontend.Principal;

import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.net.SocketException;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class InterfaceEthernet extends javax.swing.JPanel {
	
	private static Logger log = Logger.getLogger(InterfaceEthernet.class);
	
	private Principal principal;
        /**
         * Set by any radio selection since construction and never reset, so it means "a pick is
         * pending or was made".
         */
        private boolean changedInternal;
        /**
         * Set only when a selection has actually been applied; this is the value hasChanged
         * reports.
         */
        private boolean changedExternal;
        private Interface interfaceSelected;
        
        /**
	 * Constructore de la clase InterfaceEthernet.
	 */
	public InterfaceEthernet(Principal p) {
            this.principal = p;
            changedInternal = false;
            changedExternal = false;
            // initComponents must run first because it creates JpanelListEthernet, which
            // initMyComponents fills.
            initComponents();
            initMyComponents();
	}
       
       private void initMyComponents(){
           //Recupera la configuración de red 
            FindInterfaces fd;
            try {
                fd = new FindInterfaces();
                List<Interface> lista = fd.getInterfacesAvailable(principal);

                if(lista.isEmpty()){
                    Alert.warning(null,ResourceBundle.getBundle("gui").getString("ERROR_EMPTY_NETWORK_INTERFACES"));
                    // With no interfaces nothing can be chosen, so the program ends with status 0
                    // right after the warning.
                    System.exit(0);
                }
                
                // Replaces the GroupLayout from initComponents with one row per interface, e.g.
                // three interfaces give a 3x1 grid.
                JpanelListEthernet.setLayout(new GridLayout(lista.size(), 1)); 
                
                JRadioButton rbFirst = null;
                Interface ifaceFirst = null;
                ButtonGroup bg = new ButtonGroup();
                boolean anySelected = false;
                
                for (final Interface it : lista) {
                    JRadioButton rb = new JRadioButton(it.getUIFormattedName());
                    if(rbFirst == null){
                        rbFirst = rb;
                        ifaceFirst = it;
                    }
                    // The preselection happens before the listener is attached, so it does not set
                    // changedInternal or interfaceSelected, and pressing Apply without touching
                    // anything changes nothing. If several names match, ButtonGroup.add keeps only
                    // the first and unselects the later ones.
                    if(it.getDisplayName().equals(Constant.PREFERRED_INTERFACE)){
                        rb.setSelected(true);
                        anySelected = true;
                    }
                    rb.addItemListener(new ItemListener() {
                        @Override
                        public void itemStateChanged(ItemEvent e) {
                            Object obj = e.getSource();
                            if(obj instanceof JRadioButton){
                                JRadioButton r = (JRadioButton) obj;
                                if(r.isSelected()){
                                    changedInternal = true;
                                    // it is the loop's final variable, so each listener remembers
                                    // its own interface.
                                    interfaceSelected = it;
                                }
                            }
                        }
                    });
                    bg.add(rb);
                    JpanelListEthernet.add(rb);
                    JpanelListEthernet.setBorder(javax.swing.BorderFactory.createTitledBorder(ResourceBundle.getBundle("gui").getString("parameter_tab_network")));
                }
                // rbFirst is non-null here because an empty list has already exited. Selecting it
                // also fires its listener. The fields are then set explicitly and applied at once,
                // so a stale or missing preference is replaced by the first interface.
                if(!anySelected) {
                    rbFirst.setSelected(true);
                    interfaceSelected = ifaceFirst;
                    changedInternal = true;
                    manageBtnApplyPressed();
                }
            } catch (SocketException ex) {
                // The panel stays empty and the error is only logged.
                log.error("SocketException", ex);
            }
        }
	
	/**
	 * Manage the events of the button Apply.
	 */
	private void manageBtnApplyPressed(){
		if(changedInternal){
                    changedExternal = true;
                    // Establece las interfaces
                    storePrefs();
                    Constant.PREFERRED_INTERFACE = interfaceSelected.getDisplayName();
                    // Pushes the chosen interface to the main window immediately.
                    principal.setTarjetaRed(interfaceSelected);
		}
	}
	
	/**
	 * Identifica si se ha realizado algún cambio en esta venana.
	 * @return True en caso afirmativo, false en otro caso.
	 */
	public boolean hasChanged(){
		return changedExternal;
	}
        

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        JpanelListEthernet = new javax.swing.JPanel();
        jBtnApply = new javax.swing.JButton();
        jBtnCancel = new javax.swing.JButton();

        ResourceBundle bundle = ResourceBundle.getBundle("gui"); // NOI18N
        JpanelListEthernet.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("parameter_tab_network"))); // NOI18N

        // This layout and its fixed 383x117 gaps apply only until initMyComponents installs the
        // GridLayout.
        javax.swing.GroupLayout JpanelListEthernetLayout = new javax.swing.GroupLayout(JpanelListEthernet);
        JpanelListEthernet.setLayout(JpanelListEthernetLayout);
        JpanelListEthernetLayout.setHorizontalGroup(
            JpanelListEthernetLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 383, Short.MAX_VALUE)
        );
        JpanelListEthernetLayout.setVerticalGroup(
            JpanelListEthernetLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 117, Short.MAX_VALUE)
        );

        jBtnApply.setText(bundle.getString("parameter_applybtn")); // NOI18N
        jBtnApply.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnApplyActionPerformed(evt);
            }
        });

        jBtnCancel.setText(bundle.getString("parameter_cancelbtn")); // NOI18N
        jBtnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnCancelActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(JpanelListEthernet, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jBtnCancel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jBtnApply)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(JpanelListEthernet, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jBtnApply)
                    .addComponent(jBtnCancel))
                .addContainerGap())
        );

    	JpanelListEthernet.getAccessibleContext().setAccessibleName(bundle.getString("parameter_tab_network")); // NOI18N

    }// </editor-fold>//GEN-END:initComponents

    private void jBtnApplyActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnApplyActionPerformed
		manageBtnApplyPressed();
		// The selection is applied before the window is asked to close, so any closing handler
		// that checks hasChanged sees the new state.
		closeWindow(evt);
    }//GEN-LAST:event_jBtnApplyActionPerformed

    private void jBtnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnCancelActionPerformed
		closeWindow(evt);
    }//GEN-LAST:event_jBtnCancelActionPerformed

	/**
	 * Guarda las preferencisa de usuario.
	 */
	private void storePrefs() {
		// Saved under KEY_DEVICE, which Prefs.loadPrefsIntoConstant reads back into
		// Constant.PREFERRED_INTERFACE on a later load.
		Prefs.setPreferencia(Prefs.KEY_DEVICE,interfaceSelected.getDisplayName());
	}
	
	/**
	 * Cierra esta ventana.
	 */
	private void closeWindow(java.awt.event.ActionEvent evt) {
            Window win = SwingUtilities.getWindowAncestor((JComponent) evt.getSource());
            // Sends a closing event rather than disposing directly, so the window's own close
            // operation and listeners run as if its close box were pressed.
            win.dispatchEvent(new WindowEvent(win, WindowEvent.WINDOW_CLOSING));
	}


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel JpanelListEthernet;
    private javax.swing.JButton jBtnApply;
    private javax.swing.JButton jBtnCancel;
    // End of variables declaration//GEN-END:variables

}
