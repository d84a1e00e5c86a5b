/*
 * Shows a small wait window with a progress bar on its own thread, centred on a parent panel, and
 * keeps it open until a stop flag is set. In determinate mode the bar advances once a second and
 * stops itself after timeout/1000 ticks. In indeterminate mode it stops only when another thread
 * calls finish(). Closing the window does not dispose it; it sets Principal.cancelRefresh so other
 * code can react. A separate message property notifies registered listeners on each change.
 */
package com.selletra.ZenPakUpdt.Frontend;

import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class VentanaEspera extends Thread {

	// Centramos el cuadro de esperar al panel del JPrincipal
	private final JPanel parent;
	private Object message;
	// ProperyChange
	public static final String PROP_MESSAGE = "message";
        private final transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
        
	private final boolean indeterminate; 
	String text;
	String title;
	int timeout; // MILISEGUNDOS
        /**
         * Volatile so that a finish() call made from another thread is seen by the polling loops
         * in run().
         */
        volatile boolean stop = false;
        
	// Constructor
	public VentanaEspera(JPanel parent, boolean indeterminate, String text, String title, int timeout){
		this.parent = parent;
		this.indeterminate = indeterminate; 
		this.text = text;
		this.title = title;
		this.timeout = timeout;
	}
	
	@Override
	public void run(){
		JFrame fr = new JFrame(title);
		fr.setResizable(false);
		fr.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/res/icon_update.png")));
		
		fr.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// The default close operation is set to do nothing, so this flag is the only
				// effect of the close button, and the window stays until the loop ends.
				Principal.cancelRefresh = true;
			}
		});

		JProgressBar jpb = new JProgressBar();
		jpb.setStringPainted(true);
		jpb.setString(text);		
		jpb.setVisible(false);
		
		if(indeterminate){
			jpb.setIndeterminate(indeterminate);
		}else{
			// The bar counts whole seconds, so a 5000 ms timeout gives a maximum of 5.
			jpb.setMaximum(timeout/1000);
		}
		
		fr.setLayout(new GridLayout(1,1));
		fr.add(jpb);
		fr.setSize(300, 100);
		fr.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		fr.setVisible(false);
		fr.setLocationRelativeTo(parent);
		
		if(!indeterminate){
			jpb.setVisible(true);
			fr.setVisible(true);
			int i = 1;
			while(!stop){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {}
				jpb.setValue(i++);
				// With timeout 5000, the ticks set values 1 to 5, and i reaches 6 after the fifth.
				// That ends the loop after about five seconds unless finish() comes first.
				if(i == (timeout/1000 + 1)){
					stop = true;
				}
			}
		}else{
                    jpb.setVisible(true);
                    fr.setVisible(true);
                    // Unlike the determinate branch, an interrupt here leaves the loop at once and
                    // the window is disposed.
                    try {
                            while(!stop){
                                Thread.sleep(200);
                            }
                    } catch (InterruptedException ex) {}
		}
		fr.dispose();
	}
	
	public void finish(){
		stop = true;
	}
        
        /**
	 * Getter del objeto message.
	 *
	 * @return Devuelve el objeto message.
	 */
	public Object getMessage() {
            return message;
	}

	/**
	 * Setter del objeto message.
	 *
	 * @param message
	 *            Fija message con el valor pasado como parametro.
	 */
	public void setMessage(Object message) {
            Object oldMessage = this.message;
            this.message = message;
            // PropertyChangeSupport skips the event when the old and new values are equal and
            // non-null.
            propertyChangeSupport.firePropertyChange(PROP_MESSAGE, oldMessage, message);
	}
        
        /**
	 * Add PropertyChangeListener.
	 *
	 * @param listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
            propertyChangeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Remove PropertyChangeListener.
	 *
	 * @param listener
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
            propertyChangeSupport.removePropertyChangeListener(listener);
	}
	
}
